package org.pelterex.ai.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.pelterex.connect.model.Base64Blob
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri
import org.pelterex.format.MoshiNode

/**
 * Adds the adapters that McpJson and LLMJson share: each value type and outside type is written
 * as the plain JSON value it holds.
 */
fun Moshi.Builder.addValueAdapters(): Moshi.Builder = this
    .addValue({ ModelName(it.nextString()) }) { writer, value -> writer.value(value.value) }
    .addValue({ StopReason(it.nextString()) }) { writer, value -> writer.value(value.value) }
    .addValue({ Temperature(it.nextDouble()) }) { writer, value -> writer.value(value.value) }
    .addValue({ MaxTokens(it.nextInt()) }) { writer, value -> writer.value(value.value) }
    .addValue({ SystemPrompt(it.nextString()) }) { writer, value -> writer.value(value.value) }
    .addValue({ RequestId(it.nextString()) }) { writer, value -> writer.value(value.value) }
    .addValue({ ToolName(it.nextString()) }) { writer, value -> writer.value(value.value) }
    .addValue({ Uri(it.nextString()) }) { writer, value -> writer.value(value.value) }
    .addValue({ MimeType(it.nextString()) }) { writer, value -> writer.value(value.value) }
    .addValue({ Base64Blob(it.nextString()) }) { writer, value -> writer.value(value.value) }
    .addValue({ MoshiNode(it.readJsonValue()) }) { writer, value -> writer.jsonValue(value.value) }

/** Adds a null-safe adapter for [T] that reads and writes it with the two functions given. */
inline fun <reified T : Any> Moshi.Builder.addValue(
    crossinline read: (JsonReader) -> T,
    crossinline write: (JsonWriter, T) -> Unit,
): Moshi.Builder = add(T::class.java, object : JsonAdapter<T>() {
    override fun fromJson(reader: JsonReader): T = read(reader)

    override fun toJson(writer: JsonWriter, value: T?) {
        write(writer, value!!)
    }
}.nullSafe())
