/*
 * Decodes and encodes the Content subtypes by a type label, using one Moshi adapter per subtype.
 * Writing picks the adapter from the value's runtime class. Reading scans a peeked copy of the
 * object for the type key and maps its string to an index. The chosen adapter then reads the whole
 * object, type key included, from the untouched original reader.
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
public class KotshiContentJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Content>("KotshiJsonAdapter(Content)") {
    private val labelKeyOptions: JsonReader.Options = JsonReader.Options.of("type")

    /**
     * Order must match the adapters array and the when in toJson: audio 0, resource 1, image 2,
     * text 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("audio", "resource", "image", "text")

    private val adapters: Array<JsonAdapter<Content>> = arrayOf<JsonAdapter<Content>>(
        moshi.adapter<Content>(Content.Audio::class.java),
        moshi.adapter<Content>(Content.EmbeddedResource::class.java),
        moshi.adapter<Content>(Content.Image::class.java),
        moshi.adapter<Content>(Content.Text::class.java),
    )

    override fun toJson(writer: JsonWriter, value: Content?) {
        if (value == null) {
            writer.nullValue()
        } else {
            when (value) {
                is Content.Audio -> adapters[0]
                is Content.EmbeddedResource -> adapters[1]
                is Content.Image -> adapters[2]
                is Content.Text -> adapters[3]
            }.toJson(writer, value)
        }
    }

    override fun fromJson(reader: JsonReader): Content? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        val peek = reader.peekJson()
        // Lets the peek reader skip keys other than the label without throwing.
        peek.setFailOnUnknown(false)
        peek.use {
            peek.beginObject()
            while (peek.hasNext()) {
                when (peek.selectName(labelKeyOptions)) {
                    -1 -> {
                        // Unknown name, skip it.
                        peek.skipName()
                        peek.skipValue()
                    }
                    else -> {
                        val labelIndex = peek.selectString(options)
                        if (labelIndex == -1) {
                            throw JsonDataException("Expected one of [audio, resource, image, text] for key 'type' but found ${peek.nextString()}")
                        }
                        val adapter = adapters[labelIndex]
                        // For {"text":"hi","type":"text"} the text key is skipped, selectString
                        // returns 3, and the Content.Text adapter reads from the start of the
                        // object.
                        return adapter.fromJson(reader)
                    }
                }
            }
        }
        // Reached when the object has no type key.
        throw JsonDataException("Missing label for type")
    }
}
