/*
 * Converts Content.Text to and from a JSON object with the keys "type", "text" and "annotations",
 * and plugs into Moshi as a named adapter. Writing emits the fixed "type" value "text" first, then
 * the text, then the annotations through a nested adapter. Reading accepts the keys in any order
 * and requires a non-null text. It also records in a bit mask whether "annotations" appeared, so
 * that when the key is absent the class's declared default can apply.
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
class KotshiContent_TextJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Content.Text>("KotshiJsonAdapter(Content.Text)") {
  private val annotationsAdapter: JsonAdapter<Annotations> =
      moshi.adapter(Annotations::class.java, emptySet(), "annotations")

  /**
   * The indices here match the when branches in fromJson: 0 is text, 1 is annotations and 2 is
   * type.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "annotations", "type")

  /**
   * Holds the reflective constructor that takes a mask and a marker. It is looked up on the first
   * slow-path read and reused after that. Threads racing on first use may each do the lookup.
   */
  @Volatile
  private var defaultConstructor: Constructor<Content.Text>? = null

  override fun toJson(writer: JsonWriter, `value`: Content.Text?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type")
    writer.value("text")
    writer.name("text")
    writer.value(value.text)
    writer.name("annotations")
    annotationsAdapter.toJson(writer, value.annotations)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Content.Text? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Content.Text>()
    }

    // All bits start set, and only bit 1 (annotations) is ever cleared, so -1 means the key was
    // absent.
    var mask0 = -1
    var text: String? = null
    var annotations: Annotations? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for text is skipped and leaves text null, so it fails the required check
        // just as a missing key does.
        0 -> if (reader.peek() == JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          text = reader.nextString()
        }
        1 -> {
          annotations = annotationsAdapter.fromJson(reader)
          mask0 = mask0 and 0B11111111111111111111111111111101.toInt()
        }
        2 -> {
          // No need to use the value for the discriminator field
          reader.nextString()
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
    if (text == null) {
      errors = errors.appendNullableError("text")
    }
    if (errors != null) {
      errors.append(" (at path ${reader.path})")
      throw JsonDataException(errors.toString())
    }
    var result: Content.Text
    // This branch runs only when the annotations key appeared: {"text":"hi","annotations":{...}}
    // leaves 0b...11101. The value read is passed as it stands, even if the adapter returned null.
    if (mask0 == 0B11111111111111111111111111111101.toInt()) {
      //FAST PATH
      result = Content.Text(
          text = text!!,
          annotations = annotations
      )
    } else {
      // Set bits in the mask make the synthetic constructor fall back to the defaults
      val localConstructor: Constructor<Content.Text> = this.defaultConstructor ?:
          Content.Text::class.java.getDeclaredConstructor(String::class.java, 
              Annotations::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also {
              this.defaultConstructor = it
          }
      // Holds two parameters, then the mask, then the marker slot, which stays null.
      val args = arrayOfNulls<Any>(2 + 1 + 1)
      args[0] = text
      args[1] = annotations
      args[args.size - 2] = mask0
      result = localConstructor.newInstance(*args)
    }
    return result
  }
}
