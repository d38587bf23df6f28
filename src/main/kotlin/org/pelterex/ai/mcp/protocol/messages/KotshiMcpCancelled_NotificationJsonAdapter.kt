/*
 * Converts McpCancelled.Notification to and from a JSON object with the keys requestId, reason and
 * _meta. toJson writes all three keys in that order through per-type Moshi adapters. fromJson
 * requires requestId, clears a mask bit for reason whenever its key appears, and clears the bit
 * for _meta only when the value is non-null. When both optional bits are clear it calls the
 * constructor directly. Otherwise it calls a default-arguments constructor, found by reflection
 * and kept in constructorRef, that fills in the defaults for the bits left set.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.McpMessageId
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.messages.McpCancelled.Notification
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor

@InternalKotshiApi
public class KotshiMcpCancelled_NotificationJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Notification>("KotshiJsonAdapter(McpCancelled.Notification)") {
    private val requestIdAdapter: JsonAdapter<McpMessageId> = moshi.adapter(McpMessageId::class.java, emptySet(), "requestId")

    private val reasonAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "reason")

    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * selectName indices 0, 1 and 2 correspond to requestId, reason and _meta, matching the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("requestId", "reason", "_meta")

    /**
     * Holds the reflected default-arguments constructor after the first lookup. If two threads
     * look it up at once, both find the same constructor, and whichever write lands last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<Notification>? = null

    override fun toJson(writer: JsonWriter, value: Notification?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("requestId")
        requestIdAdapter.toJson(writer, value.requestId)
        // The reason key is written even when its value is null, and how that null appears is left
        // to reasonAdapter and the writer's settings.
        writer.name("reason")
        reasonAdapter.toJson(writer, value.reason)
        writer.name("_meta")
        _metaAdapter.toJson(writer, value._meta)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Notification? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        // Each bit still set marks a parameter left to its default value.
        var maskZero: Int = -1

        var localRequestId: McpMessageId? = null
        var localReason: String? = null
        var localMeta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localRequestId = requestIdAdapter.fromJson(reader)
                }
                1 -> {
                    // Unlike _meta, a null reason still clears bit 1, so an explicit null replaces
                    // any default for reason.
                    localReason = reasonAdapter.fromJson(reader)
                    maskZero = maskZero and 0x2.inv()
                }
                2 -> {
                    // A JSON null for _meta keeps bit 2 set, so the default is used.
                    val tmp_meta = _metaAdapter.fromJson(reader)
                    if (tmp_meta != null) {
                        localMeta = tmp_meta
                        maskZero = maskZero and 0x4.inv()
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // requestId is the only required value. A missing key, or a null from its adapter, ends
        // the read with a JsonDataException that includes the reader path.
        var error: StringBuilder? = null
        if (localRequestId == null) {
            error = error.appendNullableError("requestId")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // Bits 1 and 2 cleared: reason and _meta were both read.
        if (maskZero == -7) {
            // localMeta!! cannot fail here, because bit 2 is cleared only together with a non-null
            // assignment to localMeta.
            return Notification(localRequestId!!, localReason, localMeta!!)
        }
        // A second lookup is skipped once constructorRef is set, so reflection cost is paid once
        // per adapter instance.
        var constructor = constructorRef
        if (constructor == null) {
            constructor = Notification::class.java.getDeclaredConstructor(McpMessageId::class.java, String::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
            constructorRef = constructor
        }
        // For an object with requestId and reason but no _meta, maskZero is -3, not -7. The
        // constructor then keeps the read reason, because bit 1 is clear, and uses the default for
        // _meta, because bit 2 is set.
        return constructor.newInstance(localRequestId, localReason, localMeta, maskZero, null)
    }
}
