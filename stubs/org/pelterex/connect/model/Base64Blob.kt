// Stand-in for the outside library's Base64Blob: holds the base64 text as it is written in JSON.
package org.pelterex.connect.model

data class Base64Blob(val value: String)
