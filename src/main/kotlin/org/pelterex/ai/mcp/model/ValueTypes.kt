package org.pelterex.ai.mcp.model

// Ordinary classes, not value classes: the adapters look their constructors up by these classes.

/** From 0.0 (least important) to 1.0 (most important). */
data class Priority(val value: Double)

/** A JSON-RPC id, a string or a number; [isNumber] keeps the kind it came as. */
data class McpMessageId(val value: String, val isNumber: Boolean = false)

data class PromptName(val value: String)

data class ResourceName(val value: String)

/** An RFC 6570 URI template. */
data class ResourceUriTemplate(val value: String)

/** A size in bytes. */
data class Size(val value: Long)

/** The constants are the wire values, so Moshi's own enum adapter writes them. */
enum class LogLevel { debug, info, notice, warning, error, critical, alert, emergency }

enum class ElicitationAction { accept, decline, cancel }

enum class SamplingIncludeContext { none, thisServer, allServers }
