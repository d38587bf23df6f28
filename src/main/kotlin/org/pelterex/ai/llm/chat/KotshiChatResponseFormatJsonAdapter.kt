/*
 * Reads and writes ChatResponseFormat values as JSON by choosing a subtype adapter from the string
 * under the "type" key. On read, a peeked copy of the reader is scanned for that key, and its
 * value is matched against the labels. The matching index selects the adapter, which then reads
 * from the untouched original reader. On write, the runtime subtype picks the adapter by the same
 * index.
 */
package org.pelterex.ai.llm.chat

@se.ansman.kotshi.InternalKotshiApi
class KotshiChatResponseFormatJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : se.ansman.kotshi.NamedJsonAdapter<ChatResponseFormat>("KotshiJsonAdapter(ChatResponseFormat)") {

    private val labelKeyOptions: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("type")

    /**
     * Labels are matched by position, so "json" at index 0 must stay paired with adapters[0] and
     * "text" with adapters[1].
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("json", "text")

    private val adapters: Array<com.squareup.moshi.JsonAdapter<ChatResponseFormat>> =
        arrayOf(moshi.adapter<ChatResponseFormat>(ChatResponseFormat.Json::class.java), moshi.adapter<ChatResponseFormat>(ChatResponseFormat.Text::class.java))

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ChatResponseFormat?) {
        if (value == null) {
            writer.nullValue()
        } else {
            val adapter = when(value) {
                is ChatResponseFormat.Json -> adapters[0]
                is ChatResponseFormat.Text -> adapters[1]
            }
            adapter.toJson(writer, value)
        }
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): ChatResponseFormat? {
        if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // Scanning a peeked copy leaves the original reader at the object start, so the chosen
        // adapter still sees every member, "type" included.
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
                        if (labelIndex == -1) {
                            throw com.squareup.moshi.JsonDataException(
                                "Expected one of [json, text] for key 'type' but found ${peek.nextString()}"
                            )
                        }

                        val adapter = adapters[labelIndex]
                        return adapter.fromJson(reader)
                    }
                }
            }
            // Reached only when the object ends without a "type" key.
            throw com.squareup.moshi.JsonDataException("Missing label for type")
        }
    }

}
