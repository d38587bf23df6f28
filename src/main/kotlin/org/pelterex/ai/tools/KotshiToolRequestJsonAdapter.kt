/*
 * Reads and writes a ToolRequest as a JSON object with the keys id, name and arguments, handing
 * each field to an adapter taken from the Moshi instance. toJson writes all three keys in a fixed
 * order. fromJson accepts the keys in any order, skips unknown ones, and then throws one
 * JsonDataException that names every field left unset.
 */
package org.pelterex.ai.tools

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.pelterex.ai.model.RequestId
import org.pelterex.ai.model.ToolName
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiToolRequestJsonAdapter(
  moshi: Moshi,
) : NamedJsonAdapter<ToolRequest>("KotshiJsonAdapter(ToolRequest)") {
  /**
   * The third argument is the field name that Moshi puts in its error if no adapter can be found
   * for the type.
   */
  private val idAdapter: JsonAdapter<RequestId> = moshi.adapter(RequestId::class.java, emptySet(),
      "id")

  private val nameAdapter: JsonAdapter<ToolName> = moshi.adapter(ToolName::class.java, emptySet(),
      "name")

  /**
   * Values are Any, so numbers come back as Double and nested objects as Map.
   */
  private val argumentsAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "arguments")

  /**
   * The indexes 0, 1 and 2 that selectName returns are the branches of the `when` in fromJson, so
   * this order and those branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "arguments")

  public override fun toJson(writer: JsonWriter, value: ToolRequest?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("name")
    nameAdapter.toJson(writer, value.name)
    writer.name("arguments")
    argumentsAdapter.toJson(writer, value.arguments)
    writer.endObject()
  }

  /**
   * A top-level JSON null gives null and not an error. Only a missing or null field inside the
   * object fails.
   */
  public override fun fromJson(reader: JsonReader): ToolRequest? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    var idValue: RequestId? = null
    var nameValue: ToolName? = null
    var argumentsValue: Map<String, Any>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // On a repeated key the later value overwrites the earlier one. On a name that is not
      // matched, selectName returns -1 and does not consume the name, so skipName is needed before
      // skipValue.
      when (reader.selectName(options)) {
        0 -> idValue = idAdapter.fromJson(reader)
        1 -> nameValue = nameAdapter.fromJson(reader)
        2 -> argumentsValue = argumentsAdapter.fromJson(reader)
        // Unknown name, skip it.
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three are required; a JSON null counts as missing.
    var error: StringBuilder? = null
    if (idValue == null) {
      error = error.appendNullableError("id")
    }
    if (nameValue == null) {
      error = error.appendNullableError("name")
    }
    if (argumentsValue == null) {
      error = error.appendNullableError("arguments")
    }
    if (error != null) {
      // After endObject the path points at the object itself, so a top-level `{"id":"r1"}` fails
      // with a message that lists name and arguments and ends with "(at path $)".
      error.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(error.toString())
    }
    // The `!!` cannot fail here, because the checks above have already thrown for any null.
    return ToolRequest(id = idValue!!, name = nameValue!!, arguments = argumentsValue!!)
  }
}
