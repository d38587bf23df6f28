package org.pelterex.ai.mcp.model

import org.pelterex.core.Uri

/**
 * A root the client exposes to a server.
 */
data class Root(val uri: Uri, val name: String? = null)
