package org.pelterex.ai.mcp.protocol

/** What a server tells the client on initialisation. */
data class ServerMetaData(
    val serverInfo: VersionedMcpEntity,
    val capabilities: ServerCapabilities,
    val protocolVersion: ProtocolVersion,
    val instructions: String? = null,
)
