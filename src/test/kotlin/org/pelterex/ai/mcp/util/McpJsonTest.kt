/*
 * Checks McpJson on lifecycle, tool, prompt and completion messages by comparing the written JSON
 * with exact strings and by reading values back through their runtime class. The cases pin how
 * capability objects are written, the protocol version written by default, the `{}` form of the
 * empty response, and how numeric and string message ids differ. Parsing input that has no `_meta`
 * must still yield values equal to those built in code.
 */
package org.pelterex.ai.mcp.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.pelterex.ai.mcp.model.Completion
import org.pelterex.ai.mcp.model.CompletionArgument
import org.pelterex.ai.mcp.model.Content
import org.pelterex.ai.mcp.model.LogLevel
import org.pelterex.ai.mcp.model.McpMessageId
import org.pelterex.ai.mcp.model.Message
import org.pelterex.ai.mcp.model.PromptName
import org.pelterex.ai.mcp.model.Reference
import org.pelterex.ai.mcp.model.ToolAnnotations
import org.pelterex.ai.mcp.protocol.ServerCapabilities
import org.pelterex.ai.mcp.protocol.VersionedMcpEntity
import org.pelterex.ai.mcp.protocol.messages.McpCancelled
import org.pelterex.ai.mcp.protocol.messages.McpCompletion
import org.pelterex.ai.mcp.protocol.messages.McpInitialize
import org.pelterex.ai.mcp.protocol.messages.McpLogging
import org.pelterex.ai.mcp.protocol.messages.McpPing
import org.pelterex.ai.mcp.protocol.messages.McpProgress
import org.pelterex.ai.mcp.protocol.messages.McpPrompt
import org.pelterex.ai.mcp.protocol.messages.McpTool
import org.pelterex.ai.mcp.protocol.messages.ServerMessage
import org.pelterex.ai.model.Role
import org.pelterex.ai.model.ToolName
import org.pelterex.connect.model.Base64Blob
import org.pelterex.connect.model.MimeType
import org.pelterex.format.MoshiNode

class McpJsonTest {

    private fun roundTrip(vararg values: Any) = values.forEach {
        // The value is read back with its runtime class, so each message's own adapter is tested
        // and not a label dispatch.
        assertEquals(it, McpJson.fromJson(McpJson.toJson(it), it.javaClass.kotlin))
    }

    @Test
    fun `lifecycle messages`() {
        // completions = Unit is written as `{}` through the Unit adapter, and the null logging and
        // experimental entries are left out.
        val capabilities = ServerCapabilities(
            ServerCapabilities.ToolCapabilities(listChanged = true),
            ServerCapabilities.PromptCapabilities(),
            ServerCapabilities.ResourceCapabilities(),
            completions = Unit, logging = null, experimental = null,
        )
        val response = McpInitialize.Response(VersionedMcpEntity("server", "1.0"), capabilities)
        // PromptCapabilities() is written as {"listChanged":false} but ResourceCapabilities() as
        // {}. protocolVersion appears although it was never passed, so it comes from a constructor
        // default.
        assertEquals(
            """{"serverInfo":{"name":"server","version":"1.0"},"capabilities":{"tools":{"listChanged":true},""" +
                """"prompts":{"listChanged":false},"resources":{},"completions":{}},""" +
                """"protocolVersion":"2025-06-18","_meta":{}}""",
            McpJson.toJson(response),
        )
        val request = McpInitialize.Request(VersionedMcpEntity("client", "2.0", "Client"))
        // Unlike the responses, the initialize request has no "_meta" key, and its capabilities
        // are written as an empty object.
        assertEquals(
            """{"clientInfo":{"name":"client","version":"2.0","title":"Client"},"capabilities":{},"protocolVersion":"2025-06-18"}""",
            McpJson.toJson(request),
        )
        // The empty response is written as `{}`.
        assertEquals("{}", McpJson.toJson(ServerMessage.Response.Empty))

        // isNumber = true makes the id "7" be written as the number 7.
        val numericCancel = McpCancelled.Notification(McpMessageId("7", isNumber = true), "timeout")
        assertEquals("""{"requestId":7,"reason":"timeout","_meta":{}}""", McpJson.toJson(numericCancel))
        // The input has no "_meta", and the numeric token 7 reads back with isNumber true, so the
        // value equals the one built above.
        assertEquals(numericCancel, McpJson.fromJson<McpCancelled.Notification>("""{"requestId":7,"reason":"timeout"}"""))

        val log = McpLogging.LoggingMessage.Notification(LogLevel.warning, "db", mapOf("msg" to "slow"))
        assertEquals("""{"level":"warning","logger":"db","data":{"msg":"slow"},"_meta":{}}""", McpJson.toJson(log))

        // McpMessageId("abc") relies on the default isNumber, and the round trip checks that this
        // string id stays a string.
        roundTrip(
            request, response, McpInitialize.Initialized.Notification, McpPing.Request, ServerMessage.Response.Empty,
            numericCancel, McpCancelled.Notification(McpMessageId("abc")),
            McpProgress.Notification("tok", 3, 10.0, "copying"),
            McpLogging.SetLevel.Request(LogLevel.debug), log,
        )
        // No "_meta": the adapter builds through the defaults constructor and must keep total and description.
        assertEquals(
            McpProgress.Notification("tok", 3, 10.0, "copying"),
            McpJson.fromJson<McpProgress.Notification>("""{"progressToken":"tok","progress":3,"total":10.0,"description":"copying"}"""),
        )
    }

