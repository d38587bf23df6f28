/*
 * Maps Message values to and from JSON by the string in their "type" key, holding one subtype
 * adapter per label. fromJson returns null for a JSON null. Otherwise it looks ahead through a
 * peeked reader for "type", turns its value into an index and lets that adapter parse from the
 * original reader, which the look-ahead never moved. toJson selects the adapter from the runtime
 * subtype.
 */
package org.pelterex.ai.llm.model

@se.ansman.kotshi.InternalKotshiApi
class KotshiMessageJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : se.ansman.kotshi.NamedJsonAdapter<Message>("KotshiJsonAdapter(Message)") {

    private val labelKeyOptions: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("type")

    /**
     * The "tool" label sits at index 3 and so maps to Message.ToolResult; reordering either list
     * breaks the pairing for both reading and writing.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("assistant", "custom", "system", "tool", "user")

    private val adapters: Array<com.squareup.moshi.JsonAdapter<Message>> =
        arrayOf(moshi.adapter<Message>(Message.Assistant::class.java), moshi.adapter<Message>(Message.Custom::class.java), moshi.adapter<Message>(Message.System::class.java), moshi.adapter<Message>(Message.ToolResult::class.java), moshi.adapter<Message>(Message.User::class.java))

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: Message?) {
        if (value == null) {
            writer.nullValue()
        } else {
            // Each subtype maps to the same index as its label in options.
            val adapter = when(value) {
                is Message.Assistant -> adapters[0]
                is Message.Custom -> adapters[1]
                is Message.System -> adapters[2]
                is Message.ToolResult -> adapters[3]
                is Message.User -> adapters[4]
            }
            adapter.toJson(writer, value)
        }
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): Message? {
        if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        return reader.peekJson().use { peek ->
            peek.setFailOnUnknown(false)
            peek.beginObject()
            while (peek.hasNext()) {
                when (peek.selectName(labelKeyOptions)) {
                    -1 -> {
                        peek.skipName()
                        peek.skipValue()
                    }
                    else -> {
                        val labelIndex = peek.selectString(options)
                        // A "type" value that matches no label fails at once rather than being
                        // skipped, and the message shows the value that was found.
                        if (labelIndex == -1) {
                            throw com.squareup.moshi.JsonDataException(
                                "Expected one of [assistant, custom, system, tool, user] for key 'type' but found ${peek.nextString()}"
                            )
                        }

                        val adapter = adapters[labelIndex]
                        return adapter.fromJson(reader)
                    }
                }
            }
            throw com.squareup.moshi.JsonDataException("Missing label for type")
        }
    }

}
