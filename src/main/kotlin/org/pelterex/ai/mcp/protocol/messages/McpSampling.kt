/*
 * Declares sampling/createMessage, which the server sends as a ServerMessage.Request. The client
 * answers with one Content item from a named model in a given role.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.Content
import org.pelterex.ai.mcp.model.Message
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.ModelPreferences
import org.pelterex.ai.mcp.model.SamplingIncludeContext
import org.pelterex.ai.mcp.protocol.McpRpcMethod
import org.pelterex.ai.model.MaxTokens
import org.pelterex.ai.model.ModelName
import org.pelterex.ai.model.Role
import org.pelterex.ai.model.StopReason
import org.pelterex.ai.model.SystemPrompt
import org.pelterex.ai.model.Temperature

/**
 * A server asks the client to sample from its LLM.
 */
object McpSampling : McpRpc {
    override val method = McpRpcMethod.of("sampling/createMessage")

    /**
     * Only messages and maxTokens are required; every other option defaults to null, and metadata
     * defaults to an empty map.
     */
    data class Request(
        val messages: List<Message>,
        val maxTokens: MaxTokens,
        val systemPrompt: SystemPrompt? = null,
        val includeContext: SamplingIncludeContext? = null,
        val temperature: Temperature? = null,
        val stopSequences: List<String>? = null,
        val modelPreferences: ModelPreferences? = null,
        val metadata: Map<String, Any> = emptyMap(),
        override val _meta: Meta = Meta.default,
    ) : ServerMessage.Request, HasMeta

    /**
     * Unlike the Request, it has no _meta and does not implement HasMeta. stopReason has no
     * default and must be passed, even as null.
     */
    data class Response(
        val model: ModelName,
        val stopReason: StopReason?,
        val role: Role,
        val content: Content,
    ) : ClientMessage.Response
}
