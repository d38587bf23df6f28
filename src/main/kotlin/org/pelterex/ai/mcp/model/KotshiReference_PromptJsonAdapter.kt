/*
 * Reads and writes Reference.Prompt as a JSON object holding its name plus the fixed label "type":
 * "ref/prompt", which the Reference adapter uses to pick this class.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
class KotshiReference_PromptJsonAdapter : NamedJsonAdapter<Reference.Prompt>("KotshiJsonAdapter(Reference.Prompt)") {

    private val options: JsonReader.Options = JsonReader.Options.of("name", "type")

    override fun toJson(writer: JsonWriter, value: Reference.Prompt?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject().apply {
            // The label is written first, so the Reference adapter's scan for type stops at the
            // first key.
            name("type").value("ref/prompt")
            name("name").value(value.name)
        }.endObject()
    }

    override fun fromJson(reader: JsonReader): Reference.Prompt? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<Reference.Prompt>()
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> if(reader.peek() == JsonReader.Token.NULL) reader.skipValue() else name = reader.nextString()
                // The label's value is read and dropped without any check; when reading goes
                // through the Reference adapter, that adapter has already matched it.
                1 -> reader.nextString()
                -1 -> {
                    // Unknown name, skip
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var missingProperty: StringBuilder? = null
        @Suppress("USELESS_ELVIS")
        missingProperty = if (name == null) missingProperty.appendNullableError("name") else missingProperty
        // An absent name and an explicit null both leave name null here, which throws a
        // JsonDataException that names it and ends with the reader path.
        missingProperty?.append(" (at path ")?.append(reader.path)?.append(')')?.let { throw JsonDataException(it.toString()) }
        return Reference.Prompt(
            name = name as String
        )
    }
}
