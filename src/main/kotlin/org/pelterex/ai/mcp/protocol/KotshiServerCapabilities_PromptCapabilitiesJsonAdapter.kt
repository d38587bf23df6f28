/*
 * Reads and writes ServerCapabilities.PromptCapabilities, whose only key is listChanged. fromJson
 * records in a bit mask whether listChanged was actually read. A value that was read goes to the
 * ordinary constructor. Otherwise the default-argument constructor is found by reflection, cached
 * in defaultConstructor, and told through the mask to use the declared default.
 */
package org.pelterex.ai.mcp.protocol

import java.lang.reflect.Constructor

@se.ansman.kotshi.InternalKotshiApi
internal class KotshiServerCapabilities_PromptCapabilitiesJsonAdapter() : se.ansman.kotshi.NamedJsonAdapter<ServerCapabilities.PromptCapabilities>("KotshiJsonAdapter(ServerCapabilities.PromptCapabilities)") {
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("listChanged")

  /**
   * Looked up on the first object that lacks listChanged. It is volatile so other threads see the
   * stored Constructor, and threads that race may each repeat the lookup.
   */
  @kotlin.Suppress("UNCHECKED_CAST")
  @kotlin.concurrent.Volatile
  private var defaultConstructor: Constructor<ServerCapabilities.PromptCapabilities>? = null

  public override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ServerCapabilities.PromptCapabilities?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("listChanged")
    writer.value(value.listChanged)
    writer.endObject()
  }

  public override fun fromJson(reader: com.squareup.moshi.JsonReader): ServerCapabilities.PromptCapabilities? {
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
      return reader.nextNull<ServerCapabilities.PromptCapabilities>()
    }
    // A set bit means the property was not read and its default value is used
    var mask0 = -1
    // false only satisfies the non-null type; while bit 0 stays set, the constructor ignores this
    // value and uses the declared default.
    var listChanged: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is skipped without clearing bit 0, so {"listChanged":null} acts like an
          // absent key and takes the reflective path.
          listChanged = if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
            continue
          } else {
            mask0 = mask0 and 0x1.inv()
            reader.nextBoolean()
          }
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffe.toInt()) {
      ServerCapabilities.PromptCapabilities(
          listChanged = listChanged)
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ServerCapabilities.PromptCapabilities> = this.defaultConstructor
        ?: (ServerCapabilities.PromptCapabilities::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, kotlin.jvm.internal.DefaultConstructorMarker::class.java)
        .also { this.defaultConstructor = it })
      // The trailing null fills the DefaultConstructorMarker parameter.
      localConstructor.newInstance(
          listChanged,
          mask0,
          null)
    }
  }
}
