/*
 * Reads and writes ServerCapabilities.ToolCapabilities, whose single nullable key listChanged is
 * tracked by bit 0 of a mask. When the key is present, even with a JSON null, the plain
 * constructor is called. When it is absent, the default-argument constructor is looked up by
 * reflection once and cached. It is then passed the mask, so listChanged takes its declared
 * default.
 */
package org.pelterex.ai.mcp.protocol

import java.lang.reflect.Constructor

@se.ansman.kotshi.InternalKotshiApi
internal class KotshiServerCapabilities_ToolCapabilitiesJsonAdapter() : se.ansman.kotshi.NamedJsonAdapter<ServerCapabilities.ToolCapabilities>("KotshiJsonAdapter(ServerCapabilities.ToolCapabilities)") {
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("listChanged")

  /**
   * Volatile so a lookup stored by one thread is visible to others; a race only repeats the
   * lookup.
   */
  @kotlin.Suppress("UNCHECKED_CAST")
  @kotlin.concurrent.Volatile
  private var defaultConstructor: Constructor<ServerCapabilities.ToolCapabilities>? = null

  public override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ServerCapabilities.ToolCapabilities?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("listChanged")
    writer.value(value.listChanged)
    writer.endObject()
  }

  public override fun fromJson(reader: com.squareup.moshi.JsonReader): ServerCapabilities.ToolCapabilities? {
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
      return reader.nextNull<ServerCapabilities.ToolCapabilities>()
    }
    // A set bit means the property was not read and its default value is used
    var mask0 = -1
    var listChanged: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null is kept and clears bit 0, so {"listChanged":null} yields null rather
          // than the default.
          listChanged = if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
            null
          } else {
            reader.nextBoolean()
          }
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // {} leaves the mask at -1 and goes to the reflective branch, while {"listChanged":true}
    // clears bit 0 and gives 0xfffffffe.
    return if (mask0 == 0xfffffffe.toInt()) {
      ServerCapabilities.ToolCapabilities(
          listChanged = listChanged)
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ServerCapabilities.ToolCapabilities> = this.defaultConstructor
        ?: (ServerCapabilities.ToolCapabilities::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Int::class.javaPrimitiveType, kotlin.jvm.internal.DefaultConstructorMarker::class.java)
        .also { this.defaultConstructor = it })
      // The final null fills the DefaultConstructorMarker parameter, which only tells this
      // constructor apart from the ordinary one.
      localConstructor.newInstance(
          listChanged,
          mask0,
          null)
    }
  }
}
