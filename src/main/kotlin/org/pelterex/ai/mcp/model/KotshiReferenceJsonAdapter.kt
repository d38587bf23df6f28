/*
 * Reads and writes the sealed Reference type by choosing a subtype adapter from the object's
 * "type" label: "ref/prompt" selects Prompt and "ref/resource" selects ResourceTemplate. Writing
 * hands the value to its subtype's adapter, which writes the label itself. Reading scans ahead on
 * a peeked copy to find the label, then lets the chosen adapter read the whole object from the
 * untouched reader.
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
class KotshiReferenceJsonAdapter /** Generated constructor to provide the [moshi] instance used for Json serialisation. */(moshi: Moshi) : NamedJsonAdapter<Reference>("KotshiJsonAdapter(Reference)") {

    private val labelKeyOptions: JsonReader.Options = JsonReader.Options.of("type")

    private val options: JsonReader.Options = JsonReader.Options.of("ref/prompt", "ref/resource")

    /**
     * The positions here match the options above, so the index returned for a label picks its
     * adapter directly.
     */
    private val adapters: Array<JsonAdapter<Reference>> = arrayOf(moshi.adapter<Reference>(Reference.Prompt::class.java), moshi.adapter<Reference>(Reference.ResourceTemplate::class.java))

    override fun toJson(writer: JsonWriter, value: Reference?) {
        if (value == null) {
            writer.nullValue()
        } else {
            val adapter = when (value) {
                is Reference.Prompt -> adapters[0]
                is Reference.ResourceTemplate -> adapters[1]
            }
            adapter.toJson(writer, value)
        }
    }

    override fun fromJson(reader: JsonReader): Reference? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<Reference>()
        val labelIndex: Int = reader.peekJson().use { peek ->
            peek.setFailOnUnknown(false)
            peek.beginObject()
            // Int.MIN_VALUE marks that no type key was found; it is kept apart from -1, which
            // selectString returns for a label that is not in the list.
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
                throw JsonDataException("Expected one of [ref/prompt, ref/resource] for key 'type' but found ${peek.nextString()}")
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
