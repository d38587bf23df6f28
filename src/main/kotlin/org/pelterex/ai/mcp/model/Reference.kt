package org.pelterex.ai.mcp.model

import org.pelterex.core.Uri

/** What a completion request completes; "type" picks the subtype. */
sealed class Reference {
    data class Prompt(val name: String) : Reference()

    data class ResourceTemplate(val uri: Uri) : Reference()
}
