package org.pelterex.ai.model

/** The AiContent adapters name Resource unqualified; it is the llm one (Binary or Ref). */
typealias Resource = org.pelterex.ai.llm.model.Resource
