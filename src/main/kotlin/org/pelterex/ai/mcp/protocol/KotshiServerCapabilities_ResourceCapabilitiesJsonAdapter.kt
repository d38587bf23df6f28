/*
 * Reads and writes ServerCapabilities.ResourceCapabilities, which has two nullable Boolean keys,
 * subscribe and listChanged. fromJson clears one mask bit for each key it meets. When both bits
 * are cleared, the ordinary constructor is called. Otherwise the cached reflective
 * default-argument constructor gives each property whose bit is still set its declared default.
 */
package org.pelterex.ai.mcp.protocol

import java.lang.reflect.Constructor

@se.ansman.kotshi.InternalKotshiApi
internal class KotshiServerCapabilities_ResourceCapabilitiesJsonAdapter() : se.ansman.kotshi.NamedJsonAdapter<ServerCapabilities.ResourceCapabilities>("KotshiJsonAdapter(ServerCapabilities.ResourceCapabilities)") {
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("subscribe", "listChanged")

  /**
   * Cached after the first lookup. It is volatile so a Constructor stored by one thread is seen by
   * others.
   */
  @kotlin.Suppress("UNCHECKED_CAST")
  @kotlin.concurrent.Volatile
  private var defaultConstructor: Constructor<ServerCapabilities.ResourceCapabilities>? = null

  public override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ServerCapabilities.ResourceCapabilities?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("subscribe")
    writer.value(value.subscribe)
    writer.name("listChanged")
    writer.value(value.listChanged)
    writer.endObject()
  }

  public override fun fromJson(reader: com.squareup.moshi.JsonReader): ServerCapabilities.ResourceCapabilities? {
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
      return reader.nextNull<ServerCapabilities.ResourceCapabilities>()
    }
    // A set bit means the property was not read and its default value is used
    var mask0 = -1
    var subscribe: Boolean? = null
    var listChanged: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is stored here and still clears the bit, unlike in the prompt adapter, so
          // {"subscribe":null} keeps null instead of the declared default.
          subscribe = if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
            null
          } else {
            reader.nextBoolean()
          }
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          listChanged = if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
            null
          } else {
            reader.nextBoolean()
          }
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both bits 0 and 1 are clear; for example, reading only subscribe leaves the
    // mask at 0xfffffffe and takes the reflective path.
    return if (mask0 == 0xfffffffc.toInt()) {
      ServerCapabilities.ResourceCapabilities(
          subscribe = subscribe,
          listChanged = listChanged)
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ServerCapabilities.ResourceCapabilities> = this.defaultConstructor
        ?: (ServerCapabilities.ResourceCapabilities::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, kotlin.jvm.internal.DefaultConstructorMarker::class.java)
        .also { this.defaultConstructor = it })
      localConstructor.newInstance(
          subscribe,
          listChanged,
          mask0,
          null)
    }
  }
}
