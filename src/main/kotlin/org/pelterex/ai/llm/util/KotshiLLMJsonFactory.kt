/*
 * Supplies Moshi with an adapter for each polymorphic base class and each listed subtype of the
 * LLM content, message and resource models, the chat response formats, the ai.model content and
 * message families and ToolRequest. Moshi calls create for each type it needs. A match returns a
 * new adapter built around the same Moshi, so that adapter can ask for its own field adapters and
 * get answers from this factory, while a miss returns null so Moshi tries its other adapters.
 * Subtypes have their own branches, so a concrete value such as Message.System, whose runtime
 * class LLMJson.toJson requests, gets its subtype adapter directly.
 */
package org.pelterex.ai.llm.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type
import org.pelterex.ai.llm.chat.ChatResponseFormat
import org.pelterex.ai.llm.chat.KotshiChatResponseFormatJsonAdapter
import org.pelterex.ai.llm.chat.KotshiChatResponseFormat_JsonJsonAdapter
import org.pelterex.ai.llm.chat.KotshiChatResponseFormat_TextJsonAdapter
import org.pelterex.ai.llm.model.Content
import org.pelterex.ai.llm.model.KotshiContentJsonAdapter
import org.pelterex.ai.llm.model.KotshiContent_AudioJsonAdapter
import org.pelterex.ai.llm.model.KotshiContent_CustomJsonAdapter
import org.pelterex.ai.llm.model.KotshiContent_ImageJsonAdapter
import org.pelterex.ai.llm.model.KotshiContent_PDFJsonAdapter
import org.pelterex.ai.llm.model.KotshiContent_TextJsonAdapter
import org.pelterex.ai.llm.model.KotshiContent_VideoJsonAdapter
import org.pelterex.ai.llm.model.KotshiMessageJsonAdapter
import org.pelterex.ai.llm.model.KotshiMessage_AssistantJsonAdapter
import org.pelterex.ai.llm.model.KotshiMessage_CustomJsonAdapter
import org.pelterex.ai.llm.model.KotshiMessage_SystemJsonAdapter
import org.pelterex.ai.llm.model.KotshiMessage_ToolResultJsonAdapter
import org.pelterex.ai.llm.model.KotshiMessage_UserJsonAdapter
import org.pelterex.ai.llm.model.KotshiResourceJsonAdapter
import org.pelterex.ai.llm.model.KotshiResource_BinaryJsonAdapter
import org.pelterex.ai.llm.model.KotshiResource_RefJsonAdapter
import org.pelterex.ai.llm.model.Message
import org.pelterex.ai.llm.model.Resource
import org.pelterex.ai.model.AiContent
import org.pelterex.ai.model.KotshiAiContentJsonAdapter
import org.pelterex.ai.model.KotshiAiContent_ImageJsonAdapter
import org.pelterex.ai.model.KotshiAiContent_PDFJsonAdapter
import org.pelterex.ai.model.KotshiAiContent_TextJsonAdapter
import org.pelterex.ai.model.KotshiAiContent_VideoJsonAdapter
import org.pelterex.ai.model.KotshiMessage_AiJsonAdapter
import org.pelterex.ai.model.KotshiMessage_ToolResponseJsonAdapter
import org.pelterex.ai.tools.KotshiToolRequestJsonAdapter
import org.pelterex.ai.tools.ToolRequest
import org.pelterex.ai.model.KotshiMessageJsonAdapter as KotshiAiMessageJsonAdapter
import org.pelterex.ai.model.KotshiMessage_CustomJsonAdapter as KotshiAiMessage_CustomJsonAdapter
import org.pelterex.ai.model.KotshiMessage_SystemJsonAdapter as KotshiAiMessage_SystemJsonAdapter
import org.pelterex.ai.model.KotshiMessage_UserJsonAdapter as KotshiAiMessage_UserJsonAdapter
import org.pelterex.ai.model.Message as AiMessage

/**
 * Moshi factory that maps each LLM model, chat, ai.model and tool class to its Kotshi-style
 * adapter. The value types come from addValueAdapters.
 */
