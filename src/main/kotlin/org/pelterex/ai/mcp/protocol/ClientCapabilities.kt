package org.pelterex.ai.mcp.protocol

/** What a client supports. An empty-object capability is a non-null Unit. */
data class ClientCapabilities(
    val roots: Roots? = null,
    val sampling: Unit? = null,
    val elicitation: Unit? = null,
    val experimental: Unit? = null,
) {
    companion object {
        data class Roots(val listChanged: Boolean? = null)
    }
}
