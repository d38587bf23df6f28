/*
 * Holds one Moshi built from the factory and the value adapters. toJson picks the adapter by
 * runtime class, and fromJson picks it by the requested class.
 */
package org.pelterex.ai.llm.util

import com.squareup.moshi.Moshi
import kotlin.reflect.KClass
import org.pelterex.ai.model.addValueAdapters

/**
 * JSON for the LLM conversation models, both Message families and ToolRequest.
 */
object LLMJson {
    private val moshi = Moshi.Builder().add(KotshiLLMJsonFactory).addValueAdapters().build()

    fun toJson(value: Any): String = moshi.adapter<Any>(value.javaClass).toJson(value)

    /**
     * nonNull turns a JSON null into a JsonDataException instead of a null result.
     */
    fun <T : Any> fromJson(json: String, type: KClass<T>): T = moshi.adapter(type.java).nonNull().fromJson(json)!!

    inline fun <reified T : Any> fromJson(json: String): T = fromJson(json, T::class)
}
