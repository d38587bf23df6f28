/*
 * Converts ServerMetaData to and from a JSON object with the keys serverInfo, capabilities,
 * protocolVersion and instructions, passing each value to a Moshi adapter for its type. toJson
 * writes all four keys in that order. fromJson accepts keys in any order and skips unknown ones.
 * It then throws a single JsonDataException if any of the three required values is still null. A
 * bit mask records whether instructions appeared, which decides between the plain constructor and
 * a cached default-arguments constructor.
 */
package org.pelterex.ai.mcp.protocol

import java.lang.reflect.Constructor
import se.ansman.kotshi.KotshiUtils.appendNullableError

/**
 * Reads and writes ServerMetaData; serverInfo, capabilities and protocolVersion are required,
 * instructions is optional.
 */
@se.ansman.kotshi.InternalKotshiApi
internal class KotshiServerMetaDataJsonAdapter(
  moshi: com.squareup.moshi.Moshi
) : se.ansman.kotshi.NamedJsonAdapter<ServerMetaData>("KotshiJsonAdapter(ServerMetaData)") {
  /**
   * The four field adapters are requested from Moshi once, when this adapter is built, and every
   * read and write reuses them.
   */
  private val serverInfoAdapter: com.squareup.moshi.JsonAdapter<VersionedMcpEntity> = moshi.adapter<VersionedMcpEntity>(VersionedMcpEntity::class.java, kotlin.collections.emptySet(), "serverInfo")

  private val capabilitiesAdapter: com.squareup.moshi.JsonAdapter<ServerCapabilities> = moshi.adapter<ServerCapabilities>(ServerCapabilities::class.java, kotlin.collections.emptySet(), "capabilities")

  private val protocolVersionAdapter: com.squareup.moshi.JsonAdapter<ProtocolVersion> = moshi.adapter<ProtocolVersion>(ProtocolVersion::class.java, kotlin.collections.emptySet(), "protocolVersion")

  private val instructionsAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter<String>(String::class.java, kotlin.collections.emptySet(), "instructions")

  /**
   * The indices 0 to 3 follow this order and route values in fromJson, so this list and the when
   * branches must change together.
   */
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of(
      "serverInfo",
      "capabilities",
      "protocolVersion",
      "instructions")

  @kotlin.Suppress("UNCHECKED_CAST")
  @kotlin.concurrent.Volatile
  private var defaultConstructor: Constructor<ServerMetaData>? = null

  public override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ServerMetaData?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("serverInfo")
    this.serverInfoAdapter.toJson(writer, value.serverInfo)
    writer.name("capabilities")
    this.capabilitiesAdapter.toJson(writer, value.capabilities)
    writer.name("protocolVersion")
    this.protocolVersionAdapter.toJson(writer, value.protocolVersion)
    writer.name("instructions")
    this.instructionsAdapter.toJson(writer, value.instructions)
    writer.endObject()
  }

  public override fun fromJson(reader: com.squareup.moshi.JsonReader): ServerMetaData? {
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
      return reader.nextNull<ServerMetaData>()
    }
    // Only instructions has a default; its bit 3 is cleared when the key appears, even with null.
    var mask0 = -1
    var serverInfo: VersionedMcpEntity? = null
    var capabilities: ServerCapabilities? = null
    var protocolVersion: ProtocolVersion? = null
    var instructions: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A missing key leaves the local null, and so does a null returned by the field adapter.
        // Both cases are reported as missing by the checks after the loop.
        0 -> serverInfo = this.serverInfoAdapter.fromJson(reader)
        1 -> capabilities = this.capabilitiesAdapter.fromJson(reader)
        2 -> protocolVersion = this.protocolVersionAdapter.fromJson(reader)
        3 -> {
          instructions = this.instructionsAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each appendNullableError call adds one absent name to the same builder. An object lacking
    // both serverInfo and protocolVersion therefore raises one exception that names both.
    var errorBuilder: StringBuilder? = null
    if (serverInfo == null) {
      errorBuilder = errorBuilder.appendNullableError("serverInfo")
    }
    if (capabilities == null) {
      errorBuilder = errorBuilder.appendNullableError("capabilities")
    }
    if (protocolVersion == null) {
      errorBuilder = errorBuilder.appendNullableError("protocolVersion")
    }
    if (errorBuilder != null) {
      // reader.path places the faulty object within the enclosing document, so the message says
      // where the problem is and not only what is missing.
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw com.squareup.moshi.JsonDataException(errorBuilder.toString())
    }
    // 0xfffffff7 is -1 with only bit 3 cleared, so the plain constructor runs exactly when the
    // instructions key was present, even with null. The !! operators cannot fail after the null
    // checks above.
    return if (mask0 == 0xfffffff7.toInt()) {
      ServerMetaData(
          serverInfo = serverInfo!!,
          capabilities = capabilities!!,
          protocolVersion = protocolVersion!!,
          instructions = instructions)
    } else {
      // Reached when instructions was absent. The default-arguments constructor is found once and
      // cached in defaultConstructor. Because bit 3 of mask0 is still set, that constructor uses
      // the declared default for instructions instead of the null local.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ServerMetaData> = this.defaultConstructor
        ?: (ServerMetaData::class.java.getDeclaredConstructor(VersionedMcpEntity::class.java, ServerCapabilities::class.java, ProtocolVersion::class.java, String::class.java, Int::class.javaPrimitiveType, kotlin.jvm.internal.DefaultConstructorMarker::class.java)
        .also { this.defaultConstructor = it })
      localConstructor.newInstance(
          serverInfo,
          capabilities,
          protocolVersion,
          instructions,
          mask0,
          null)
    }
  }
}
