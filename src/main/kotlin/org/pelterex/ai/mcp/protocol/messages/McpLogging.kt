/*
 * Groups two logging RPCs under McpLogging, which is itself not an McpRpc. With SetLevel the
 * client sets a level, and with LoggingMessage the server sends log notifications.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.LogLevel
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.McpRpcMethod

object McpLogging {
    object SetLevel : McpRpc {
        override val method = McpRpcMethod.of("logging/setLevel")

        data class Request(
            val level: LogLevel,
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta
    }

    object LoggingMessage : McpRpc {
        override val method = McpRpcMethod.of("notifications/message")

        /**
         * The logger name is optional, and data is a free-form map that defaults to empty.
         */
        data class Notification(
            val level: LogLevel,
            val logger: String? = null,
            val data: Map<String, Any> = emptyMap(),
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Notification, HasMeta
    }
}
