/*
 * Moshi adapter that writes McpInitialize.Request as a JSON object with clientInfo, capabilities
 * and protocolVersion, and reads it back. Each property goes through a nested adapter taken from
 * the Moshi instance at construction. fromJson rejects a missing or null clientInfo and records in
 * a bitmask which of the other two fields arrived. It then calls the primary constructor when both
 * arrived, or a cached reflective default-argument constructor otherwise, so the class's own
 * defaults fill the gaps.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.protocol.ClientCapabilities
import org.pelterex.ai.mcp.protocol.ProtocolVersion
import org.pelterex.ai.mcp.protocol.VersionedMcpEntity
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMcpInitialize_RequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpInitialize.Request>("KotshiJsonAdapter(McpInitialize.Request)") {
  private val clientInfoAdapter: JsonAdapter<VersionedMcpEntity> = moshi.adapter(VersionedMcpEntity::class.java, emptySet(), "clientInfo")
  private val capabilitiesAdapter: JsonAdapter<ClientCapabilities> = moshi.adapter(ClientCapabilities::class.java, emptySet(), "capabilities")
  private val protocolVersionAdapter: JsonAdapter<ProtocolVersion> = moshi.adapter(ProtocolVersion::class.java, emptySet(), "protocolVersion")
  /**
   * selectName returns 0, 1 or 2 in the order of these names, and the when branches in fromJson
   * rely on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("clientInfo", "capabilities", "protocolVersion")

  @Volatile
  private var defaultConstructor: Constructor<McpInitialize.Request>? = null

  override fun toJson(writer: JsonWriter, value_: McpInitialize.Request?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    return writer.run {
      beginObject()
      name("clientInfo")
      clientInfoAdapter.toJson(this, value_.clientInfo)
      name("capabilities")
      capabilitiesAdapter.toJson(this, value_.capabilities)
      name("protocolVersion")
      protocolVersionAdapter.toJson(this, value_.protocolVersion)
      endObject()
    }
  }

  override fun fromJson(reader: JsonReader): McpInitialize.Request? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<McpInitialize.Request>()
    }

    // A cleared bit marks a defaulted parameter whose value was read from the JSON.
    var mask0 = -1
    var clientInfo0: VersionedMcpEntity? = null
    var capabilities0: ClientCapabilities? = null
    var protocolVersion0: ProtocolVersion? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // clientInfo has no mask bit, because it has no default; a null read here is caught by the
        // check after the object ends.
        0 -> clientInfo0 = clientInfoAdapter.fromJson(reader)
        1 -> {
          // A JSON null leaves the bit set, so the parameter's default applies rather than null.
          capabilities0 = capabilitiesAdapter.fromJson(reader)?.also {
            mask0 = mask0 and 0x2.inv()
          }
        }
        2 -> {
          protocolVersion0 = protocolVersionAdapter.fromJson(reader)?.also {
            mask0 = mask0 and 0x4.inv()
          }
        }
      }
    }
    reader.endObject()
    var errorBuilder: StringBuilder? = null
    if (clientInfo0 == null) {
      errorBuilder = errorBuilder.appendNullableError("clientInfo")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ${reader.getPath()})")
      throw JsonDataException(errorBuilder.toString())
    }
    var result: McpInitialize.Request? = null
    // 0xfffffff9 is -1 with bits 0x2 and 0x4 cleared, so both capabilities and protocolVersion
    // were read non-null and no default is needed.
    if (mask0 == 0xfffffff9.toInt()) {
      result = McpInitialize.Request(
        clientInfo = clientInfo0!!,
        capabilities = capabilities0!!,
        protocolVersion = protocolVersion0!!)
    } else {
      // Kotlin's synthetic constructor takes the mask and a marker argument, and each set bit
      // tells it to use that parameter's default. For example, JSON holding only clientInfo leaves
      // mask0 at -1, so both other parameters are defaulted.
      val constructor = this.defaultConstructor ?:
          McpInitialize.Request::class.java.getDeclaredConstructor(VersionedMcpEntity::class.java, ClientCapabilities::class.java, ProtocolVersion::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
        .also { this.defaultConstructor = it }
      result = constructor.newInstance(
        clientInfo0,
        capabilities0,
        protocolVersion0,
        mask0,
        null)
    }
    return result
  }
}
