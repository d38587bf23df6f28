package org.pelterex.ai.mcp.model

/** The "_meta" object of a message. */
data class Meta(val progress: String? = null) {
    companion object {
        val default = Meta()
    }
}
