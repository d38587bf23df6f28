/*
 * Converts Meta to and from a JSON object holding the single optional key "progress". Writing
 * always emits the key and passes the value to the String adapter. Reading records in bit 0 of a
 * mask whether the key appeared. If it did, the class is built directly; if not, a reflective
 * constructor is invoked so that progress takes its declared default.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMetaJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Meta>("KotshiJsonAdapter(Meta)") {
  private val progressAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "progress")

  private val options: JsonReader.Options = JsonReader.Options.of("progress")

  /**
   * Cached on first use of the slow path. The volatile write makes the cached value visible to
   * other threads.
   */
  @Volatile
  private var defaultConstructor: Constructor<Meta>? = null

  override fun toJson(writer: JsonWriter, `value`: Meta?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("progress")
    progressAdapter.toJson(writer, value.progress)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Meta? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Meta>()
    }

    var mask0 = -1
    var progress: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          progress = progressAdapter.fromJson(reader)
          // The bit is cleared whenever the key is present, even when its value is null, so an
          // explicit null is passed through rather than replaced by the default.
          mask0 = mask0 and 0B11111111111111111111111111111110.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: Meta
    // -2 is -1 with bit 0 cleared. {"progress":"50%"} takes this branch, while {} keeps -1 and
    // goes through the constructor below.
    if (mask0 == -2) {
      //FAST PATH
      result = Meta(
          progress = progress
      )
    } else {
      // Set bits in the mask make the synthetic constructor fall back to the defaults
      val localConstructor: Constructor<Meta> = this.defaultConstructor ?:
          Meta::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
              DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
      // Holds one parameter, then the mask, then a trailing marker slot left null.
      val args = arrayOfNulls<Any>(1 + 1 + 1)
      args[0] = progress
      args[args.size - 2] = mask0
      result = localConstructor.newInstance(*args)
    }
    return result
  }
}
