/*
 * Maps MCP model, protocol and message classes to Kotshi-generated Moshi adapters through one
 * stateless factory object. Moshi calls create with a requested type and its qualifier
 * annotations. create reduces the type to its raw class, declines any qualified request, and looks
 * the class up in a single when expression over class literals. A match yields a newly built
 * adapter, and most of these adapters are handed the Moshi instance so they can request adapters
 * for nested types, which may route back into this same factory. Every other request returns null,
 * and these types reach this code only once the object is added to a Moshi builder.
 */
package org.pelterex.ai.mcp.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type
import org.pelterex.ai.mcp.model.Annotations
import org.pelterex.ai.mcp.model.Completion
import org.pelterex.ai.mcp.model.CompletionArgument
import org.pelterex.ai.mcp.model.CompletionContext
import org.pelterex.ai.mcp.model.Content
import org.pelterex.ai.mcp.model.KotshiAnnotationsJsonAdapter
import org.pelterex.ai.mcp.model.KotshiCompletionArgumentJsonAdapter
import org.pelterex.ai.mcp.model.KotshiCompletionContextJsonAdapter
import org.pelterex.ai.mcp.model.KotshiCompletionJsonAdapter
import org.pelterex.ai.mcp.model.KotshiContentJsonAdapter
import org.pelterex.ai.mcp.model.KotshiContent_AudioJsonAdapter
import org.pelterex.ai.mcp.model.KotshiContent_EmbeddedResourceJsonAdapter
import org.pelterex.ai.mcp.model.KotshiContent_ImageJsonAdapter
import org.pelterex.ai.mcp.model.KotshiContent_TextJsonAdapter
import org.pelterex.ai.mcp.model.KotshiMessageJsonAdapter
import org.pelterex.ai.mcp.model.KotshiMetaJsonAdapter
import org.pelterex.ai.mcp.model.KotshiModelHintJsonAdapter
import org.pelterex.ai.mcp.model.KotshiModelPreferencesJsonAdapter
import org.pelterex.ai.mcp.model.KotshiProgressJsonAdapter
import org.pelterex.ai.mcp.model.KotshiReferenceJsonAdapter
import org.pelterex.ai.mcp.model.KotshiReference_PromptJsonAdapter
import org.pelterex.ai.mcp.model.KotshiReference_ResourceTemplateJsonAdapter
import org.pelterex.ai.mcp.model.KotshiResource_ContentJsonAdapter
import org.pelterex.ai.mcp.model.KotshiResource_Content_BlobJsonAdapter
import org.pelterex.ai.mcp.model.KotshiResource_Content_TextJsonAdapter
import org.pelterex.ai.mcp.model.KotshiResource_Content_UnknownJsonAdapter
import org.pelterex.ai.mcp.model.KotshiRootJsonAdapter
import org.pelterex.ai.mcp.model.KotshiToolAnnotationsJsonAdapter
import org.pelterex.ai.mcp.model.Message
import org.pelterex.ai.mcp.model.Meta
import org.pelterex.ai.mcp.model.ModelHint
import org.pelterex.ai.mcp.model.ModelPreferences
import org.pelterex.ai.mcp.model.Progress
import org.pelterex.ai.mcp.model.Reference
import org.pelterex.ai.mcp.model.Resource
import org.pelterex.ai.mcp.model.Root
import org.pelterex.ai.mcp.model.ToolAnnotations
import org.pelterex.ai.mcp.protocol.ClientCapabilities
import org.pelterex.ai.mcp.protocol.KotshiClientCapabilitiesJsonAdapter
import org.pelterex.ai.mcp.protocol.KotshiClientCapabilities_Companion_RootsJsonAdapter
import org.pelterex.ai.mcp.protocol.KotshiServerCapabilitiesJsonAdapter
import org.pelterex.ai.mcp.protocol.KotshiServerCapabilities_PromptCapabilitiesJsonAdapter
import org.pelterex.ai.mcp.protocol.KotshiServerCapabilities_ResourceCapabilitiesJsonAdapter
import org.pelterex.ai.mcp.protocol.KotshiServerCapabilities_ToolCapabilitiesJsonAdapter
import org.pelterex.ai.mcp.protocol.KotshiServerMetaDataJsonAdapter
import org.pelterex.ai.mcp.protocol.KotshiVersionedMcpEntityJsonAdapter
import org.pelterex.ai.mcp.protocol.ServerCapabilities
import org.pelterex.ai.mcp.protocol.ServerMetaData
import org.pelterex.ai.mcp.protocol.VersionedMcpEntity
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpCancelled_NotificationJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpCompletion_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpCompletion_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpElicitations_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpElicitations_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpInitialize_Initialized_NotificationJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpInitialize_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpInitialize_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpLogging_LoggingMessage_NotificationJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpLogging_SetLevel_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpPing_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpProgress_NotificationJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpPromptJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpPrompt_ArgumentJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpPrompt_Get_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpPrompt_Get_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpPrompt_List_Changed_NotificationJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpPrompt_List_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpPrompt_List_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResourceJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_ListTemplates_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_ListTemplates_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_List_Changed_NotificationJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_List_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_List_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_Read_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_Read_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_Subscribe_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_Unsubscribe_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpResource_Updated_NotificationJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpRoot_Changed_NotificationJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpRoot_List_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpRoot_List_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpSampling_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpSampling_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpToolJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpTool_Call_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpTool_Call_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpTool_List_Changed_NotificationJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpTool_List_RequestJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiMcpTool_List_ResponseJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.KotshiServerMessage_Response_EmptyJsonAdapter
import org.pelterex.ai.mcp.protocol.messages.McpCancelled
import org.pelterex.ai.mcp.protocol.messages.McpCompletion
import org.pelterex.ai.mcp.protocol.messages.McpElicitations
import org.pelterex.ai.mcp.protocol.messages.McpInitialize
import org.pelterex.ai.mcp.protocol.messages.McpLogging
import org.pelterex.ai.mcp.protocol.messages.McpPing
import org.pelterex.ai.mcp.protocol.messages.McpProgress
import org.pelterex.ai.mcp.protocol.messages.McpPrompt
import org.pelterex.ai.mcp.protocol.messages.McpResource
import org.pelterex.ai.mcp.protocol.messages.McpRoot
import org.pelterex.ai.mcp.protocol.messages.McpSampling
import org.pelterex.ai.mcp.protocol.messages.McpTool
import org.pelterex.ai.mcp.protocol.messages.ServerMessage

