/*
 * Builds one Moshi instance that turns MCP protocol messages into JSON strings and back. It
 * combines the Kotshi-generated factory, the shared value adapters and adapters for the MCP value
 * types. Each value type is written as the bare string or number it wraps, and an Instant as its
 * ISO-8601 text. Unit is written as `{}`, and any input read for Unit is skipped. The instance is
 * built once in the constructor and used by every toJson and fromJson call.
 */
package org.pelterex.ai.mcp.util

import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import java.time.Instant
import kotlin.reflect.KClass
import org.pelterex.ai.mcp.model.McpMessageId
import org.pelterex.ai.mcp.model.Priority
import org.pelterex.ai.mcp.model.PromptName
import org.pelterex.ai.mcp.model.ResourceName
import org.pelterex.ai.mcp.model.ResourceUriTemplate
import org.pelterex.ai.mcp.model.Size
import org.pelterex.ai.mcp.protocol.McpRpcMethod
import org.pelterex.ai.mcp.protocol.ProtocolVersion
import org.pelterex.ai.model.addValue
import org.pelterex.ai.model.addValueAdapters

/**
 * Writes and reads MCP messages. Adapters already on the given [builder] take precedence over the
 * ones added here.
 */
open class ConfigurableMcpJson(builder: Moshi.Builder = Moshi.Builder()) {
    private val moshi: Moshi = builder
        .add(KotshiMcpJsonFactory)
        .addValueAdapters()
        .addValue({ PromptName(it.nextString()) }) { writer, value -> writer.value(value.value) }
        .addValue({ ResourceName(it.nextString()) }) { writer, value -> writer.value(value.value) }
        .addValue({ ResourceUriTemplate(it.nextString()) }) { writer, value -> writer.value(value.value) }
        .addValue({ Size(it.nextLong()) }) { writer, value -> writer.value(value.value) }
        .addValue({ Priority(it.nextDouble()) }) { writer, value -> writer.value(value.value) }
        .addValue({ ProtocolVersion(it.nextString()) }) { writer, value -> writer.value(value.value) }
        .addValue({ McpRpcMethod(it.nextString()) }) { writer, value -> writer.value(value.value) }
        .addValue({ reader ->
            val isNumber = reader.peek() == JsonReader.Token.NUMBER
            // Moshi's nextString also accepts a NUMBER token and returns its text, so an id of 7
            // is read as "7" with isNumber true; writing goes through BigDecimal, which emits 7
            // unquoted again.
            McpMessageId(reader.nextString(), isNumber)
        }) { writer, value ->
            if (value.isNumber) writer.value(value.value.toBigDecimal()) else writer.value(value.value)
        }
        .addValue({ Instant.parse(it.nextString()) }) { writer, value -> writer.value(value.toString()) }
        .addValue({ it.skipValue() }) { writer, _ -> writer.beginObject().endObject() }
        .build()

    /**
     * The adapter is chosen by the value's runtime class, not by any declared supertype.
     */
    fun toJson(value: Any): String = moshi.adapter<Any>(value.javaClass).toJson(value)

    /**
     * nonNull makes a JSON null throw JsonDataException, so the `!!` never meets null.
     */
    fun <T : Any> fromJson(json: String, type: KClass<T>): T = moshi.adapter(type.java).nonNull().fromJson(json)!!

    inline fun <reified T : Any> fromJson(json: String): T = fromJson(json, T::class)
}
