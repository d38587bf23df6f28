/*
 * Declares the completion/complete RPC. A client Request names a Reference and the
 * CompletionArgument to complete, with optional context. A server Response carries the resulting
 * Completion, and both carry _meta defaulting to Meta.default.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.Completion
import org.pelterex.ai.mcp.model.CompletionArgument
import org.pelterex.ai.mcp.model.CompletionContext
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.Reference
import org.pelterex.ai.mcp.protocol.McpRpcMethod

/**
 * Completion of a prompt or resource-template argument.
 */
object McpCompletion : McpRpc {
    override val method = McpRpcMethod.of("completion/complete")

    data class Request(
        val ref: Reference,
        val argument: CompletionArgument,
        val context: CompletionContext? = null,
        override val _meta: Meta = Meta.default,
    ) : ClientMessage.Request, HasMeta

    data class Response(
        val completion: Completion,
        override val _meta: Meta = Meta.default,
    ) : ServerMessage.Response, HasMeta
}
