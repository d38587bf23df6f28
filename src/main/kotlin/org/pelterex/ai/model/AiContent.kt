/*
 * A closed set of content kinds a message carries; an image without a given detail level uses Low.
 */
package org.pelterex.ai.model

sealed class AiContent {
    data class Text(val text: String) : AiContent()

    data class Image(
        val image: Resource, val detail: DetailLevel = DetailLevel.Low
    ) : AiContent() {
        enum class DetailLevel {
            Low, High, Auto
        }
    }

    data class Video(val resource: Resource) : AiContent()

    data class PDF(val resource: Resource) : AiContent()
}
