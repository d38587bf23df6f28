/*
 * Converts McpPrompt.Get.Request objects to and from JSON with the keys name, arguments and _meta.
 * Name, the string-to-string arguments map and _meta each go through an adapter obtained from
 * Moshi at construction. While reading, a mask bit is cleared only when arguments or _meta decodes
 * to a non-null value. The request is built directly when both values are set, and otherwise
 * through a constructor found by reflection that fills in defaults. In every case name must be
 * present and non-null.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.PromptName
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import java.io.IOException
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@InternalKotshiApi
class KotshiMcpPrompt_Get_RequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpPrompt.Get.Request>("KotshiJsonAdapter(McpPrompt.Get.Request)") {
	/**
	 * selectName returns 0 for name, 1 for arguments and 2 for _meta, following this order.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("name", "arguments", "_meta")
	
	private val nameAdapter: JsonAdapter<PromptName> = moshi.adapter(PromptName::class.java, emptySet(), "name")
	/**
	 * The Map<String, String> type is built at runtime so Moshi supplies a map adapter with string
	 * keys and values.
	 */
	private val argumentsAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "arguments")
	private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

	/**
	 * This field holds the defaulting constructor once the first request that needs it has looked
	 * it up, and later calls reuse it.
	 */
	@Volatile
	private var defaultConstructor: Constructor<McpPrompt.Get.Request>? = null

	@OptIn(ExperimentalStdlibApi::class)
	@Throws(IOException::class)
	override fun toJson(writer: JsonWriter, value: McpPrompt.Get.Request?) {
		if (value == null) {
			writer.nullValue()
			return
		}

		writer.beginObject()
		writer.name("name")
		nameAdapter.toJson(writer, value.name)
		writer.name("arguments")
		argumentsAdapter.toJson(writer, value.arguments)
		writer.name("_meta")
		_metaAdapter.toJson(writer, value._meta)
		writer.endObject()
	}

	@OptIn(ExperimentalStdlibApi::class)
	@Throws(IOException::class)
	override fun fromJson(reader: JsonReader): McpPrompt.Get.Request? {
		if (reader.peek() == JsonReader.Token.NULL) {
			return reader.nextNull<McpPrompt.Get.Request>()
		}
		// A bit still set marks a defaulted parameter that was absent or null in the JSON
		var mask = 0xffffffff.toInt()
		var name: PromptName? = null
		var arguments: Map<String, String>? = null
		var _meta: Meta? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> name = nameAdapter.fromJson(reader)
				1 -> {
					arguments = argumentsAdapter.fromJson(reader)
					// An explicit null keeps the bit set, so a null arguments value falls back to
					// the default just as a missing key does.
					if (arguments != null) {
						mask = mask and 0xfffffffd.toInt()
					}
				}
				2 -> {
					_meta = _metaAdapter.fromJson(reader)
					// The same rule applies to _meta: only a non-null value clears bit 2.
					if (_meta != null) {
						mask = mask and 0xfffffffb.toInt()
					}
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
		// Name has no default, so a missing key or a null returned by its adapter stops decoding
		// with the reader's path in the message.
		if (result_name_ == null) {
			errorBuilder = errorBuilder.appendNullableError("name")
		}
		if (errorBuilder != null) {
			errorBuilder.append(" (at path ").append(reader.path).append(')')
			throw JsonDataException(errorBuilder.toString())
		}
		// With bits 1 and 2 cleared the mask is 0xfffffff9, which means arguments and _meta are
		// both non-null and the assertions hold. Example: a body with only name keeps 0xffffffff
		// and takes the reflective path, where both defaults apply.
		if (mask == 0xfffffff9.toInt()) {
			return McpPrompt.Get.Request(
				name = result_name_!!,
				arguments = arguments!!,
				_meta = _meta!!
			)
		}
		// Let the synthetic constructor fill in the defaults
		val localConstructor = this.defaultConstructor ?: McpPrompt.Get.Request::class.java.getDeclaredConstructor(
			PromptName::class.java,
			Map::class.java,
			Meta::class.java,
			Int::class.javaPrimitiveType,
			DefaultConstructorMarker::class.java
		).also { this.defaultConstructor = it }
		// Null values passed here for masked parameters are replaced by the constructor's
		// defaults, and the final null fills the marker slot.
		return localConstructor.newInstance(result_name_, arguments, _meta, mask, null)
	}
}
