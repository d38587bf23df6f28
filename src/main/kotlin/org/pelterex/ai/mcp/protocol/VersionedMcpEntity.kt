package org.pelterex.ai.mcp.protocol

/** The name and version of an MCP client or server. */
data class VersionedMcpEntity(val name: String, val version: String, val title: String? = null)
