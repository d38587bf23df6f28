/*
 * Handles McpRoot.Changed.Notification, a singleton with no fields, mapping it to and from an
 * empty JSON object. It needs no Moshi instance because there are no field adapters.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import org.pelterex.ai.mcp.protocol.messages.McpRoot.Changed.Notification
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiMcpRoot_Changed_NotificationJsonAdapter() : NamedJsonAdapter<Notification>("KotshiJsonAdapter(McpRoot.Changed.Notification)") {
    override fun toJson(writer: JsonWriter, value: Notification?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // An empty object is written, because the singleton carries no fields.
        writer.beginObject()
        writer.endObject()
    }

    /**
     * Notification is a singleton, so any object body is read and discarded.
     */
    override fun fromJson(reader: JsonReader): Notification? {
        // JSON null yields null, and an object of any content, even one with unknown fields,
        // yields the singleton. Any other token, such as an array or a string, throws with the
        // reader path.
        return when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull()
            JsonReader.Token.BEGIN_OBJECT -> {
                reader.skipValue()
                Notification
            }
            else -> throw JsonDataException("Expected BEGIN_OBJECT but was ${reader.peek()} at path ${reader.path}")
        }
    }
}
