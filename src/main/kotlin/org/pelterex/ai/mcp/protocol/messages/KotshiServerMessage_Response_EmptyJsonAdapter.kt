/*
 * Maps the singleton ServerMessage.Response.Empty to the JSON object {} and back, and writes JSON
 * null for a null value.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiServerMessage_Response_EmptyJsonAdapter : NamedJsonAdapter<ServerMessage.Response.Empty>(
    "KotshiJsonAdapter(ServerMessage.Response.Empty)",
) {

    override fun toJson(writer: JsonWriter, value: ServerMessage.Response.Empty?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.endObject()
    }

    /**
     * Only null or an object is accepted; any other token raises a JsonDataException that names
     * the token and the reader path.
     */
    override fun fromJson(reader: JsonReader): ServerMessage.Response.Empty? {
        val peeked = reader.peek()
        if (peeked == JsonReader.Token.NULL) {
            return reader.nextNull<ServerMessage.Response.Empty>()
        }
        if (peeked != JsonReader.Token.BEGIN_OBJECT) {
            throw JsonDataException("Expected BEGIN_OBJECT but was ${reader.peek()} at path ${reader.path}")
        }
        // Consumes the whole object, including any members it holds, and returns the singleton
        // whatever the content.
        reader.skipValue()
        return ServerMessage.Response.Empty
    }
}
