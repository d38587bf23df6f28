package org.pelterex.ai.mcp.protocol.messages

/**
 * A message sent by an MCP client.
 */
interface ClientMessage {
    interface Request : ClientMessage
    interface Response : ClientMessage
    interface Notification : ClientMessage
}
