/*
 * Converts MCP set-level requests between JSON objects and McpLogging.SetLevel.Request values with
 * Moshi. toJson writes level and _meta through adapters obtained from Moshi at construction.
 * fromJson reads the keys in any order, ignores unknown ones, requires level, and records in a bit
 * mask whether _meta was given. When _meta is absent or null, the request is built through a
 * cached reflective constructor that receives the mask so the class can supply its default.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.LogLevel
import org.pelterex.ai.mcp.model.Meta
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiMcpLogging_SetLevel_RequestJsonAdapter(moshi: Moshi) :
        NamedJsonAdapter<McpLogging.SetLevel.Request>("KotshiJsonAdapter(McpLogging.SetLevel.Request)") {
    private val levelAdapter: JsonAdapter<LogLevel> = moshi.adapter(LogLevel::class.java, emptySet(), "level")

    private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * The indices 0 and 1 that selectName returns follow this order and select the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("level", "_meta")

    public override fun toJson(writer: JsonWriter, value: McpLogging.SetLevel.Request?): Unit {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("level")
        this.levelAdapter.toJson(writer, value.level)
        writer.name("_meta")
        this._metaAdapter.toJson(writer, value._meta)
        writer.endObject()
    }

    public override fun fromJson(reader: JsonReader): McpLogging.SetLevel.Request? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<McpLogging.SetLevel.Request>()
        }
        // Bit 1 stands for _meta and is cleared only when a non-null _meta is read; level never
        // touches the mask.
        var mask = -1
        var level: LogLevel? = null
        var _meta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> level = this.levelAdapter.fromJson(reader)
                1 -> {
                    _meta = this._metaAdapter.fromJson(reader)
                    if (_meta != null) {
                        mask = mask and 0xfffffffd.toInt()
                    }
                }
            }
        }
        reader.endObject()
        var error: StringBuilder? = null
        // A missing or null level is collected as an error and thrown with the reader path after
        // the object ends, so a request like {"_meta": {}} fails.
        if (level == null) {
            error = error.appendNullableError("level")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // -3 is -1 with only bit 1 cleared, meaning a non-null _meta was read. When level is the
        // only key, the mask stays -1 and the reflective constructor is used.
        return if (mask == -3) {
            McpLogging.SetLevel.Request(level!!, _meta!!)
        } else {
            // The lookup result is kept in defaultConstructor, so reflection runs only on the
            // first call that needs defaults.
            val constructor = this.defaultConstructor ?: McpLogging.SetLevel.Request::class.java.getDeclaredConstructor(LogLevel::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
            constructor.newInstance(level, _meta, mask, null)
        }
    }

    @Volatile
    private var defaultConstructor: Constructor<McpLogging.SetLevel.Request>? = null
}
