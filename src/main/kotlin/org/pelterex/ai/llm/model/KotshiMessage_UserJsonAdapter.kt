/*
 * Converts Message.User to and from a JSON object with a constant "type" of "user" and a
 * "contents" list handled by a Moshi-supplied adapter. fromJson records in a bit mask whether
 * contents arrived. If it did, the primary constructor is called; otherwise a cached defaults
 * constructor supplies that parameter's default value.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMessage_UserJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Message.User>("KotshiJsonAdapter(Message.User)") {
    private val contentsAdapter: JsonAdapter<List<Content>> = moshi.adapter(Types.newParameterizedType(List::class.java,Content::class.java), emptySet(), "contents")

    private val options: JsonReader.Options = JsonReader.Options.of(
        "contents",
        "type"
    )

    /**
     * Cached after the first lookup and volatile so other threads see it; a race only repeats the
     * lookup.
     */
    @Volatile
    private var defaultConstructor: Constructor<Message.User>? = null

    override fun toJson(writer: JsonWriter, value: Message.User?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type")
        writer.value("user")
        writer.name("contents")
        contentsAdapter.toJson(writer, value.contents)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Message.User? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<Message.User>()
        }

        // a bit is cleared for each property read; bits left set fall back to the constructor defaults
        var mask = -1
        var contents: List<Content>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Only a non-null list clears bit 0; a JSON null leaves it set, so contents falls
                // back to its default.
                0 -> contents = contentsAdapter.fromJson(reader)?.also { mask = mask and 1.inv() }
                // The discriminator value is read and dropped unchecked.
                1 -> reader.nextString()
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -2 is -1 with bit 0 cleared, meaning contents was read, so the !! cannot fail in this
        // branch.
        return if (mask == -2) {
            Message.User(
                contents = contents!!
            )
        } else {
            val localConstructor = defaultConstructor ?: Message.User::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also { defaultConstructor = it }
            // For {"type":"user"} the mask stays -1 and contents is passed as null, which the
            // defaults constructor replaces with the default. The final null fills the
            // DefaultConstructorMarker parameter.
            localConstructor.newInstance(contents, mask, null)
        }
    }
}
