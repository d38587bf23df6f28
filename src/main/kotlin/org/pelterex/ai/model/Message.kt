package org.pelterex.ai.model

import org.pelterex.ai.tools.ToolRequest

/**
 * Sealed, so the adapter's `when` must name every subclass; ToolResponse is labelled "tool".
 */
sealed class Message {
    data class Ai(val text: String? = null, val toolRequests: List<ToolRequest> = emptyList()) : Message()

    data class Custom(val attributes: Map<String, Any>) : Message()

    data class System(val text: String) : Message()

    data class ToolResponse(val id: RequestId, val tool: ToolName, val content: String) : Message()

    data class User(val name: String? = null, val contents: List<AiContent>) : Message()
}
