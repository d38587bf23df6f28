/*
 * Converts Message to and from a JSON object with "role" and "content", and hands each value to
 * the Moshi adapter for its type. Both fields are required. Reading accepts the keys in any order
 * and skips unknown ones. After the object closes, it throws one JsonDataException that names
 * every field still null.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.pelterex.ai.model.Role
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@InternalKotshiApi
class KotshiMessageJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<Message>("KotshiJsonAdapter(Message)") {
  private val roleAdapter: JsonAdapter<Role> = moshi.adapter(Role::class.java, emptySet(), "role")

  private val contentAdapter: JsonAdapter<Content> = moshi.adapter(Content::class.java, emptySet(),
      "content")

  private val options: JsonReader.Options = JsonReader.Options.of("role", "content")

  override fun toJson(writer: JsonWriter, `value`: Message?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("role")
    roleAdapter.toJson(writer, value.role)
    writer.name("content")
    contentAdapter.toJson(writer, value.content)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Message? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<Message>()
    }

    // If a key repeats, the later value overwrites the earlier one, so the last occurrence wins.
    var role: Role? = null
    var content: Content? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          role = roleAdapter.fromJson(reader)
        }
        1 -> {
          content = contentAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Errors are collected before throwing. An empty object, for example, reports both role and
    // content in a single message that carries the reader's path.
    var errors: StringBuilder? = null
    if (role == null) {
      errors = errors.appendNullableError("role")
    }
    if (content == null) {
      errors = errors.appendNullableError("content")
    }
    if (errors != null) {
      errors.append(" (at path ${reader.path})")
      throw JsonDataException(errors.toString())
    }
    // The non-null assertions cannot fail here, because any null field has already thrown above.
    return Message(
        role = role!!,
        content = content!!
    )
  }
}
