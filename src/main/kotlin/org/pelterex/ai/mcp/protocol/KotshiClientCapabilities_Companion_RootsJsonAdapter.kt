/*
 * Converts ClientCapabilities.Companion.Roots to and from a JSON object with one key, listChanged.
 * toJson always writes that key. fromJson records in a bit mask whether the key was seen. That
 * mask decides whether the plain constructor runs or a Kotlin default-arguments constructor is
 * used, which is found by reflection and cached in defaultConstructor. Unknown keys are skipped,
 * and a JSON null in place of the object reads back as null.
 */
package org.pelterex.ai.mcp.protocol

import java.lang.reflect.Constructor

/**
 * Reads and writes ClientCapabilities.Roots, whose single property listChanged is a nullable
 * Boolean.
 */
@se.ansman.kotshi.InternalKotshiApi
internal class KotshiClientCapabilities_Companion_RootsJsonAdapter() : se.ansman.kotshi.NamedJsonAdapter<ClientCapabilities.Companion.Roots>("KotshiJsonAdapter(ClientCapabilities.Companion.Roots)") {
  /**
   * selectName returns the index of a name in this list, so index 0 is listChanged, and the when
   * branch in fromJson depends on that.
   */
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("listChanged")

  /**
   * Looked up only the first time a read needs the default and then reused. Volatile makes a
   * lookup done on one thread visible to the others.
   */
  @kotlin.Suppress("UNCHECKED_CAST")
  @kotlin.concurrent.Volatile
  private var defaultConstructor: Constructor<ClientCapabilities.Companion.Roots>? = null

  public override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ClientCapabilities.Companion.Roots?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("listChanged")
    writer.value(value.listChanged)
    writer.endObject()
  }

  public override fun fromJson(reader: com.squareup.moshi.JsonReader): ClientCapabilities.Companion.Roots? {
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
      return reader.nextNull<ClientCapabilities.Companion.Roots>()
    }
    // A set bit means the property was not read and its default value is used
    var mask0 = -1
    var listChanged: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A name not in options returns -1 without being consumed, which is why the -1 branch must
      // skip the name before the value.
      when (reader.selectName(options)) {
        // An explicit JSON null is stored as null and clears bit 0, so it overrides the default.
        0 -> {
          listChanged = if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            reader.skipValue()
            null
          } else {
            reader.nextBoolean()
          }
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // {"listChanged":true} clears bit 0, leaving -2, which equals 0xfffffffe, so the plain
    // constructor runs. {} leaves -1, so the reflective path fills in the default.
    return if (mask0 == 0xfffffffe.toInt()) {
      ClientCapabilities.Companion.Roots(
          listChanged = listChanged)
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ClientCapabilities.Companion.Roots> = this.defaultConstructor
        ?: (ClientCapabilities.Companion.Roots::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Int::class.javaPrimitiveType, kotlin.jvm.internal.DefaultConstructorMarker::class.java)
        .also { this.defaultConstructor = it })
      // Bit 0 still set tells the default-arguments constructor to ignore the passed listChanged
      // and use the declared default. The trailing null fills the marker parameter.
      localConstructor.newInstance(
          listChanged,
          mask0,
          null)
    }
  }
}
