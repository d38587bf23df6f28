package org.pelterex.ai.mcp.model

import org.pelterex.ai.model.Role

/** A prompt or sampling message. */
data class Message(val role: Role, val content: Content)
