/*
 * Converts Message.ToolResponse to and from a JSON object that has a fixed "type" of "tool" plus
 * "id", "tool" and "content". The id and tool values go through Moshi adapters for RequestId and
 * ToolName, while content is a plain string. Reading collects all three in any order. If any is
 * missing or null, it throws one JsonDataException that lists every missing name.
 */
package org.pelterex.ai.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
public class KotshiMessage_ToolResponseJsonAdapter(
  moshi: Moshi,
) : NamedJsonAdapter<Message.ToolResponse>("KotshiJsonAdapter(Message.ToolResponse)") {
  /**
   * Fetched once from the shared Moshi, so the JSON shape of RequestId and ToolName depends on the
   * adapters registered there.
   */
  private val idAdapter: JsonAdapter<RequestId> = moshi.adapter(RequestId::class.java, emptySet(),
      "id")

  private val toolAdapter: JsonAdapter<ToolName> = moshi.adapter(ToolName::class.java, emptySet(),
      "tool")

  /**
   * This order fixes the indexes 0 to 3 used in fromJson. Index 1 is the ToolName field, and index
   * 3 is the discriminator, whose written value happens to also be "tool".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "tool",
      "content",
      "type")

  public override fun toJson(writer: JsonWriter, value: Message.ToolResponse?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type")
    writer.value("tool")
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("tool")
    toolAdapter.toJson(writer, value.tool)
    writer.name("content")
    writer.value(value.content)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): Message.ToolResponse? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var idValue: RequestId? = null
    var toolValue: ToolName? = null
    var contentValue: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // If the adapter returns null, idValue stays null and the checks after the loop catch
          // it.
          idValue = idAdapter.fromJson(reader)
        }
        1 -> {
          toolValue = toolAdapter.fromJson(reader)
        }
        2 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            // A JSON null for content is skipped instead, leaving contentValue null for the error
            // check.
            contentValue = reader.nextString()
          }
        }
        3 -> reader.nextString()
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each missing field extends the same builder. For example, an object holding only "content"
    // produces one error naming both id and tool, followed by the path.
    var error: StringBuilder? = null
    if (idValue == null) {
      error = error.appendNullableError("id")
    }
    if (toolValue == null) {
      error = error.appendNullableError("tool")
    }
    if (contentValue == null) {
      error = error.appendNullableError("content")
    }
    if (error != null) {
      error.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(error.toString())
    }
    // All three values were checked non-null above, so the !! operators cannot fail.
    return Message.ToolResponse(id = idValue!!, tool = toolValue!!, content = contentValue!!)
  }
}
