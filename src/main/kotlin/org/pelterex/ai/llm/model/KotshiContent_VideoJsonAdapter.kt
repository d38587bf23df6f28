/*
 * Converts Content.Video values to and from JSON objects through Moshi, passing the resource field
 * to a Resource adapter fetched once in the constructor. Serializing writes the type tag video
 * ahead of resource. Deserializing reads keys in any order, ignores the tag's content, skips
 * unrecognised entries and maps a JSON null to null. A resource that is absent or null throws
 * JsonDataException naming the field and the reader's path, so the final non-null assertion cannot
 * fail.
 */
package org.pelterex.ai.llm.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiContent_VideoJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Content.Video>("KotshiJsonAdapter(Content.Video)") {

    private val resourceAdapter: JsonAdapter<Resource>
    /**
     * Index 0 is resource, 1 is type, and -1 means any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("resource", "type")

    init {
        resourceAdapter = moshi.adapter<Resource>(Resource::class.java, emptySet(), "resource")
    }

    override fun toJson(writer: JsonWriter, value: Content.Video?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("type").value("video")
        writer.name("resource")
        resourceAdapter.toJson(writer, value.resource)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Content.Video? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }

        var resourceValue: Resource? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // When the key appears twice, the later value replaces the earlier one.
                0 -> resourceValue = resourceAdapter.fromJson(reader)

                1 -> {
                    reader.nextString()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Every value has been consumed or skipped by this point, which endObject requires.
        reader.endObject()

        var missingProperty: StringBuilder? = null
        if (resourceValue == null) {
            missingProperty = missingProperty.appendNullableError("resource")
        }
        if (missingProperty != null) {
            missingProperty.append(" (at path ").append(reader.path).append(')')
            throw JsonDataException(missingProperty.toString())
        }
        return Content.Video(
                resource = resourceValue!!)
    }
}
