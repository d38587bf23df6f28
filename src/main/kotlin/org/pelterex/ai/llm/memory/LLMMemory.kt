/*
 * Declares a store of message lists keyed by LLMMemoryId, where every operation returns a Result
 * holding either its value or an LLMError.
 */
package org.pelterex.ai.llm.memory

import dev.forkhandles.result4k.Result
import org.pelterex.ai.llm.LLMError
import org.pelterex.ai.llm.model.Message

interface LLMMemory {
   /**
    * The default lets a memory start with no messages.
    */
   fun create(messages: List<Message> = emptyList()): Result<LLMMemoryId, LLMError>

   fun read(memoryId: LLMMemoryId): Result<List<Message>, LLMError>

   fun add(memoryId: LLMMemoryId, messages: List<Message>): Result<LLMMemoryId, LLMError>

   fun update(memoryId: LLMMemoryId, messages: List<Message>): Result<LLMMemoryId, LLMError>

   fun delete(memoryId: LLMMemoryId): Result<LLMMemoryId, LLMError>

   companion object
}
