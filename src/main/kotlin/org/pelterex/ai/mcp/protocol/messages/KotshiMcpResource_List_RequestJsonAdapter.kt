/*
 * Converts McpResource.List.Request to and from JSON with the keys "cursor" and "_meta", using two
 * Moshi adapters created once in the constructor. Reading accepts any key order, skips unknown
 * names, and clears bit 0x1 for "cursor" and bit 0x2 for a non-null "_meta" in an int mask. The
 * direct constructor is used only when both were supplied. Otherwise a reflectively found
 * constructor taking the mask and a DefaultConstructorMarker fills in the rest with defaults.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.messages.McpResource.List.Request
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor

@InternalKotshiApi
public class KotshiMcpResource_List_RequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Request>("KotshiJsonAdapter(McpResource.List.Request)") {
    private val cursorAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "cursor")

    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    private val options: JsonReader.Options = JsonReader.Options.of("cursor", "_meta")

    /**
     * Volatile so that a constructor found on one thread is visible to others; two threads racing
     * only repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Request>? = null

    override fun toJson(writer: JsonWriter, value: Request?) {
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

    override fun fromJson(reader: JsonReader): Request? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        // Each bit still set marks a parameter left to its default value.
        var maskZero: Int = -1

        var localCursor: String? = null
        var localMeta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localCursor = cursorAdapter.fromJson(reader)
                    // Cleared even when the value is JSON null, so an explicit null overrides the
                    // default.
                    maskZero = maskZero and 0x1.inv()
                }
                1 -> {
                    val tmp_meta = _metaAdapter.fromJson(reader)
                    if (tmp_meta != null) {
                        localMeta = tmp_meta
                        maskZero = maskZero and 0x2.inv()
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
        // -1 with 0x1 and 0x2 cleared is -4; if only "cursor" was read, the mask stays -2 and the
        // reflective path below is taken.
        if (maskZero == -4) {
            return Request(localCursor, localMeta!!)
        }
        var constructor = constructorRef
        if (constructor == null) {
            constructor = Request::class.java.getDeclaredConstructor(String::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
            constructorRef = constructor
        }
        return constructor.newInstance(localCursor, localMeta, maskZero, null)
    }
}
