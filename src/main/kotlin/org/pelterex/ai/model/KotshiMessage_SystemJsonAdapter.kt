/*
 * Converts Message.System to and from a JSON object that has a fixed "type" of "system" and a
 * required "text" string. Reading accepts keys in any order and skips unknown ones. It throws
 * JsonDataException when text is missing or null.
 */
package org.pelterex.ai.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
public class KotshiMessage_SystemJsonAdapter : NamedJsonAdapter<Message.System>("KotshiJsonAdapter(Message.System)") {
  /**
   * Index 0 is "text" and index 1 is "type", matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text",
      "type")

  public override fun toJson(writer: JsonWriter, value: Message.System?) {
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

  public override fun fromJson(reader: JsonReader): Message.System? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var text_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is skipped, so text_ stays null and the check after the loop reports it.
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            text_ = reader.nextString()
          }
        }
        // The type value is read only to move the reader past it.
        1 -> reader.nextString()
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var error: StringBuilder? = null
    if (text_ == null) {
      error = error.appendNullableError("text")
    }
    // The message names the missing field and ends with the reader's current path.
    if (error != null) {
      error.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(error.toString())
    }
    // text_ is guaranteed non-null by the check above.
    return Message.System(text = text_!!)
  }
}
