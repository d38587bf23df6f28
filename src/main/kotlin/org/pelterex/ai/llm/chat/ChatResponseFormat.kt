package org.pelterex.ai.llm.chat

/**
 * The form a chat reply should take; each is written as just its "type" label.
 */
sealed class ChatResponseFormat {
    object Json : ChatResponseFormat()

    object Text : ChatResponseFormat()
}
