/*
 * Converts McpResource.Read.Response to and from a JSON object with the keys contents and _meta.
 * contents goes through a Moshi list adapter for Resource.Content, and _meta through its own
 * adapter. fromJson skips unknown keys, requires contents, and clears the mask bit for _meta only
 * when a non-null value is read. It calls the direct constructor when that bit is clear. Otherwise
 * it calls a reflected default-arguments constructor, cached in constructorRef after the first
 * lookup, which fills in the default for _meta.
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
import org.pelterex.ai.mcp.model.Resource
import org.pelterex.ai.mcp.protocol.messages.McpResource.Read.Response
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor

@InternalKotshiApi
public class KotshiMcpResource_Read_ResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Response>("KotshiJsonAdapter(McpResource.Read.Response)") {
    /**
     * The parameterized List<Resource.Content> type makes Moshi supply a list adapter that reads
     * each element as Resource.Content.
     */
    private val contentsAdapter: JsonAdapter<List<Resource.Content>> = moshi.adapter(Types.newParameterizedType(List::class.java, Resource.Content::class.java), emptySet(), "contents")

    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * selectName index 0 is contents and index 1 is _meta, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contents", "_meta")

    @Volatile
    private var constructorRef: Constructor<Response>? = null

    override fun toJson(writer: JsonWriter, value: Response?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("contents")
        contentsAdapter.toJson(writer, value.contents)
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

        var localContents: List<Resource.Content>? = null
        var localMeta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated contents key replaces the earlier list, so the last one read is
                    // kept.
                    localContents = contentsAdapter.fromJson(reader)
                }
                1 -> {
                    // A JSON null for _meta keeps bit 1 set, so the default is used.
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
        var error: StringBuilder? = null
        // Only a null list is rejected, so "contents":[] passes this check and yields a response
        // with no contents.
        if (localContents == null) {
            error = error.appendNullableError("contents")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // Bit 1 cleared: _meta was read.
        if (maskZero == -3) {
            // -3 means bit 1 was cleared, which happens only with a non-null _meta, so localMeta!!
            // holds.
            return Response(localContents!!, localMeta!!)
        }
        // The constructor is found by parameter types ending in the Int mask and the marker, and
        // cached for later reads.
        var constructor = constructorRef
        if (constructor == null) {
            constructor = Response::class.java.getDeclaredConstructor(List::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
            constructorRef = constructor
        }
        // For {"contents":[]}, maskZero stays -1, so the constructor ignores the null localMeta
        // and uses the declared default for _meta.
        return constructor.newInstance(localContents, localMeta, maskZero, null)
    }
}
