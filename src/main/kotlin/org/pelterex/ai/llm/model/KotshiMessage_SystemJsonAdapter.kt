/*
 * Converts Message.System to and from a JSON object with a constant "type" of "system" and a
 * required string "text". No Moshi instance is needed because text is written and read directly as
 * a JSON string.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMessage_SystemJsonAdapter() : NamedJsonAdapter<Message.System>("KotshiJsonAdapter(Message.System)") {

    /**
     * Index 0 is text and 1 is type, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "text",
        "type"
    )

    override fun toJson(writer: JsonWriter, value: Message.System?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type")
        writer.value("system")
        writer.name("text")
        writer.value(value.text)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Message.System? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<Message.System>()
        }

        var text: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is skipped, so a null text fails the same missing-property check as
                // an absent one.
                0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else text = reader.nextString()
                // The discriminator value is read and dropped without being checked.
                1 -> reader.nextString()
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An absent or null text ends here with a JsonDataException carrying the reader's path.
        var errorBuilder: StringBuilder? = null
        if (text == null) {
            errorBuilder = errorBuilder.appendNullableError("text")
        }
        if (errorBuilder != null) {
            errorBuilder.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(errorBuilder.toString())
        }

        return Message.System(
            text = text!!
        )
    }
}
