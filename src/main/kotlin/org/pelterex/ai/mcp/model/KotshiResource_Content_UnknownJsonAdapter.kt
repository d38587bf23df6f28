/*
 * Converts Resource.Content.Unknown to and from a JSON object holding uri, mimeType and a type
 * tag. fromJson keeps the last value seen for each key and fails with a JsonDataException naming
 * uri and the reader path when uri is missing or null. Otherwise it builds the object, going
 * through the cached default-argument constructor only when mimeType was absent.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

/**
 * Moshi adapter for Resource.Content.Unknown; it writes "type" as "unknown" first, and on read
 * that field is consumed but ignored.
 */
@InternalKotshiApi
class KotshiResource_Content_UnknownJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Resource.Content.Unknown>("KotshiJsonAdapter(Resource.Content.Unknown)") {
  private val uriAdapter: JsonAdapter<Uri> = moshi.adapter(Uri::class.java, emptySet(), "uri")

  private val mimeTypeAdapter: JsonAdapter<MimeType> = moshi.adapter(MimeType::class.java,
      emptySet(), "mimeType")

  /**
   * These indices (0 for uri, 1 for mimeType, 2 for type) are the cases matched in fromJson, so
   * the list order and the when branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uri", "mimeType", "type")

  /**
   * Filled on the first use of the slow path and reused after that; it is volatile so later
   * readers on other threads see it.
   */
  @Volatile
  private var defaultConstructor: Constructor<Resource.Content.Unknown>? = null

  override fun toJson(writer: JsonWriter, `value`: Resource.Content.Unknown?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type")
    writer.value("unknown")
    writer.name("uri")
    uriAdapter.toJson(writer, value.uri)
    writer.name("mimeType")
    mimeTypeAdapter.toJson(writer, value.mimeType)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Resource.Content.Unknown? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Resource.Content.Unknown>()
    }

    // Bit 1 stands for mimeType; it is cleared when the key appears, even when its value is null.
    var mask0 = -1
    var uri: Uri? = null
    var mimeType: MimeType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> uri = uriAdapter.fromJson(reader)
        1 -> {
          mimeType = mimeTypeAdapter.fromJson(reader)
          mask0 = mask0 and 0B11111111111111111111111111111101.toInt()
        }
        // The tag is consumed only to step past it; its text is never compared against "unknown".
        2 -> {
          // No need to use the value for the discriminator field
          reader.nextString()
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
    if (uri == null) {
      errors = errors.appendNullableError("uri")
    }
    if (errors != null) {
      errors.append(" (at path ${reader.path})")
      throw JsonDataException(errors.toString())
    }
    var result: Resource.Content.Unknown
    // The mask is -3 only after a mimeType key has been read. Without one it stays -1, and the
    // object comes from the reflective constructor instead.
    if (mask0 == 0B11111111111111111111111111111101.toInt()) {
      //FAST PATH
      result = Resource.Content.Unknown(
          uri = uri!!,
          mimeType = mimeType
      )
    } else {
      // Set bits in the mask make the synthetic constructor fall back to the defaults
      val localConstructor: Constructor<Resource.Content.Unknown> = this.defaultConstructor ?:
          Resource.Content.Unknown::class.java.getDeclaredConstructor(Uri::class.java,
              MimeType::class.java, Int::class.javaPrimitiveType,
              DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
      // The array has four slots: uri, mimeType, the mask at index 2, and the marker slot at index
      // 3, which stays null.
      val args = arrayOfNulls<Any>(2 + 1 + 1)
      args[0] = uri
      args[1] = mimeType
      // Only parameters that declare a default consult their bit, so the set bit 0 does not
      // replace uri, while the set bit 1 gives mimeType its null default.
      args[args.size - 2] = mask0
      result = localConstructor.newInstance(*args)
    }
    return result
  }
}
