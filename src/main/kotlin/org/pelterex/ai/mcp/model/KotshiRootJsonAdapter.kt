/*
 * Converts Root to and from a JSON object holding uri and name. fromJson fails when uri is missing
 * or null. It returns a Root built directly, or, when the name key never appeared, through a
 * default-argument constructor found by reflection and cached.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.core.Uri
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

/**
 * Moshi adapter for Root; uri is required, name is optional.
 */
@InternalKotshiApi
class KotshiRootJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Root>("KotshiJsonAdapter(Root)") {
  private val uriAdapter: JsonAdapter<Uri> = moshi.adapter(Uri::class.java, emptySet(), "uri")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * A name's position in this list is the index selectName returns, which the when in fromJson
   * matches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uri", "name")

  @Volatile
  private var defaultConstructor: Constructor<Root>? = null

  override fun toJson(writer: JsonWriter, `value`: Root?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("uri")
    uriAdapter.toJson(writer, value.uri)
    writer.name("name")
    // The name is handed to the String adapter even when it is null, so how a null name appears in
    // the output is up to that adapter and the writer's settings.
    nameAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Root? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Root>()
    }

    // Bit 1 stands for name; it is cleared when the key appears, even when its value is null.
    var mask0 = -1
    var uri: Uri? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          uri = uriAdapter.fromJson(reader)
        }
        1 -> {
          name = nameAdapter.fromJson(reader)
          // 0x2.inv() is -3, so -1 and -3 gives -3, the exact value the fast-path test below looks
          // for.
          mask0 = mask0 and 0x2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var errors: StringBuilder? = null
    if (uri == null) {
      errors = errors.appendNullableError("uri")
    }
    if (errors != null) {
      errors.append(" (at path ${reader.path})")
      throw JsonDataException(errors.toString())
    }
    // -3 is all bits set except bit 1: name was present, so no default is needed.
    if (mask0 == -3) {
      return Root(
          uri = uri!!,
          name = name
      )
    }
    // The constructor is cached in the volatile field after the first lookup. Concurrent first
    // calls may each look it up, and they all get the same constructor.
    val localConstructor: Constructor<Root> = this.defaultConstructor ?:
        Root::class.java.getDeclaredConstructor(Uri::class.java, String::class.java,
            Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
    // For {"uri":…} alone, mask0 is -1, so name takes its default of null. The trailing null fills
    // the DefaultConstructorMarker parameter.
    return localConstructor.newInstance(uri, name, mask0, null)
  }
}
