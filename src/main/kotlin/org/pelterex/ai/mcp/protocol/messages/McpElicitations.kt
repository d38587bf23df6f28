/*
 * Declares elicitation/create, which runs from server to client. The Request carries a message and
 * a schema as a MoshiNode. The client's Response carries the chosen ElicitationAction and content,
 * also a MoshiNode.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.ElicitationAction
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.McpRpcMethod
import org.pelterex.format.MoshiNode

/**
 * A server asks the client for input from the user, shaped by [Request.requestedSchema].
 */
object McpElicitations : McpRpc {
    override val method = McpRpcMethod.of("elicitation/create")

    data class Request(
        val message: String,
        val requestedSchema: MoshiNode,
        override val _meta: Meta = Meta.default,
    ) : ServerMessage.Request, HasMeta

    data class Response(
        val action: ElicitationAction,
        val content: MoshiNode,
        override val _meta: Meta = Meta.default,
    ) : ClientMessage.Response, HasMeta
}
