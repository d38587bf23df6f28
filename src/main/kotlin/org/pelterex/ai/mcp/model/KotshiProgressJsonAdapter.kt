/*
 * Converts Progress values to and from JSON objects with the keys progressToken, progress, total
 * and description, and uses Moshi's String adapter for the token. On reading, each field goes into
 * a local variable, and the object is rejected if progressToken or progress is still null at the
 * end. The result is built through the plain constructor when both total and description appeared;
 * otherwise it goes through Kotlin's defaults constructor so the absent ones take their declared
 * defaults.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
class KotshiProgressJsonAdapter /** Generated constructor to provide the [moshi] instance used for Json serialisation. */(moshi: Moshi) : NamedJsonAdapter<Progress>("KotshiJsonAdapter(Progress)") {
    private val progressTokenAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "progressToken")

    /**
     * The when branches in fromJson match on this index order: 0 progressToken, 1 progress, 2
     * total, 3 description.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("progressToken", "progress", "total", "description")

    /**
     * Holds Kotlin's defaults constructor, which is looked up by reflection on the first read that
     * needs it and then reused; it is volatile so a value stored by one thread is seen by others.
     */
    @Volatile
    private var defaultConstructor: Constructor<Progress>? = null

    override fun toJson(writer: JsonWriter, value: Progress?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject().apply {
            name("progressToken")
            progressTokenAdapter.toJson(this, value.progressToken)
            name("progress").value(value.progress)
            name("total").value(value.total)
            name("description").value(value.description)
        }.endObject()
    }

    override fun fromJson(reader: JsonReader): Progress? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<Progress>()
        // A set bit means use that parameter's default, and bits 0x4 and 0x8 stand for total and
        // description; each is cleared when its key appears. With both keys present the mask
        // becomes -1 & ~4 & ~8 = -13 (-0xd); with only total present it is -5, which leaves
        // description on its default.
        var _mask = -1
        var progressToken: String? = null
        var progress: Int? = null
        var total: Double? = null
        var description: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> progressToken = progressTokenAdapter.fromJson(reader)
                // An explicit null leaves progress unset, so "progress" is reported as missing below.
                1 -> if(reader.peek() == JsonReader.Token.NULL) reader.skipValue() else progress = reader.nextInt()
                2 -> {
                    if(reader.peek() == JsonReader.Token.NULL) reader.skipValue() else total = reader.nextDouble()
                    // The bit is cleared even when the value was null, so an explicit null is
                    // passed as null rather than replaced by the default.
                    _mask = _mask and 0x4.inv()
                }
                3 -> {
                    if(reader.peek() == JsonReader.Token.NULL) reader.skipValue() else description = reader.nextString()
                    _mask = _mask and 0x8.inv()
                }
                -1 -> {
                    // Unknown name, skip
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var missingProperty: StringBuilder? = null
        @Suppress("USELESS_ELVIS")
        missingProperty = if (progressToken == null) missingProperty.appendNullableError("progressToken") else missingProperty
        @Suppress("USELESS_ELVIS")
        missingProperty = if (progress == null) missingProperty.appendNullableError("progress") else missingProperty
        // If both progressToken and progress are missing, both names go into one message, followed
        // by the reader path, before the exception is thrown.
        missingProperty?.append(" (at path ")?.append(reader.path)?.append(')')?.let { throw JsonDataException(it.toString()) }
        return if (_mask == -0xd) Progress(
            progressToken = progressToken as String, 
            progress = progress as Int, 
            total = total, 
            description = description
        ) else {
            @Suppress("DEPRECATION")
            val localConstructor = this.defaultConstructor ?: Progress::class.java.getDeclaredConstructor(kotlin.String::class.java, kotlin.Int::class.javaPrimitiveType, kotlin.Double::class.javaObjectType, kotlin.String::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also{ defaultConstructor = it }
            localConstructor.newInstance(
                /* progressToken =  */ progressToken as String,
                /* progress =  */ progress as Int,
                /* total =  */ total,
                /* description =  */ description,
                /* mask =  */ _mask,
                /* constructor_marker =  */ null
            )
        }
    }
}
