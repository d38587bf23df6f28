/*
 * Exercises the JSON and memory code end to end: an MCP tools/call request is written to JSON, a
 * literal tools/call response is parsed, each message of a two-message conversation is written
 * with LLMJson and read back through the Message type, and the conversation is then stored,
 * extended and read from in-memory storage.
 */
package org.pelterex.ai.example

import dev.forkhandles.result4k.valueOrNull
import org.pelterex.ai.llm.memory.InMemory
import org.pelterex.ai.llm.memory.LLMMemory
import org.pelterex.ai.llm.model.Content
import org.pelterex.ai.llm.model.Message
import org.pelterex.ai.llm.util.LLMJson
import org.pelterex.ai.mcp.protocol.messages.McpTool
import org.pelterex.ai.mcp.util.McpJson
import org.pelterex.ai.model.ToolName
import org.pelterex.format.MoshiNode

fun main() {
    val request = McpTool.Call.Request(ToolName("weather"), mapOf("city" to MoshiNode("Oslo")))
    println("MCP tools/call request: " + McpJson.toJson(request))

    val responseJson = """{"content":[{"type":"text","text":"Sunny, 21 °C"}],"isError":false}"""
    println("MCP tools/call response: " + McpJson.fromJson<McpTool.Call.Response>(responseJson))

    val conversation = listOf(
        Message.System("You answer in one line."),
        Message.User(listOf(Content.Text("What is the weather in Oslo?"))),
    )
    val written = conversation.map { LLMJson.toJson(it) }
    println("LLM conversation: $written")
    println("Read back: " + written.map { LLMJson.fromJson<Message>(it) })

    val memory = LLMMemory.InMemory()
    // The in-memory create always returns Success, so the !! does not throw here.
    val id = memory.create(conversation).valueOrNull()!!
    memory.add(id, listOf(Message.Assistant(listOf(Content.Text("Sunny, 21 °C")))))
    println("Memory holds: " + memory.read(id).valueOrNull())
}
