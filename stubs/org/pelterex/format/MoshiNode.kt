// Stand-in for the outside library's MoshiNode: holds any JSON value as Moshi reads it
// (a Map, a List, a String, a Double, a Boolean, or null).
package org.pelterex.format

data class MoshiNode(val value: Any?)
