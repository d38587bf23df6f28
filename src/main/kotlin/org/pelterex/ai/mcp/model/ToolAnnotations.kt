package org.pelterex.ai.mcp.model

/** Hints about a tool's behaviour; clients should not trust them from untrusted servers. */
data class ToolAnnotations(
    val title: String? = null,
    val readOnlyHint: Boolean? = null,
    val destructiveHint: Boolean? = null,
    val idempotentHint: Boolean? = null,
    val openWorldHint: Boolean? = null,
)
