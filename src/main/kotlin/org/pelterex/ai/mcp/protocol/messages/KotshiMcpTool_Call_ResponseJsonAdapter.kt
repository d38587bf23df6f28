/*
 * Converts McpTool.Call.Response values to and from JSON through Moshi, handing content,
 * structuredContent and _meta to adapters fetched once per instance and handling isError as a
 * plain boolean. While reading, a bit mask marks which defaulted parameters were supplied. After
 * reading, the code picks the primary constructor or a cached reflective defaults constructor. No
 * field is checked for presence, so a missing key gives null or a default rather than an error.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.Content
import org.pelterex.ai.mcp.model.Meta
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
@Suppress("UNCHECKED_CAST", "FunctionName", "SpellCheckingInspection")
public class KotshiMcpTool_Call_ResponseJsonAdapter(
    moshi: Moshi,
) : NamedJsonAdapter<McpTool.Call.Response>("KotshiJsonAdapter(McpTool.Call.Response)") {
    private val contentAdapter: JsonAdapter<List<Content>> = moshi.adapter<List<Content>>(Types.newParameterizedType(List::class.java,
            Content::class.java), emptySet(), "content")
    private val structuredContentAdapter: JsonAdapter<Map<String, Any>?> =
            moshi.adapter<Map<String, Any>?>(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "structuredContent")
    private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter<Meta>(Meta::class.java, emptySet(), "_meta")

    private val options: JsonReader.Options = JsonReader.Options.of(
        "content",
        "structuredContent",
        "isError",
        "_meta"
    )

    @Volatile
    private var defaultConstructor: Constructor<McpTool.Call.Response>? = null

    override fun toJson(writer: JsonWriter, value: McpTool.Call.Response?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("content")
        contentAdapter.toJson(writer, value.content)

        writer.name("structuredContent")
        structuredContentAdapter.toJson(writer, value.structuredContent)

        writer.name("isError")
        writer.value(value.isError)

        writer.name("_meta")
        _metaAdapter.toJson(writer, value._meta)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): McpTool.Call.Response? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        // Bits 1, 2 and 3 of mask0 track structuredContent, isError and _meta, and a cleared bit
        // means supplied. Bit 0, content's position, is never cleared.
        var mask0 = -1
        var content: List<Content>? = null
        var structuredContent: Map<String, Any>? = null
        var isError: Boolean? = null
        var `_meta`: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A missing or null content is passed on as null, since nothing checks it
                    // after the loop.
                    content = contentAdapter.fromJson(reader)
                }
                1 -> {
                    structuredContent = structuredContentAdapter.fromJson(reader)
                    // This bit is cleared even when the value read is null, so an explicit null
                    // replaces the default with null; _meta below clears its bit only for a
                    // non-null value.
                    mask0 = mask0 and 0b10.inv()
                }
                2 -> {
                    // A null token is skipped, leaving isError null, yet its bit is still cleared
                    // below, so null reaches the constructor in place of the default.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        isError = reader.nextBoolean()
                    }
                    mask0 = mask0 and 0b100.inv()
                }
                3 -> {
                    `_meta` = _metaAdapter.fromJson(reader)
                    if (`_meta` != null) mask0 = mask0 and 0b1000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All defaulted properties were present, so the primary constructor can be used directly
        return if (mask0 == 0b1110.inv()) {
            // Reached only when all three bits were cleared, which for _meta requires a non-null
            // value, so its assertion holds.
            McpTool.Call.Response(
                content = content,
                structuredContent = structuredContent,
                isError = isError,
                `_meta` = `_meta`!!
            )
        } else {
            // Example: {"content":[],"isError":true} leaves bits 1 and 3 set, so mask0 differs
            // from 0b1110.inv() and this branch runs, filling structuredContent and _meta from
            // their defaults. isError is looked up as a boxed Boolean, so null can be passed.
            val localConstructor: Constructor<McpTool.Call.Response> = this.defaultConstructor ?:
            McpTool.Call.Response::class.java.getDeclaredConstructor(
                List::class.java,
                Map::class.java,
                Boolean::class.javaObjectType,
                Meta::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also {
                this.defaultConstructor = it
            }
            // Null goes in for each still-set bit, with mask0 telling the constructor which
            // parameters to replace with defaults; the final marker argument is always null.
            localConstructor.newInstance(
                content,
                structuredContent,
                isError,
                `_meta`,
                mask0,
                null
            )
        }
    }
}
