/*
 * Converts McpTool.List.Request to and from a JSON object with the members cursor and _meta, and
 * delegates each member to a Moshi adapter fetched once when the adapter is built. For a non-null
 * value, toJson writes both names and passes nulls on to the member adapters. fromJson records in
 * a bit mask which members were supplied. It then builds the request with the plain constructor or
 * with a default-filling constructor that is found by reflection and cached after first use.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor
import org.pelterex.ai.mcp.model.Meta
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiMcpTool_List_RequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpTool.List.Request>(
    "KotshiJsonAdapter(McpTool.List.Request)",
) {

    private val cursorAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "cursor")

    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * The order here fixes what selectName returns: 0 for cursor, 1 for _meta and -1 for any other
     * name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "cursor",
        "_meta",
    )

    override fun toJson(writer: JsonWriter, value: McpTool.List.Request?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("cursor")
        cursorAdapter.toJson(writer, value.cursor)
        writer.name("_meta")
        _metaAdapter.toJson(writer, value._meta)
        writer.endObject()
    }

    @Volatile
    private var defaultConstructor: Constructor<McpTool.List.Request>? = null

    override fun fromJson(reader: JsonReader): McpTool.List.Request? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<McpTool.List.Request>()
        }

        // Each set bit marks a constructor parameter that should take its default: bit 0 is cursor
        // and bit 1 is _meta. Starting at -1 sets every bit.
        var mask0 = -1
        var cursor: String? = null
        var _meta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    cursor = cursorAdapter.fromJson(reader)
                    // This bit is cleared even when the value read is null, so an explicit null
                    // cursor is passed through instead of the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    val value = _metaAdapter.fromJson(reader)
                    _meta = value
                    // A null _meta leaves bit 1 set, so a JSON null gets the declared default
                    // rather than null.
                    if (value != null) mask0 = mask0 and -3
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 means bits 0 and 1 are both cleared. For example, {"cursor":"a","_meta":{}} gives -1
        // & -2 & -3 = -4, and the plain constructor is used. The cast holds because bit 1 clears
        // only for a non-null _meta.
        if (mask0 == -4) {
            @Suppress("UNCHECKED_CAST") return McpTool.List.Request(
                cursor,
                _meta as Meta,
            )
        } else {
            // Any other mask, such as -2 for {"cursor":"a"}, goes through the constructor that
            // takes the mask and a marker, which fills in defaults for parameters whose bit is
            // still set. The lookup is stored on first use, and concurrent first calls may each
            // look it up and store an equivalent constructor.
            val localConstructor = this.defaultConstructor ?: McpTool.List.Request::class.java.getDeclaredConstructor(
                String::class.java,
                Meta::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java,
            ).also {
                this.defaultConstructor = it
            }
            return localConstructor.newInstance(
                cursor,
                _meta,
                mask0,
                null
            )
        }
    }
}
