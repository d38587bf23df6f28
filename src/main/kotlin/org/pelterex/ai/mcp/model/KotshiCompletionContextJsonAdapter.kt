/*
 * Maps CompletionContext to and from a JSON object whose single key, arguments, holds a
 * string-to-string map handled by a Moshi adapter. When decoding yields a non-null map, the plain
 * constructor is used. Otherwise Kotlin's default-arguments constructor is called by reflection,
 * with a mask telling it to apply the default for arguments, and that constructor is cached after
 * the first lookup.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiCompletionContextJsonAdapter(moshi: Moshi) : NamedJsonAdapter<CompletionContext>("KotshiJsonAdapter(CompletionContext)") {
    private val argumentsAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), setOf(), "arguments")

    private val options: JsonReader.Options = JsonReader.Options.of("arguments")

    @Volatile
    private var defaultConstructor: Constructor<CompletionContext>? = null

    override fun toJson(writer: JsonWriter, value: CompletionContext?): Unit {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        val value_arguments = value.arguments
        writer.name("arguments")
        argumentsAdapter.toJson(writer, value_arguments)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): CompletionContext? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // Bit 1 stays set until a non-null arguments map is read.
        var mask0 = -1
        var arguments: Map<String, String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // a null value leaves the default in place
                    arguments = argumentsAdapter.fromJson(reader)?.also { mask0 = mask0 and 1.inv() }
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means bit 1 was cleared, so arguments is non-null and the !! below cannot
        // fail; a missing key or {"arguments":null} keeps the mask at -1 and takes the else
        // branch.
        return if (mask0 == 0xfffffffe.toInt()) {
            CompletionContext(
                arguments = arguments!!
            )
        } else {
            // Volatile cache; concurrent first calls may each look the constructor up and store
            // equivalent values.
            val localConstructor = this.defaultConstructor ?: CompletionContext::class.java.getDeclaredConstructor(Map::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
            localConstructor.newInstance(
                arguments,
                mask0,
                null
            )
        }
    }
}
