/*
 * Converts McpTool values to and from JSON objects through Moshi. Nested values (name, both
 * schemas and annotations) go through adapters fetched once from the Moshi instance when the
 * adapter is built, while description and title are read and written directly as strings. Reading
 * gathers keys in any order into local variables, then checks the three required fields and builds
 * the tool. Writing emits all six keys in one fixed order.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.pelterex.ai.mcp.model.ToolAnnotations
import org.pelterex.ai.model.ToolName
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
@Suppress("UNCHECKED_CAST", "FunctionName", "SpellCheckingInspection")
public class KotshiMcpToolJsonAdapter(
    moshi: Moshi,
) : NamedJsonAdapter<McpTool>("KotshiJsonAdapter(McpTool)") {
    /**
     * Each nested adapter is looked up once here and reused by every toJson and fromJson call on
     * this instance.
     */
    private val nameAdapter: JsonAdapter<ToolName> = moshi.adapter<ToolName>(ToolName::class.java, emptySet(), "name")
    private val inputSchemaAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter<Map<String,
            Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(),
            "inputSchema")
    private val outputSchemaAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter<Map<String, Any>?>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "outputSchema")
    private val annotationsAdapter: JsonAdapter<ToolAnnotations?> = moshi.adapter<ToolAnnotations?>(ToolAnnotations::class.java, emptySet(), "annotations")

    /**
     * selectName returns a key's position in this list, so this order fixes the branch numbers in
     * fromJson; adding or reordering a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "description",
        "title",
        "inputSchema",
        "outputSchema",
        "annotations"
    )

    override fun toJson(writer: JsonWriter, value: McpTool?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // Keys go out in this fixed order; a null value is written as JSON null, which Moshi's
        // JsonWriter drops along with its name unless serializeNulls is enabled.
        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, value.name)

        writer.name("description")
        writer.value(value.description)

        writer.name("title")
        writer.value(value.title)

        writer.name("inputSchema")
        inputSchemaAdapter.toJson(writer, value.inputSchema)

        writer.name("outputSchema")
        outputSchemaAdapter.toJson(writer, value.outputSchema)

        writer.name("annotations")
        annotationsAdapter.toJson(writer, value.annotations)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): McpTool? {
        // A JSON null yields a null tool rather than an error.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        // Every field starts null, so a missing key and an explicit null look the same to the
        // checks after the loop; if a key appears twice, the last value wins.
        var name: ToolName? = null
        var description: String? = null
        var title: String? = null
        var inputSchema: Map<String, Any>? = null
        var outputSchema: Map<String, Any>? = null
        var annotations: ToolAnnotations? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nameAdapter.fromJson(reader)
                }
                1 -> {
                    // An explicit null is consumed and leaves the field null, because nextString
                    // would throw on a NULL token.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        description = reader.nextString()
                    }
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        title = reader.nextString()
                    }
                }
                3 -> {
                    inputSchema = inputSchemaAdapter.fromJson(reader)
                }
                4 -> {
                    outputSchema = outputSchemaAdapter.fromJson(reader)
                }
                5 -> {
                    annotations = annotationsAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each missing required field is appended to one builder, so a payload lacking both name
        // and inputSchema fails once, naming both fields and the reader's path, instead of
        // stopping at the first.
        var errorBuilder: StringBuilder? = null
        if (name == null) {
            errorBuilder = errorBuilder.appendNullableError("name")
        }
        if (description == null) {
            errorBuilder = errorBuilder.appendNullableError("description")
        }
        if (inputSchema == null) {
            errorBuilder = errorBuilder.appendNullableError("inputSchema")
        }
        if (errorBuilder != null) {
            errorBuilder.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(errorBuilder.toString())
        }
        // The non-null assertions hold because the three required fields were checked above;
        // title, outputSchema and annotations may still be null.
        return McpTool(
            name = name!!,
            description = description!!,
            title = title,
            inputSchema = inputSchema!!,
            outputSchema = outputSchema,
            annotations = annotations
        )
    }
}
