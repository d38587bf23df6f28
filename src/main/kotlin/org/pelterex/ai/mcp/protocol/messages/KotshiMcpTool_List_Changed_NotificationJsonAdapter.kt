/*
 * Converts the McpTool.List.Changed.Notification singleton to and from JSON, where it appears as
 * an empty object.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
@Suppress("UNCHECKED_CAST", "FunctionName", "SpellCheckingInspection")
public class KotshiMcpTool_List_Changed_NotificationJsonAdapter : NamedJsonAdapter<McpTool.List.Changed.Notification>("KotshiJsonAdapter(McpTool.List.Changed.Notification)") {

    override fun toJson(writer: JsonWriter, value: McpTool.List.Changed.Notification?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // Writes {} because the notification has no fields.
        writer.beginObject()
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): McpTool.List.Changed.Notification? {
        // Null maps to null and an object maps to the singleton; any other token throws, reporting
        // the current path.
        return when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull()
            JsonReader.Token.BEGIN_OBJECT -> {
                // The entire object is skipped, so any members it holds are ignored.
                reader.skipValue()
                McpTool.List.Changed.Notification
            }
            else -> throw JsonDataException("Expected BEGIN_OBJECT but was ${reader.peek()} at path ${reader.path}")
        }
    }
}
