package org.pelterex.ai.model

// Ordinary classes, not value classes: the adapters look their constructors up by these classes.

data class ModelName(val value: String)

/** Why a model stopped, such as "endTurn", "stopSequence" or "maxTokens"; the set is open. */
data class StopReason(val value: String)

data class Temperature(val value: Double)

data class MaxTokens(val value: Int)

data class SystemPrompt(val value: String)

data class RequestId(val value: String)

data class ToolName(val value: String)

/** The constants are the wire values, so Moshi's own enum adapter writes them. */
enum class Role { user, assistant }
