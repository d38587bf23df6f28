/*
 * Converts AiContent.Image to and from a JSON object labelled "type": "image", passing the nested
 * image and detail values to adapters taken from the Moshi instance at construction. Writing emits
 * type, image and detail in that order. Reading accepts keys in any order, skips unknown ones and
 * requires image. It then calls the constructor directly, or, when detail is absent or null, calls
 * Kotlin's default-argument constructor, found by reflection and cached in constructorRef.
 */
package org.pelterex.ai.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiAiContent_ImageJsonAdapter(moshi: Moshi,
) : NamedJsonAdapter<AiContent.Image>("KotshiJsonAdapter(AiContent.Image)") {
  private val imageAdapter: JsonAdapter<Resource> = moshi.adapter(Resource::class.java,
      emptySet(), "image")

  private val detailAdapter: JsonAdapter<AiContent.Image.DetailLevel> =
      moshi.adapter(AiContent.Image.DetailLevel::class.java, emptySet(), "detail")

  private val options: JsonReader.Options = JsonReader.Options.of("image", "detail",
      "type")

  @Volatile
  private var constructorRef: Constructor<AiContent.Image>? = null

  override fun toJson(writer: JsonWriter, `value`: AiContent.Image?) {
    if (value == null) {
      writer.nullValue()
      return
    }

    writer.beginObject()
    writer.name("type").value("image")
    writer.name("image")
    imageAdapter.toJson(writer, value.image)
    writer.name("detail")
    detailAdapter.toJson(writer, value.detail)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): AiContent.Image? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }

    // A set bit marks a parameter left to its default value
    var mask0 = 0xffffffff.toInt()
    var image: Resource? = null
    var detail: AiContent.Image.DetailLevel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> image = imageAdapter.fromJson(reader)
        1 -> {
          detail = detailAdapter.fromJson(reader)?.also {
            // Clears bit 1 (value 2), so a present detail turns 0xffffffff into 0xfffffffd.
            mask0 = mask0 and 0xfffffffd.toInt()
          }
        }
        // The type label is consumed without checking its value.
        2 -> reader.nextString()
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    if (image == null) {
      errorBuilder = errorBuilder.appendNullableError("image")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    val localImage = image as Resource
    // 0xfffffffd means detail was supplied, so the plain constructor is enough; the only other
    // mask reachable here, 0xffffffff, takes the reflective route.
    return if (mask0 == 0xfffffffd.toInt()) {
      AiContent.Image(
        image = localImage,
        detail = detail as AiContent.Image.DetailLevel
      )
    } else {
      val localConstructorRef = this.constructorRef ?:
        AiContent.Image::class.java.getDeclaredConstructor(Resource::class.java,
          AiContent.Image.DetailLevel::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.constructorRef = it }
      // The trailing mask and null marker let the default-argument constructor substitute defaults
      // for the parameters whose bits are set.
      localConstructorRef.newInstance(
        image,
        detail,
        mask0,
        null
      )
    }
  }
}
