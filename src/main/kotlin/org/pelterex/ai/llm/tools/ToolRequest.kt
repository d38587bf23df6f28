package org.pelterex.ai.llm.tools

/** The same class as org.pelterex.ai.tools.ToolRequest, so both Message families share one adapter. */
typealias ToolRequest = org.pelterex.ai.tools.ToolRequest
