/*
 * Converts Message.Custom to and from a JSON object that has a fixed "type" of "custom" and an
 * "attributes" map of string keys to arbitrary values. Reading skips unknown keys and ignores the
 * type value. It throws JsonDataException when attributes is absent or null.
 */
package org.pelterex.ai.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
public class KotshiMessage_CustomJsonAdapter(
  moshi: Moshi,
) : NamedJsonAdapter<Message.Custom>("KotshiJsonAdapter(Message.Custom)") {
  /**
   * The value types inside the map are whatever Moshi's adapter for Any produces.
   */
  private val attributesAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "attributes")

  private val options: JsonReader.Options = JsonReader.Options.of("attributes",
      "type")

  public override fun toJson(writer: JsonWriter, value: Message.Custom?) {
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

  public override fun fromJson(reader: JsonReader): Message.Custom? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var attributes_: Map<String, Any>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null comes back from the map adapter as null, which the check after the loop
          // rejects.
          attributes_ = attributesAdapter.fromJson(reader)
        }
        // The "type" string is consumed and dropped, and it has no effect on which class is built.
        1 -> reader.nextString()
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // error stays null unless a required field is missing. appendNullableError creates or extends
    // the message, and the reader path is added once at the end.
    var error: StringBuilder? = null
    if (attributes_ == null) {
      error = error.appendNullableError("attributes")
    }
    if (error != null) {
      error.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(error.toString())
    }
    // The null check above is what makes the !! hold.
    return Message.Custom(attributes = attributes_!!)
  }
}
