/*
 * Groups the roots RPCs, which run from server to client: the server sends the roots/list Request
 * and the client answers with the Response. The client also sends the list_changed notification.
 * McpRoot itself is not an McpRpc.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.Root
import org.pelterex.ai.mcp.protocol.McpRpcMethod

/**
 * The client's roots. Inside this object a bare `List` is the nested [List] RPC.
 */
object McpRoot {
    object List : McpRpc {
        override val method = McpRpcMethod.of("roots/list")

        data class Request(
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Request, HasMeta

        data class Response(
            val roots: kotlin.collections.List<Root>,
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Response, HasMeta
    }

    object Changed : McpRpc {
        override val method = McpRpcMethod.of("notifications/roots/list_changed")

        object Notification : ClientMessage.Notification
    }
}
