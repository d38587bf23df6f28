/*
 * Converts ToolAnnotations to and from a JSON object of five optional keys: one string and four
 * booleans. It needs no Moshi instance and reads and writes these values directly on the reader
 * and writer. fromJson records in mask0 which keys were seen. It builds the object directly when
 * all five appeared, and otherwise through a default-argument constructor found once by reflection
 * and cached.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

/**
 * Moshi adapter for ToolAnnotations; every key is optional, and an explicit null still replaces
 * the default.
 */
@InternalKotshiApi
class KotshiToolAnnotationsJsonAdapter : NamedJsonAdapter<ToolAnnotations>("KotshiJsonAdapter(ToolAnnotations)") {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "readOnlyHint",
      "destructiveHint", "idempotentHint", "openWorldHint")

  @Volatile
  private var defaultConstructor: Constructor<ToolAnnotations>? = null

  /**
   * Null properties are passed to the writer as they are, since each value call here takes a
   * nullable argument.
   */
  override fun toJson(writer: JsonWriter, `value`: ToolAnnotations?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("title")
    writer.value(value.title)
    writer.name("readOnlyHint")
    writer.value(value.readOnlyHint)
    writer.name("destructiveHint")
    writer.value(value.destructiveHint)
    writer.name("idempotentHint")
    writer.value(value.idempotentHint)
    writer.name("openWorldHint")
    writer.value(value.openWorldHint)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ToolAnnotations? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<ToolAnnotations>()
    }

    // Bits 0 to 4 stand for the five keys in options order; each is cleared when its key appears.
    var mask0 = -1
    var title: String? = null
    var readOnlyHint: Boolean? = null
    var destructiveHint: Boolean? = null
    var idempotentHint: Boolean? = null
    var openWorldHint: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null token is consumed with nextNull, so the key still counts as present and clears
          // its bit. Any other token goes to nextString.
          title = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextString()
          mask0 = mask0 and 0B11111111111111111111111111111110.toInt()
        }
        1 -> {
          // The booleans work the same way, except that a token that is neither null nor a boolean
          // makes nextBoolean throw, which ends the read.
          readOnlyHint = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextBoolean()
          mask0 = mask0 and 0B11111111111111111111111111111101.toInt()
        }
        2 -> {
          destructiveHint = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextBoolean()
          mask0 = mask0 and 0B11111111111111111111111111111011.toInt()
        }
        3 -> {
          idempotentHint = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextBoolean()
          mask0 = mask0 and 0B11111111111111111111111111110111.toInt()
        }
        4 -> {
          openWorldHint = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextBoolean()
          mask0 = mask0 and 0B11111111111111111111111111101111.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: ToolAnnotations
    // The literal is -32, meaning bits 0 to 4 are all cleared. For example, an object with only
    // title and readOnlyHint leaves -4, so bits 2 to 4 send destructiveHint, idempotentHint and
    // openWorldHint to their defaults.
    if (mask0 == 0B11111111111111111111111111100000.toInt()) {
      //FAST PATH
      result = ToolAnnotations(
          title = title,
          readOnlyHint = readOnlyHint,
          destructiveHint = destructiveHint,
          idempotentHint = idempotentHint,
          openWorldHint = openWorldHint
      )
    } else {
      // Set bits in the mask make the synthetic constructor fall back to the defaults
      val localConstructor: Constructor<ToolAnnotations> = this.defaultConstructor ?:
          ToolAnnotations::class.java.getDeclaredConstructor(String::class.java,
              Boolean::class.javaObjectType, Boolean::class.javaObjectType,
              Boolean::class.javaObjectType, Boolean::class.javaObjectType,
              Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also {
              this.defaultConstructor = it }
      // The array has seven slots: the five properties, the mask at index 5, and index 6, left
      // null for the marker.
      val args = arrayOfNulls<Any>(5 + 1 + 1)
      args[0] = title
      args[1] = readOnlyHint
      args[2] = destructiveHint
      args[3] = idempotentHint
      args[4] = openWorldHint
      args[args.size - 2] = mask0
      result = localConstructor.newInstance(*args)
    }
    return result
  }
}
