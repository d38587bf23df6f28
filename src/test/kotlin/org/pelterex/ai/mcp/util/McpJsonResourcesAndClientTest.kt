/*
 * Checks McpJson on resource messages, on sampling, elicitation and root messages, and on embedded
 * content. Exact-JSON assertions pin the field order, the omission of null fields, the `_meta`
 * object that is written by default, and how value types and enums are written. Round trips read
 * each message back through its runtime class. The last test pins the messages that the label
 * adapters and the required-field checks raise.
 */
package org.pelterex.ai.mcp.util

import com.squareup.moshi.JsonDataException
import java.time.Instant
import kotlin.reflect.KClass
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.pelterex.ai.mcp.model.Annotations
import org.pelterex.ai.mcp.model.Content
import org.pelterex.ai.mcp.model.ElicitationAction
import org.pelterex.ai.mcp.model.Message
import org.pelterex.ai.mcp.model.ModelHint
import org.pelterex.ai.mcp.model.ModelPreferences
import org.pelterex.ai.mcp.model.Priority
import org.pelterex.ai.mcp.model.Resource
import org.pelterex.ai.mcp.model.ResourceName
import org.pelterex.ai.mcp.model.ResourceUriTemplate
import org.pelterex.ai.mcp.model.Root
import org.pelterex.ai.mcp.model.SamplingIncludeContext
import org.pelterex.ai.mcp.model.Size
import org.pelterex.ai.mcp.protocol.messages.McpElicitations
import org.pelterex.ai.mcp.protocol.messages.McpResource
import org.pelterex.ai.mcp.protocol.messages.McpRoot
import org.pelterex.ai.mcp.protocol.messages.McpSampling
import org.pelterex.ai.mcp.protocol.messages.McpTool
import org.pelterex.ai.model.MaxTokens
import org.pelterex.ai.model.ModelName
import org.pelterex.ai.model.Role
import org.pelterex.ai.model.StopReason
import org.pelterex.ai.model.SystemPrompt
import org.pelterex.ai.model.Temperature
import org.pelterex.connect.model.Base64Blob
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri
import org.pelterex.format.MoshiNode

class McpJsonResourcesAndClientTest {
    @Suppress("UNCHECKED_CAST")
    private fun roundTrip(vararg messages: Any) = messages.forEach {
        // The unchecked cast lets the runtime class serve as the KClass argument, so each value is
        // read back with its concrete class's adapter.
        assertEquals(it, McpJson.fromJson(McpJson.toJson(it), it::class as KClass<Any>))
    }

    private val uri = Uri("file:///notes.txt")

    @Test
    fun `resource messages write their fields and type labels and read back`() {
        // The two nulls are left out of the written JSON. Size(42) is written as the number 42,
        // Priority as 0.5, and the Instant as its ISO-8601 text.
        val resource = McpResource(
            uri, null, ResourceName("notes"), "My notes", null, MimeType("text/plain"), Size(42),
            Annotations(listOf(Role.user, Role.assistant), Priority(0.5), Instant.parse("2025-01-02T03:04:05Z")),
        )
        val blob = Resource.Content.Blob(uri, MimeType("image/png"), Base64Blob("AAE="))
        val read = McpResource.Read.Response(listOf(blob, Resource.Content.Text(uri, text = "hi")))
        // Annotations keep their own key order (audience, priority, lastModified), and `_meta`
        // comes last as `{}` although none was given.
        assertEquals(
            """{"resources":[{"uri":"file:///notes.txt","name":"notes","description":"My notes",""" +
                """"mimeType":"text/plain","size":42,"annotations":{"audience":["user","assistant"],""" +
                """"priority":0.5,"lastModified":"2025-01-02T03:04:05Z"}}],"nextCursor":"c2","_meta":{}}""",
            McpJson.toJson(McpResource.List.Response(listOf(resource), "c2")),
        )
        // Each content writes its "type" label first. The text content's absent mimeType is left
        // out.
        assertEquals(
            """{"contents":[{"type":"blob","uri":"file:///notes.txt","mimeType":"image/png","blob":"AAE="},""" +
                """{"type":"text","uri":"file:///notes.txt","text":"hi"}],"_meta":{}}""",
            McpJson.toJson(read),
        )
        // A template resource has no uri but has a uriTemplate, and the round trip keeps that
        // difference.
        val template = McpResource(null, ResourceUriTemplate("file:///{path}"), ResourceName("files"), null, "Files", null, null, null)
        roundTrip(
            McpResource.List.Request("c1"), McpResource.List.Response(listOf(resource), "c2"),
            McpResource.ListTemplates.Request(), McpResource.ListTemplates.Response(listOf(template)),
            McpResource.Read.Request(uri), read,
            McpResource.Subscribe.Request(uri), McpResource.Unsubscribe.Request(uri),
            McpResource.Updated.Notification(uri), McpResource.List.Changed.Notification,
            McpTool.Call.Response(listOf(Content.EmbeddedResource(blob, Annotations(priority = Priority(1.0))))),
        )
    }

