/*
 * Drives LLMMemory.InMemory through one memory's life, from create through add, read, update and
 * delete. It also checks that read, add, update and delete each fail with LLMError.NotFound,
 * carrying the id they were given, when that id was never created.
 */
package org.pelterex.ai.llm.memory

import dev.forkhandles.result4k.Failure
import dev.forkhandles.result4k.Success
import dev.forkhandles.result4k.valueOrNull
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.pelterex.ai.llm.LLMError
import org.pelterex.ai.llm.model.Message

class InMemoryLLMMemoryTest {
    private val memory = LLMMemory.InMemory()
    private val system = Message.System("be brief")
    private val user = Message.User()

    @Test
    fun `a memory lives from create to delete`() {
        val id = memory.create(listOf(system)).valueOrNull()!!
        // add appends after the stored messages and answers with the same id.
        assertEquals(Success(id), memory.add(id, listOf(user)))
        assertEquals(Success(listOf(system, user)), memory.read(id))
        // update replaces the whole stored list instead of appending, so the next read holds only
        // the user message.
        assertEquals(Success(id), memory.update(id, listOf(user)))
        assertEquals(Success(listOf(user)), memory.read(id))
        assertEquals(Success(id), memory.delete(id))
        // After delete, the id counts as unknown again.
        assertEquals(Failure(LLMError.NotFound(id)), memory.read(id))
    }

    @Test
    fun `an unknown id fails everywhere`() {
        val id = LLMMemoryId("unknown")
        val notFound = Failure(LLMError.NotFound(id))
        assertEquals(notFound, memory.read(id))
        assertEquals(notFound, memory.add(id, listOf(system)))
        assertEquals(notFound, memory.update(id, listOf(system)))
        assertEquals(notFound, memory.delete(id))
    }
}