    @Test
    fun `tool messages`() {
        // outputSchema is null and is left out when written. Only two of the annotation hints are
        // set.
        val tool = McpTool(
            ToolName("echo"), "Echoes its input", "Echo",
            inputSchema = mapOf("type" to "object"), outputSchema = null,
            annotations = ToolAnnotations(readOnlyHint = true, openWorldHint = false),
        )
        val result = McpTool.Call.Response(
            listOf(Content.Text("hi"), Content.Image(Base64Blob("AAE="), MimeType("image/png"))),
        )
        // The image content writes its data and mimeType as bare strings after its "image" label.
        assertEquals(
            """{"content":[{"type":"text","text":"hi"},{"type":"image","data":"AAE=","mimeType":"image/png"}],"_meta":{}}""",
            McpJson.toJson(result),
        )
        // The argument 2.0 is wrapped in MoshiNode as a Double, so the round trip compares equal.
        roundTrip(
            McpTool.List.Request("c1"),
            McpTool.List.Response(listOf(tool), nextCursor = "c2"),
            McpTool.Call.Request(ToolName("echo"), mapOf("text" to MoshiNode("hi"), "times" to MoshiNode(2.0))),
            result,
            McpTool.List.Changed.Notification,
        )
    }

    @Test
    fun `prompt and completion messages`() {
        // A prompt argument with required = true must survive the round trip as listed.
        val prompt = McpPrompt(
            PromptName("greet"), "Greets someone", null,
            listOf(McpPrompt.Argument("who", "Person to greet", required = true)),
        )
        val get = McpPrompt.Get.Response(
            listOf(Message(Role.user, Content.Text("Hi")), Message(Role.assistant, Content.Text("Hello!"))),
            description = "greeting",
        )
        assertEquals(
            """{"messages":[{"role":"user","content":{"type":"text","text":"Hi"}},""" +
                """{"role":"assistant","content":{"type":"text","text":"Hello!"}}],"description":"greeting","_meta":{}}""",
            McpJson.toJson(get),
        )
        val complete = McpCompletion.Request(Reference.Prompt("greet"), CompletionArgument("who", "Al"))
        // A prompt reference is labelled "ref/prompt", and the argument is written as a name and
        // value pair.
        assertEquals(
            """{"ref":{"type":"ref/prompt","name":"greet"},"argument":{"name":"who","value":"Al"},"_meta":{}}""",
            McpJson.toJson(complete),
        )
        // Completion carries total and hasMore beside its values, and both must read back equal.
        roundTrip(
            McpPrompt.List.Request(),
            McpPrompt.List.Response(listOf(prompt)),
            McpPrompt.Get.Request(PromptName("greet"), mapOf("who" to "Al")),
            get,
            complete,
            McpCompletion.Response(Completion(listOf("Alice", "Alan"), total = 2, hasMore = false)),
        )
    }
}
