/*
 * Converts McpTool.List.Response to and from a JSON object with tools, nextCursor and _meta,
 * delegating each member to a Moshi adapter obtained at construction; tools goes through a
 * parameterized List<McpTool> adapter. For a non-null value, toJson writes all three names.
 * fromJson reads members in any order and skips unknown ones. It rejects a missing or null tools
 * with a JsonDataException, and otherwise builds the response through the plain constructor or a
 * cached default-filling constructor, chosen by a bit mask.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.Meta
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
class KotshiMcpTool_List_ResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpTool.List.Response>(
    "KotshiJsonAdapter(McpTool.List.Response)",
) {

    private val toolsAdapter: JsonAdapter<List<McpTool>> = moshi.adapter(Types.newParameterizedType(List::class.java, McpTool::class.java), emptySet(), "tools")

    private val nextCursorAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nextCursor")

    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    private val options: JsonReader.Options = JsonReader.Options.of(
        "tools",
        "nextCursor",
        "_meta",
    )

    override fun toJson(writer: JsonWriter, value: McpTool.List.Response?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("tools")
        toolsAdapter.toJson(writer, value.tools)
        writer.name("nextCursor")
        nextCursorAdapter.toJson(writer, value.nextCursor)
        writer.name("_meta")
        _metaAdapter.toJson(writer, value._meta)
        writer.endObject()
    }

    @Volatile
    private var defaultConstructor: Constructor<McpTool.List.Response>? = null

    override fun fromJson(reader: JsonReader): McpTool.List.Response? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<McpTool.List.Response>()
        }

        // Bits 1 and 2 track nextCursor and _meta, and a set bit means that parameter takes its
        // default. tools has no bit because it must be present.
        var mask0 = -1
        var tools: List<McpTool>? = null
        var nextCursor: String? = null
        var _meta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // The mask does not change here; a null tools is caught by the check after the
                    // loop.
                    tools = toolsAdapter.fromJson(reader)
                }

                1 -> {
                    nextCursor = nextCursorAdapter.fromJson(reader)
                    // This bit is cleared even for an explicit null, so null is passed rather than
                    // the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    val value = _metaAdapter.fromJson(reader)
                    _meta = value
                    // Bit 2 stays set when _meta is null, so a JSON null becomes the declared
                    // default.
                    if (value != null) mask0 = mask0 and -5
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Errors are collected through appendNullableError, and the reader path is appended before
        // throwing. Only tools is checked, so the builder is non-null only when tools is absent or
        // null.
        var errorBuilder: StringBuilder? = null
        if (tools == null) {
            errorBuilder = errorBuilder.appendNullableError("tools")
        }
        if (errorBuilder != null) {
            errorBuilder.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(errorBuilder.toString())
        }
        // -7 is every bit set except bits 1 and 2. For example,
        // {"tools":[],"nextCursor":"n","_meta":{}} gives -1 & -3 & -5 = -7, so the plain
        // constructor runs and both casts hold.
        if (mask0 == -7) {
            @Suppress("UNCHECKED_CAST") return McpTool.List.Response(
                tools as List<McpTool>,
                nextCursor,
                _meta as Meta,
            )
        } else {
            // Other masks, such as -3 for {"tools":[],"nextCursor":"n"}, use the constructor that
            // takes the mask and a marker, so _meta receives its default. The constructor is
            // looked up once and kept in the volatile field.
            val localConstructor = this.defaultConstructor ?: McpTool.List.Response::class.java.getDeclaredConstructor(
                List::class.java,
                String::class.java,
                Meta::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java,
            ).also {
                this.defaultConstructor = it
            }
            return localConstructor.newInstance(
                tools,
                nextCursor,
                _meta,
                mask0,
                null
            )
        }
    }
}
