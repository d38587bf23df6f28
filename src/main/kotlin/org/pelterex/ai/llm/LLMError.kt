package org.pelterex.ai.llm

import org.pelterex.ai.llm.memory.LLMMemoryId

sealed class LLMError {
    /** The memory holds no conversation under this id. */
    data class NotFound(val memoryId: LLMMemoryId) : LLMError()
}
