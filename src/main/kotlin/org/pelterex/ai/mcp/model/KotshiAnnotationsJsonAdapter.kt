/*
 * Converts Annotations to and from a JSON object with the keys audience, priority and
 * lastModified, passing each value to a Moshi adapter built once when the adapter is constructed.
 * While decoding, a bit mask records which keys were present. When all three were seen, the
 * Annotations constructor is called directly. Otherwise Kotlin's default-arguments constructor is
 * called through reflection so that absent keys take their declared defaults, and that constructor
 * is cached in a shared volatile field after its first lookup.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import java.time.Instant
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.model.Role
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiAnnotationsJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Annotations>("KotshiJsonAdapter(Annotations)") {
    private val audienceAdapter: JsonAdapter<List<Role>> = moshi.adapter(Types.newParameterizedType(List::class.java, Role::class.java), setOf(), "audience")
    private val priorityAdapter: JsonAdapter<Priority> = moshi.adapter(Priority::class.java, setOf(), "priority")
    private val lastModifiedAdapter: JsonAdapter<Instant> = moshi.adapter(Instant::class.java, setOf(), "lastModified")

    /**
     * Index order here must match the 0, 1 and 2 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("audience", "priority", "lastModified")

    /**
     * Filled lazily by fromJson; if two threads race, each stores an equivalent constructor, so
     * the later write does no harm.
     */
    @Volatile
    private var defaultConstructor: Constructor<Annotations>? = null

    override fun toJson(writer: JsonWriter, value: Annotations?): Unit {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("audience")
        audienceAdapter.toJson(writer, value.audience)
        writer.name("priority")
        priorityAdapter.toJson(writer, value.priority)
        writer.name("lastModified")
        lastModifiedAdapter.toJson(writer, value.lastModified)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Annotations? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        // Starts with every bit set; bits 1, 2 and 4 stand for audience, priority and lastModified
        // and are cleared as each key is read.
        var mask0 = -1
        var audience: List<Role>? = null
        var priority: Priority? = null
        var lastModified: Instant? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName leaves an unmatched name unread, so both the name and its value
                    // must be skipped here.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    audience = audienceAdapter.fromJson(reader)
                    // The bit is cleared even if the value read is null, so an explicit JSON null
                    // replaces the default rather than falling back to it.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    priority = priorityAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    lastModified = lastModifiedAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // All three bits cleared gives 0xfffffff8; with only audience present the mask is
        // 0xfffffffe and the else branch runs.
        return if (mask0 == 0xfffffff8.toInt()) {
            Annotations(
                audience = audience,
                priority = priority,
                lastModified = lastModified
            )
        } else {
            // The trailing int is the mask, whose set bits mark the parameters that take their
            // defaults; the final argument is always null.
            val localConstructor = this.defaultConstructor ?: Annotations::class.java.getDeclaredConstructor(List::class.java, Priority::class.java, Instant::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
            localConstructor.newInstance(
                audience,
                priority,
                lastModified,
                mask0,
                null
            )
        }
    }
}
