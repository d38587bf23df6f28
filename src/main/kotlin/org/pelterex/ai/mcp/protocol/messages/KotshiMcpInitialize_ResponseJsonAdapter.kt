/*
 * Moshi adapter that writes McpInitialize.Response as a JSON object with serverInfo, capabilities,
 * protocolVersion, instructions and _meta, and reads it back. Each non-string property goes
 * through a nested adapter built from the Moshi instance. fromJson rejects a missing or null
 * serverInfo and clears one mask bit per optional field it accepts. When all four bits are cleared
 * it calls the primary constructor. Otherwise it passes the mask to a cached reflective
 * default-argument constructor so the class defaults fill the rest.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.ProtocolVersion
import org.pelterex.ai.mcp.protocol.ServerCapabilities
import org.pelterex.ai.mcp.protocol.VersionedMcpEntity
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMcpInitialize_ResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpInitialize.Response>("KotshiJsonAdapter(McpInitialize.Response)") {
  private val serverInfoAdapter: JsonAdapter<VersionedMcpEntity> = moshi.adapter(VersionedMcpEntity::class.java, emptySet(), "serverInfo")
  private val capabilitiesAdapter: JsonAdapter<ServerCapabilities> = moshi.adapter(ServerCapabilities::class.java, emptySet(), "capabilities")
  private val protocolVersionAdapter: JsonAdapter<ProtocolVersion> = moshi.adapter(ProtocolVersion::class.java, emptySet(), "protocolVersion")
  private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java, emptySet(), "_meta")
  /**
   * The when branches in fromJson match on these positions (0 to 4), so the order must stay in
   * step with them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("serverInfo", "capabilities", "protocolVersion", "instructions", "_meta")

  @Volatile
  private var defaultConstructor: Constructor<McpInitialize.Response>? = null

  override fun toJson(writer: JsonWriter, value_: McpInitialize.Response?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    return writer.run {
      beginObject()
      name("serverInfo")
      serverInfoAdapter.toJson(this, value_.serverInfo)
      name("capabilities")
      capabilitiesAdapter.toJson(this, value_.capabilities)
      name("protocolVersion")
      protocolVersionAdapter.toJson(this, value_.protocolVersion)
      name("instructions")
      // A null is written or left out as the writer's serializeNulls setting says.
      value(value_.instructions)
      name("_meta")
      _metaAdapter.toJson(this, value_._meta)
      endObject()
    }
  }

  override fun fromJson(reader: JsonReader): McpInitialize.Response? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<McpInitialize.Response>()
    }

    // A cleared bit marks a defaulted parameter whose value was read from the JSON.
    var mask0 = -1
    var serverInfo0: VersionedMcpEntity? = null
    var capabilities0: ServerCapabilities? = null
    var protocolVersion0: ProtocolVersion? = null
    var instructions0: String? = null
    var _meta0: Meta? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // serverInfo has no default and so no mask bit; a missing or null value is rejected below.
        0 -> serverInfo0 = serverInfoAdapter.fromJson(reader)
        1 -> {
          // Only a non-null value clears the bit; a JSON null leaves it set and the default is
          // used.
          capabilities0 = capabilitiesAdapter.fromJson(reader)?.also {
            mask0 = mask0 and 0x2.inv()
          }
        }
        2 -> {
          protocolVersion0 = protocolVersionAdapter.fromJson(reader)?.also {
            mask0 = mask0 and 0x4.inv()
          }
        }
        3 -> {
          // Unlike the other optional fields, instructions clears its bit even for an explicit
          // null. A JSON null therefore reaches the constructor as null rather than falling back
          // to the default.
          instructions0 = if (reader.peek() != JsonReader.Token.NULL) {
            reader.nextString()
          } else {
            reader.skipValue()
            null
          }
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          // Same rule as capabilities: a JSON null for _meta keeps the default.
          _meta0 = _metaAdapter.fromJson(reader)?.also {
            mask0 = mask0 and 0x10.inv()
          }
        }
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    // Raises JsonDataException naming serverInfo and the reader path if the field was absent or
    // null.
    if (serverInfo0 == null) {
      errorBuilder = errorBuilder.appendNullableError("serverInfo")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ${reader.getPath()})")
      throw JsonDataException(errorBuilder.toString())
    }
    var result: McpInitialize.Response? = null
    // 0xffffffe1 is -1 with bits 0x2, 0x4, 0x8 and 0x10 cleared, meaning all four optional fields
    // were read.
    if (mask0 == 0xffffffe1.toInt()) {
      result = McpInitialize.Response(
        serverInfo = serverInfo0!!,
        capabilities = capabilities0!!,
        protocolVersion = protocolVersion0!!,
        instructions = instructions0,
        _meta = _meta0!!)
    } else {
      // For example, JSON with serverInfo and "instructions": null clears only 0x8, giving mask0
      // 0xfffffff7. Then capabilities, protocolVersion and _meta take defaults while instructions
      // stays null.
      val constructor = this.defaultConstructor ?:
          McpInitialize.Response::class.java.getDeclaredConstructor(VersionedMcpEntity::class.java, ServerCapabilities::class.java, ProtocolVersion::class.java, String::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
        .also { this.defaultConstructor = it }
      result = constructor.newInstance(
        serverInfo0,
        capabilities0,
        protocolVersion0,
        instructions0,
        _meta0,
        mask0,
        null)
    }
    return result
  }
}
