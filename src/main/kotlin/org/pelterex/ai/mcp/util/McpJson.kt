/*
 * Provides one shared ConfigurableMcpJson instance, built with no constructor arguments or
 * overrides.
 */
package org.pelterex.ai.mcp.util

object McpJson : ConfigurableMcpJson()
