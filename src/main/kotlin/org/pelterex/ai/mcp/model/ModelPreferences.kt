package org.pelterex.ai.mcp.model

import org.pelterex.ai.model.ModelName

/** A hint to pick a model, by name or part of a name. */
data class ModelHint(val name: ModelName)

/** The server's preferences for the model the client samples with. */
data class ModelPreferences(
    val hints: List<ModelHint>? = null,
    val costPriority: Priority? = null,
    val speedPriority: Priority? = null,
    val intelligencePriority: Priority? = null,
)
