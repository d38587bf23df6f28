/*
 * Defines the three shapes resource contents take, each with a uri and an optional mimeType that
 * defaults to null; their adapters tag them as blob, text or unknown.
 */
package org.pelterex.ai.mcp.model

import org.pelterex.connect.model.Base64Blob
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri

object Resource {
    /** The contents of a resource; "type" picks the subtype. */
    sealed class Content {
        data class Blob(val uri: Uri, val mimeType: MimeType? = null, val blob: Base64Blob) : Content()

        data class Text(val uri: Uri, val mimeType: MimeType? = null, val text: String) : Content()

        data class Unknown(val uri: Uri, val mimeType: MimeType? = null) : Content()
    }
}
