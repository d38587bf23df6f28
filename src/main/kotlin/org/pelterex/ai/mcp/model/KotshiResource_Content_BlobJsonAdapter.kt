/*
 * Converts Resource.Content.Blob to and from a JSON object holding uri, mimeType, blob and a type
 * tag. toJson writes every field through the adapters Moshi hands out for Uri, MimeType and
 * Base64Blob. fromJson collects the three values and reports a missing or null uri or blob
 * together in one JsonDataException. It then builds the result directly, or through the
 * default-argument constructor cached in defaultConstructor when mimeType never appeared.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.connect.model.Base64Blob
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

/**
 * Moshi adapter for Resource.Content.Blob; it writes "type" as "blob" first, and on read that
 * field is consumed but ignored.
 */
@InternalKotshiApi
class KotshiResource_Content_BlobJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Resource.Content.Blob>("KotshiJsonAdapter(Resource.Content.Blob)") {
  private val uriAdapter: JsonAdapter<Uri> = moshi.adapter(Uri::class.java, emptySet(), "uri")

  private val mimeTypeAdapter: JsonAdapter<MimeType> = moshi.adapter(MimeType::class.java,
      emptySet(), "mimeType")

  private val blobAdapter: JsonAdapter<Base64Blob> = moshi.adapter(Base64Blob::class.java,
      emptySet(), "blob")

  private val options: JsonReader.Options = JsonReader.Options.of("uri", "mimeType", "blob", "type")

  /**
   * Found by reflection the first time the slow path runs, then reused for later reads. It is
   * volatile so other threads see the stored value, and a race between threads only repeats the
   * same lookup.
   */
  @Volatile
  private var defaultConstructor: Constructor<Resource.Content.Blob>? = null

  override fun toJson(writer: JsonWriter, `value`: Resource.Content.Blob?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type")
    writer.value("blob")
    writer.name("uri")
    uriAdapter.toJson(writer, value.uri)
    writer.name("mimeType")
    mimeTypeAdapter.toJson(writer, value.mimeType)
    writer.name("blob")
    blobAdapter.toJson(writer, value.blob)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Resource.Content.Blob? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Resource.Content.Blob>()
    }

    // Bit 1 stands for mimeType; it is cleared when the key appears, even when its value is null.
    var mask0 = -1
    var uri: Uri? = null
    var mimeType: MimeType? = null
    var blob: Base64Blob? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> uri = uriAdapter.fromJson(reader)
        1 -> {
          mimeType = mimeTypeAdapter.fromJson(reader)
          // The literal equals -3, so starting from -1 this leaves every bit set except bit 1.
          // Clearing it again on a repeated key changes nothing.
          mask0 = mask0 and 0B11111111111111111111111111111101.toInt()
        }
        2 -> blob = blobAdapter.fromJson(reader)
        3 -> {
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
    if (blob == null) {
      errors = errors.appendNullableError("blob")
    }
    if (errors != null) {
      errors.append(" (at path ${reader.path})")
      throw JsonDataException(errors.toString())
    }
    var result: Resource.Content.Blob
    // The mask equals -3 only when the mimeType key was present, so every argument already has a
    // value. For example, {"uri":…,"blob":…} leaves mask0 at -1 and goes to the else branch, where
    // mimeType falls back to its default of null.
    if (mask0 == 0B11111111111111111111111111111101.toInt()) {
      //FAST PATH
      result = Resource.Content.Blob(
          uri = uri!!,
          mimeType = mimeType,
          blob = blob!!
      )
    } else {
      // Set bits in the mask make the synthetic constructor fall back to the defaults
      val localConstructor: Constructor<Resource.Content.Blob> = this.defaultConstructor ?:
          Resource.Content.Blob::class.java.getDeclaredConstructor(Uri::class.java,
              MimeType::class.java, Base64Blob::class.java, Int::class.javaPrimitiveType,
              DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
      // The array has five slots: the three properties, the mask at index 3, and a null at index 4
      // for the DefaultConstructorMarker parameter.
      val args = arrayOfNulls<Any>(3 + 1 + 1)
      args[0] = uri
      args[1] = mimeType
      args[2] = blob
      args[args.size - 2] = mask0
      result = localConstructor.newInstance(*args)
    }
    return result
  }
}
