package org.pelterex.ai.mcp.protocol

data class ProtocolVersion(val value: String) {
    companion object {
        val latest = ProtocolVersion("2025-06-18")
    }
}

/** A JSON-RPC method name, such as "tools/call". */
data class McpRpcMethod(val value: String) {
    companion object {
        fun of(value: String) = McpRpcMethod(value)
    }
}
