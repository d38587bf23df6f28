package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.McpMessageId
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.McpRpcMethod

/**
 * This notification can be sent by either side to indicate that it is cancelling a previously-issued request.
 */
object McpCancelled : McpRpc {

    /**
     * Both client and server send this method name, because Notification implements both message
     * types.
     */
    override val method = McpRpcMethod.of("notifications/cancelled")

    data class Notification(
        val requestId: McpMessageId,
        val reason: String? = null,
        override val _meta: Meta = Meta.default,
    ) : ClientMessage.Notification, ServerMessage.Notification, HasMeta
}
