/*
 * Declares the initialize exchange, whose Request comes from the client and Response from the
 * server. It also declares the nested Initialized RPC, which has its own method name and a client
 * notification.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.ClientCapabilities
import org.pelterex.ai.mcp.protocol.McpRpcMethod
import org.pelterex.ai.mcp.protocol.ProtocolVersion
import org.pelterex.ai.mcp.protocol.ServerCapabilities
import org.pelterex.ai.mcp.protocol.VersionedMcpEntity

/**
 * The handshake: the client's first request, and its notification once the server has answered.
 */
object McpInitialize : McpRpc {
    override val method = McpRpcMethod.of("initialize")

    /**
     * Unlike most requests here, it has no _meta and does not implement HasMeta. The capabilities
     * default to an empty ClientCapabilities and the version to ProtocolVersion.latest.
     */
    data class Request(
        val clientInfo: VersionedMcpEntity,
        val capabilities: ClientCapabilities = ClientCapabilities(),
        val protocolVersion: ProtocolVersion = ProtocolVersion.latest,
    ) : ClientMessage.Request

    /**
     * By default the capabilities enable tools, prompts and resources with their own defaults and
     * pass null for the remaining three. instructions is optional.
     */
    data class Response(
        val serverInfo: VersionedMcpEntity,
        val capabilities: ServerCapabilities = ServerCapabilities(
            ServerCapabilities.ToolCapabilities(),
            ServerCapabilities.PromptCapabilities(),
            ServerCapabilities.ResourceCapabilities(),
            null,
            null,
            null,
        ),
        val protocolVersion: ProtocolVersion = ProtocolVersion.latest,
        val instructions: String? = null,
        override val _meta: Meta = Meta.default,
    ) : ServerMessage.Response, HasMeta

    object Initialized : McpRpc {
        override val method = McpRpcMethod.of("notifications/initialized")

        /**
         * This is a field-less singleton, so only the method identifies it.
         */
        object Notification : ClientMessage.Notification
    }
}
