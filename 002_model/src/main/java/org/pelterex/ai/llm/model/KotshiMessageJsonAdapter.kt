package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMessageJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Message>("KotshiJsonAdapter(Message)") {

    private val labelKeyOptions: JsonReader.Options =
            JsonReader.Options.of("type")

    private val options: JsonReader.Options =
            JsonReader.Options.of("assistant" ,
            "custom" ,
            "system" ,
            "tool" ,
            "user" )

    /**
     * The order must match options, because fromJson indexes this array by label position.
     */
    private val adapters: Array<JsonAdapter<Message>> = arrayOf(
    moshi.adapter<Message>(Message.Assistant::class.java),
    moshi.adapter<Message>(Message.Custom::class.java),
    moshi.adapter<Message>(Message.System::class.java),
    moshi.adapter<Message>(Message.ToolResult::class.java),
    moshi.adapter<Message>(Message.User::class.java)
    )

    override fun toJson(writer: JsonWriter, value: Message?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // Each branch must use the same index as its label in options.
        @Suppress("UNCHECKED_CAST")
        val adapter = when (value) {
            is Message.Assistant -> adapters[0]
            is Message.Custom -> adapters[1]
            is Message.System -> adapters[2]
            is Message.ToolResult -> adapters[3]
            is Message.User -> adapters[4]
            } as JsonAdapter<Message>
        adapter.toJson(writer, value)
    }

    override fun fromJson(reader: JsonReader): Message? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // peekJson reads ahead on a copy, so the real reader stays at the object's start. The
        // chosen subtype adapter then reads the whole object, type key included.
        reader.peekJson().use {
            // Other keys are skipped during the scan even if the caller's reader fails on unknown
            // names.
            it.setFailOnUnknown(false)
            it.beginObject()
            while (it.hasNext()) {
                if (it.selectName(labelKeyOptions) == -1) {
                    it.skipName()
                    it.skipValue()
                    continue
                }
                // The index matches the adapters array: assistant 0, custom 1, system 2, tool 3
                // (ToolResult), user 4.
                val labelIndex = it.selectString(options)
                if (labelIndex == -1) {
                    throw JsonDataException("Expected one of [assistant, custom, system, tool, user] for key 'type' but found ${it.nextString()}")
                }
                val adapter = adapters[labelIndex]
                return adapter.fromJson(reader)
            }
            // Reached only when the object has no type key.
            throw JsonDataException("Missing label for type")
        }
    }
}
