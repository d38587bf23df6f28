/*
 * Reads and writes McpRoot.List.Request, whose only field is an optional _meta. toJson always
 * emits _meta, and fromJson skips unknown names, so no object is rejected for its fields. When
 * _meta is absent or null, the request is built through the synthetic defaults constructor, looked
 * up by reflection on first use and kept in constructorRef, so that the data class default
 * applies.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.messages.McpRoot.List.Request
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor

@InternalKotshiApi
public class KotshiMcpRoot_List_RequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Request>("KotshiJsonAdapter(McpRoot.List.Request)") {
    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * With a single name, selectName returns 0 for _meta and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_meta")

    @Volatile
    private var constructorRef: Constructor<Request>? = null

    override fun toJson(writer: JsonWriter, value: Request?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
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

        var localMeta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for _meta keeps bit 0 set, so the default is used.
                    val tmp_meta = _metaAdapter.fromJson(reader)
                    if (tmp_meta != null) {
                        localMeta = tmp_meta
                        // Clearing bit 0 (value 1) turns -1 into -2, the value tested after the
                        // loop.
                        maskZero = maskZero and 0x1.inv()
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // No field is required, so there is no error check. An empty object {} keeps the mask at
        // -1 and takes the reflective path.
        reader.endObject()
        // Bit 0 cleared: _meta was read.
        if (maskZero == -2) {
            return Request(localMeta!!)
        }
        var constructor = constructorRef
        if (constructor == null) {
            constructor = Request::class.java.getDeclaredConstructor(Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
            constructorRef = constructor
        }
        // The constructor has only Meta, the mask and the marker. Mask -1 makes it ignore the null
        // localMeta and use Meta.default.
        return constructor.newInstance(localMeta, maskZero, null)
    }
}
