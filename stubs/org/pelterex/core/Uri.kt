// Stand-in for the outside library's Uri: holds the URI's text, with only what this project calls.
package org.pelterex.core

data class Uri(val value: String)
