/*
 * Converts Content.Audio values to and from JSON objects, with one field adapter per property
 * taken from the Moshi instance. toJson always writes the "type" tag as "audio" first. fromJson
 * accepts keys in any order, ignores the incoming tag and unknown keys, and then checks the
 * required fields. A bitmask recorded while reading decides whether the public constructor or the
 * reflective default-arguments constructor builds the result.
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
class KotshiContent_AudioJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Content.Audio>("KotshiJsonAdapter(Content.Audio)") {
    private val dataAdapter: JsonAdapter<org.pelterex.connect.model.Base64Blob> = moshi.adapter<org.pelterex.connect.model.Base64Blob>(org.pelterex.connect.model.Base64Blob::class.java, emptySet(), "data")
    private val mimeTypeAdapter: JsonAdapter<org.pelterex.connect.model.MimeType> = moshi.adapter<org.pelterex.connect.model.MimeType>(org.pelterex.connect.model.MimeType::class.java, emptySet(), "mimeType")
    private val annotationsAdapter: JsonAdapter<Annotations> = moshi.adapter<Annotations>(Annotations::class.java, emptySet(), "annotations")
    /**
     * The index order here is what fromJson's branches match: 0 data, 1 mimeType, 2 annotations, 3
     * type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "mimeType", "annotations", "type")

    override fun toJson(writer: JsonWriter, value_: Content.Audio?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type").value("audio")
        dataAdapter.toJson(writer.name("data"), value_.data)
        mimeTypeAdapter.toJson(writer.name("mimeType"), value_.mimeType)
        annotationsAdapter.toJson(writer.name("annotations"), value_.annotations)
        writer.endObject()
    }

    /**
     * The constructor is looked up once and reused. Concurrent first reads may each look it up and
     * store an equivalent result.
     */
    @Volatile
    private var defaultConstructor: Constructor<Content.Audio>? = null

    override fun fromJson(reader_: JsonReader): Content.Audio? {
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
                    // annotations is the third parameter, so clearing bit 2 marks it as supplied:
                    // -1 and 0xfffffffb gives 0xfffffffb. A present key overrides the default even
                    // when the adapter returns null for it.
                    mask1 = mask1 and 0xfffffffbu.toInt()
                }
                3 -> {
                    // The tag's value is consumed and discarded, so it is not compared with
                    // "audio".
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
        // Both fields are checked before the throw, so a missing "data" and a missing "mimeType"
        // are reported together in one message that includes the reader's path.
        if (local_data == null) {
            errors = errors.appendNullableError("data")
        }
        if (local_mimeType == null) {
            errors = errors.appendNullableError("mimeType")
        }
        errors?.let { throw JsonDataException("${it.append(" (at path ${reader_.path})")}") }
        // If annotations was read, every argument is known and the constructor is called directly.
        // Otherwise the mask stays -1, and its set bit 2 makes the default-arguments constructor
        // use the annotations default; the trailing null fills the DefaultConstructorMarker slot.
        return if (mask1 == 0xfffffffbu.toInt()) {
            Content.Audio(
                data = local_data as org.pelterex.connect.model.Base64Blob,
                mimeType = local_mimeType as org.pelterex.connect.model.MimeType,
                annotations = local_annotations)
        } else {
            (defaultConstructor ?: Content.Audio::class.java.getDeclaredConstructor(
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
