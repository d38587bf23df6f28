package org.pelterex.ai.mcp.protocol.messages

import org.pelterex.ai.mcp.model.Meta

/**
 * A message that carries MCP `_meta`.
 */
interface HasMeta {
    val _meta: Meta
}
