/*
 * Checks that LLMJson writes the llm model and ai model messages and contents to exact JSON, with
 * a "type" label first, and reads them back equal. It also checks that labelled singletons and
 * missing fields behave as expected, and it pins the error messages for an unknown label, a
 * missing label and a missing required field.
 */
package org.pelterex.ai.llm.util

import com.squareup.moshi.JsonDataException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.pelterex.ai.llm.chat.ChatResponseFormat
import org.pelterex.ai.llm.model.Content
import org.pelterex.ai.llm.model.Content.Image.DetailLevel
import org.pelterex.ai.llm.model.Message
import org.pelterex.ai.llm.model.Resource
import org.pelterex.ai.model.AiContent
import org.pelterex.ai.model.RequestId
import org.pelterex.ai.model.ToolName
import org.pelterex.ai.tools.ToolRequest
import org.pelterex.connect.model.Base64Blob
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri
import org.pelterex.ai.model.Message as AiMessage

class LLMJsonTest {
    /**
     * With T reified as the sealed type, for example Message, parsing goes through the
     * label-dispatching adapter rather than straight to the subclass adapter.
     */
    private inline fun <reified T : Any> roundTrip(value: T) = assertEquals(value, LLMJson.fromJson<T>(LLMJson.toJson(value)))

    private val binary = Resource.Binary(Base64Blob("AAEC"), MimeType("image/png"))
    private val ref = Resource.Ref(Uri("https://example.com/a.mp4"))
    /**
     * "n" is the Double 2.0 because Map<String, Any> values read back as Double; an Int 2 would
     * come back as 2.0 and break the equality checks.
     */
    private val request = ToolRequest(RequestId("r1"), ToolName("search"), mapOf("q" to "cats", "n" to 2.0))

    @Test
    fun `llm model messages and contents round trip`() {
        val assistant = Message.Assistant(listOf(Content.Text("hi"), Content.Image(binary, DetailLevel.High)), listOf(request))
        // The tool request is written with id, name and arguments in that order, and 2.0 keeps its
        // decimal point.
        assertEquals(
            """{"type":"assistant","contents":[{"type":"text","text":"hi"},""" +
                """{"type":"image","image":{"type":"binary","content":"AAEC","mimeType":"image/png"},"detail":"High"}],""" +
                """"toolRequests":[{"id":"r1","name":"search","arguments":{"q":"cats","n":2.0}}]}""",
            LLMJson.toJson(assistant)
        )
        // Each case takes a different label, and Resource appears as both Binary and Ref.
        listOf(
            assistant,
            Message.Custom(mapOf("k" to "v", "flag" to true)),
            Message.System("be brief"),
            Message.ToolResult(RequestId("r1"), ToolName("search"), "found"),
            Message.User(listOf(Content.Audio(ref), Content.Video(binary), Content.PDF(ref), Content.Custom(binary)))
        ).forEach { roundTrip<Message>(it) }

        val image = """{"type":"image","image":{"type":"ref","uri":"u"}}"""
        // With "detail" absent, the image reads back with DetailLevel.Low.
        assertEquals(Content.Image(Resource.Ref(Uri("u")), DetailLevel.Low), LLMJson.fromJson<Content>(image))
        // A bare label is enough; the missing lists read back as the constructor defaults.
        assertEquals(Message.Assistant(), LLMJson.fromJson<Message>("""{"type":"assistant"}"""))
    }

    @Test
    fun `ai model messages and contents round trip`() {
        // The ai model User is labelled "user" and writes "name" before "contents".
        val user = AiMessage.User("ann", listOf(AiContent.Text("look"), AiContent.Image(ref, AiContent.Image.DetailLevel.High)))
        assertEquals(
            """{"type":"user","name":"ann","contents":[{"type":"text","text":"look"},""" +
                """{"type":"image","image":{"type":"ref","uri":"https://example.com/a.mp4"},"detail":"High"}]}""",
            LLMJson.toJson(user)
        )
        // Together these cases take each of the five ai Message labels and each of the four
        // AiContent labels.
        listOf(
            user,
            AiMessage.User(contents = listOf(AiContent.PDF(binary), AiContent.Video(ref))),
            AiMessage.Ai("answer", listOf(request)),
            AiMessage.Custom(mapOf("k" to "v")),
            AiMessage.System("be brief"),
            AiMessage.ToolResponse(RequestId("r1"), ToolName("search"), "found")
        ).forEach { roundTrip<AiMessage>(it) }
    }

    @Test
    fun `chat response formats are written as their label`() {
        // Each format is written as an object that holds only its label.
        assertEquals("""{"type":"json"}""", LLMJson.toJson(ChatResponseFormat.Json))
        assertEquals("""{"type":"text"}""", LLMJson.toJson(ChatResponseFormat.Text))
        assertEquals(ChatResponseFormat.Json, LLMJson.fromJson<ChatResponseFormat>("""{"type":"json"}"""))
        assertEquals(ChatResponseFormat.Text, LLMJson.fromJson<ChatResponseFormat>("""{"type":"text"}"""))
    }

    @Test
    fun `bad json is rejected with a clear message`() {
        fun error(json: String) = assertThrows<JsonDataException> { LLMJson.fromJson<Message>(json) }.message
        // The expected text lists the llm Message labels in the adapter's own order, so adding or
        // reordering a label changes it.
        assertEquals("Expected one of [assistant, custom, system, tool, user] for key 'type' but found robot", error("""{"type":"robot"}"""))
        // The object has no "type" key at all, so the whole object is scanned before the error is
        // thrown.
        assertEquals("Missing label for type", error("""{"text":"hi"}"""))
        // With a valid label but no "text", the subclass adapter reports the null field, with "$"
        // as the top-level path.
        assertEquals("The following properties were null: text (at path \$)", error("""{"type":"system"}"""))
    }
}
