/*
 * Typed wrapper around the string key of a stored conversation.
 */
package org.pelterex.ai.llm.memory

data class LLMMemoryId(val value: String)
