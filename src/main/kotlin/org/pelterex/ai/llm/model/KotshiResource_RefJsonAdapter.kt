/*
 * Converts Resource.Ref to and from a JSON object that holds a constant "type" of "ref", a "uri"
 * field and a "mimeType" field, using adapters obtained from the Moshi instance. Reading gathers
 * fields in any order and fails when uri is absent or null. A bit mask then decides whether
 * mimeType is passed to the plain constructor or left to the default-argument constructor.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@InternalKotshiApi
internal class KotshiResource_RefJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<org.pelterex.ai.llm.model.Resource.Ref>(
  "KotshiJsonAdapter(Resource.Ref)"
) {
private val uriAdapter: JsonAdapter<Uri> = moshi.adapter(
  Uri::class.java,
  emptySet(),
  "uri"
)

private val mimeTypeAdapter: JsonAdapter<MimeType> = moshi.adapter(
  MimeType::class.java,
  emptySet(),
  "mimeType"
)

/**
 * Positions here are the indexes selectName yields: 0 for uri, 1 for mimeType and 2 for type.
 */
private val options: JsonReader.Options = JsonReader.Options.of("uri", "mimeType", "type")

/**
 * Filled by reflection on the first read without mimeType and reused by later reads.
 */
@Volatile
private var defaultConstructor: Constructor<org.pelterex.ai.llm.model.Resource.Ref>? = null

  override fun toJson(writer: JsonWriter, value: org.pelterex.ai.llm.model.Resource.Ref?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    // The "ref" tag always precedes the data fields.
    writer.name("type").value("ref")
    writer.name("uri")
    uriAdapter.toJson(writer, value.uri)
    writer.name("mimeType")
    mimeTypeAdapter.toJson(writer, value.mimeType)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): org.pelterex.ai.llm.model.Resource.Ref? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    // Bit 1 marks mimeType as missing. The bit is cleared as soon as the key is read, even if its
    // value is null.
    var mask: Int = -1

    var uri: Uri? = null
    var mimeType: MimeType? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> uri = uriAdapter.fromJson(reader)
        1 -> {
          mimeType = mimeTypeAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown keys are skipped with their whole value.
          reader.skipName()
          reader.skipValue()
        }
        // The tag is read and ignored, because the type is fixed to Ref here.
        2 -> reader.nextString()
        else -> Unit
      }
    }

    reader.endObject()

    var __missingProperties: StringBuilder? = null
    // The error message ends with the reader's path, for example " (at path $)".
    if (uri === null) {
      __missingProperties = __missingProperties.appendNullableError("uri")
    }
    if (__missingProperties !== null) {
      __missingProperties.append(" (at path ${reader.path})")
      throw JsonDataException(__missingProperties.toString())
    }

    // -3 means mimeType was supplied. Otherwise the mask stays -1, and the constructor fills
    // mimeType with its declared default.
    return if (mask == 0xfffffffd.toInt()) {
      @Suppress("UNCHECKED_CAST") org.pelterex.ai.llm.model.Resource.Ref(
        uri = uri as Uri,
        mimeType = mimeType
      )
    } else {
      var constructor = this.defaultConstructor
      if (constructor == null) {
        constructor = org.pelterex.ai.llm.model.Resource.Ref::class.java.getDeclaredConstructor(
          Uri::class.java,
          MimeType::class.java,
          Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java
        ).also {
          this.defaultConstructor = it
        }
      }
      // The mask selects the defaulted parameters, and the final null is the
      // DefaultConstructorMarker argument.
      constructor.newInstance(
        uri,
        mimeType,
        mask,
        null
      )
    }
  }

}
