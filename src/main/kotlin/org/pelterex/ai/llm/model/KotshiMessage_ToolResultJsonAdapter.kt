/*
 * Converts Message.ToolResult to and from a JSON object with a constant "type" of "tool" and three
 * required properties: id, tool and text. id and tool go through adapters that Moshi supplies for
 * RequestId and ToolName, while text is a plain string. fromJson reads fields in any order and
 * skips unknown names. It then checks all three at once, so a single exception names every missing
 * one.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.pelterex.ai.model.RequestId
import org.pelterex.ai.model.ToolName
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMessage_ToolResultJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Message.ToolResult>("KotshiJsonAdapter(Message.ToolResult)") {
    private val idAdapter: JsonAdapter<RequestId> = moshi.adapter(RequestId::class.java, emptySet(), "id")
    private val toolAdapter: JsonAdapter<ToolName> = moshi.adapter(ToolName::class.java, emptySet(), "tool")

    /**
     * Order fixes the indices 0 to 3 used in fromJson; inserting a name here shifts every branch
     * after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "tool",
        "text",
        "type"
    )

    override fun toJson(writer: JsonWriter, value: Message.ToolResult?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type")
        writer.value("tool")
        writer.name("id")
        idAdapter.toJson(writer, value.id)
        writer.name("tool")
        toolAdapter.toJson(writer, value.tool)
        writer.name("text")
        writer.value(value.text)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Message.ToolResult? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<Message.ToolResult>()
        }

        var id: RequestId? = null
        var tool: ToolName? = null
        var text: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the adapter returns null, for example for a JSON null, id stays unset and is
                // reported as missing below.
                0 -> id = idAdapter.fromJson(reader)
                1 -> tool = toolAdapter.fromJson(reader)
                // Null text is skipped rather than read, leaving it unset so it is reported like
                // an absent field.
                2 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else text = reader.nextString()
                // The discriminator is consumed and not compared to "tool".
                3 -> reader.nextString()
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Each check appends to the same builder. For example, an object holding only text reports
        // both id and tool in one JsonDataException, with the path appended.
        var errorBuilder: StringBuilder? = null
        if (id == null) {
            errorBuilder = errorBuilder.appendNullableError("id")
        }
        if (tool == null) {
            errorBuilder = errorBuilder.appendNullableError("tool")
        }
        if (text == null) {
            errorBuilder = errorBuilder.appendNullableError("text")
        }
        if (errorBuilder != null) {
            errorBuilder.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(errorBuilder.toString())
        }

        return Message.ToolResult(
            id = id!!,
            tool = tool!!,
            text = text!!
        )
    }
}
