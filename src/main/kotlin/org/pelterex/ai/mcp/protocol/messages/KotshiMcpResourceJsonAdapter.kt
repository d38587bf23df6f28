/*
 * Converts McpResource to and from JSON, delegating uri, uriTemplate, name, mimeType, size and
 * annotations to adapters taken from Moshi and handling description and title as plain strings.
 * Writing names all eight members in a fixed order. Reading fills one local per member and skips
 * unknown names. Only name is required, and every other member is passed to the constructor as
 * read, so anything absent becomes null rather than a default.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.pelterex.ai.mcp.model.Annotations
import org.pelterex.ai.mcp.model.ResourceName
import org.pelterex.ai.mcp.model.ResourceUriTemplate
import org.pelterex.ai.mcp.model.Size
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
class KotshiMcpResourceJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpResource>("KotshiJsonAdapter(McpResource)") {
    /**
     * Each adapter field is resolved once when this adapter is built and is reused for every call.
     */
    private val uriAdapter: JsonAdapter<Uri> = moshi.adapter(Uri::class.java, emptySet(), "uri")

    private val uriTemplateAdapter: JsonAdapter<ResourceUriTemplate> =
        moshi.adapter(ResourceUriTemplate::class.java, emptySet(), "uriTemplate")

    private val nameAdapter: JsonAdapter<ResourceName> = moshi.adapter(ResourceName::class.java, emptySet(), "name")

    private val mimeTypeAdapter: JsonAdapter<MimeType> = moshi.adapter(MimeType::class.java, emptySet(), "mimeType")

    private val sizeAdapter: JsonAdapter<Size> = moshi.adapter(Size::class.java, emptySet(), "size")

    private val annotationsAdapter: JsonAdapter<Annotations> =
        moshi.adapter(Annotations::class.java, emptySet(), "annotations")

    /**
     * selectName returns indices 0 to 7 in this order, and they map to the when cases in fromJson;
     * reordering one without the other swaps fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("uri", "uriTemplate", "name", "description", "title", "mimeType", "size", "annotations")

    public override fun toJson(writer: JsonWriter, value: McpResource?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("uri").let {
            uriAdapter.toJson(it, value.uri)
        }
        writer.name("uriTemplate").let {
            uriTemplateAdapter.toJson(it, value.uriTemplate)
        }
        writer.name("name").let {
            nameAdapter.toJson(it, value.name)
        }
        // Null description or title are left out unless the writer serializes nulls, as are the other
        // nullable fields.
        writer.name("description").value(value.description)
        writer.name("title").value(value.title)
        writer.name("mimeType").let {
            mimeTypeAdapter.toJson(it, value.mimeType)
        }
        writer.name("size").let {
            sizeAdapter.toJson(it, value.size)
        }
        writer.name("annotations").let {
            annotationsAdapter.toJson(it, value.annotations)
        }
        writer.endObject()
    }

    public override fun fromJson(reader: JsonReader): McpResource? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // Every local starts as null, so a member missing from the JSON stays null.
        var uri: Uri? = null
        var uriTemplate: ResourceUriTemplate? = null
        var name: ResourceName? = null
        var description: String? = null
        var title: String? = null
        var mimeType: MimeType? = null
        var size: Size? = null
        var annotations: Annotations? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // When a name repeats, the later value overwrites the earlier one, except that a null
            // description or title is skipped and keeps any earlier string.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> uri = uriAdapter.fromJson(reader)
                1 -> uriTemplate = uriTemplateAdapter.fromJson(reader)
                2 -> name = nameAdapter.fromJson(reader)
                3 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    // nextString also accepts a number token and returns its text; other token
                    // types make Moshi throw JsonDataException.
                    description = reader.nextString()
                }

                4 -> if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    title = reader.nextString()
                }

                5 -> mimeType = mimeTypeAdapter.fromJson(reader)
                6 -> size = sizeAdapter.fromJson(reader)
                7 -> annotations = annotationsAdapter.fromJson(reader)
                else -> continue
            }
        }
        reader.endObject()
        var errorBuilder: StringBuilder? = null
        // name is the only required member, so input such as {"title":"A"} fails here with the
        // reader path in the message.
        if (name == null) {
            errorBuilder = errorBuilder.appendNullableError("name")
        }
        if (errorBuilder != null) {
            errorBuilder.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(errorBuilder.toString())
        }
        // All other members may be null, so they go straight to the constructor with no
        // default-argument mask.
        return McpResource(
            name = name!!,
            uri = uri,
            uriTemplate = uriTemplate,
            description = description,
            title = title,
            mimeType = mimeType,
            size = size,
            annotations = annotations
        )
    }
}
