/*
 * Converts McpPrompt.List.Changed.Notification to and from JSON as an empty object, because the
 * value carries no fields to write or read.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMcpPrompt_List_Changed_NotificationJsonAdapter :
    NamedJsonAdapter<McpPrompt.List.Changed.Notification>(
    "KotshiJsonAdapter(McpPrompt.List.Changed.Notification)") {
    public override fun toJson(writer: JsonWriter, value: McpPrompt.List.Changed.Notification?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        // Nothing is written between the braces, so every notification serializes as {}.
        writer.endObject()
    }

    public override fun fromJson(reader: JsonReader): McpPrompt.List.Changed.Notification? {
        when (reader.peek()) {
            JsonReader.Token.NULL -> return reader.nextNull<McpPrompt.List.Changed.Notification>()
            JsonReader.Token.BEGIN_OBJECT -> {
                // The whole object is consumed along with any members it has, and the one shared
                // Notification value is returned whatever the object held.
                reader.skipValue()
                return McpPrompt.List.Changed.Notification
            }
            else -> throw JsonDataException("Expected BEGIN_OBJECT but was ${reader.peek()} at path ${reader.path}")
        }
    }
}
