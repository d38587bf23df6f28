/*
 * Converts AiContent.Video to and from a JSON object carrying the label "type": "video" plus a
 * required "resource", passing the resource value to Moshi's Resource adapter. On reading, keys
 * may come in any order and unknown keys are skipped with their values. A missing or null resource
 * throws a JsonDataException that includes the reader path.
 */
package org.pelterex.ai.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiAiContent_VideoJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<AiContent.Video>("KotshiJsonAdapter(AiContent.Video)") {
  private val resourceAdapter: JsonAdapter<Resource> = moshi.adapter(Resource::class.java,
      emptySet(), "resource")

  private val options: JsonReader.Options = JsonReader.Options.of("resource", "type")

  override fun toJson(writer: JsonWriter, `value`: AiContent.Video?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    writer.name("type").value("video")
    writer.name("resource")
    resourceAdapter.toJson(writer, value.resource)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): AiContent.Video? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    var resource: Resource? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> resource = resourceAdapter.fromJson(reader)
        // The label is read only to move past it; nothing checks that it says video.
        1 -> reader.nextString()
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    if (resource == null) {
      // Called on a null builder, appendNullableError returns a new one holding the message, so
      // errorBuilder stays null and nothing is thrown when resource was read.
      errorBuilder = errorBuilder.appendNullableError("resource")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    return AiContent.Video(
      resource = resource as Resource
    )
  }
}
