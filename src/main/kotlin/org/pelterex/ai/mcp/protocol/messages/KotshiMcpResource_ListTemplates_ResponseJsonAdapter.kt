/*
 * Converts McpResource.ListTemplates.Response to and from a JSON object with "resourceTemplates",
 * "nextCursor" and "_meta", each handled by its own adapter built from Moshi, the list one for a
 * parameterized List<McpResource> type. fromJson reads keys in any order and skips unknown names.
 * A missing or null "resourceTemplates" makes it throw JsonDataException with the reader path.
 * Bits 0x2 and 0x4 of an int mask record whether "nextCursor" and a non-null "_meta" arrived. With
 * both it calls the three-argument constructor, otherwise a cached reflective constructor that
 * takes the mask and applies defaults.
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
import org.pelterex.ai.mcp.protocol.messages.McpResource.ListTemplates.Response
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor

@InternalKotshiApi
public class KotshiMcpResource_ListTemplates_ResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Response>("KotshiJsonAdapter(McpResource.ListTemplates.Response)") {
    private val resourceTemplatesAdapter: JsonAdapter<List<McpResource>> = moshi.adapter(Types.newParameterizedType(List::class.java, McpResource::class.java), emptySet(), "resourceTemplates")

    private val nextCursorAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "nextCursor")

    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    private val options: JsonReader.Options = JsonReader.Options.of("resourceTemplates", "nextCursor", "_meta")

    @Volatile
    private var constructorRef: Constructor<Response>? = null

    override fun toJson(writer: JsonWriter, value: Response?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("resourceTemplates")
        resourceTemplatesAdapter.toJson(writer, value.resourceTemplates)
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

        var localResourceTemplates: List<McpResource>? = null
        var localNextCursor: String? = null
        var localMeta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // No mask bit is cleared for this key; a missing or null list is caught by the
                    // check after the object ends.
                    localResourceTemplates = resourceTemplatesAdapter.fromJson(reader)
                }
                1 -> {
                    localNextCursor = nextCursorAdapter.fromJson(reader)
                    // An explicit null still clears the bit, so null is passed rather than the
                    // default.
                    maskZero = maskZero and 0x2.inv()
                }
                2 -> {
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
        if (localResourceTemplates == null) {
            // appendNullableError starts or extends the message naming the field, and the reader
            // path is appended before throwing.
            error = error.appendNullableError("resourceTemplates")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // Starting from -1, clearing 0x2 gives -3 and clearing 0x4 then gives -7; bit 0 is never
        // cleared, so -7 means "nextCursor" was read and "_meta" was non-null.
        if (maskZero == -7) {
            return Response(localResourceTemplates!!, localNextCursor, localMeta!!)
        }
        var constructor = constructorRef
        if (constructor == null) {
            // The parameter types must match the declared constructor exactly, the three fields
            // plus the int mask and the marker, or getDeclaredConstructor throws
            // NoSuchMethodException.
            constructor = Response::class.java.getDeclaredConstructor(List::class.java, String::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
            constructorRef = constructor
        }
        return constructor.newInstance(localResourceTemplates, localNextCursor, localMeta, maskZero, null)
    }
}
