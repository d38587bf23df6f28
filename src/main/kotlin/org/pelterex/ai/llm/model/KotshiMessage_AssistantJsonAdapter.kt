/*
 * Converts Message.Assistant to and from a JSON object holding a constant "type" of "assistant"
 * plus "contents" and "toolRequests" lists, each list handled by an adapter obtained from the
 * Moshi instance. toJson writes all three names. fromJson accepts fields in any order and records
 * in a bit mask which lists arrived. When both are present it calls the primary constructor;
 * otherwise a cached defaults constructor fills in the missing ones.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.llm.tools.ToolRequest
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMessage_AssistantJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Message.Assistant>("KotshiJsonAdapter(Message.Assistant)") {
    /**
     * Both list adapters are resolved once per instance from the parameterized List type, so
     * element conversion goes to whatever Moshi has for Content and ToolRequest.
     */
    private val contentsAdapter: JsonAdapter<List<Content>> = moshi.adapter(Types.newParameterizedType(List::class.java,Content::class.java), emptySet(), "contents")
    private val toolRequestsAdapter: JsonAdapter<List<ToolRequest>> = moshi.adapter(Types.newParameterizedType(List::class.java,ToolRequest::class.java), emptySet(), "toolRequests")

    /**
     * The position of each name is the index the when in fromJson matches on: 0 contents, 1
     * toolRequests, 2 type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "contents",
        "toolRequests",
        "type"
    )

    /**
     * Looked up on first need and shared between threads; two racing calls may both do the lookup,
     * and either result serves.
     */
    @Volatile
    private var defaultConstructor: Constructor<Message.Assistant>? = null

    override fun toJson(writer: JsonWriter, value: Message.Assistant?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type")
        writer.value("assistant")
        writer.name("contents")
        contentsAdapter.toJson(writer, value.contents)
        writer.name("toolRequests")
        toolRequestsAdapter.toJson(writer, value.toolRequests)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Message.Assistant? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<Message.Assistant>()
        }

        // a bit is cleared for each property read; bits left set fall back to the constructor defaults
        var mask = -1
        var contents: List<Content>? = null
        var toolRequests: List<ToolRequest>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null makes the adapter return null, so also is skipped and the bit stays
                // set; the property is then defaulted just like an absent one.
                0 -> contents = contentsAdapter.fromJson(reader)?.also { mask = mask and 1.inv() }
                1 -> toolRequests = toolRequestsAdapter.fromJson(reader)?.also { mask = mask and 2.inv() }
                // The discriminator is consumed and dropped without checking its value.
                2 -> reader.nextString()
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -4 is -1 with bits 0 and 1 cleared, meaning both lists were read non-null, so the !!
        // casts cannot fail in this branch.
        return if (mask == -4) {
            Message.Assistant(
                contents = contents!!,
                toolRequests = toolRequests!!
            )
        } else {
            val localConstructor = defaultConstructor ?: Message.Assistant::class.java.getDeclaredConstructor(
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also { defaultConstructor = it }
            // The trailing null fills the DefaultConstructorMarker slot; for example, with only
            // contents present the mask is -2, so only toolRequests takes its default.
            localConstructor.newInstance(contents, toolRequests, mask, null)
        }
    }
}
