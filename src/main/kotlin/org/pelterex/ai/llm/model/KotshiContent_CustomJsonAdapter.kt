/*
 * Reads and writes Content.Custom as a JSON object with a "type" tag of "custom" beside its
 * "resource" value, which is delegated to Moshi's Resource adapter. On decoding, field order is
 * free and unrecognised names are skipped, while an absent or null resource raises an error.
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
class KotshiContent_CustomJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Content.Custom>("KotshiJsonAdapter(Content.Custom)") {
  private val resourceAdapter: JsonAdapter<Resource> = moshi.adapter(Resource::class.java, emptySet(), "resource")

  /**
   * Position in this list is the index selectName returns, so "resource" maps to branch 0 and
   * "type" to branch 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("resource", "type")

  override fun toJson(writer: JsonWriter, value: Content.Custom?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type")
    writer.value("custom")
    writer.name("resource")
    resourceAdapter.toJson(writer, value.resource)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Content.Custom? {
    return if (reader.peek() == JsonReader.Token.NULL) {
      reader.nextNull()
    } else {
      var resource: Resource? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> resource = resourceAdapter.fromJson(reader)
          // Only consumed to advance the reader; any tag value is accepted here.
          1 -> reader.nextString()
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      var errorBuilder: StringBuilder? = null
      // Null after the loop means the field was absent or null, so the message names "resource",
      // gets the path appended and is thrown before the non-null assertion below.
      if (resource == null) errorBuilder = errorBuilder.appendNullableError("resource")
      if (errorBuilder != null) {
        errorBuilder.append(" (at path ").append(reader.path).append(')')
        throw JsonDataException(errorBuilder.toString())
      }
      Content.Custom(resource!!)
    }
  }
}
