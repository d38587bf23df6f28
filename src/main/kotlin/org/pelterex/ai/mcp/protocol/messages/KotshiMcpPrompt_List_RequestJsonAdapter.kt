/*
 * Converts McpPrompt.List.Request to and from JSON; its only member is _meta, which is handled by
 * a Meta adapter taken from Moshi. Reading records in a bitmask whether a non-null _meta arrived,
 * and then picks either the plain constructor or the default-argument one.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.pelterex.ai.mcp.model.Meta
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@InternalKotshiApi
class KotshiMcpPrompt_List_RequestJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<McpPrompt.List.Request>("KotshiJsonAdapter(McpPrompt.List.Request)") {
  private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java, emptySet(), "_meta")
  private val options: JsonReader.Options = JsonReader.Options.of("_meta")
  @Volatile
  private var defaultConstructor: Constructor<McpPrompt.List.Request>? = null

  public override fun toJson(writer: JsonWriter, value: McpPrompt.List.Request?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("_meta").let {
      _metaAdapter.toJson(it, value._meta)
    }
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): McpPrompt.List.Request? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Bits still set mark parameters left to their default values.
    var mask: Int = -1
    var `_meta`: Meta? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          val newValue = _metaAdapter.fromJson(reader)
          // Bit 0 is cleared only for a non-null value, so an explicit null still counts as
          // missing.
          if (newValue != null) mask = mask and 1.inv()
          _meta = newValue
        }
        else -> continue
      }
    }
    reader.endObject()
    // -2 is all bits set except bit 0, which means _meta was read non-null and no default is
    // needed.
    if (mask == -2) {
      return McpPrompt.List.Request(_meta = _meta!!)
    }
    var localConstructor = defaultConstructor
    if (localConstructor == null) {
      localConstructor = McpPrompt.List.Request::class.java.getDeclaredConstructor(Meta::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java)
      defaultConstructor = localConstructor
    }
    // With mask -1, the Kotlin default-argument constructor substitutes the declared default for
    // _meta; the trailing null fills the marker parameter.
    return localConstructor.newInstance(_meta, mask, null)
  }
}