object KotshiLLMJsonFactory : JsonAdapter.Factory {
    /**
     * A new adapter instance is built on every matching call, and Moshi caches the adapter it gets
     * for each type and annotation set.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Matching is by exact raw class, so each subtype needs its own branch.
        val rawType = Types.getRawType(type)
        // Types.getRawType drops generic arguments, so List<Message> arrives as List, matches
        // nothing and yields null, after which Moshi's collection adapter asks again for Message
        // itself. Any qualifier annotation also makes the factory decline.
        return if (annotations.isNotEmpty()) null else when (rawType) {
            // llm.model
            Content::class.java -> KotshiContentJsonAdapter(moshi)
            Content.Audio::class.java -> KotshiContent_AudioJsonAdapter(moshi)
            Content.Custom::class.java -> KotshiContent_CustomJsonAdapter(moshi)
            // Content.Image's adapter asks Moshi for Resource with no annotations, which the
            // Resource branch below answers, and for DetailLevel, which no branch here matches.
            Content.Image::class.java -> KotshiContent_ImageJsonAdapter(moshi)
            Content.PDF::class.java -> KotshiContent_PDFJsonAdapter(moshi)
            // Content.Text's adapter gets no Moshi because it reads and writes its one string
            // field directly.
            Content.Text::class.java -> KotshiContent_TextJsonAdapter()
            Content.Video::class.java -> KotshiContent_VideoJsonAdapter(moshi)
            Message::class.java -> KotshiMessageJsonAdapter(moshi)
            Message.Assistant::class.java -> KotshiMessage_AssistantJsonAdapter(moshi)
            Message.Custom::class.java -> KotshiMessage_CustomJsonAdapter(moshi)
            // Message.System holds only a String, and its adapter is likewise built without Moshi.
            Message.System::class.java -> KotshiMessage_SystemJsonAdapter()
            Message.ToolResult::class.java -> KotshiMessage_ToolResultJsonAdapter(moshi)
            Message.User::class.java -> KotshiMessage_UserJsonAdapter(moshi)
            Resource::class.java -> KotshiResourceJsonAdapter(moshi)
            Resource.Binary::class.java -> KotshiResource_BinaryJsonAdapter(moshi)
            Resource.Ref::class.java -> KotshiResource_RefJsonAdapter(moshi)

            // llm.chat
            ChatResponseFormat::class.java -> KotshiChatResponseFormatJsonAdapter(moshi)
            // Each ChatResponseFormat singleton's adapter writes only its type label and is built
            // without Moshi.
            ChatResponseFormat.Json::class.java -> KotshiChatResponseFormat_JsonJsonAdapter()
            ChatResponseFormat.Text::class.java -> KotshiChatResponseFormat_TextJsonAdapter()

            // ai.model (its Resource is the llm.model one above)
            AiContent::class.java -> KotshiAiContentJsonAdapter(moshi)
            // Only four AiContent subtypes are mapped, against six for Content.
            AiContent.Image::class.java -> KotshiAiContent_ImageJsonAdapter(moshi)
            AiContent.PDF::class.java -> KotshiAiContent_PDFJsonAdapter(moshi)
            AiContent.Text::class.java -> KotshiAiContent_TextJsonAdapter()
            AiContent.Video::class.java -> KotshiAiContent_VideoJsonAdapter(moshi)
            // The Ai-prefixed adapter names are import aliases for ai.model classes whose simple
            // names clash with the llm.model adapters above.
            AiMessage::class.java -> KotshiAiMessageJsonAdapter(moshi)
            AiMessage.Ai::class.java -> KotshiMessage_AiJsonAdapter(moshi)
            AiMessage.Custom::class.java -> KotshiAiMessage_CustomJsonAdapter(moshi)
            AiMessage.System::class.java -> KotshiAiMessage_SystemJsonAdapter()
            AiMessage.ToolResponse::class.java -> KotshiMessage_ToolResponseJsonAdapter(moshi)
            AiMessage.User::class.java -> KotshiAiMessage_UserJsonAdapter(moshi)

            // tools (org.pelterex.ai.llm.tools.ToolRequest is an alias of this class)
            ToolRequest::class.java -> KotshiToolRequestJsonAdapter(moshi)

            else -> null
        }
    }
}
