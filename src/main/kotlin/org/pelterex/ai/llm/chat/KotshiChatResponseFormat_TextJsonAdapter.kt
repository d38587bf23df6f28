package org.pelterex.ai.llm.chat

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

/**
 * Adapter for the Text singleton. It writes only its "type" label and, on read, accepts any object
 * while ignoring its contents.
 */
@InternalKotshiApi
@Suppress("UNCHECKED_CAST", "FunctionName", "SpellCheckingInspection")
public class KotshiChatResponseFormat_TextJsonAdapter : NamedJsonAdapter<ChatResponseFormat.Text>("KotshiJsonAdapter(ChatResponseFormat.Text)") {

    override fun toJson(writer: JsonWriter, value: ChatResponseFormat.Text?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("type").value("text")
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ChatResponseFormat.Text? {
        return when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull()
            JsonReader.Token.BEGIN_OBJECT -> {
                // The parent adapter already chose this subtype, so "type" and any other keys are
                // dropped.
                reader.skipValue()
                ChatResponseFormat.Text
            }
            else -> throw JsonDataException("Expected BEGIN_OBJECT but was ${reader.peek()} at path ${reader.path}")
        }
    }
}
