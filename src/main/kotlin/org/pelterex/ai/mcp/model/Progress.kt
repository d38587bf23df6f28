package org.pelterex.ai.mcp.model

/** Progress of a long-running request. */
data class Progress(
    val progressToken: String,
    val progress: Int,
    val total: Double? = null,
    val description: String? = null,
)
