/*
 * Converts McpTool.Call.Request values to and from JSON through Moshi, handing name, arguments and
 * _meta to adapters fetched once per instance. While reading, a bit mask records which defaulted
 * constructor parameters got a non-null value. After reading, the code calls the primary
 * constructor when all of them did, and otherwise a reflective defaults constructor that fills in
 * the rest. That constructor is looked up once and then cached in a field.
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
import org.pelterex.ai.model.ToolName
import org.pelterex.format.MoshiNode
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
@Suppress("UNCHECKED_CAST", "FunctionName", "SpellCheckingInspection")
public class KotshiMcpTool_Call_RequestJsonAdapter(
    moshi: Moshi,
) : NamedJsonAdapter<McpTool.Call.Request>("KotshiJsonAdapter(McpTool.Call.Request)") {
    private val nameAdapter: JsonAdapter<ToolName> = moshi.adapter<ToolName>(ToolName::class.java, emptySet(), "name")
    private val argumentsAdapter: JsonAdapter<Map<String, MoshiNode>> =
            moshi.adapter<Map<String, MoshiNode>>(Types.newParameterizedType(Map::class.java, String::class.java,
            MoshiNode::class.java), emptySet(), "arguments")
    private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter<Meta>(Meta::class.java, emptySet(), "_meta")

    /**
     * This order fixes the branch numbers that selectName yields in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "arguments",
        "_meta"
    )

    @Volatile
    private var defaultConstructor: Constructor<McpTool.Call.Request>? = null

    override fun toJson(writer: JsonWriter, value: McpTool.Call.Request?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, value.name)

        writer.name("arguments")
        argumentsAdapter.toJson(writer, value.arguments)

        writer.name("_meta")
        _metaAdapter.toJson(writer, value._meta)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): McpTool.Call.Request? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        // mask0 starts with every bit set. Bit 1 stands for arguments and bit 2 for _meta, and a
        // cleared bit means that parameter was supplied. Bit 0, name's position, is never cleared.
        var mask0 = -1
        var name: ToolName? = null
        var arguments: Map<String, MoshiNode>? = null
        var `_meta`: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nameAdapter.fromJson(reader)
                }
                1 -> {
                    arguments = argumentsAdapter.fromJson(reader)
                    // An explicit JSON null for arguments leaves its bit set, so the default is
                    // used instead of null.
                    if (arguments != null) mask0 = mask0 and 0b10.inv()
                }
                2 -> {
                    `_meta` = _metaAdapter.fromJson(reader)
                    if (`_meta` != null) mask0 = mask0 and 0b100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only name is checked: if it is absent or null, the read fails with the reader's path.
        var arg_name_error: StringBuilder? = null
        if (name == null) {
            arg_name_error = arg_name_error.appendNullableError("name")
        }
        if (arg_name_error != null) {
            arg_name_error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(arg_name_error.toString())
        }

        // All defaulted properties were present, so the primary constructor can be used directly
        return if (mask0 == 0b110.inv()) {
            McpTool.Call.Request(
                name = name!!,
                arguments = arguments!!,
                `_meta` = `_meta`!!
            )
        } else {
            // Example: {"name":"x","arguments":{}} gives mask0 = -1 and 0b10.inv(), which still
            // has bit 2 set and differs from 0b110.inv(), so this branch runs and _meta comes from
            // its default.
            val localConstructor: Constructor<McpTool.Call.Request> = this.defaultConstructor ?:
            McpTool.Call.Request::class.java.getDeclaredConstructor(
                ToolName::class.java,
                Map::class.java,
                Meta::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also {
                this.defaultConstructor = it
            }
            // Null is passed for each parameter whose bit is still set, and the constructor swaps
            // in that parameter's default; the trailing marker argument is always null.
            localConstructor.newInstance(
                name,
                arguments,
                `_meta`,
                mask0,
                null
            )
        }
    }
}
