/*
 * Describes a prompt a server offers and nests its RPCs: prompts/get renders one by name,
 * prompts/list enumerates them, and a server notification reports list changes. Field types spell
 * out kotlin.collections.List because the nested List object would shadow it.
 */
package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.Message
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.PromptName
import org.pelterex.ai.mcp.protocol.McpRpcMethod

/**
 * A prompt template offered by a server. Inside this class a bare `List` is the nested [List] RPC.
 */
data class McpPrompt(
    val name: PromptName,
    val description: String?,
    val title: String?,
    val arguments: kotlin.collections.List<Argument>,
) {
    /**
     * required is nullable, so an absent flag stays distinct from false.
     */
    data class Argument(
        val name: String,
        val description: String? = null,
        val title: String? = null,
        val required: Boolean? = null,
    )

    object Get : McpRpc {
        override val method = McpRpcMethod.of("prompts/get")

        /**
         * arguments maps argument names to string values and defaults to empty for prompts with
         * none.
         */
        data class Request(
            val name: PromptName,
            val arguments: Map<String, String> = emptyMap(),
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta

        data class Response(
            val messages: kotlin.collections.List<Message>,
            val description: String? = null,
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Response, HasMeta
    }

    object List : McpRpc {
        override val method = McpRpcMethod.of("prompts/list")

        data class Request(
            override val _meta: Meta = Meta.default,
        ) : ClientMessage.Request, HasMeta

        data class Response(
            val prompts: kotlin.collections.List<McpPrompt>,
            override val _meta: Meta = Meta.default,
        ) : ServerMessage.Response, HasMeta

        object Changed : McpRpc {
            override val method = McpRpcMethod.of("notifications/prompts/list_changed")

            /**
             * This singleton carries no payload beyond its method.
             */
            object Notification : ServerMessage.Notification
        }
    }
}
