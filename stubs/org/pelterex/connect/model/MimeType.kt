// Stand-in for the outside library's MimeType: holds the media type's text, such as "image/png".
package org.pelterex.connect.model

data class MimeType(val value: String)
