/*
 * Describes a resource or resource template a server offers and nests the resources RPCs. These
 * cover listing resources and templates, reading by Uri, subscribing and unsubscribing, and the
 * server's notifications of list changes and per-resource updates. Both uri and uriTemplate are
 * nullable, and nothing here makes exactly one of them set. Subscribe, Unsubscribe and Updated
 * share a uri plus _meta payload, which their Kotshi adapters read with uri required and _meta
 * defaulted.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.Annotations
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.Resource
import org.pelterex.ai.mcp.model.ResourceName
import org.pelterex.ai.mcp.model.ResourceUriTemplate
import org.pelterex.ai.mcp.model.Size
import org.pelterex.ai.mcp.protocol.McpRpcMethod
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri

/**
 * A resource (with [uri]) or a resource template (with [uriTemplate]) offered by a server.
 * Inside this class a bare `List` is the nested [List] RPC.
 */
data class McpResource(
    val uri: Uri?,
    val uriTemplate: ResourceUriTemplate?,
    val name: ResourceName,
    val description: String?,
    val title: String?,
    val mimeType: MimeType?,
    val size: Size?,
    val annotations: Annotations?,
) {
    object List : McpRpc {
        override val method = McpRpcMethod.of("resources/list")

        /**
         * This is paged as in MCP. cursor is null by default, and the nextCursor from a Response
         * is sent back as cursor to get the following page.
         */
        data class Request(
            val cursor: String? = null,
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta

        data class Response(
            val resources: kotlin.collections.List<McpResource>,
            val nextCursor: String? = null,
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Response, HasMeta

        object Changed : McpRpc {
            override val method = McpRpcMethod.of("notifications/resources/list_changed")

            object Notification : ServerMessage.Notification
        }
    }

    object ListTemplates : McpRpc {
        override val method = McpRpcMethod.of("resources/templates/list")

        data class Request(
            val cursor: String? = null,
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta

        /**
         * Templates reuse the McpResource type, and paging works as in List.
         */
        data class Response(
            val resourceTemplates: kotlin.collections.List<McpResource>,
            val nextCursor: String? = null,
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Response, HasMeta
    }

    object Read : McpRpc {
        override val method = McpRpcMethod.of("resources/read")

        data class Request(
            val uri: Uri,
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta

        /**
         * contents is a list, so one read can return several Resource.Content items.
         */
        data class Response(
            val contents: kotlin.collections.List<Resource.Content>,
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Response, HasMeta
    }

    /**
     * Answered with [ServerMessage.Response.Empty]; changes then arrive as [Updated.Notification].
     */
    object Subscribe : McpRpc {
        override val method = McpRpcMethod.of("resources/subscribe")

        /**
         * uri has no default, so its adapter rejects a request without it.
         */
        data class Request(
            val uri: Uri,
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta
    }

    object Unsubscribe : McpRpc {
        override val method = McpRpcMethod.of("resources/unsubscribe")

        data class Request(
            val uri: Uri,
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta
    }

    object Updated : McpRpc {
        override val method = McpRpcMethod.of("notifications/resources/updated")

        /**
         * It carries only the uri and _meta, not the changed content.
         */
        data class Notification(
            val uri: Uri,
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Notification, HasMeta
    }
}
