package org.pelterex.ai.mcp.model

import org.pelterex.connect.model.Base64Blob
import org.pelterex.connect.model.MimeType

/** Content of a prompt message, sampling message or tool result; "type" picks the subtype. */
sealed class Content {
    data class Text(val text: String, val annotations: Annotations? = null) : Content()

    data class Image(val data: Base64Blob, val mimeType: MimeType, val annotations: Annotations? = null) : Content()

    data class Audio(val data: Base64Blob, val mimeType: MimeType, val annotations: Annotations? = null) : Content()

    data class EmbeddedResource(val resource: Resource.Content, val annotations: Annotations? = null) : Content()
}
