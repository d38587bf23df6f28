/*
 * Converts Content.Image values to and from JSON objects through Moshi, passing the image field to
 * a Resource adapter and the detail field to a DetailLevel adapter, both looked up once in the
 * constructor. Writing always puts the constant type tag first. Reading skips unknown names and
 * fails when image is absent or null. A missing detail falls back to the constructor's default
 * value through a cached reflective constructor.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.collections.emptySet
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiContent_ImageJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Content.Image>("KotshiJsonAdapter(Content.Image)") {

    private val imageAdapter: JsonAdapter<Resource>

    private val detailAdapter: JsonAdapter<Content.Image.DetailLevel>

    /**
     * Order matters: selectName returns 0 for image, 1 for detail, 2 for type and -1 for any other
     * name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("image", "detail", "type")

    /**
     * Looked up on the first read that lacks detail, then reused; Volatile makes one thread's
     * lookup visible to others, and a racing duplicate lookup only fetches the same constructor
     * again.
     */
    @Volatile
    private var defaultConstructor: Constructor<Content.Image>? = null

    init {
        imageAdapter = moshi.adapter<Resource>(Resource::class.java, emptySet(), "image")
        detailAdapter = moshi.adapter<Content.Image.DetailLevel>(Content.Image.DetailLevel::class.java, emptySet(), "detail")
    }

    override fun toJson(writer: JsonWriter, value: Content.Image?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("type").value("image")
        writer.name("image")
        imageAdapter.toJson(writer, value.image)

        writer.name("detail")
        detailAdapter.toJson(writer, value.detail)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Content.Image? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        // Each set bit marks a defaulted parameter, so -1 starts with all of them defaulted;
        // reading a non-null detail clears bit 1, giving -1 and 2.inv() = -3.
        var _mask = -1
        var imageValue: Resource? = null
        var detailValue: Content.Image.DetailLevel? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> imageValue = imageAdapter.fromJson(reader)

                1 -> {
                    detailValue = detailAdapter.fromJson(reader)
                    if (detailValue != null) {
                        _mask = _mask and 2.inv()
                    }
                }

                // The type tag is read and thrown away without checking its value; a non-string
                // value makes nextString throw.
                2 -> reader.nextString()
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        var missingProperty: StringBuilder? = null
        if (imageValue == null) {
            missingProperty = missingProperty.appendNullableError("image")
        }
        if (missingProperty != null) {
            missingProperty.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(missingProperty.toString())
        }
        // -3 means detail was supplied, so the plain constructor is enough; -1 goes through the
        // Kotlin defaults constructor, which takes the mask and DefaultConstructorMarker and fills
        // in detail's default.
        return if (_mask == -3) {
            Content.Image(
                imageValue as Resource, detailValue as Content.Image.DetailLevel
            )
        } else {
            val localConstructor = this.defaultConstructor ?: Content.Image::class.java.getDeclaredConstructor(
                Resource::class.java,
                Content.Image.DetailLevel::class.java,
                Integer.TYPE,
                DefaultConstructorMarker::class.java
            ).also { this.defaultConstructor = it }
            // The fourth slot, for the marker, stays null, as the defaults constructor expects.
            val args = arrayOfNulls<Any>(4)
            args[0] = imageValue
            args[1] = detailValue
            args[2] = _mask
            localConstructor.newInstance(*args)
        }
    }
}
