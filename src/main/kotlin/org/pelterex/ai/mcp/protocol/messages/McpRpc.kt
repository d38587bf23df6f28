package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.protocol.McpRpcMethod

/**
 * An MCP RPC, identified by its JSON-RPC method name.
 */
interface McpRpc {
    val method: McpRpcMethod
}
