/*
 * Converts McpPrompt objects to and from JSON objects with the keys name, description, title and
 * arguments, using Moshi. The name and the argument list go through adapters taken from the Moshi
 * instance at construction. Description and title are read and written directly as strings.
 * Reading stores each known key in a local and skips unknown keys. The prompt is built only after
 * a check that name and arguments were both found and non-null.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.pelterex.ai.mcp.model.PromptName
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import java.io.IOException

@InternalKotshiApi
class KotshiMcpPromptJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpPrompt>("KotshiJsonAdapter(McpPrompt)") {
	/**
	 * The key order fixes the indexes that selectName returns below: 0 is name, 1 description, 2
	 * title and 3 arguments.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "title", "arguments")
	
	private val nameAdapter: JsonAdapter<PromptName> = moshi.adapter(PromptName::class.java, emptySet(), "name")
	/**
	 * The List<McpPrompt.Argument> type is built at runtime so Moshi can resolve an element
	 * adapter for it.
	 */
	private val argumentsAdapter: JsonAdapter<List<McpPrompt.Argument>> = moshi.adapter(Types.newParameterizedType(List::class.java, McpPrompt.Argument::class.java), emptySet(), "arguments")

	@OptIn(ExperimentalStdlibApi::class)
	@Throws(IOException::class)
	override fun toJson(writer: JsonWriter, value: McpPrompt?) {
		if (value == null) {
			writer.nullValue()
			return
		}

		writer.beginObject()
		writer.name("name")
		nameAdapter.toJson(writer, value.name)
		writer.name("description")
		// A null description or title is written as whatever writer.value does for a null String.
		writer.value(value.description)
		writer.name("title")
		writer.value(value.title)
		writer.name("arguments")
		argumentsAdapter.toJson(writer, value.arguments)
		writer.endObject()
	}

	@OptIn(ExperimentalStdlibApi::class)
	@Throws(IOException::class)
	override fun fromJson(reader: JsonReader): McpPrompt? {
		// A JSON null gives a null prompt rather than an error, and nextNull consumes the token so
		// the reader moves on.
		if (reader.peek() == JsonReader.Token.NULL) {
			return reader.nextNull<McpPrompt>()
		}
		var name: org.pelterex.ai.mcp.model.PromptName? = null
		var description: String? = null
		var title: String? = null
		var arguments: List<McpPrompt.Argument>? = null
		reader.beginObject()
		while (reader.hasNext()) {
			// An explicit null for name or arguments goes to their adapters, and whatever they
			// return is checked after the loop in the same way as a missing key.
			when (reader.selectName(options)) {
				0 -> name = nameAdapter.fromJson(reader)
				1 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						description = reader.nextString()
					}
				}
				2 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						title = reader.nextString()
					}
				}
				3 -> arguments = argumentsAdapter.fromJson(reader)
				-1 -> {
					// Unknown keys are consumed with their values, so extra fields in the input
					// are ignored rather than rejected.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		val result_name_ = name
		val result_description_ = description
		val result_title_ = title
		val result_arguments_ = arguments
		var errorBuilder: StringBuilder? = null
		// Both checks run before anything is thrown, so a body missing both name and arguments
		// reports both fields in one message, followed by the reader's path.
		if (result_name_ == null) {
			errorBuilder = errorBuilder.appendNullableError("name")
		}
		if (result_arguments_ == null) {
			errorBuilder = errorBuilder.appendNullableError("arguments")
		}
		if (errorBuilder != null) {
			errorBuilder.append(" (at path ").append(reader.path).append(')')
			throw JsonDataException(errorBuilder.toString())
		}
		return McpPrompt(
			name = result_name_!!,
			description = result_description_,
			title = result_title_,
			arguments = result_arguments_!!
		)
	}
}
