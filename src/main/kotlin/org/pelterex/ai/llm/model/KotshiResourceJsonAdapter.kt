/*
 * Serializes Resource values, either binary or ref, by delegating to a subtype adapter chosen from
 * the "type" key. Reading looks ahead with a peeked reader that skips every other member until
 * "type" is found. It maps that label to an adapter index and passes the original reader, still at
 * the object start, to that adapter. Writing picks the adapter from the subtype.
 */
package org.pelterex.ai.llm.model

@se.ansman.kotshi.InternalKotshiApi
class KotshiResourceJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : se.ansman.kotshi.NamedJsonAdapter<Resource>("KotshiJsonAdapter(Resource)") {

    private val labelKeyOptions: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("type")

    /**
     * Order must match adapters: "binary" is index 0 for Resource.Binary and "ref" is index 1 for
     * Resource.Ref.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("binary", "ref")

    private val adapters: Array<com.squareup.moshi.JsonAdapter<Resource>> =
        arrayOf(moshi.adapter<Resource>(Resource.Binary::class.java), moshi.adapter<Resource>(Resource.Ref::class.java))

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: Resource?) {
        if (value == null) {
            writer.nullValue()
        } else {
            val adapter = when(value) {
                is Resource.Binary -> adapters[0]
                is Resource.Ref -> adapters[1]
            }
            adapter.toJson(writer, value)
        }
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): Resource? {
        // A JSON null is consumed and returned as null without looking for a label.
        if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        return reader.peekJson().use { peek ->
            peek.setFailOnUnknown(false)
            peek.beginObject()
            while (peek.hasNext()) {
                when (peek.selectName(labelKeyOptions)) {
                    -1 -> {
                        peek.skipName()
                        peek.skipValue()
                    }
                    else -> {
                        val labelIndex = peek.selectString(options)
                        if (labelIndex == -1) {
                            throw com.squareup.moshi.JsonDataException(
                                "Expected one of [binary, ref] for key 'type' but found ${peek.nextString()}"
                            )
                        }

                        val adapter = adapters[labelIndex]
                        return adapter.fromJson(reader)
                    }
                }
            }
            // An object with no "type" member, such as {}, ends the loop and fails here.
            throw com.squareup.moshi.JsonDataException("Missing label for type")
        }
    }

}
