/*
 * Reads and writes the Message hierarchy polymorphically, choosing one of five subtype adapters by
 * the string under the "type" key. Writing picks the adapter by the value's runtime class and lets
 * it write the whole object. Reading first scans a peeked copy of the object for the label, then
 * hands the untouched reader to the matching adapter.
 */
package org.pelterex.ai.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiMessageJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Message>("KotshiJsonAdapter(Message)") {
  private val labelKeyOptions: JsonReader.Options = JsonReader.Options.of("type")

  /**
   * Order must match adapters: selectString returns the index of the matched label, so "tool" at
   * index 3 picks the ToolResponse adapter.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ai", "custom", "system",
      "tool", "user")

  private val adapters: Array<JsonAdapter<Message>> = arrayOf(
      moshi.adapter<Message>(Message.Ai::class.java),
      moshi.adapter<Message>(Message.Custom::class.java),
      moshi.adapter<Message>(Message.System::class.java),
      moshi.adapter<Message>(Message.ToolResponse::class.java),
      moshi.adapter<Message>(Message.User::class.java))

  override fun toJson(writer: JsonWriter, `value`: Message?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    // The when has no else branch, so it must cover every Message subtype to compile.
    val adapter: JsonAdapter<Message> = when (value) {
      is Message.Ai -> adapters[0]
      is Message.Custom -> adapters[1]
      is Message.System -> adapters[2]
      is Message.ToolResponse -> adapters[3]
      is Message.User -> adapters[4]
    }
    adapter.toJson(writer, value)
  }

  override fun fromJson(reader: JsonReader): Message? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    // The label is read from a peeked copy so the chosen adapter still sees the whole object
    reader.peekJson().use { peeked ->
      peeked.setFailOnUnknown(false)
      peeked.beginObject()
      while (peeked.hasNext()) {
        if (peeked.selectName(labelKeyOptions) == -1) {
          peeked.skipName()
          peeked.skipValue()
          continue
        }
        val labelIndex = peeked.selectString(options)
        if (labelIndex == -1) {
          throw JsonDataException("Expected one of [ai, custom, system, tool, user] for key 'type' but found " + peeked.nextString())
        }
        val adapter: JsonAdapter<Message> = adapters[labelIndex]
        return adapter.fromJson(reader)
      }
      // Reached when the object has no type key at all, including an empty object.
      throw JsonDataException("Missing label for type")
    }
  }
}
