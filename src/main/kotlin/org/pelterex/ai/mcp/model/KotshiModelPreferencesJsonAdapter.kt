/*
 * Converts ModelPreferences to and from a JSON object with four optional keys: hints, a list of
 * ModelHint, and three Priority values for cost, speed and intelligence. Writing always emits all
 * four keys in that order through their own adapters. Reading keeps one mask bit per field and
 * clears it when the key is seen. If all four keys appeared, the class is built directly;
 * otherwise a reflective constructor receives the mask so that each absent field takes its
 * declared default.
 */
package org.pelterex.ai.mcp.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter

@InternalKotshiApi
class KotshiModelPreferencesJsonAdapter(
  moshi: Moshi
) : NamedJsonAdapter<ModelPreferences>("KotshiJsonAdapter(ModelPreferences)") {
  /**
   * Built from a parameterized List<ModelHint> type so that Moshi can resolve an adapter for the
   * element type.
   */
  private val hintsAdapter: JsonAdapter<List<ModelHint>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ModelHint::class.java),
      emptySet(), "hints")

  /**
   * The three Priority adapters are requested separately, each with its own property name.
   */
  private val costPriorityAdapter: JsonAdapter<Priority> =
      moshi.adapter(Priority::class.java, emptySet(), "costPriority")

  private val speedPriorityAdapter: JsonAdapter<Priority> =
      moshi.adapter(Priority::class.java, emptySet(), "speedPriority")

  private val intelligencePriorityAdapter: JsonAdapter<Priority> =
      moshi.adapter(Priority::class.java, emptySet(), "intelligencePriority")

  private val options: JsonReader.Options = JsonReader.Options.of("hints", "costPriority",
      "speedPriority", "intelligencePriority")

  @Volatile
  private var defaultConstructor: Constructor<ModelPreferences>? = null

  override fun toJson(writer: JsonWriter, `value`: ModelPreferences?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("hints")
    hintsAdapter.toJson(writer, value.hints)
    writer.name("costPriority")
    costPriorityAdapter.toJson(writer, value.costPriority)
    writer.name("speedPriority")
    speedPriorityAdapter.toJson(writer, value.speedPriority)
    writer.name("intelligencePriority")
    intelligencePriorityAdapter.toJson(writer, value.intelligencePriority)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ModelPreferences? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull<ModelPreferences>()
    }

    // Bit 0 is hints, bit 1 is costPriority, bit 2 is speedPriority and bit 3 is
    // intelligencePriority. A set bit means that key was absent.
    var mask0 = -1
    var hints: List<ModelHint>? = null
    var costPriority: Priority? = null
    var speedPriority: Priority? = null
    var intelligencePriority: Priority? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          hints = hintsAdapter.fromJson(reader)
          mask0 = mask0 and 0B11111111111111111111111111111110.toInt()
        }
        1 -> {
          costPriority = costPriorityAdapter.fromJson(reader)
          mask0 = mask0 and 0B11111111111111111111111111111101.toInt()
        }
        2 -> {
          speedPriority = speedPriorityAdapter.fromJson(reader)
          mask0 = mask0 and 0B11111111111111111111111111111011.toInt()
        }
        3 -> {
          intelligencePriority = intelligencePriorityAdapter.fromJson(reader)
          mask0 = mask0 and 0B11111111111111111111111111110111.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result: ModelPreferences
    // -16 has exactly the low four bits clear. If only hints and costPriority are present, the
    // mask is -1 & ~1 & ~2 = -4. The slow path then runs, and the other two priorities take their
    // defaults.
    if (mask0 == -16) {
      //FAST PATH
      result = ModelPreferences(
          hints = hints,
          costPriority = costPriority,
          speedPriority = speedPriority,
          intelligencePriority = intelligencePriority
      )
    } else {
      // Set bits in the mask make the synthetic constructor fall back to the defaults
      val localConstructor: Constructor<ModelPreferences> = this.defaultConstructor ?:
          ModelPreferences::class.java.getDeclaredConstructor(List::class.java, Priority::class.java,
              Priority::class.java, Priority::class.java, Int::class.javaPrimitiveType,
              DefaultConstructorMarker::class.java).also { this.defaultConstructor = it }
      // Holds four parameters, then the mask, then the marker slot left null. The argument order
      // must match the parameter types looked up above.
      val args = arrayOfNulls<Any>(4 + 1 + 1)
      args[0] = hints
      args[1] = costPriority
      args[2] = speedPriority
      args[3] = intelligencePriority
      args[args.size - 2] = mask0
      result = localConstructor.newInstance(*args)
    }
    return result
  }
}
