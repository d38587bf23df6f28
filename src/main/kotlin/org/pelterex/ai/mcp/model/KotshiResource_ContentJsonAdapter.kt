/*
 * Reads and writes the sealed Resource.Content type by its "type" label: "blob", "text" and
 * "unknown" select the Blob, Text and Unknown subtypes, and any other label fails. Writing
 * delegates to the subtype's adapter. Reading looks for the label on a peeked copy of the reader,
 * so the chosen adapter still receives the full object from the start, label included.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiResource_ContentJsonAdapter /** Generated constructor to provide the [moshi] instance used for Json serialisation. */(moshi: Moshi) : NamedJsonAdapter<Resource.Content>("KotshiJsonAdapter(Resource.Content)") {
    private val labelKeyOptions: JsonReader.Options = JsonReader.Options.of("type")

    /**
     * "unknown" is a literal label here; other unrecognised labels, such as "video", are not
     * routed to Unknown but rejected in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("blob", "text", "unknown")

    /**
     * This order must stay aligned with options and with the when in toJson: index 0 Blob, 1 Text,
     * 2 Unknown.
     */
    private val adapters: Array<JsonAdapter<Resource.Content>> = arrayOf(moshi.adapter<Resource.Content>(Resource.Content.Blob::class.java), moshi.adapter<Resource.Content>(Resource.Content.Text::class.java), moshi.adapter<Resource.Content>(
        Resource.Content.Unknown::class.java))

    override fun toJson(writer: JsonWriter, value: Resource.Content?) {
        if (value == null) {
            writer.nullValue()
        } else {
            val adapter = when (value) {
                is Resource.Content.Blob -> adapters[0]
                is Resource.Content.Text -> adapters[1]
                is Resource.Content.Unknown -> adapters[2]
            }
            adapter.toJson(writer, value)
        }
    }

    override fun fromJson(reader: JsonReader): Resource.Content? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<Resource.Content>()
        val labelIndex: Int = reader.peekJson().use { peek ->
            peek.setFailOnUnknown(false)
            peek.beginObject()
            var result: Int = Int.MIN_VALUE
            while (peek.hasNext()) {
                if (peek.selectName(labelKeyOptions) == -1) {
                    peek.skipName()
                    peek.skipValue()
                } else {
                    result = peek.selectString(options)
                    break
                }
            }
            if (result == -1) {
                // peek is still positioned on the unmatched label, so nextString pulls it into the
                // message; for example, type "video" reports "but found video".
                throw JsonDataException("Expected one of [blob, text, unknown] for key 'type' but found ${peek.nextString()}")
            }
            if (result != Int.MIN_VALUE) {
                result
            } else {
                throw JsonDataException("Missing label for type")
            }
        }
        return adapters[labelIndex].fromJson(reader)
    }
}
