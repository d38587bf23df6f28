/*
 * Converts ModelHint to and from a JSON object with a single required "name" key, whose value is
 * handled by the Moshi adapter for ModelName. Reading skips unknown keys and keeps the last "name"
 * if the key repeats. It throws a JsonDataException with the reader's path when the name is
 * missing or the nested adapter yields null.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.pelterex.ai.model.ModelName
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
class KotshiModelHintJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<ModelHint>("KotshiJsonAdapter(ModelHint)") {
  private val nameAdapter: JsonAdapter<ModelName> = moshi.adapter(ModelName::class.java, emptySet(),
      "name")

  private val options: JsonReader.Options = JsonReader.Options.of("name")

  override fun toJson(writer: JsonWriter, `value`: ModelHint?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("name")
    nameAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ModelHint? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<ModelHint>()
    }

    var name: ModelName? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nameAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var errors: StringBuilder? = null
    // No mask or reflective constructor is used here. The only field is required, so its absence
    // is an error rather than a fallback to a default.
    if (name == null) {
      errors = errors.appendNullableError("name")
    }
    if (errors != null) {
      errors.append(" (at path ${reader.path})")
      throw JsonDataException(errors.toString())
    }
    return ModelHint(
        name = name!!
    )
  }
}
