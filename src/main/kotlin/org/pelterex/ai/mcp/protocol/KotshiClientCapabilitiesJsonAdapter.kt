/*
 * Converts ClientCapabilities to and from a JSON object. Each property goes through an adapter
 * Moshi supplies: Roots for roots and Unit for the other three, so how an empty object maps to
 * Unit is decided by that adapter. fromJson notes in mask0 which keys appeared. It builds the
 * result directly when all four did, and otherwise through a reflected default-argument
 * constructor kept in defaultConstructor.
 */
package org.pelterex.ai.mcp.protocol

import java.lang.reflect.Constructor

/**
 * Reads and writes ClientCapabilities as a JSON object with the keys roots, sampling, elicitation
 * and experimental, all optional.
 */
@se.ansman.kotshi.InternalKotshiApi
internal class KotshiClientCapabilitiesJsonAdapter(
  moshi: com.squareup.moshi.Moshi
) : se.ansman.kotshi.NamedJsonAdapter<ClientCapabilities>("KotshiJsonAdapter(ClientCapabilities)") {
  private val rootsAdapter: com.squareup.moshi.JsonAdapter<ClientCapabilities.Companion.Roots> = moshi.adapter<ClientCapabilities.Companion.Roots>(ClientCapabilities.Companion.Roots::class.java, kotlin.collections.emptySet(), "roots")

  private val samplingAdapter: com.squareup.moshi.JsonAdapter<Unit> = moshi.adapter<Unit>(Unit::class.java, kotlin.collections.emptySet(), "sampling")

  private val elicitationAdapter: com.squareup.moshi.JsonAdapter<Unit> = moshi.adapter<Unit>(Unit::class.java, kotlin.collections.emptySet(), "elicitation")

  private val experimentalAdapter: com.squareup.moshi.JsonAdapter<Unit> = moshi.adapter<Unit>(Unit::class.java, kotlin.collections.emptySet(), "experimental")

  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of(
      "roots",
      "sampling",
      "elicitation",
      "experimental")

  /**
   * In the common case the lookup runs once per adapter instance; volatile makes the stored
   * reference visible across threads.
   */
  @kotlin.Suppress("UNCHECKED_CAST")
  @kotlin.concurrent.Volatile
  private var defaultConstructor: Constructor<ClientCapabilities>? = null

  /**
   * Every key is written, including absent capabilities, whose null is passed on to that
   * property's adapter.
   */
  public override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ClientCapabilities?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("roots")
    this.rootsAdapter.toJson(writer, value.roots)
    writer.name("sampling")
    this.samplingAdapter.toJson(writer, value.sampling)
    writer.name("elicitation")
    this.elicitationAdapter.toJson(writer, value.elicitation)
    writer.name("experimental")
    this.experimentalAdapter.toJson(writer, value.experimental)
    writer.endObject()
  }

  public override fun fromJson(reader: com.squareup.moshi.JsonReader): ClientCapabilities? {
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
      return reader.nextNull<ClientCapabilities>()
    }
    // A set bit means the property was not read and its default value is used; a JSON null
    // still clears the bit.
    var mask0 = -1
    var roots: ClientCapabilities.Companion.Roots? = null
    var sampling: Unit? = null
    var elicitation: Unit? = null
    var experimental: Unit? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          roots = this.rootsAdapter.fromJson(reader)
          // 0x1.inv() is -2. The four cases clear bits 0 to 3 in options order, and a key repeated
          // in the input only overwrites the value.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          sampling = this.samplingAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          elicitation = this.elicitationAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          experimental = this.experimentalAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 is -16, which is reached only when all four keys appeared. For example,
    // {"roots":{}} alone leaves -2, so sampling, elicitation and experimental take their null
    // defaults.
    return if (mask0 == 0xfffffff0.toInt()) {
      ClientCapabilities(
          roots = roots,
          sampling = sampling,
          elicitation = elicitation,
          experimental = experimental)
    } else {
      // The parameter list must match the constructor exactly: the four property classes, then the
      // int mask and the marker type. Otherwise getDeclaredConstructor throws
      // NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ClientCapabilities> = this.defaultConstructor
        ?: (ClientCapabilities::class.java.getDeclaredConstructor(ClientCapabilities.Companion.Roots::class.java, Unit::class.java, Unit::class.java, Unit::class.java, Int::class.javaPrimitiveType, kotlin.jvm.internal.DefaultConstructorMarker::class.java)
        .also { this.defaultConstructor = it })
      // The mask and a null marker go last, in the order the parameter list above declares them.
      localConstructor.newInstance(
          roots,
          sampling,
          elicitation,
          experimental,
          mask0,
          null)
    }
  }
}
