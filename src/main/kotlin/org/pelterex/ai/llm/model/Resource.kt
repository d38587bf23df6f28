package org.pelterex.ai.llm.model

import org.pelterex.connect.model.Base64Blob
import org.pelterex.connect.model.MimeType
import org.pelterex.core.Uri

/**
 * Either the bytes themselves or a reference to where they live.
 */
sealed class Resource {
    data class Binary(val content: Base64Blob, val mimeType: MimeType? = null) : Resource()

    data class Ref(val uri: Uri, val mimeType: MimeType? = null) : Resource()
}
