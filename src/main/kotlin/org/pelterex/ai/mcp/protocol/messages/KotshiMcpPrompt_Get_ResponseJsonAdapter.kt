/*
 * Converts McpPrompt.Get.Response objects to and from JSON with the keys messages, description and
 * _meta. The message list and _meta use adapters obtained from Moshi, and description is a plain
 * string. Reading requires a non-null messages list. A mask records which of description and _meta
 * were supplied. The code then uses either the direct constructor or a reflective one, kept after
 * the first lookup, that fills defaults for the rest.
 */
package org.pelterex.ai.mcp.protocol.messages

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.pelterex.ai.mcp.model.Message
import org.pelterex.ai.mcp.model.Meta
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import java.io.IOException
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

@InternalKotshiApi
class KotshiMcpPrompt_Get_ResponseJsonAdapter(moshi: Moshi) : NamedJsonAdapter<McpPrompt.Get.Response>("KotshiJsonAdapter(McpPrompt.Get.Response)") {
	private val options: JsonReader.Options = JsonReader.Options.of("messages", "description", "_meta")
	
	/**
	 * List<Message> is built as a runtime type so Moshi resolves the element adapter for Message.
	 */
	private val messagesAdapter: JsonAdapter<List<Message>> = moshi.adapter(Types.newParameterizedType(List::class.java, Message::class.java), emptySet(), "messages")
	private val _metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java, emptySet(), "_meta")

	@Volatile
	private var defaultConstructor: Constructor<McpPrompt.Get.Response>? = null

	@OptIn(ExperimentalStdlibApi::class)
	@Throws(IOException::class)
	override fun toJson(writer: JsonWriter, value: McpPrompt.Get.Response?) {
		if (value == null) {
			writer.nullValue()
			return
		}

		writer.beginObject()
		writer.name("messages")
		messagesAdapter.toJson(writer, value.messages)
		writer.name("description")
		// A null description is left out unless the writer serializes nulls.
		writer.value(value.description)
		writer.name("_meta")
		_metaAdapter.toJson(writer, value._meta)
		writer.endObject()
	}

	@OptIn(ExperimentalStdlibApi::class)
	@Throws(IOException::class)
	override fun fromJson(reader: JsonReader): McpPrompt.Get.Response? {
		if (reader.peek() == JsonReader.Token.NULL) {
			return reader.nextNull<McpPrompt.Get.Response>()
		}
		// A bit still set marks a defaulted parameter that was absent from the JSON
		var mask = 0xffffffff.toInt()
		var messages: List<Message>? = null
		var description: String? = null
		var _meta: Meta? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// Messages has no mask bit. Whatever its adapter returns, including null for an
				// explicit JSON null, is checked after the loop.
				0 -> messages = messagesAdapter.fromJson(reader)
				1 -> {
					if (reader.peek() == JsonReader.Token.NULL) {
						reader.skipValue()
					} else {
						description = reader.nextString()
					}
					// Description's bit is cleared even for an explicit null, so that null reaches
					// the constructor instead of the default.
					mask = mask and 0xfffffffd.toInt()
				}
				2 -> {
					_meta = _metaAdapter.fromJson(reader)
					// An explicit null for _meta leaves bit 2 set, so the default is used as if
					// the key were absent.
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
		val result_messages_ = messages
		var errorBuilder: StringBuilder? = null
		// A missing or null messages list is the only case that throws, and the reader's path is
		// added to locate it.
		if (result_messages_ == null) {
			errorBuilder = errorBuilder.appendNullableError("messages")
		}
		if (errorBuilder != null) {
			errorBuilder.append(" (at path ").append(reader.path).append(')')
			throw JsonDataException(errorBuilder.toString())
		}
		// A mask of 0xfffffff9 means description was present and _meta was non-null. Example:
		// {"messages": [], "description": null} leaves 0xfffffffd, so the reflective path keeps
		// description null and uses the default only for _meta.
		if (mask == 0xfffffff9.toInt()) {
			return McpPrompt.Get.Response(
				messages = result_messages_!!,
				description = description,
				_meta = _meta!!
			)
		}
		// Let the synthetic constructor fill in the defaults
		val localConstructor = this.defaultConstructor ?: McpPrompt.Get.Response::class.java.getDeclaredConstructor(
			List::class.java,
			String::class.java,
			Meta::class.java,
			Int::class.javaPrimitiveType,
			DefaultConstructorMarker::class.java
		).also { this.defaultConstructor = it }
		// The mask and the trailing null fill the last two parameters of the constructor that
		// supplies the defaults.
		return localConstructor.newInstance(result_messages_, description, _meta, mask, null)
	}
}
