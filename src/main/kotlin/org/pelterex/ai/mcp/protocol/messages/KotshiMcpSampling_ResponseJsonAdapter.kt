/*
 * Converts McpSampling.Response to and from a JSON object with Moshi, handing each of the four
 * properties to an adapter resolved once in the constructor. fromJson takes the names in any order
 * and skips unknown ones. model, role and content must be present and non-null, while stopReason
 * may be missing or null. Because no property has a default, the Response constructor is called
 * directly, with no mask or reflection.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.pelterex.ai.mcp.model.Content
import org.pelterex.ai.model.ModelName
import org.pelterex.ai.model.Role
import org.pelterex.ai.model.StopReason
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import kotlin.collections.emptySet

@InternalKotshiApi
class KotshiMcpSampling_ResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpSampling.Response>("KotshiJsonAdapter(McpSampling.Response)") {
  private val modelAdapter: JsonAdapter<ModelName> = moshi.adapter(ModelName::class.java, emptySet(), "model")
  private val stopReasonAdapter: JsonAdapter<StopReason> = moshi.adapter(StopReason::class.java, emptySet(), "stopReason")
  private val roleAdapter: JsonAdapter<Role> = moshi.adapter(Role::class.java, emptySet(), "role")
  private val contentAdapter: JsonAdapter<Content> = moshi.adapter(Content::class.java, emptySet(), "content")
  /**
   * Indices returned by selectName follow this order, which the branches in fromJson rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("model", "stopReason", "role", "content")

  /**
   * Names are always written in the same order, and a null stopReason is left out unless the
   * writer serializes nulls.
   */
  public override fun toJson(writer: JsonWriter, value: McpSampling.Response?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("model")
    modelAdapter.toJson(writer, value.model)
    writer.name("stopReason")
    stopReasonAdapter.toJson(writer, value.stopReason)
    writer.name("role")
    roleAdapter.toJson(writer, value.role)
    writer.name("content")
    contentAdapter.toJson(writer, value.content)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): McpSampling.Response? {
    if (reader.peek() == NULL) {
      return reader.nextNull<McpSampling.Response>()
    }

    // All four locals start null, so any field absent from the JSON stays null until the checks
    // after the loop.
    var model: ModelName? = null
    var stopReason: StopReason? = null
    var role: Role? = null
    var content: Content? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> model = modelAdapter.fromJson(reader)
        1 -> stopReason = stopReasonAdapter.fromJson(reader)
        2 -> role = roleAdapter.fromJson(reader)
        3 -> content = contentAdapter.fromJson(reader)
        -1 -> {
          // selectName leaves an unrecognised name unread, so the name and then its value are both
          // skipped to move on.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every missing required name goes into one message, and reader.path is appended to locate the
    // object in the input.
    var error_: StringBuilder? = null
    if (model == null) {
      error_ = error_.appendNullableError("model")
    }
    if (role == null) {
      error_ = error_.appendNullableError("role")
    }
    if (content == null) {
      error_ = error_.appendNullableError("content")
    }
    if (error_ != null) {
      error_.append(" (at path ${reader.path})")
      throw JsonDataException(error_.toString())
    }
    // The checks above guarantee that model, role and content are non-null here; stopReason passes
    // through as read.
    return McpSampling.Response(model!!, stopReason, role!!, content!!)
  }
}