/**
 * Moshi factory that maps each listed MCP model, protocol and message class to its
 * Kotshi-generated adapter.
 */
object KotshiMcpJsonFactory : JsonAdapter.Factory {
    /**
     * Moshi calls this for every type it needs. Returning null means the type is not handled here,
     * and Moshi moves on to the next registered factory. A fresh adapter is built on each call and
     * no state is kept here, so reuse depends on Moshi caching the adapter it gets per type.
     */
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Generic arguments are dropped here, so a parameterised type is matched by its raw class
        // alone. A List of Content resolves to List, falls through to null, and the element
        // adapter is requested separately.
        val rawType = Types.getRawType(type)
        // Any qualifier annotation opts the type out, so a qualified field is left to whichever
        // factory handles that qualifier. Matching is by exact class equality: a subclass that is
        // not listed gets null even when its parent is listed, and the order of the branches has
        // no effect.
        return if (annotations.isNotEmpty()) null else when (rawType) {
            // model
            Annotations::class.java -> KotshiAnnotationsJsonAdapter(moshi)
            // An adapter built without moshi cannot look up other adapters. Adapters given moshi
            // resolve their nested types through it, including types that are routed back to this
            // factory.
            CompletionArgument::class.java -> KotshiCompletionArgumentJsonAdapter()
            // CompletionContext and Completion receive moshi while CompletionArgument above does
            // not. A request for Completion that carries a qualifier annotation still returns null
            // even though Completion is listed, because the annotation check runs before this
            // lookup.
            CompletionContext::class.java -> KotshiCompletionContextJsonAdapter(moshi)
            Completion::class.java -> KotshiCompletionJsonAdapter(moshi)
            // Content and each listed subtype need their own branch because matching is exact.
            // Asking for Content.Text returns the Text adapter, never the Content one.
            Content::class.java -> KotshiContentJsonAdapter(moshi)
            // Content's own adapter receives moshi, so it can ask Moshi for Audio,
            // EmbeddedResource, Image or Text. Such a request comes back into this method and is
            // answered by the matching branch here, not by the Content branch.
            Content.Audio::class.java -> KotshiContent_AudioJsonAdapter(moshi)
            Content.EmbeddedResource::class.java -> KotshiContent_EmbeddedResourceJsonAdapter(moshi)
            Content.Image::class.java -> KotshiContent_ImageJsonAdapter(moshi)
            Content.Text::class.java -> KotshiContent_TextJsonAdapter(moshi)
            Message::class.java -> KotshiMessageJsonAdapter(moshi)
            Meta::class.java -> KotshiMetaJsonAdapter(moshi)
            ModelHint::class.java -> KotshiModelHintJsonAdapter(moshi)
            ModelPreferences::class.java -> KotshiModelPreferencesJsonAdapter(moshi)
            Progress::class.java -> KotshiProgressJsonAdapter(moshi)
            // Reference and ResourceTemplate adapters take moshi while Prompt's takes none. Each
            // constructor call has to match the generated adapter's constructor, so if an adapter
            // is regenerated with a different parameter list, this line stops compiling rather
            // than failing at runtime.
            Reference::class.java -> KotshiReferenceJsonAdapter(moshi)
            Reference.Prompt::class.java -> KotshiReference_PromptJsonAdapter()
            Reference.ResourceTemplate::class.java -> KotshiReference_ResourceTemplateJsonAdapter(moshi)
            // Resource itself has no branch, only Resource.Content and its three subclasses, so a
            // request for the plain Resource class falls through to null. Blob, Text and Unknown
            // are each matched on their own under the exact-match rule.
            Resource.Content::class.java -> KotshiResource_ContentJsonAdapter(moshi)
            Resource.Content.Blob::class.java -> KotshiResource_Content_BlobJsonAdapter(moshi)
            Resource.Content.Text::class.java -> KotshiResource_Content_TextJsonAdapter(moshi)
            Resource.Content.Unknown::class.java -> KotshiResource_Content_UnknownJsonAdapter(moshi)
            Root::class.java -> KotshiRootJsonAdapter(moshi)
            // ToolAnnotations, like CompletionArgument and Reference.Prompt, is constructed with
            // no arguments, so its adapter is built without the Moshi instance that called this
            // method.
            ToolAnnotations::class.java -> KotshiToolAnnotationsJsonAdapter()

            // protocol
            ClientCapabilities::class.java -> KotshiClientCapabilitiesJsonAdapter(moshi)
            // Roots is nested inside the Companion, so the class literal must go through
            // Companion. The adapter name mirrors that path with underscores.
            ClientCapabilities.Companion.Roots::class.java -> KotshiClientCapabilities_Companion_RootsJsonAdapter()
            // ServerCapabilities receives moshi, and its three nested capability classes below get
            // no-argument adapters. A request for ServerCapabilities.PromptCapabilities therefore
            // never reaches the ServerCapabilities adapter, because each class literal selects
            // exactly one constructor.
            ServerCapabilities::class.java -> KotshiServerCapabilitiesJsonAdapter(moshi)
            ServerCapabilities.PromptCapabilities::class.java -> KotshiServerCapabilities_PromptCapabilitiesJsonAdapter()
            ServerCapabilities.ResourceCapabilities::class.java -> KotshiServerCapabilities_ResourceCapabilitiesJsonAdapter()
            ServerCapabilities.ToolCapabilities::class.java -> KotshiServerCapabilities_ToolCapabilitiesJsonAdapter()
            // ServerMetaData and VersionedMcpEntity adapters get moshi. VersionedMcpEntity is
            // matched only as its own class, so a class that extends or implements it and has no
            // branch here receives null from this factory.
            ServerMetaData::class.java -> KotshiServerMetaDataJsonAdapter(moshi)
            VersionedMcpEntity::class.java -> KotshiVersionedMcpEntityJsonAdapter(moshi)

            // messages
            McpCancelled.Notification::class.java -> KotshiMcpCancelled_NotificationJsonAdapter(moshi)
            // Message classes are nested two or three levels deep, and every level appears in the
            // class literal. McpCompletion.Request and McpCompletion.Response are therefore
            // distinct keys that select different adapters, even though both are nested in the
            // same parent.
            McpCompletion.Request::class.java -> KotshiMcpCompletion_RequestJsonAdapter(moshi)
            McpCompletion.Response::class.java -> KotshiMcpCompletion_ResponseJsonAdapter(moshi)
            McpElicitations.Request::class.java -> KotshiMcpElicitations_RequestJsonAdapter(moshi)
            McpElicitations.Response::class.java -> KotshiMcpElicitations_ResponseJsonAdapter(moshi)
            // Initialized.Notification sits under McpInitialize.Initialized rather than directly
            // under McpInitialize. Its adapter is constructed with no arguments, unlike the
            // Request and Response adapters that follow.
            McpInitialize.Initialized.Notification::class.java -> KotshiMcpInitialize_Initialized_NotificationJsonAdapter()
            McpInitialize.Request::class.java -> KotshiMcpInitialize_RequestJsonAdapter(moshi)
            McpInitialize.Response::class.java -> KotshiMcpInitialize_ResponseJsonAdapter(moshi)
            // LoggingMessage.Notification and SetLevel.Request are both nested two levels under
            // McpLogging. McpLogging itself has no branch, so a request for that outer class
            // returns null.
            McpLogging.LoggingMessage.Notification::class.java -> KotshiMcpLogging_LoggingMessage_NotificationJsonAdapter(moshi)
            McpLogging.SetLevel.Request::class.java -> KotshiMcpLogging_SetLevel_RequestJsonAdapter(moshi)
            // McpPing.Request is the only Request class listed here whose adapter is built without
            // moshi. Every other Request branch passes the Moshi instance along.
            McpPing.Request::class.java -> KotshiMcpPing_RequestJsonAdapter()
            McpProgress.Notification::class.java -> KotshiMcpProgress_NotificationJsonAdapter(moshi)
            // McpPrompt has a branch of its own besides its nested Argument, Get and List classes.
            // Requesting the outer McpPrompt class returns the McpPrompt adapter, and requesting
            // McpPrompt.Argument returns the no-argument Argument adapter, never the outer one.
            McpPrompt::class.java -> KotshiMcpPromptJsonAdapter(moshi)
            McpPrompt.Argument::class.java -> KotshiMcpPrompt_ArgumentJsonAdapter()
            McpPrompt.Get.Request::class.java -> KotshiMcpPrompt_Get_RequestJsonAdapter(moshi)
            McpPrompt.Get.Response::class.java -> KotshiMcpPrompt_Get_ResponseJsonAdapter(moshi)
            // The list-changed notifications for prompts, resources and tools, along with
            // McpRoot.Changed.Notification and Initialized.Notification, get no-argument adapters.
            // The Cancelled, LoggingMessage, Progress and Resource.Updated notification branches
            // pass moshi.
            McpPrompt.List.Changed.Notification::class.java -> KotshiMcpPrompt_List_Changed_NotificationJsonAdapter()
            // Here List is the class nested in McpPrompt, not kotlin.collections.List. A request
            // for a collection type reduces to the collection's raw class and matches none of
            // these branches, while McpPrompt.List.Request matches only this one. The same holds
            // for the List classes under McpResource, McpRoot and McpTool.
            McpPrompt.List.Request::class.java -> KotshiMcpPrompt_List_RequestJsonAdapter(moshi)
            McpPrompt.List.Response::class.java -> KotshiMcpPrompt_List_ResponseJsonAdapter(moshi)
            McpResource::class.java -> KotshiMcpResourceJsonAdapter(moshi)
            // ListTemplates and List are separate nested classes of McpResource, and each has its
            // own Request and Response branch, so the two listing requests never share an adapter.
            McpResource.ListTemplates.Request::class.java -> KotshiMcpResource_ListTemplates_RequestJsonAdapter(moshi)
            McpResource.ListTemplates.Response::class.java -> KotshiMcpResource_ListTemplates_ResponseJsonAdapter(moshi)
            McpResource.List.Changed.Notification::class.java -> KotshiMcpResource_List_Changed_NotificationJsonAdapter()
            McpResource.List.Request::class.java -> KotshiMcpResource_List_RequestJsonAdapter(moshi)
            McpResource.List.Response::class.java -> KotshiMcpResource_List_ResponseJsonAdapter(moshi)
            McpResource.Read.Request::class.java -> KotshiMcpResource_Read_RequestJsonAdapter(moshi)
            McpResource.Read.Response::class.java -> KotshiMcpResource_Read_ResponseJsonAdapter(moshi)
            // Subscribe and Unsubscribe appear here only with a Request branch, and both of those
            // adapters take moshi, unlike the list-changed notification under McpResource.
            McpResource.Subscribe.Request::class.java -> KotshiMcpResource_Subscribe_RequestJsonAdapter(moshi)
            McpResource.Unsubscribe.Request::class.java -> KotshiMcpResource_Unsubscribe_RequestJsonAdapter(moshi)
            McpResource.Updated.Notification::class.java -> KotshiMcpResource_Updated_NotificationJsonAdapter(moshi)
            // Root above is the model class. The outer McpRoot message class gets no branch and
            // returns null, and only its nested Changed and List classes are listed.
            McpRoot.Changed.Notification::class.java -> KotshiMcpRoot_Changed_NotificationJsonAdapter()
            McpRoot.List.Request::class.java -> KotshiMcpRoot_List_RequestJsonAdapter(moshi)
            McpRoot.List.Response::class.java -> KotshiMcpRoot_List_ResponseJsonAdapter(moshi)
            // Sampling, like Elicitations, pairs a Request with a Response adapter, and both
            // adapters in each pair take moshi.
            McpSampling.Request::class.java -> KotshiMcpSampling_RequestJsonAdapter(moshi)
            McpSampling.Response::class.java -> KotshiMcpSampling_ResponseJsonAdapter(moshi)
            // McpTool, like McpPrompt and McpResource, is listed both as an outer class and
            // through its nested Call and List classes. All of its Request and Response adapters
            // take moshi, and only its list-changed notification is built without it.
            McpTool::class.java -> KotshiMcpToolJsonAdapter(moshi)
            McpTool.Call.Request::class.java -> KotshiMcpTool_Call_RequestJsonAdapter(moshi)
            McpTool.Call.Response::class.java -> KotshiMcpTool_Call_ResponseJsonAdapter(moshi)
            McpTool.List.Changed.Notification::class.java -> KotshiMcpTool_List_Changed_NotificationJsonAdapter()
            McpTool.List.Request::class.java -> KotshiMcpTool_List_RequestJsonAdapter(moshi)
            McpTool.List.Response::class.java -> KotshiMcpTool_List_ResponseJsonAdapter(moshi)
            // A new MCP type must get a branch here. Otherwise this factory returns null for it
            // and Moshi falls through to the next registered factory.
            ServerMessage.Response.Empty::class.java -> KotshiServerMessage_Response_EmptyJsonAdapter()

            else -> null
        }
    }
}
