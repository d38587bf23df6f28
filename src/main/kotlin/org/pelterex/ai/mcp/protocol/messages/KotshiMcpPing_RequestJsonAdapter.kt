/*
 * Maps McpPing.Request, used here as a single shared value, to and from an empty JSON object.
 * toJson writes {} for any non-null value. fromJson accepts null or any object, discarding its
 * contents, and throws for every other token.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiMcpPing_RequestJsonAdapter : NamedJsonAdapter<McpPing.Request>("KotshiJsonAdapter(McpPing.Request)")
        {
    public override fun toJson(writer: JsonWriter, value: McpPing.Request?): Unit {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.endObject()
    }

    public override fun fromJson(reader: JsonReader): McpPing.Request? {
        return when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull<McpPing.Request>()
            JsonReader.Token.BEGIN_OBJECT -> {
                // Keys inside the object are skipped, so {"x": 1} still reads as the shared
                // request.
                reader.skipValue()
                McpPing.Request
            }
            else -> throw JsonDataException("Expected BEGIN_OBJECT but was " + reader.peek() + " at path " + reader.path)
        }
    }
}
