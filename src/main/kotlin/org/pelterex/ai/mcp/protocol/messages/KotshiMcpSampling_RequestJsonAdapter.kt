/*
 * Converts McpSampling.Request to and from a JSON object with Moshi, handing each property to an
 * adapter that is resolved once in the constructor. toJson writes all nine names in a fixed order.
 * fromJson accepts the names in any order, skips unknown ones, requires messages and maxTokens,
 * and records in a bit mask which of the other seven parameters appeared. When all seven were seen
 * it calls the constructor directly; otherwise it calls the Kotlin defaults constructor, found by
 * reflection, so absent values take their declared defaults.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.pelterex.ai.mcp.model.Message
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.ModelPreferences
import org.pelterex.ai.mcp.model.SamplingIncludeContext
import org.pelterex.ai.model.MaxTokens
import org.pelterex.ai.model.SystemPrompt
import org.pelterex.ai.model.Temperature
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.NamedJsonAdapter
import java.lang.reflect.Constructor
import kotlin.collections.emptySet
import kotlin.jvm.internal.DefaultConstructorMarker

@InternalKotshiApi
class KotshiMcpSampling_RequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpSampling.Request>("KotshiJsonAdapter(McpSampling.Request)") {
  /**
   * Each property adapter is resolved from the given Moshi instance at construction and reused for
   * every call; the last argument is the property name that Moshi uses in its error messages.
   */
  private val messagesAdapter: JsonAdapter<List<Message>> = moshi.adapter(Types.newParameterizedType(List::class.java, Message::class.java), emptySet(), "messages")
  private val maxTokensAdapter: JsonAdapter<MaxTokens> = moshi.adapter(MaxTokens::class.java, emptySet(), "maxTokens")
  private val systemPromptAdapter: JsonAdapter<SystemPrompt> = moshi.adapter(SystemPrompt::class.java, emptySet(), "systemPrompt")
  private val includeContextAdapter: JsonAdapter<SamplingIncludeContext> = moshi.adapter(SamplingIncludeContext::class.java, emptySet(), "includeContext")
  private val temperatureAdapter: JsonAdapter<Temperature> = moshi.adapter(Temperature::class.java, emptySet(), "temperature")
  private val stopSequencesAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "stopSequences")
  private val modelPreferencesAdapter: JsonAdapter<ModelPreferences> = moshi.adapter(ModelPreferences::class.java, emptySet(), "modelPreferences")
  private val metadataAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "metadata")
  private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java, emptySet(), "_meta")
  /**
   * The order here fixes the indices that selectName returns, so it must match the branch numbers
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("messages", "maxTokens", "systemPrompt", "includeContext", "temperature", "stopSequences", "modelPreferences", "metadata", "_meta")

  @Volatile
  private var defaultConstructor: Constructor<McpSampling.Request>? = null

  /**
   * Moshi's JsonWriter drops null name and value pairs unless serializeNulls is enabled, so
   * nullable properties may not appear in the output.
   */
  public override fun toJson(writer: JsonWriter, value: McpSampling.Request?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("messages")
    messagesAdapter.toJson(writer, value.messages)
    writer.name("maxTokens")
    maxTokensAdapter.toJson(writer, value.maxTokens)
    writer.name("systemPrompt")
    systemPromptAdapter.toJson(writer, value.systemPrompt)
    writer.name("includeContext")
    includeContextAdapter.toJson(writer, value.includeContext)
    writer.name("temperature")
    temperatureAdapter.toJson(writer, value.temperature)
    writer.name("stopSequences")
    stopSequencesAdapter.toJson(writer, value.stopSequences)
    writer.name("modelPreferences")
    modelPreferencesAdapter.toJson(writer, value.modelPreferences)
    writer.name("metadata")
    metadataAdapter.toJson(writer, value.metadata)
    writer.name("_meta")
    _metaAdapter.toJson(writer, value._meta)
    writer.endObject()
  }

  /**
   * A JSON null yields null. Otherwise one object is read into locals, the required fields are
   * validated, and then the Request is built.
   */
  public override fun fromJson(reader: JsonReader): McpSampling.Request? {
    if (reader.peek() == NULL) {
      return reader.nextNull<McpSampling.Request>()
    }

    // Each cleared bit marks a defaulted parameter that was present in the JSON
    var mask0 = -1
    var messages: List<Message>? = null
    var maxTokens: MaxTokens? = null
    var systemPrompt: SystemPrompt? = null
    var includeContext: SamplingIncludeContext? = null
    var temperature: Temperature? = null
    var stopSequences: List<String>? = null
    var modelPreferences: ModelPreferences? = null
    var metadata: Map<String, Any>? = null
    var _meta: Meta? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // An unmatched name returns -1 without consuming the name, which is why that branch skips
      // both the name and the value.
      when (reader.selectName(options)) {
        0 -> messages = messagesAdapter.fromJson(reader)
        1 -> maxTokens = maxTokensAdapter.fromJson(reader)
        2 -> {
          systemPrompt = systemPromptAdapter.fromJson(reader)
          // Clears bit 2, which matches systemPrompt's position as the third constructor
          // parameter. The bit is cleared even for a JSON null, so an explicit null replaces the
          // default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          includeContext = includeContextAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          temperature = temperatureAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          stopSequences = stopSequencesAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          modelPreferences = modelPreferencesAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // Bits 7 and 8 are cleared only for a non-null value, so a JSON null for metadata or
          // _meta keeps the default. This is what lets the direct path below use !! on them.
          metadata = metadataAdapter.fromJson(reader)
              ?.also { mask0 = mask0 and 0xffffff7f.toInt() }
        }
        8 -> {
          _meta = _metaAdapter.fromJson(reader)
              ?.also { mask0 = mask0 and 0xfffffeff.toInt() }
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Collects every missing required name into one message before throwing, so a payload lacking
    // both fields reports both at once.
    var error_: StringBuilder? = null
    if (messages == null) {
      error_ = error_.appendNullableError("messages")
    }
    if (maxTokens == null) {
      error_ = error_.appendNullableError("maxTokens")
    }
    if (error_ != null) {
      error_.append(" (at path ${reader.path})")
      throw JsonDataException(error_.toString())
    }
    // All defaulted parameters were supplied, so the primary constructor can be used
    if (mask0 == 0xfffffe03.toInt()) {
      // The mask 0xfffffe03 has bits 2 through 8 cleared and all other bits set. For example, a
      // payload missing only temperature leaves bit 4 set, so the mask is 0xfffffe13 and the
      // reflective path runs instead.
      return McpSampling.Request(messages!!,
          maxTokens!!,
          systemPrompt,
          includeContext,
          temperature,
          stopSequences,
          modelPreferences,
          metadata!!,
          _meta!!)
    }
    // Otherwise go through the synthetic defaults constructor with the mask
    val localConstructor = this.defaultConstructor
        ?: McpSampling.Request::class.java.getDeclaredConstructor(List::class.java,
            MaxTokens::class.java,
            SystemPrompt::class.java,
            SamplingIncludeContext::class.java,
            Temperature::class.java,
            List::class.java,
            ModelPreferences::class.java,
            Map::class.java,
            Meta::class.java,
            Int::class.javaPrimitiveType,
            DefaultConstructorMarker::class.java)
            .also { this.defaultConstructor = it }
    // Set bits in mask0 tell the defaults constructor which arguments to replace with their
    // defaults, and the trailing null fills the DefaultConstructorMarker slot.
    return localConstructor.newInstance(
      messages,
      maxTokens,
      systemPrompt,
      includeContext,
      temperature,
      stopSequences,
      modelPreferences,
      metadata,
      _meta,
      mask0,
      null
    )
  }
}
