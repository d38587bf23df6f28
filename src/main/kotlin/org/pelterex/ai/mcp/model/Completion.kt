package org.pelterex.ai.mcp.model

/** The completion values a server offers for an argument. */
data class Completion(
    val values: List<String>,
    val total: Int? = null,
    val hasMore: Boolean? = null,
)

/** The argument being completed. */
data class CompletionArgument(val name: String, val value: String)

/** Arguments already resolved, which may narrow the completion. */
data class CompletionContext(val arguments: Map<String, String> = emptyMap())
