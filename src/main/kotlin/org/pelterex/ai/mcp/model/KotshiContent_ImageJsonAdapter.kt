/*
 * Converts Content.Image values to and from JSON objects with "type", "data", "mimeType" and
 * "annotations", delegating each property to a Moshi-supplied adapter. toJson always writes "type"
 * as "image" first. fromJson reads keys in any order, skips unknown ones and discards the tag,
 * then validates the two required fields. Which constructor is used depends on a mask of the
 * defaulted parameters that were actually present.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor

@InternalKotshiApi
class KotshiContent_ImageJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Content.Image>("KotshiJsonAdapter(Content.Image)") {
    private val dataAdapter: JsonAdapter<org.pelterex.connect.model.Base64Blob> = moshi.adapter<org.pelterex.connect.model.Base64Blob>(org.pelterex.connect.model.Base64Blob::class.java, emptySet(), "data")
    private val mimeTypeAdapter: JsonAdapter<org.pelterex.connect.model.MimeType> = moshi.adapter<org.pelterex.connect.model.MimeType>(org.pelterex.connect.model.MimeType::class.java, emptySet(), "mimeType")
    private val annotationsAdapter: JsonAdapter<Annotations> = moshi.adapter<Annotations>(Annotations::class.java, emptySet(), "annotations")
    /**
     * The selectName results in fromJson index this list: 0 data, 1 mimeType, 2 annotations, 3
     * type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "mimeType", "annotations", "type")

    override fun toJson(writer: JsonWriter, value_: Content.Image?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type").value("image")
        dataAdapter.toJson(writer.name("data"), value_.data)
        mimeTypeAdapter.toJson(writer.name("mimeType"), value_.mimeType)
        annotationsAdapter.toJson(writer.name("annotations"), value_.annotations)
        writer.endObject()
    }

    /**
     * Reflection runs only on the first read that lacks annotations; the found constructor is
     * reused afterwards. Simultaneous first reads may each store their own equivalent copy.
     */
    @Volatile
    private var defaultConstructor: Constructor<Content.Image>? = null

    override fun fromJson(reader_: JsonReader): Content.Image? {
        if (reader_.peek() == JsonReader.Token.NULL) {
            return reader_.nextNull()
        }
        // Only the defaulted "annotations" parameter is tracked in the mask
        var mask1 = -1
        var local_data: org.pelterex.connect.model.Base64Blob? = null
        var local_mimeType: org.pelterex.connect.model.MimeType? = null
        var local_annotations: Annotations? = null
        reader_.beginObject()
        while (reader_.hasNext()) {
            when (reader_.selectName(options)) {
                0 -> {
                    local_data = dataAdapter.fromJson(reader_)
                }
                1 -> {
                    local_mimeType = mimeTypeAdapter.fromJson(reader_)
                }
                2 -> {
                    local_annotations = annotationsAdapter.fromJson(reader_)
                    // Bit 2 belongs to annotations, the third parameter: -1 and 0xfffffffb gives
                    // 0xfffffffb. The key counts as supplied even when its value decodes to null.
                    mask1 = mask1 and 0xfffffffbu.toInt()
                }
                3 -> {
                    // The tag's value is consumed only to advance the reader; "image" is not
                    // enforced.
                    reader_.nextString()
                }
                -1 -> {
                    reader_.skipName()
                    reader_.skipValue()
                }
            }
        }
        reader_.endObject()
        var errors: StringBuilder? = null
        // Both required checks run before the throw, so an object lacking both "data" and
        // "mimeType" names both in one exception, followed by the reader's path.
        if (local_data == null) {
            errors = errors.appendNullableError("data")
        }
        if (local_mimeType == null) {
            errors = errors.appendNullableError("mimeType")
        }
        errors?.let { throw JsonDataException("${it.append(" (at path ${reader_.path})")}") }
        // An exact 0xfffffffb means all three arguments were read, so the constructor is called
        // directly. Otherwise the mask is -1, bit 2 tells the default-arguments constructor to
        // supply the annotations default, and null occupies the DefaultConstructorMarker slot.
        return if (mask1 == 0xfffffffbu.toInt()) {
            Content.Image(
                data = local_data as org.pelterex.connect.model.Base64Blob,
                mimeType = local_mimeType as org.pelterex.connect.model.MimeType,
                annotations = local_annotations)
        } else {
            (defaultConstructor ?: Content.Image::class.java.getDeclaredConstructor(
                org.pelterex.connect.model.Base64Blob::class.java,
                org.pelterex.connect.model.MimeType::class.java,
                Annotations::class.java,
                Integer.TYPE,
                DefaultConstructorMarker::class.java).also {
                defaultConstructor = it
            }).newInstance(local_data,
                local_mimeType,
                local_annotations,
                mask1,
                null)
        }
    }
}
