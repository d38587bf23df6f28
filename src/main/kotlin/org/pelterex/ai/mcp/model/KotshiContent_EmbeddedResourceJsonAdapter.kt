/*
 * Converts Content.EmbeddedResource values to and from JSON objects holding "type", "resource" and
 * "annotations". toJson always writes the tag "resource" before the fields. fromJson tolerates any
 * key order and extra keys, and requires "resource". A bitmask then selects either the plain
 * constructor or a cached reflective default-arguments constructor.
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
class KotshiContent_EmbeddedResourceJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Content.EmbeddedResource>("KotshiJsonAdapter(Content.EmbeddedResource)") {
    private val resourceAdapter: JsonAdapter<Resource.Content> = moshi.adapter<Resource.Content>(Resource.Content::class.java, emptySet(), "resource")
    private val annotationsAdapter: JsonAdapter<Annotations> = moshi.adapter<Annotations>(Annotations::class.java, emptySet(), "annotations")
    /**
     * Branch indices in fromJson follow this order: 0 resource, 1 annotations, 2 type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("resource", "annotations", "type")

    override fun toJson(writer: JsonWriter, value_: Content.EmbeddedResource?) {
        if (value_ == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type").value("resource")
        resourceAdapter.toJson(writer.name("resource"), value_.resource)
        annotationsAdapter.toJson(writer.name("annotations"), value_.annotations)
        writer.endObject()
    }

    /**
     * The constructor is resolved on first use and kept for later reads. Racing first calls may
     * each resolve and store it.
     */
    @Volatile
    private var defaultConstructor: Constructor<Content.EmbeddedResource>? = null

    override fun fromJson(reader_: JsonReader): Content.EmbeddedResource? {
        if (reader_.peek() == JsonReader.Token.NULL) {
            return reader_.nextNull()
        }
        // Only the defaulted "annotations" parameter is tracked in the mask
        var mask1 = -1
        var local_resource: Resource.Content? = null
        var local_annotations: Annotations? = null
        reader_.beginObject()
        while (reader_.hasNext()) {
            when (reader_.selectName(options)) {
                0 -> {
                    local_resource = resourceAdapter.fromJson(reader_)
                }
                1 -> {
                    local_annotations = annotationsAdapter.fromJson(reader_)
                    // annotations is the second parameter, so its bit is 1: -1 and 0xfffffffd
                    // leaves 0xfffffffd. An explicit key, even one that decodes to null, then
                    // replaces the default.
                    mask1 = mask1 and 0xfffffffdu.toInt()
                }
                2 -> {
                    // The tag is read and dropped without checking its value.
                    reader_.nextString()
                }
                -1 -> {
                    // Unrecognised keys are skipped together with their values, so they never
                    // cause a failure.
                    reader_.skipName()
                    reader_.skipValue()
                }
            }
        }
        reader_.endObject()
        var errors: StringBuilder? = null
        // A missing or null "resource" throws JsonDataException, and the message includes the
        // reader's path.
        if (local_resource == null) {
            errors = errors.appendNullableError("resource")
        }
        errors?.let { throw JsonDataException("${it.append(" (at path ${reader_.path})")}") }
        // A mask of 0xfffffffd means annotations was given, so the ordinary constructor is enough.
        // A mask still at -1 leaves bit 1 set, which makes the default-arguments constructor apply
        // the annotations default; null is passed for the marker parameter.
        return if (mask1 == 0xfffffffdu.toInt()) {
            Content.EmbeddedResource(
                resource = local_resource as Resource.Content,
                annotations = local_annotations)
        } else {
            (defaultConstructor ?: Content.EmbeddedResource::class.java.getDeclaredConstructor(
                Resource.Content::class.java,
                Annotations::class.java,
                Integer.TYPE,
                DefaultConstructorMarker::class.java).also {
                defaultConstructor = it
            }).newInstance(local_resource,
                local_annotations,
                mask1,
                null)
        }
    }
}
