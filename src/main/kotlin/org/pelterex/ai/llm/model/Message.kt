package org.pelterex.ai.llm.model

import org.pelterex.ai.llm.tools.ToolRequest
import org.pelterex.ai.model.RequestId
import org.pelterex.ai.model.ToolName

/**
 * Sealed, so the adapter's `when` must name every subclass; ToolResult is labelled "tool".
 */
sealed class Message {
    data class Assistant(
        val contents: List<Content> = emptyList(), val toolRequests: List<ToolRequest> = emptyList()
    ) : Message()

    data class Custom(val attributes: Map<String, Any>) : Message()

    data class System(val text: String) : Message()

    data class ToolResult(val id: RequestId, val tool: ToolName, val text: String) : Message()

    data class User(val contents: List<Content> = emptyList()) : Message()
}
