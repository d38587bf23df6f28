package org.pelterex.ai.mcp.model

import java.time.Instant
import org.pelterex.ai.model.Role

/** Hints to the client about how to use or show an object. */
data class Annotations(
    val audience: List<Role>? = null,
    val priority: Priority? = null,
    val lastModified: Instant? = null,
)
