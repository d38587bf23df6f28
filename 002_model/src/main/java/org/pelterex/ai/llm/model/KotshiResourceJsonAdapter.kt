package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

/**
 * Picks the Resource subtype from the "type" key, which may appear anywhere in the object, not
 * only first.
 */
@InternalKotshiApi
internal class KotshiResourceJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<org.pelterex.ai.llm.model.Resource>(
  name = "KotshiJsonAdapter(Resource)"
) {
private val labelKeyOptions: JsonReader.Options = JsonReader.Options.of("type")

/**
 * Order must match adapters: "binary" selects index 0 and "ref" index 1.
 */
private val options: JsonReader.Options = JsonReader.Options.of("binary", "ref")

private val adapters: Array<JsonAdapter<org.pelterex.ai.llm.model.Resource>> = arrayOf(
  moshi.adapter<org.pelterex.ai.llm.model.Resource>(org.pelterex.ai.llm.model.Resource.Binary::class.java), 
  moshi.adapter<org.pelterex.ai.llm.model.Resource>(org.pelterex.ai.llm.model.Resource.Ref::class.java)
)

  override fun toJson(writer: JsonWriter, value: org.pelterex.ai.llm.model.Resource?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    // This when must cover every subtype; a new one also needs entries in options and adapters at
    // the same index.
    val adapter: JsonAdapter<org.pelterex.ai.llm.model.Resource> = when (value) {
      is org.pelterex.ai.llm.model.Resource.Binary -> adapters[0]
      is org.pelterex.ai.llm.model.Resource.Ref -> adapters[1]
    }

    adapter.toJson(writer, value)
  }

  override fun fromJson(reader: JsonReader): org.pelterex.ai.llm.model.Resource? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    // Scans a copy so the real reader stays at the object start for the chosen delegate.
    return reader.peekJson().use {
      // Lets the copy pass over keys other than "type" without failing.
      it.setFailOnUnknown(false)
      it.beginObject()
      while (it.hasNext()) {
        when (it.selectName(labelKeyOptions)) {
          -1 -> {
            it.skipName()
            it.skipValue()
          }
          else -> when (val labelIndex = it.selectString(options)) {
            -1 -> throw JsonDataException("Expected one of [binary, ref] for key 'type' but found ${it.nextString()}")
            else -> { 
              // Delegates with the original reader, not the peeked copy, so the whole object is
              // read once.
              return adapters[labelIndex].fromJson(reader)
            }
          }
        }
      }
      // Reached when no "type" key exists, including an empty object.
      throw JsonDataException("Missing label for type")
    }
  }

}
