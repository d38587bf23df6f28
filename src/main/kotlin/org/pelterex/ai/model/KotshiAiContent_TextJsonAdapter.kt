/*
 * Converts AiContent.Text to and from a JSON object with a fixed "type": "text" label and a
 * required string "text" field, read and written directly without any nested adapter.
 */
package org.pelterex.ai.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiAiContent_TextJsonAdapter :
    NamedJsonAdapter<AiContent.Text>("KotshiJsonAdapter(AiContent.Text)") {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "type")

  override fun toJson(writer: JsonWriter, `value`: AiContent.Text?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    writer.name("type").value("text")
    writer.name("text").value(value.text)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): AiContent.Text? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null is skipped rather than read, leaving text null so the
        // required-field check below rejects it.
        0 ->
            if (reader.peek() == JsonReader.Token.NULL) {
              reader.skipValue()
            } else {
              text = reader.nextString()
            }
        // The type label must be a string, since nextString throws otherwise, but its value is not
        // compared.
        1 -> reader.nextString()
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    if (text == null) {
      errorBuilder = errorBuilder.appendNullableError("text")
    }
    // The path is appended after endObject, so it points at the object as a whole rather than at
    // the text field.
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    return AiContent.Text(
      text = text as String
    )
  }
}
