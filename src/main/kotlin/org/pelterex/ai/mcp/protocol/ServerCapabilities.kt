package org.pelterex.ai.mcp.protocol

/** What a server supports. An empty-object capability is a non-null Unit. */
data class ServerCapabilities(
    val tools: ToolCapabilities,
    val prompts: PromptCapabilities,
    val resources: ResourceCapabilities,
    val completions: Unit?,
    val logging: Unit?,
    val experimental: Unit?,
) {
    data class ToolCapabilities(val listChanged: Boolean? = null)

    data class PromptCapabilities(val listChanged: Boolean = false)

    data class ResourceCapabilities(val subscribe: Boolean? = null, val listChanged: Boolean? = null)
}
