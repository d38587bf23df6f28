/*
 * Converts Message.Custom to and from a JSON object whose "type" is the constant "custom" and
 * whose "attributes" is a string-keyed map handled by a Moshi-supplied adapter. fromJson accepts
 * fields in any order and skips unknown names. It requires attributes and throws JsonDataException
 * when it is absent.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMessage_CustomJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Message.Custom>("KotshiJsonAdapter(Message.Custom)") {
    /**
     * Map values are typed Any, so what each one becomes depends on the adapter Moshi returns for
     * Any.
     */
    private val attributesAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(Types.newParameterizedType(Map::class.java,String::class.java,Any::class.java), emptySet(), "attributes")

    private val options: JsonReader.Options = JsonReader.Options.of(
        "attributes",
        "type"
    )

    override fun toJson(writer: JsonWriter, value: Message.Custom?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type")
        writer.value("custom")
        writer.name("attributes")
        attributesAdapter.toJson(writer, value.attributes)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Message.Custom? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<Message.Custom>()
        }

        var attributes: Map<String, Any>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here yields null, which the check below then reports as missing.
                0 -> attributes = attributesAdapter.fromJson(reader)
                // Reads and discards the discriminator without comparing it to "custom".
                1 -> reader.nextString()
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The builder stays null unless attributes is absent. In that case the message names the
        // property and ends with the reader's path, and the resulting JsonDataException stops
        // construction.
        var errorBuilder: StringBuilder? = null
        if (attributes == null) {
            errorBuilder = errorBuilder.appendNullableError("attributes")
        }
        if (errorBuilder != null) {
            errorBuilder.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(errorBuilder.toString())
        }

        return Message.Custom(
            attributes = attributes!!
        )
    }
}
