/*
 * Converts Completion to and from JSON with the keys values, total and hasMore. values is
 * required: a missing or null list is collected as an error, and a JsonDataException carrying the
 * reader's path is thrown. total and hasMore are optional, and a bit mask records which of them
 * appeared, even as null. If both appeared, the primary constructor is called; otherwise a cached
 * reflective call to Kotlin's default-arguments constructor lets the absent ones take their
 * defaults.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
public class KotshiCompletionJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Completion>("KotshiJsonAdapter(Completion)") {
    private val valuesAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), setOf(), "values")

    /**
     * Indices 0, 1 and 2 map to values, total and hasMore in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("values", "total", "hasMore")

    @Volatile
    private var defaultConstructor: Constructor<Completion>? = null

    override fun toJson(writer: JsonWriter, value: Completion?): Unit {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        val value_values = value.values
        writer.name("values")
        valuesAdapter.toJson(writer, value_values)
        val value_total = value.total
        writer.name("total")
        writer.value(value_total)
        val value_hasMore = value.hasMore
        writer.name("hasMore")
        writer.value(value_hasMore)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Completion? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // Bit 1 is never cleared, since values is not tracked here; bits 2 and 4 stand for total
        // and hasMore.
        var mask0 = -1
        var values: List<String>? = null
        var total: Int? = null
        var hasMore: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // No mask bit is cleared here: a null result is caught by the check after the
                    // loop.
                    values = valuesAdapter.fromJson(reader)
                }
                1 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                        // A JSON null still clears the bit, so total is passed as null instead of
                        // taking its default.
                        mask0 = mask0 and 2.inv()
                        continue
                    }
                    total = reader.nextInt()
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                        mask0 = mask0 and 4.inv()
                        continue
                    }
                    hasMore = reader.nextBoolean()
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        var error: StringBuilder? = null
        if (values == null) {
            error = error.appendNullableError("values")
        }
        if (error != null) {
            error.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(error.toString())
        }
        // 0xfffffff9 is -1 with bits 2 and 4 cleared; for {"values":["a"],"total":3} the mask is
        // 0xfffffffd, so the else branch runs and hasMore takes its default.
        return if (mask0 == 0xfffffff9.toInt()) {
            Completion(
                values = values!!,
                total = total,
                hasMore = hasMore
            )
        } else {
            // Boxed Integer and Boolean classes are looked up because total and hasMore are
            // nullable parameters.
            val localConstructor = this.defaultConstructor ?: Completion::class.java.getDeclaredConstructor(List::class.java, Integer::class.java, java.lang.Boolean::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
            localConstructor.newInstance(
                values,
                total,
                hasMore,
                mask0,
                null
            )
        }
    }
}
