/*
 * Reads and writes CompletionArgument as a JSON object with two required string keys, name and
 * value. Decoding skips unknown keys and treats a JSON null the same as an absent key. After the
 * object closes, every missing field is gathered into one message ending with the reader's path,
 * and a JsonDataException is thrown instead of building the object.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
public class KotshiCompletionArgumentJsonAdapter : NamedJsonAdapter<CompletionArgument>("KotshiJsonAdapter(CompletionArgument)") {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "value")

    override fun toJson(writer: JsonWriter, value: CompletionArgument?): Unit {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        val value_name = value.name
        writer.name("name")
        writer.value(value_name)
        val value_value = value.value
        writer.name("value")
        writer.value(value_value)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): CompletionArgument? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        var name: String? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null leaves name unset, so it is reported below as a missing field rather
                    // than stored.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                        continue
                    }
                    name = reader.nextString()
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                        continue
                    }
                    value = reader.nextString()
                }
            }
        }
        reader.endObject()
        // Both checks run before anything is thrown, so {} yields a single message naming both
        // name and value.
        var error: StringBuilder? = null
        if (name == null) {
            error = error.appendNullableError("name")
        }
        if (value == null) {
            error = error.appendNullableError("value")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // Both !! are safe because a null in either field has already thrown above.
        return CompletionArgument(
            name = name!!,
            value = value!!
        )
    }
}
