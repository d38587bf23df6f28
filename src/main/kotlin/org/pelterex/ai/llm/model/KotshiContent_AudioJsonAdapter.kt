/*
 * Converts Content.Audio to and from a JSON object that has a fixed "type" tag of "audio" and a
 * "resource" value handled by Moshi's Resource adapter. Reading accepts fields in any order and
 * skips unknown ones, but rejects an object without a non-null resource.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiContent_AudioJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Content.Audio>("KotshiJsonAdapter(Content.Audio)") {
  private val resourceAdapter: JsonAdapter<Resource> = moshi.adapter(Resource::class.java, emptySet(), "resource")

  /**
   * selectName returns 0 for "resource" and 1 for "type", so this order must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("resource", "type")

  override fun toJson(writer: JsonWriter, value: Content.Audio?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type")
    writer.value("audio")
    writer.name("resource")
    resourceAdapter.toJson(writer, value.resource)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Content.Audio? {
    return if (reader.peek() == JsonReader.Token.NULL) {
      reader.nextNull()
    } else {
      var resource: Resource? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> resource = resourceAdapter.fromJson(reader)
          // The tag is read and discarded; its value is never compared with "audio".
          1 -> reader.nextString()
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      var errorBuilder: StringBuilder? = null
      // A missing resource field and an explicit null both land here, so either way a
      // JsonDataException is thrown naming "resource" and the reader path.
      if (resource == null) errorBuilder = errorBuilder.appendNullableError("resource")
      if (errorBuilder != null) {
        errorBuilder.append(" (at path ").append(reader.path).append(')')
        throw JsonDataException(errorBuilder.toString())
      }
      Content.Audio(resource!!)
    }
  }
}
