/*
 * Converts ServerCapabilities to and from a JSON object, passing each nested value to an adapter
 * that the Moshi instance supplies for its type. The six adapters are fetched once in the
 * constructor. The same key order is used in the options table, in toJson and in fromJson, so the
 * selectName indices 0 to 5 line up with the when branches. Reading requires tools, prompts and
 * resources, while completions, logging and experimental may be absent.
 */
package org.pelterex.ai.mcp.protocol

import se.ansman.kotshi.KotshiUtils.appendNullableError

@se.ansman.kotshi.InternalKotshiApi
internal class KotshiServerCapabilitiesJsonAdapter(
  moshi: com.squareup.moshi.Moshi
) : se.ansman.kotshi.NamedJsonAdapter<ServerCapabilities>("KotshiJsonAdapter(ServerCapabilities)") {
  /**
   * The third argument only names the property in Moshi's messages, and no annotations are passed,
   * so the plain adapter for the type is used.
   */
  private val toolsAdapter: com.squareup.moshi.JsonAdapter<ServerCapabilities.ToolCapabilities> = moshi.adapter<ServerCapabilities.ToolCapabilities>(ServerCapabilities.ToolCapabilities::class.java, kotlin.collections.emptySet(), "tools")

  private val promptsAdapter: com.squareup.moshi.JsonAdapter<ServerCapabilities.PromptCapabilities> = moshi.adapter<ServerCapabilities.PromptCapabilities>(ServerCapabilities.PromptCapabilities::class.java, kotlin.collections.emptySet(), "prompts")

  private val resourcesAdapter: com.squareup.moshi.JsonAdapter<ServerCapabilities.ResourceCapabilities> = moshi.adapter<ServerCapabilities.ResourceCapabilities>(ServerCapabilities.ResourceCapabilities::class.java, kotlin.collections.emptySet(), "resources")

  /**
   * completions, logging and experimental are all typed Unit, so three fields hold adapters for
   * the same type, each labelled with its own key.
   */
  private val completionsAdapter: com.squareup.moshi.JsonAdapter<Unit> = moshi.adapter<Unit>(Unit::class.java, kotlin.collections.emptySet(), "completions")

  private val loggingAdapter: com.squareup.moshi.JsonAdapter<Unit> = moshi.adapter<Unit>(Unit::class.java, kotlin.collections.emptySet(), "logging")

  private val experimentalAdapter: com.squareup.moshi.JsonAdapter<Unit> = moshi.adapter<Unit>(Unit::class.java, kotlin.collections.emptySet(), "experimental")

  /**
   * selectName returns the position of a key in this list, and that position must match the when
   * branches in fromJson. Reordering one without the other assigns values to the wrong properties.
   */
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of(
      "tools",
      "prompts",
      "resources",
      "completions",
      "logging",
      "experimental")

  /**
   * Every key is named, even when its value is null; whether a null comes out is up to the
   * writer's serializeNulls setting.
   */
  public override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ServerCapabilities?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("tools")
    this.toolsAdapter.toJson(writer, value.tools)
    writer.name("prompts")
    this.promptsAdapter.toJson(writer, value.prompts)
    writer.name("resources")
    this.resourcesAdapter.toJson(writer, value.resources)
    writer.name("completions")
    this.completionsAdapter.toJson(writer, value.completions)
    writer.name("logging")
    this.loggingAdapter.toJson(writer, value.logging)
    writer.name("experimental")
    this.experimentalAdapter.toJson(writer, value.experimental)
    writer.endObject()
  }

  public override fun fromJson(reader: com.squareup.moshi.JsonReader): ServerCapabilities? {
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
      // nextNull consumes the JSON null, so a null capabilities value returns null instead of
      // failing.
      return reader.nextNull<ServerCapabilities>()
    }
    var tools: ServerCapabilities.ToolCapabilities? = null
    var prompts: ServerCapabilities.PromptCapabilities? = null
    var resources: ServerCapabilities.ResourceCapabilities? = null
    var completions: Unit? = null
    var logging: Unit? = null
    var experimental: Unit? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, because each branch only assigns.
      when (reader.selectName(options)) {
        0 -> tools = this.toolsAdapter.fromJson(reader)
        1 -> prompts = this.promptsAdapter.fromJson(reader)
        2 -> resources = this.resourcesAdapter.fromJson(reader)
        3 -> completions = this.completionsAdapter.fromJson(reader)
        4 -> logging = this.loggingAdapter.fromJson(reader)
        5 -> experimental = this.experimentalAdapter.fromJson(reader)
        -1 -> {
          // Both the name and the value of an unknown key are consumed so the loop can move on to
          // the next entry.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing required properties are collected into one message before the throw. For example,
    // {"tools":{}} reports both prompts and resources in a single JsonDataException. An explicit
    // JSON null counts as missing whenever the nested adapter returns null for it.
    var errorBuilder: StringBuilder? = null
    if (tools == null) {
      errorBuilder = errorBuilder.appendNullableError("tools")
    }
    if (prompts == null) {
      errorBuilder = errorBuilder.appendNullableError("prompts")
    }
    if (resources == null) {
      errorBuilder = errorBuilder.appendNullableError("resources")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw com.squareup.moshi.JsonDataException(errorBuilder.toString())
    }
    // These !! assertions cannot fail, because the checks above threw for any null among the
    // three.
    return ServerCapabilities(
        tools = tools!!,
        prompts = prompts!!,
        resources = resources!!,
        completions = completions,
        logging = logging,
        experimental = experimental)
  }
}
