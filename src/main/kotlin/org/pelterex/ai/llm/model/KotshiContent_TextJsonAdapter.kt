/*
 * Converts Content.Text to and from a JSON object with a "text" field and a "type" label of
 * "text". toJson writes the label first and then the text. fromJson walks the object's keys
 * through the options table and keeps only the text, then throws JsonDataException with the reader
 * path when no non-null text was found.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiContent_TextJsonAdapter : NamedJsonAdapter<Content.Text>("KotshiJsonAdapter(Content.Text)") {

    private val options: JsonReader.Options = JsonReader.Options.of("text", "type")

    override fun toJson(writer: JsonWriter, value: Content.Text?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("type").value("text")
        writer.name("text").value(value.text)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Content.Text? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        var textValue: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, 0 for "text" and 1 for "type", or -1
            // for any other key.
            when (reader.selectName(options)) {
                // A null is skipped without being stored, so it reaches the same missing-property
                // error as an absent key.
                0 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    textValue = reader.nextString()
                }

                // The label is consumed without being checked.
                1 -> {
                    reader.nextString()
                }

                -1 -> {
                    // Unknown keys are skipped rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        var missingProperty: StringBuilder? = null
        if (textValue == null) {
            missingProperty = missingProperty.appendNullableError("text")
        }
        if (missingProperty != null) {
            // For example, {"type":"text"} fails with the appendNullableError message for text
            // followed by " (at path $)" for a top-level object.
            missingProperty.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(missingProperty.toString())
        }
        // textValue is non-null here because the null case threw above.
        return Content.Text(
                text = textValue!!)
    }
}
