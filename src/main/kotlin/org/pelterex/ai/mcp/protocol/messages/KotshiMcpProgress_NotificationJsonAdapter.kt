/*
 * Converts MCP progress notifications between JSON objects and McpProgress.Notification values
 * with Moshi. toJson writes all five fields in a fixed order, and fromJson accepts them in any
 * order and skips unknown keys. progress, total and description are read directly from the reader,
 * while progressToken and _meta go through adapters obtained from Moshi once. progressToken and
 * progress are required, and both are checked after the object ends so that one error can name
 * every missing field. Only _meta affects the bit mask, and when it is missing the notification is
 * built through a cached reflective constructor that receives the mask.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.Meta
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiMcpProgress_NotificationJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpProgress.Notification>("KotshiJsonAdapter(McpProgress.Notification)") {
    private val progressTokenAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "progressToken")

    private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * selectName returns indices in this order, and the 0 to 4 branches in fromJson rely on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("progressToken", "progress", "total", "description",
            "_meta")

    public override fun toJson(writer: JsonWriter, value: McpProgress.Notification?): Unit {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("progressToken")
        this.progressTokenAdapter.toJson(writer, value.progressToken)
        writer.name("progress")
        writer.value(value.progress)
        writer.name("total")
        writer.value(value.total)
        writer.name("description")
        writer.value(value.description)
        writer.name("_meta")
        this._metaAdapter.toJson(writer, value._meta)
        writer.endObject()
    }

    public override fun fromJson(reader: JsonReader): McpProgress.Notification? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull<McpProgress.Notification>()
        }
        var mask = -1
        var progressToken: String? = null
        // progress is a primitive Int, so 0 cannot mark absence; isSet_progress records whether a
        // non-null value was actually read.
        var progress: Int = 0
        var isSet_progress = false
        var total: Double? = null
        var description: String? = null
        var _meta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> progressToken = this.progressTokenAdapter.fromJson(reader)
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        // nextInt rejects a number with a fractional part, such as 1.5, by
                        // throwing a JsonDataException.
                        progress = reader.nextInt()
                        isSet_progress = true
                    }
                }
                // total and description never clear a mask bit, so an absent or null value leaves
                // them null.
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        total = reader.nextDouble()
                    }
                }
                3 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        description = reader.nextString()
                    }
                }
                4 -> {
                    _meta = this._metaAdapter.fromJson(reader)
                    if (_meta != null) {
                        // Bit 4 matches _meta's place as the fifth constructor parameter.
                        mask = mask and 0xffffffef.toInt()
                    }
                }
            }
        }
        reader.endObject()
        var error: StringBuilder? = null
        if (progressToken == null) {
            error = error.appendNullableError("progressToken")
        }
        // If both progressToken and progress are absent, both names are appended to the same
        // message before it is thrown.
        if (!isSet_progress) {
            error = error.appendNullableError("progress")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // -17 is -1 with only bit 4 cleared, meaning a non-null _meta was read. In that case total
        // and description are passed exactly as read, including null.
        return if (mask == -17) {
            McpProgress.Notification(progressToken!!, progress, total, description, _meta!!)
        } else {
            // Double::class.javaObjectType selects java.lang.Double to match the nullable total
            // parameter. The two trailing parameters take the mask and a null
            // DefaultConstructorMarker, and the lookup is cached after its first use.
            val constructor = this.defaultConstructor ?: McpProgress.Notification::class.java.getDeclaredConstructor(String::class.java, Integer.TYPE, Double::class.javaObjectType, String::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
            constructor.newInstance(progressToken, progress, total, description, _meta, mask, null)
        }
    }

    /**
     * Volatile so that a constructor cached on one thread is seen by other threads.
     */
    @Volatile
    private var defaultConstructor: Constructor<McpProgress.Notification>? = null
}
