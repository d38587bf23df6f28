/*
 * Describes a tool a server offers and nests tools/call, tools/list and the server's list_changed
 * notification. The input and output schemas are kept as untyped maps, while call arguments are
 * MoshiNode values keyed by name.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.Content
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.ToolAnnotations
import org.pelterex.ai.mcp.protocol.McpRpcMethod
import org.pelterex.ai.model.ToolName
import org.pelterex.format.MoshiNode

/**
 * A tool offered by a server. Inside this class a bare `List` is the nested [List] RPC.
 */
data class McpTool(
    val name: ToolName,
    val description: String,
    val title: String?,
    val inputSchema: Map<String, Any>,
    val outputSchema: Map<String, Any>?,
    val annotations: ToolAnnotations?,
) {
    object Call : McpRpc {
        override val method = McpRpcMethod.of("tools/call")

        /**
         * arguments defaults to empty for tools that take no input.
         */
        data class Request(
            val name: ToolName,
            val arguments: Map<String, MoshiNode> = emptyMap(),
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta

        /**
         * content is nullable with no default, so callers must pass it; structuredContent and
         * isError default to null.
         */
        data class Response(
            val content: kotlin.collections.List<Content>?,
            val structuredContent: Map<String, Any>? = null,
            val isError: Boolean? = null,
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Response, HasMeta
    }

    object List : McpRpc {
        override val method = McpRpcMethod.of("tools/list")

        /**
         * Paged like the resource lists: the nextCursor from a Response goes back in as cursor.
         */
        data class Request(
            val cursor: String? = null,
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta

        data class Response(
            val tools: kotlin.collections.List<McpTool>,
            val nextCursor: String? = null,
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Response, HasMeta

        object Changed : McpRpc {
            override val method = McpRpcMethod.of("notifications/tools/list_changed")

            /**
             * A field-less singleton sent by the server.
             */
            object Notification : ServerMessage.Notification
        }
    }
}
