/*
 * Models one piece of message content as a closed set of variants: plain text, or an image, audio,
 * video, PDF or custom item wrapping a Resource.
 */
package org.pelterex.ai.llm.model

sealed class Content {
    data class Text(val text: String) : Content()

    /**
     * Detail defaults to Low when the caller omits it.
     */
    data class Image(
        val image: Resource, val detail: DetailLevel = DetailLevel.Low
    ) : Content() {
        enum class DetailLevel {
            Low, High, Auto
        }
    }

    data class Audio(val resource: Resource) : Content()

    data class Video(val resource: Resource) : Content()

    data class PDF(val resource: Resource) : Content()

    data class Custom(val resource: Resource) : Content()
}
