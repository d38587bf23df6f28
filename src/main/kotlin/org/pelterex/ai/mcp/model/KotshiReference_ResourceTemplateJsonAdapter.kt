/*
 * Reads and writes Reference.ResourceTemplate as a JSON object with its uri and the fixed label
 * "type": "ref/resource", converting the uri through the adapter Moshi supplies for Uri. Reading
 * ignores unknown keys and the label's value, and fails when no usable uri was read.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.pelterex.core.Uri
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
class KotshiReference_ResourceTemplateJsonAdapter /** Generated constructor to provide the [moshi] instance used for Json serialisation. */(moshi: Moshi) : NamedJsonAdapter<Reference.ResourceTemplate>("KotshiJsonAdapter(Reference.ResourceTemplate)") {
    /**
     * This is fetched from Moshi once for each adapter instance, so building this adapter requires
     * that Moshi can provide an adapter for Uri.
     */
    private val uriAdapter: JsonAdapter<Uri> = moshi.adapter(Uri::class.java, emptySet(), "uri")

    private val options: JsonReader.Options = JsonReader.Options.of("uri", "type")

    override fun toJson(writer: JsonWriter, value: Reference.ResourceTemplate?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject().apply {
            // The label must equal the one the Reference adapter maps to ResourceTemplate, or a
            // written value could not be read back through that adapter.
            name("type").value("ref/resource")
            name("uri")
            uriAdapter.toJson(this, value.uri)
        }.endObject()
    }

    override fun fromJson(reader: JsonReader): Reference.ResourceTemplate? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<Reference.ResourceTemplate>()
        var uri: Uri? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null result from the Uri adapter leaves uri unset, so "uri" is reported as
                // missing below.
                0 -> uri = uriAdapter.fromJson(reader)
                // Read and dropped without checking that it says ref/resource.
                1 -> reader.nextString()
                -1 -> {
                    // Unknown name, skip
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var missingProperty: StringBuilder? = null
        @Suppress("USELESS_ELVIS")
        missingProperty = if (uri == null) missingProperty.appendNullableError("uri") else missingProperty
        // Throws a JsonDataException that names uri and gives the reader path, so a
        // ResourceTemplate is never returned without a uri.
        missingProperty?.append(" (at path ")?.append(reader.path)?.append(')')?.let { throw JsonDataException(it.toString()) }
        return Reference.ResourceTemplate(
            uri = uri as Uri
        )
    }
}
