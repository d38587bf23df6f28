/*
 * Implements LLMMemory with a ConcurrentHashMap from random UUID ids to message lists. create
 * stores a copy of the list under a fresh id, while read, add, update and delete look the id up
 * and return LLMError.NotFound when it is absent. add and update both go through change, which
 * rewrites an existing entry in one step and never creates a missing one.
 */
package org.pelterex.ai.llm.memory

import dev.forkhandles.result4k.Failure
import dev.forkhandles.result4k.Result
import dev.forkhandles.result4k.Success
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.pelterex.ai.llm.LLMError
import org.pelterex.ai.llm.model.Message

/**
 * Keeps each conversation in a map under a random UUID; nothing survives the process.
 */
fun LLMMemory.Companion.InMemory(): LLMMemory = object : LLMMemory {
    private val memories = ConcurrentHashMap<LLMMemoryId, List<Message>>()

    override fun create(messages: List<Message>): Result<LLMMemoryId, LLMError> {
        val memoryId = LLMMemoryId(UUID.randomUUID().toString())
        // toList makes a new list, so later changes to a mutable list the caller passed in do not
        // reach the stored conversation.
        memories[memoryId] = messages.toList()
        return Success(memoryId)
    }

    override fun read(memoryId: LLMMemoryId): Result<List<Message>, LLMError> =
        memories[memoryId]?.let { Success(it) } ?: Failure(LLMError.NotFound(memoryId))

    override fun add(memoryId: LLMMemoryId, messages: List<Message>) = change(memoryId) { it + messages }

    override fun update(memoryId: LLMMemoryId, messages: List<Message>) = change(memoryId) { messages.toList() }

    override fun delete(memoryId: LLMMemoryId): Result<LLMMemoryId, LLMError> =
        if (memories.remove(memoryId) != null) Success(memoryId) else Failure(LLMError.NotFound(memoryId))

    // computeIfPresent is atomic, so concurrent adds to one id are not lost.
    private fun change(memoryId: LLMMemoryId, newMessages: (List<Message>) -> List<Message>): Result<LLMMemoryId, LLMError> =
        if (memories.computeIfPresent(memoryId) { _, old -> newMessages(old) } != null) Success(memoryId)
        else Failure(LLMError.NotFound(memoryId))
}
