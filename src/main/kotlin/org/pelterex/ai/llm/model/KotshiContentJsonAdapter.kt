/*
 * Converts Content values to and from JSON, dispatching on the "type" label to one of six subtype
 * adapters selected by index. Reading scans a peek of the reader for "type" and matches its string
 * to a label whose position selects the adapter. It then hands the original, unadvanced reader to
 * that adapter. Writing chooses the adapter from the value's subtype.
 */
package org.pelterex.ai.llm.model

@se.ansman.kotshi.InternalKotshiApi
class KotshiContentJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : se.ansman.kotshi.NamedJsonAdapter<Content>("KotshiJsonAdapter(Content)") {

    private val labelKeyOptions: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("type")

    /**
     * Kept in the same order as adapters, so each label's index picks its subtype; for example
     * "pdf" is index 3 and Content.PDF is adapters[3].
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("audio", "custom", "image", "pdf", "text", "video")

    private val adapters: Array<com.squareup.moshi.JsonAdapter<Content>> =
        arrayOf(moshi.adapter<Content>(Content.Audio::class.java), moshi.adapter<Content>(Content.Custom::class.java), moshi.adapter<Content>(Content.Image::class.java), moshi.adapter<Content>(Content.PDF::class.java), moshi.adapter<Content>(Content.Text::class.java), moshi.adapter<Content>(Content.Video::class.java))

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: Content?) {
        if (value == null) {
            writer.nullValue()
        } else {
            val adapter = when(value) {
                is Content.Audio -> adapters[0]
                is Content.Custom -> adapters[1]
                is Content.Image -> adapters[2]
                is Content.PDF -> adapters[3]
                is Content.Text -> adapters[4]
                is Content.Video -> adapters[5]
            }
            adapter.toJson(writer, value)
        }
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): Content? {
        if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        return reader.peekJson().use { peek ->
            peek.setFailOnUnknown(false)
            peek.beginObject()
            while (peek.hasNext()) {
                // For {"url":"x","type":"image"}, "url" returns -1 and is skipped, then "type"
                // returns 0 and "image" selects index 2.
                when (peek.selectName(labelKeyOptions)) {
                    -1 -> {
                        peek.skipName()
                        peek.skipValue()
                    }
                    else -> {
                        val labelIndex = peek.selectString(options)
                        if (labelIndex == -1) {
                            throw com.squareup.moshi.JsonDataException(
                                "Expected one of [audio, custom, image, pdf, text, video] for key 'type' but found ${peek.nextString()}"
                            )
                        }

                        val adapter = adapters[labelIndex]
                        // Returning here exits the scan early; use closes the peek, and the
                        // adapter reads the whole object from the original reader.
                        return adapter.fromJson(reader)
                    }
                }
            }
            throw com.squareup.moshi.JsonDataException("Missing label for type")
        }
    }

}