    @Test
    fun `client side messages write their fields and enum strings and read back`() {
        // includeContext and Role are enums written as their constant names. Temperature and
        // MaxTokens are written as bare numbers.
        val sampling = McpSampling.Request(
            listOf(Message(Role.user, Content.Text("Hi"))), MaxTokens(100), SystemPrompt("Be brief"),
            SamplingIncludeContext.thisServer, Temperature(0.7),
            modelPreferences = ModelPreferences(listOf(ModelHint(ModelName("claude"))), Priority(0.2), Priority(0.3), Priority(0.9)),
            metadata = mapOf("k" to "v"),
        )
        // metadata is written as a nested object, and `_meta` follows it as `{}`.
        assertEquals(
            """{"messages":[{"role":"user","content":{"type":"text","text":"Hi"}}],"maxTokens":100,""" +
                """"systemPrompt":"Be brief","includeContext":"thisServer","temperature":0.7,""" +
                """"modelPreferences":{"hints":[{"name":"claude"}],"costPriority":0.2,"speedPriority":0.3,""" +
                """"intelligencePriority":0.9},"metadata":{"k":"v"},"_meta":{}}""",
            McpJson.toJson(sampling),
        )
        // The schema is a MoshiNode over plain maps, written out as that JSON tree and read back
        // equal.
        val schema = MoshiNode(mapOf("type" to "object", "properties" to mapOf("name" to mapOf("type" to "string"))))
        roundTrip(
            sampling,
            McpSampling.Response(ModelName("claude"), StopReason("endTurn"), Role.assistant, Content.Text("Hello")),
            McpElicitations.Request("Your name?", schema),
            McpElicitations.Response(ElicitationAction.accept, MoshiNode(mapOf("name" to "Ann"))),
            McpRoot.List.Request(), McpRoot.List.Response(listOf(Root(Uri("file:///work"), "work"))),
            McpRoot.Changed.Notification,
        )
    }

    @Test
    fun `adapters reject unknown or missing type labels and missing required fields`() {
        // Returns the exception's message so that each case can pin the exact wording.
        fun failure(block: () -> Unit) = assertThrows<JsonDataException> { block() }.message
        // The bad label sits inside the content list. The message lists the labels in that
        // adapter's option order, so reordering them changes the expected text.
        assertEquals(
            "Expected one of [audio, resource, image, text] for key 'type' but found video",
            failure { McpJson.fromJson<McpTool.Call.Response>("""{"content":[{"type":"video","data":"AAE="}]}""") },
        )
        // The error names the label that was found: here "pdf", which is missing from the three
        // listed.
        assertEquals(
            "Expected one of [blob, text, unknown] for key 'type' but found pdf",
            failure { McpJson.fromJson<Resource.Content>("""{"type":"pdf","uri":"file:///a"}""") },
        )
        // With no "type" key, the content adapter throws before any subclass adapter is chosen.
        assertEquals("Missing label for type", failure { McpJson.fromJson<Content>("""{"text":"hi"}""") })
        assertEquals("Missing label for type", failure { McpJson.fromJson<Resource.Content>("""{"uri":"file:///a","text":"t"}""") })
        // Only "name" is reported, so "arguments" is present here and it alone does not cause an
        // error.
        assertEquals(
            "The following properties were null: name (at path \$)",
            failure { McpJson.fromJson<McpTool.Call.Request>("""{"arguments":{}}""") },
        )
    }
}
