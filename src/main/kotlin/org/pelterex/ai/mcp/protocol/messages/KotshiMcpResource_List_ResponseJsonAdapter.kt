/*
 * Converts McpResource.List.Response to and from a JSON object with the keys resources, nextCursor
 * and _meta. resources is read and written as a list through a Moshi list adapter, and the other
 * two through single-value adapters. fromJson requires resources and records the optional keys in
 * a bit mask. A nextCursor key always clears its bit, while _meta clears its bit only when
 * non-null. The mask then picks the plain constructor or a cached default-arguments constructor
 * that fills in the missing defaults.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.protocol.messages.McpResource.List.Response
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor

@InternalKotshiApi
public class KotshiMcpResource_List_ResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Response>("KotshiJsonAdapter(McpResource.List.Response)") {
    /**
     * The parameterized List<McpResource> type makes Moshi supply a list adapter, which reads each
     * element with the McpResource adapter.
     */
    private val resourcesAdapter: JsonAdapter<List<McpResource>> = moshi.adapter(Types.newParameterizedType(List::class.java, McpResource::class.java), emptySet(), "resources")

    private val nextCursorAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nextCursor")

    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * selectName indices 0, 1 and 2 are resources, nextCursor and _meta, in the order the when
     * branches expect.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("resources", "nextCursor", "_meta")

    @Volatile
    private var constructorRef: Constructor<Response>? = null

    override fun toJson(writer: JsonWriter, value: Response?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("resources")
        resourcesAdapter.toJson(writer, value.resources)
        writer.name("nextCursor")
        nextCursorAdapter.toJson(writer, value.nextCursor)
        writer.name("_meta")
        _metaAdapter.toJson(writer, value._meta)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Response? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        // Each bit still set marks a parameter left to its default value.
        var maskZero: Int = -1

        var localResources: List<McpResource>? = null
        var localNextCursor: String? = null
        var localMeta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localResources = resourcesAdapter.fromJson(reader)
                }
                1 -> {
                    // A null nextCursor still clears bit 1, so an explicit null replaces the
                    // default. This differs from _meta, whose null leaves its bit set.
                    localNextCursor = nextCursorAdapter.fromJson(reader)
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
        var error: StringBuilder? = null
        // Only a null list is rejected, so an empty resources array is accepted.
        if (localResources == null) {
            error = error.appendNullableError("resources")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // Bits 1 and 2 cleared: nextCursor and _meta were both read.
        if (maskZero == -7) {
            // -7 means bits 1 and 2 were both cleared, and localMeta!! holds because bit 2 clears
            // only with a non-null value.
            return Response(localResources!!, localNextCursor, localMeta!!)
        }
        // The reflected constructor is fetched once by its parameter types and kept in
        // constructorRef for later reads.
        var constructor = constructorRef
        if (constructor == null) {
            constructor = Response::class.java.getDeclaredConstructor(List::class.java, String::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
            constructorRef = constructor
        }
        // For {"resources":[]}, maskZero stays -1, so both nextCursor and _meta take their
        // declared defaults. Adding "nextCursor":null gives -3, which keeps that null and defaults
        // only _meta.
        return constructor.newInstance(localResources, localNextCursor, localMeta, maskZero, null)
    }
}
