/*
 * Converts McpPrompt.Argument objects to and from JSON with the keys name, description, title and
 * required. Writing emits all four as plain values. Reading fills locals and uses a bit mask to
 * record which of the defaulted parameters description, title and required appeared. If all three
 * appeared, it calls the constructor directly. If any was missing, it calls a constructor that
 * takes the mask, so the class's own defaults fill the gaps. That constructor is looked up by
 * reflection once and kept in a field.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import java.io.IOException
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@InternalKotshiApi
class KotshiMcpPrompt_ArgumentJsonAdapter : NamedJsonAdapter<McpPrompt.Argument>("KotshiJsonAdapter(McpPrompt.Argument)") {
	private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "title", "required")
	
	@Volatile
	private var defaultConstructor: Constructor<McpPrompt.Argument>? = null

	@OptIn(ExperimentalStdlibApi::class)
	@Throws(IOException::class)
	override fun toJson(writer: JsonWriter, value: McpPrompt.Argument?) {
		if (value == null) {
			writer.nullValue()
			return
		}

		writer.beginObject()
		writer.name("name")
		writer.value(value.name)
		writer.name("description")
		writer.value(value.description)
		writer.name("title")
		writer.value(value.title)
		writer.name("required")
		writer.value(value.required)
		writer.endObject()
	}

	@OptIn(ExperimentalStdlibApi::class)
	@Throws(IOException::class)
	override fun fromJson(reader: JsonReader): McpPrompt.Argument? {
		if (reader.peek() == JsonReader.Token.NULL) {
			return reader.nextNull<McpPrompt.Argument>()
		}
		// A bit still set marks a defaulted parameter that was absent from the JSON
		// Starting with all bits set marks every defaulted parameter as absent. Bit 0 (name) is
		// never cleared.
		var mask = 0xffffffff.toInt()
		var name: kotlin.String? = null
		var description: kotlin.String? = null
		var title: kotlin.String? = null
		var required: kotlin.Boolean? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						name = reader.nextString()
					}
				}
				1 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						description = reader.nextString()
					}
					// The bit is cleared even when the value was an explicit null, so a null that
					// is present overrides the default instead of falling back to it.
					mask = mask and 0xfffffffd.toInt()
				}
				2 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						title = reader.nextString()
					}
					mask = mask and 0xfffffffb.toInt()
				}
				3 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						required = reader.nextBoolean()
					}
					// With all three keys present, 0xffffffff with bits 1 to 3 cleared is
					// 0xfffffff1, which is the value tested after the loop.
					mask = mask and 0xfffffff7.toInt()
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		val result_name_ = name
		var errorBuilder: StringBuilder? = null
		// Name has no mask bit and no default, so a missing or null name ends in an error rather
		// than a default.
		if (result_name_ == null) {
			errorBuilder = errorBuilder.appendNullableError("name")
		}
		if (errorBuilder != null) {
			errorBuilder.append(" (at path ").append(reader.path).append(')')
			throw JsonDataException(errorBuilder.toString())
		}
		// Example: JSON with only name and description leaves mask 0xfffffffd, which fails this
		// test. The reflective path then runs with bits 2 and 3 set, and title and required take
		// their defaults.
		if (mask == 0xfffffff1.toInt()) {
			@Suppress("DEPRECATION")
			return McpPrompt.Argument(
				name = result_name_!!,
				description = description,
				title = title,
				required = required
			)
		}
		// Let the synthetic constructor fill in the defaults
		val localConstructor = this.defaultConstructor ?: McpPrompt.Argument::class.java.getDeclaredConstructor(
			String::class.java,
			String::class.java,
			String::class.java,
			Boolean::class.javaObjectType,
			Int::class.javaPrimitiveType,
			DefaultConstructorMarker::class.java
		).also { this.defaultConstructor = it }
		// The mask tells the constructor which parameters to replace with defaults, and the
		// trailing null fills the DefaultConstructorMarker slot.
		return localConstructor.newInstance(result_name_, description, title, required, mask, null)
	}
}
