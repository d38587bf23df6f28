/*
 * Converts AiContent.PDF to and from a JSON object holding a "type" label of "pdf" and a required
 * "resource" field, whose value goes through the Resource adapter obtained from Moshi. Reading
 * skips unknown keys and discards the type label. It throws a JsonDataException naming the field
 * and the reader path when resource is missing or null.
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
public class KotshiAiContent_PDFJsonAdapter(moshi: Moshi) :
    NamedJsonAdapter<AiContent.PDF>("KotshiJsonAdapter(AiContent.PDF)") {
  private val resourceAdapter: JsonAdapter<Resource> = moshi.adapter(Resource::class.java,
      emptySet(), "resource")

  /**
   * Index 0 selects resource and index 1 selects type; selectName returns -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("resource", "type")

  override fun toJson(writer: JsonWriter, `value`: AiContent.PDF?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    writer.name("type").value("pdf")
    writer.name("resource")
    resourceAdapter.toJson(writer, value.resource)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): AiContent.PDF? {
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
        // Reads the label as a string and ignores its value, so an object with a different label
        // still parses here.
        1 -> reader.nextString()
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    if (resource == null) {
      errorBuilder = errorBuilder.appendNullableError("resource")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    return AiContent.PDF(
      resource = resource as Resource
    )
  }
}
