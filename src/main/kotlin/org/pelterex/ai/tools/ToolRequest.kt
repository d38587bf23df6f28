package org.pelterex.ai.tools

import org.pelterex.ai.model.RequestId
import org.pelterex.ai.model.ToolName

/** A model's call of a tool; Message.ToolResult and Message.ToolResponse answer it by id. */
data class ToolRequest(val id: RequestId, val name: ToolName, val arguments: Map<String, Any>)
