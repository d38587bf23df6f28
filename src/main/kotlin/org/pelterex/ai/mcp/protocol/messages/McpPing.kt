package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.protocol.McpRpcMethod

/**
 * Either side can ping the other; the answer is [ServerMessage.Response.Empty].
 */
object McpPing : McpRpc {
    override val method = McpRpcMethod.of("ping")

    object Request : ClientMessage.Request, ServerMessage.Request
}
