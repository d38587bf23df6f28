/*
 * Converts McpPrompt.List.Response to and from JSON with a required prompts list and an optional
 * _meta, each delegated to an adapter obtained from Moshi. Reading collects both fields and fails
 * when prompts is missing or null. It then builds the response either directly or through the
 * default-argument constructor, depending on whether _meta was supplied.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.pelterex.ai.mcp.model.Meta
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@InternalKotshiApi
class KotshiMcpPrompt_List_ResponseJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<McpPrompt.List.Response>("KotshiJsonAdapter(McpPrompt.List.Response)") {
  private val promptsAdapter: JsonAdapter<List<McpPrompt>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, McpPrompt::class.java), emptySet(), "prompts")

  private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java, emptySet(), "_meta")
  /**
   * selectName returns the index in this list, so the order here must match the cases in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("prompts", "_meta")
  @Volatile
  private var defaultConstructor: Constructor<McpPrompt.List.Response>? = null

  public override fun toJson(writer: JsonWriter, value: McpPrompt.List.Response?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("prompts").let {
      promptsAdapter.toJson(it, value.prompts)
    }
    writer.name("_meta").let {
      _metaAdapter.toJson(it, value._meta)
    }
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): McpPrompt.List.Response? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Bits still set mark parameters left to their default values.
    var mask: Int = -1
    var prompts: List<McpPrompt>? = null
    var `_meta`: Meta? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // prompts has no mask bit; instead it is checked for null after the object ends.
        0 -> prompts = promptsAdapter.fromJson(reader)
        1 -> {
          val newValue = _metaAdapter.fromJson(reader)
          // Bit 1 (value 2) tracks _meta; a null value leaves it set.
          if (newValue != null) mask = mask and 2.inv()
          _meta = newValue
        }
        else -> continue
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    if (prompts == null) {
      // Missing or null prompts both end here, for example with {"_meta":{}}; the message gets the
      // reader path appended and is thrown as JsonDataException.
      errorBuilder = errorBuilder.appendNullableError("prompts")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(errorBuilder.toString())
    }
    // -3 is -1 with bit 1 cleared, so {"prompts":[],"_meta":{}} lands here, while {"prompts":[]}
    // keeps mask -1 and falls through so that _meta takes its declared default.
    if (mask == -3) {
      return McpPrompt.List.Response(prompts = prompts!!, _meta = _meta!!)
    }
    var localConstructor = defaultConstructor
    if (localConstructor == null) {
      localConstructor = McpPrompt.List.Response::class.java.getDeclaredConstructor(
          List::class.java, Meta::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java)
      defaultConstructor = localConstructor
    }
    return localConstructor.newInstance(prompts, _meta, mask, null)
  }
}
