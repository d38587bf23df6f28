/*
 * Converts Message.User to and from a JSON object that has a fixed "type" of "user", a "name"
 * string with a constructor default, and a required "contents" list of AiContent. When writing,
 * the type comes first and contents is handed to a List<AiContent> adapter. When reading, a bit
 * mask records whether name appeared, and contents must be present and non-null or
 * JsonDataException is thrown. If name was absent, a cached reflective constructor receives the
 * mask so that name's default is used.
 */
package org.pelterex.ai.model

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
public class KotshiMessage_UserJsonAdapter(
  moshi: Moshi,
) : NamedJsonAdapter<Message.User>("KotshiJsonAdapter(Message.User)") {
  /**
   * Elements are converted by whatever adapter Moshi supplies for AiContent.
   */
  private val contentsAdapter: JsonAdapter<List<AiContent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AiContent::class.java),
      emptySet(), "contents")

  private val options: JsonReader.Options = JsonReader.Options.of("name", "contents",
      "type")

  public override fun toJson(writer: JsonWriter, value: Message.User?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type")
    writer.value("user")
    writer.name("name")
    writer.value(value.name)
    writer.name("contents")
    contentsAdapter.toJson(writer, value.contents)
    writer.endObject()
  }

  @Volatile
  private var defaultConstructor: Constructor<Message.User>? = null

  public override fun fromJson(reader: JsonReader): Message.User? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Each cleared bit marks a defaulted parameter that was supplied in the JSON
    var mask = -1

    var nameValue: String? = null
    var contentsValue: List<AiContent>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            nameValue = reader.nextString()
          }
          // The bit is cleared even when name is a JSON null, so an explicit null reaches the
          // constructor instead of the default.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          // contents has no mask bit because it is required, and a null here triggers the error
          // below.
          contentsValue = contentsAdapter.fromJson(reader)
        }
        2 -> reader.nextString()
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var error: StringBuilder? = null
    if (contentsValue == null) {
      error = error.appendNullableError("contents")
    }
    if (error != null) {
      error.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(error.toString())
    }
    // Only bit 0 is tracked, so 0xfffffffe means name was present. For example, {"contents":[]}
    // keeps the mask at -1, so the else branch runs and the set bit 0 asks for name's default.
    return if (mask == 0xfffffffe.toInt()) {
      Message.User(name = nameValue, contents = contentsValue!!)
    } else {
      val localConstructor = this.defaultConstructor ?:
          Message.User::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
      // contentsValue cannot be null here, because a null would already have thrown above.
      localConstructor.newInstance(nameValue, contentsValue, mask, null)
    }
  }
}
