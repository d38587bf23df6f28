/*
 * Converts McpCompletion.Request to and from a JSON object with the keys ref, argument, context
 * and _meta, each passed to a Moshi adapter for its type. toJson writes all four keys in order.
 * fromJson skips unknown keys and requires ref and argument, reporting every missing one in a
 * single JsonDataException. It tracks the two optional values in a bit mask, which selects either
 * the direct constructor or a default-arguments constructor looked up by reflection and cached in
 * constructorRef.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.mcp.model.CompletionArgument
import org.pelterex.ai.mcp.model.CompletionContext
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.Reference
import org.pelterex.ai.mcp.protocol.messages.McpCompletion.Request
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor

@InternalKotshiApi
public class KotshiMcpCompletion_RequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Request>("KotshiJsonAdapter(McpCompletion.Request)") {
    private val refAdapter: JsonAdapter<Reference> = moshi.adapter(Reference::class.java, emptySet(), "ref")

    private val argumentAdapter: JsonAdapter<CompletionArgument> = moshi.adapter(CompletionArgument::class.java, emptySet(), "argument")

    private val contextAdapter: JsonAdapter<CompletionContext?> = moshi.adapter(CompletionContext::class.java, emptySet(), "context")

    private val _metaAdapter: JsonAdapter<Meta?> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

    /**
     * The position of each name here is the index selectName returns, so indices 0 to 3 map to
     * ref, argument, context and _meta.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ref", "argument", "context", "_meta")

    @Volatile
    private var constructorRef: Constructor<Request>? = null

    override fun toJson(writer: JsonWriter, value: Request?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("ref")
        refAdapter.toJson(writer, value.ref)
        writer.name("argument")
        argumentAdapter.toJson(writer, value.argument)
        writer.name("context")
        contextAdapter.toJson(writer, value.context)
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

        var localRef: Reference? = null
        var localArgument: CompletionArgument? = null
        var localContext: CompletionContext? = null
        var localMeta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localRef = refAdapter.fromJson(reader)
                }
                1 -> {
                    localArgument = argumentAdapter.fromJson(reader)
                }
                2 -> {
                    // A null context still clears bit 2, so an explicit null overrides any default
                    // for context. _meta below is treated differently.
                    localContext = contextAdapter.fromJson(reader)
                    maskZero = maskZero and 0x4.inv()
                }
                3 -> {
                    // A JSON null for _meta keeps bit 3 set, so the default is used.
                    val tmp_meta = _metaAdapter.fromJson(reader)
                    if (tmp_meta != null) {
                        localMeta = tmp_meta
                        maskZero = maskZero and 0x8.inv()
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
        // Both required checks run before any throw, so an object missing ref and argument raises
        // one exception naming both.
        var error: StringBuilder? = null
        if (localRef == null) {
            error = error.appendNullableError("ref")
        }
        if (localArgument == null) {
            error = error.appendNullableError("argument")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // Bits 2 and 3 cleared: context and _meta were both read.
        if (maskZero == -13) {
            // localMeta!! holds because bit 3 is cleared only when a non-null _meta was stored.
            // For example, ref, argument, context and a non-null _meta give -13.
            return Request(localRef!!, localArgument!!, localContext, localMeta!!)
        }
        // The reflected constructor takes the four parameters plus the Int mask and the marker. It
        // is cached after the first miss so later reads skip the lookup.
        var constructor = constructorRef
        if (constructor == null) {
            constructor = Request::class.java.getDeclaredConstructor(Reference::class.java, CompletionArgument::class.java, CompletionContext::class.java, Meta::class.java, Integer.TYPE, DefaultConstructorMarker::class.java)
            constructorRef = constructor
        }
        // For ref, argument and context given with "_meta":null, only bit 2 is cleared, so
        // maskZero is -5. The constructor then keeps the context as read and uses the declared
        // default for _meta.
        return constructor.newInstance(localRef, localArgument, localContext, localMeta, maskZero, null)
    }
}
