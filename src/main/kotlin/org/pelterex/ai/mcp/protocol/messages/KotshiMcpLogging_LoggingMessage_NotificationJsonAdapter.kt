/*
 * Converts MCP logging-message notifications between JSON objects and
 * McpLogging.LoggingMessage.Notification values using Moshi. Adapters for level, data and _meta
 * are obtained from the Moshi instance once and reused on every call. toJson writes the four
 * fields in a fixed order, while fromJson reads them in any order and skips unknown keys. During
 * reading, a bit mask records which optional parameters were supplied. A missing level fails the
 * read, and a missing optional parameter sends construction through a cached reflective
 * constructor that takes the mask so the class can fill in defaults.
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
import org.pelterex.ai.mcp.model.LogLevel
import org.pelterex.ai.mcp.model.Meta
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiMcpLogging_LoggingMessage_NotificationJsonAdapter(moshi: Moshi) :
        NamedJsonAdapter<McpLogging.LoggingMessage.Notification>("KotshiJsonAdapter(McpLogging.LoggingMessage.Notification)") {
    private val levelAdapter: JsonAdapter<LogLevel> = moshi.adapter(LogLevel::class.java, emptySet(), "level")

    /**
     * Map<String, Any> is described with Types.newParameterizedType because a plain class literal
     * would lose the key and value types.
     */
    private val dataAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
        String::class.java, Any::class.java), emptySet(), "data")

    private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * The name order here fixes the indices that selectName returns, so it must match the 0 to 3
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("level", "logger", "data", "_meta")

    public override fun toJson(writer: JsonWriter, value: McpLogging.LoggingMessage.Notification?): Unit {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("level")
        this.levelAdapter.toJson(writer, value.level)
        writer.name("logger")
        writer.value(value.logger)
        writer.name("data")
        this.dataAdapter.toJson(writer, value.data)
        writer.name("_meta")
        this._metaAdapter.toJson(writer, value._meta)
        writer.endObject()
    }

    public override fun fromJson(reader: JsonReader): McpLogging.LoggingMessage.Notification? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<McpLogging.LoggingMessage.Notification>()
        }
        // Starts with every bit set. Bits 1, 2 and 3 are cleared when logger, data or _meta is
        // supplied, and a bit that stays set tells the default constructor to use that parameter's
        // default.
        var mask = -1
        var level: LogLevel? = null
        var logger: String? = null
        var `data`: Map<String, Any>? = null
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
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        logger = reader.nextString()
                    }
                    // The logger bit is cleared even for an explicit JSON null, so "logger": null
                    // yields a null logger rather than the default.
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    `data` = this.dataAdapter.fromJson(reader)
                    if (`data` != null) {
                        mask = mask and 0xfffffffb.toInt()
                    }
                }
                3 -> {
                    _meta = this._metaAdapter.fromJson(reader)
                    if (_meta != null) {
                        mask = mask and 0xfffffff7.toInt()
                    }
                }
            }
        }
        reader.endObject()
        var error: StringBuilder? = null
        // level has no mask bit because it is required. Its absence or a null value is reported
        // only after the whole object has been consumed.
        if (level == null) {
            error = error.appendNullableError("level")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // -15 is -1 with bits 1, 2 and 3 cleared, meaning logger, data and _meta were all
        // supplied, so the primary constructor can be called directly. For example, an object
        // without _meta leaves the mask at -7 and takes the reflective path.
        return if (mask == -15) {
            McpLogging.LoggingMessage.Notification(level!!, logger, `data`!!, _meta!!)
        } else {
            // The constructor lookup is cached after the first miss; two threads racing here would
            // both store the same lookup result.
            val constructor = this.defaultConstructor ?: McpLogging.LoggingMessage.Notification::class.java.getDeclaredConstructor(LogLevel::class.java, String::class.java, Map::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
            constructor.newInstance(level, logger, `data`, _meta, mask, null)
        }
    }

    /**
     * Volatile so that a constructor cached by one thread is visible to other threads.
     */
    @Volatile
    private var defaultConstructor: Constructor<McpLogging.LoggingMessage.Notification>? = null
}
