/*
 * Converts Message.Ai to and from a JSON object that has a fixed "type" of "ai", a "text" string
 * and a "toolRequests" array. When writing, the type goes first and the list is handed to a Moshi
 * adapter for List<ToolRequest>. When reading, fields can arrive in any order and a bit mask
 * records which ones were supplied. The mask then decides between the plain constructor and a
 * cached reflective default-argument constructor.
 */
package org.pelterex.ai.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import org.pelterex.ai.tools.ToolRequest
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
public class KotshiMessage_AiJsonAdapter(
  moshi: Moshi,
) : NamedJsonAdapter<Message.Ai>("KotshiJsonAdapter(Message.Ai)") {
  /**
   * Resolved once from the shared Moshi, so every toJson and fromJson call reuses the same list
   * adapter.
   */
  private val toolRequestsAdapter: JsonAdapter<List<ToolRequest>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ToolRequest::class.java),
      emptySet(), "toolRequests")

  /**
   * The indexes 0, 1 and 2 match the branches of the when in fromJson, so reordering these names
   * means reordering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text",
      "toolRequests",
      "type")

  public override fun toJson(writer: JsonWriter, value: Message.Ai?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("type")
    writer.value("ai")
    writer.name("text")
    writer.value(value.text)
    writer.name("toolRequests")
    toolRequestsAdapter.toJson(writer, value.toolRequests)
    writer.endObject()
  }

  @Volatile
  private var defaultConstructor: Constructor<Message.Ai>? = null

  public override fun fromJson(reader: JsonReader): Message.Ai? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Each cleared bit marks a defaulted parameter that was supplied in the JSON
    var mask = -1

    var text: String? = null
    var toolRequests: List<ToolRequest>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index in options, or -1 for any other key, whose name and value are
      // then skipped.
      when (reader.selectName(options)) {
        0 -> {
          if (reader.peek() == JsonReader.Token.NULL) {
            reader.skipValue()
          } else {
            text = reader.nextString()
          }
          // The bit is cleared whenever the key appears, even with a JSON null, so an explicit
          // null text is passed through as null instead of the default.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          val toolRequestsTmp = toolRequestsAdapter.fromJson(reader)
          // A null list leaves bit 1 set, so the constructor's default replaces it.
          if (toolRequestsTmp != null) {
            mask = mask and 0xfffffffd.toInt()
          }
          toolRequests = toolRequestsTmp
        }
        // The discriminator value is read only to advance the reader, because toJson always writes
        // "ai".
        2 -> reader.nextString()
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared, so both parameters were supplied. For example,
    // {"text":"hi"} alone leaves 0xfffffffe, so the else branch runs and the set bit 1 asks for
    // the toolRequests default.
    return if (mask == 0xfffffffc.toInt()) {
      Message.Ai(text = text, toolRequests = toolRequests!!)
    } else {
      val localConstructor = this.defaultConstructor ?:
          Message.Ai::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType,
          DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
      localConstructor.newInstance(text, toolRequests, mask, null)
    }
  }
}
