package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiContentJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Content>("KotshiJsonAdapter(Content)") {
  private val labelKeyOptions: JsonReader.Options = JsonReader.Options.of("type")

  /**
   * selectString returns a position in this list, which picks the adapter at the same position.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("audio", "custom", "image", "pdf", "text", "video")

  // Indexed in the same order as the labels in options
  private val adapters: kotlin.Array<JsonAdapter<Content>> = arrayOf(
      moshi.adapter<Content>(Content.Audio::class.java),
      moshi.adapter<Content>(Content.Custom::class.java),
      moshi.adapter<Content>(Content.Image::class.java),
      moshi.adapter<Content>(Content.PDF::class.java),
      moshi.adapter<Content>(Content.Text::class.java),
      moshi.adapter<Content>(Content.Video::class.java))

  override fun toJson(writer: JsonWriter, value: Content?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    // Each index must match the position of that subtype's label in options, or the wrong shape is
    // written.
    val adapter = when (value) {
      is Content.Audio -> adapters[0]
      is Content.Custom -> adapters[1]
      is Content.Image -> adapters[2]
      is Content.PDF -> adapters[3]
      is Content.Text -> adapters[4]
      is Content.Video -> adapters[5]
    }
    adapter.toJson(writer, value)
  }

  override fun fromJson(reader: JsonReader): Content? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // The label is read from a peeked copy, so the chosen adapter still gets the whole object from
    // its start, wherever "type" appears.
    reader.peekJson().use { peekedReader ->
      peekedReader.setFailOnUnknown(false)
      peekedReader.beginObject()
      while (peekedReader.hasNext()) {
        if (peekedReader.selectName(labelKeyOptions) == -1) {
          peekedReader.skipName()
          peekedReader.skipValue()
        } else {
          var adapterIndex = peekedReader.selectString(options)
          // -1 means the value is a string outside the list; nextString consumes it only to build
          // the message.
          if (adapterIndex == -1) {
            throw JsonDataException("Expected one of [audio, custom, image, pdf, text, video] for key 'type' but found ${peekedReader.nextString()}")
          }
          val adapter = adapters[adapterIndex]
          // Decodes from the original reader, not the peeked one, which is closed after this
          // block.
          return adapter.fromJson(reader)
        }
      }
      // Reached when the object has no "type" key, including an empty object.
      throw JsonDataException("Missing label for type")
    }
  }
}
