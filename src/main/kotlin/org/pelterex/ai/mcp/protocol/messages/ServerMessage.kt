package org.pelterex.ai.mcp.protocol.messages

/**
 * A message sent by an MCP server.
 */
interface ServerMessage {
    interface Request : ServerMessage
    interface Response : ServerMessage {
        /**
         * The empty result, written as `{}`. A client also answers a server's ping with it.
         */
        object Empty : Response, ClientMessage.Response
    }

    interface Notification : ServerMessage
}
