/*
 * Declares notifications/progress, which either side may send, since its Notification is both a
 * ClientMessage and a ServerMessage.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.McpRpcMethod

/**
 * Progress of a long-running request, sent by either side.
 */
object McpProgress : McpRpc {
    override val method = McpRpcMethod.of("notifications/progress")

    /**
     * total and description are nullable but have no defaults, so callers must pass them, even as
     * null.
     */
    data class Notification(
        val progressToken: String,
        val progress: Int,
        val total: Double?,
        val description: String?,
        override val _meta: Meta = Meta.default,
    ) : ClientMessage.Notification, ServerMessage.Notification, HasMeta
}
