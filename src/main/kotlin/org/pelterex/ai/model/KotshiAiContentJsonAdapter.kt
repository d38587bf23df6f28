/*
 * Reads and writes any AiContent by handing it to Moshi's adapter for its subtype, picked by class
 * when writing and by the "type" label when reading. Reading scans a peek copy for that label,
 * wherever it sits in the object, then gives the untouched reader to the chosen adapter.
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
public class KotshiAiContentJsonAdapter(
  moshi: Moshi,
) : NamedJsonAdapter<AiContent>("KotshiJsonAdapter(AiContent)") {
  private val labelKeyOptions: JsonReader.Options = JsonReader.Options.of("type")

  /**
   * Labels follow the order of adapters, so selectString's index picks the adapter; "video" gives
   * 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("image", "pdf", "text", "video")

  private val adapters: Array<JsonAdapter<AiContent>> = arrayOf(
      moshi.adapter<AiContent>(AiContent.Image::class.java),
      moshi.adapter<AiContent>(AiContent.PDF::class.java),
      moshi.adapter<AiContent>(AiContent.Text::class.java),
      moshi.adapter<AiContent>(AiContent.Video::class.java))

  override fun toJson(writer: JsonWriter, value: AiContent?) {
    if (value == null) {
      writer.nullValue()
    } else {
      // Each subtype adapter writes its own "type" label first.
      val adapter = when (value) {
        is AiContent.Image -> adapters[0]
        is AiContent.PDF -> adapters[1]
        is AiContent.Text -> adapters[2]
        is AiContent.Video -> adapters[3]
      }
      adapter.toJson(writer, value)
    }
  }

  override fun fromJson(reader: JsonReader): AiContent? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // The label is read from a peek copy, so the chosen adapter reads the whole object.
    return reader.peekJson().use { peek ->
      peek.setFailOnUnknown(false)
      peek.beginObject()
      while (peek.hasNext()) {
        when (peek.selectName(labelKeyOptions)) {
          -1 -> {
            peek.skipName()
            peek.skipValue()
          }
          else -> {
            val labelIndex = peek.selectString(options)
            // A label outside the four, such as "audio", is reported with its text; on a miss
            // selectString consumes nothing, so nextString still reads it.
            if (labelIndex == -1) {
              throw JsonDataException(
                "Expected one of [image, pdf, text, video] for key 'type' but found ${peek.nextString()}"
              )
            }

            val adapter = adapters[labelIndex]
            // The real reader is still before the object, so the subtype adapter reads the "type"
            // key and every field.
            return adapter.fromJson(reader)
          }
        }
      }
      throw JsonDataException("Missing label for type")
    }
  }
}
