/*
 * Converts McpResource.Read.Request to and from a JSON object with the keys uri and _meta, each
 * handled by a Moshi adapter for its type. toJson writes both keys. fromJson skips unknown keys,
 * fails with a JsonDataException that includes the path when uri is missing, and clears the mask
 * bit for _meta only when a non-null value was read. A clear bit allows the direct constructor.
 * Otherwise a default-arguments constructor, found by reflection and cached in constructorRef,
 * supplies the _meta default.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.core.Uri
import org.pelterex.ai.mcp.protocol.messages.McpResource.Read.Request
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor

@InternalKotshiApi
public class KotshiMcpResource_Read_RequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Request>("KotshiJsonAdapter(McpResource.Read.Request)") {
    /**
     * uri is converted by whatever adapter the Moshi instance supplies for Uri.
     */
    private val uriAdapter: JsonAdapter<Uri> = moshi.adapter(Uri::class.java, emptySet(), "uri")

    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * Index 0 from selectName is uri and index 1 is _meta, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uri", "_meta")

    @Volatile
    private var constructorRef: Constructor<Request>? = null

    override fun toJson(writer: JsonWriter, value: Request?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("uri")
        uriAdapter.toJson(writer, value.uri)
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

        var localUri: Uri? = null
        var localMeta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localUri = uriAdapter.fromJson(reader)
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
        // A missing uri key and a null returned by uriAdapter both leave localUri null and end the
        // read here.
        if (localUri == null) {
            error = error.appendNullableError("uri")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // Bit 1 cleared: _meta was read.
        if (maskZero == -3) {
            // -3 is -1 with only bit 1 cleared. Reaching it means a non-null _meta was stored, so
            // localMeta!! holds.
            return Request(localUri!!, localMeta!!)
        }
        // Later reads reuse the cached constructor, so the reflective lookup happens at most once
        // per instance unless two threads race on the first call.
        var constructor = constructorRef
        if (constructor == null) {
            constructor = Request::class.java.getDeclaredConstructor(Uri::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
            constructorRef = constructor
        }
        // For an object with a uri and either no _meta or "_meta":null, maskZero stays -1. Bit 1
        // set makes the constructor use the declared default for _meta.
        return constructor.newInstance(localUri, localMeta, maskZero, null)
    }
}
