/*
 * Converts VersionedMcpEntity to and from a JSON object with the keys name, version and title,
 * using a Moshi String adapter for each value. toJson writes all three keys. fromJson skips
 * unknown keys and collects every missing required name into one JsonDataException. A bit mask
 * records whether title appeared, which selects either the plain constructor or a
 * default-arguments constructor found by reflection and cached after first use.
 */
package org.pelterex.ai.mcp.protocol

import java.lang.reflect.Constructor
import se.ansman.kotshi.KotshiUtils.appendNullableError

/**
 * Reads and writes VersionedMcpEntity; name and version are required, title is optional.
 */
@se.ansman.kotshi.InternalKotshiApi
internal class KotshiVersionedMcpEntityJsonAdapter(
  moshi: com.squareup.moshi.Moshi
) : se.ansman.kotshi.NamedJsonAdapter<VersionedMcpEntity>("KotshiJsonAdapter(VersionedMcpEntity)") {
  private val nameAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter<String>(String::class.java, kotlin.collections.emptySet(), "name")

  private val versionAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter<String>(String::class.java, kotlin.collections.emptySet(), "version")

  private val titleAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter<String>(String::class.java, kotlin.collections.emptySet(), "title")

  /**
   * Indices 0, 1 and 2 from selectName map to name, version and title in the when below.
   */
  private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of(
      "name",
      "version",
      "title")

  @kotlin.Suppress("UNCHECKED_CAST")
  @kotlin.concurrent.Volatile
  private var defaultConstructor: Constructor<VersionedMcpEntity>? = null

  public override fun toJson(writer: com.squareup.moshi.JsonWriter, value: VersionedMcpEntity?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("name")
    this.nameAdapter.toJson(writer, value.name)
    writer.name("version")
    this.versionAdapter.toJson(writer, value.version)
    writer.name("title")
    this.titleAdapter.toJson(writer, value.title)
    writer.endObject()
  }

  public override fun fromJson(reader: com.squareup.moshi.JsonReader): VersionedMcpEntity? {
    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
      return reader.nextNull<VersionedMcpEntity>()
    }
    // Only title has a default; its bit 2 is cleared when the key appears, even with null.
    var mask0 = -1
    var name: String? = null
    var version: String? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A later duplicate key overwrites an earlier one, so the last value read wins.
        0 -> name = this.nameAdapter.fromJson(reader)
        1 -> version = this.versionAdapter.fromJson(reader)
        2 -> {
          title = this.titleAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"version":"1"} only the name check fires, and the exception names just name, followed
    // by the reader path.
    var errorBuilder: StringBuilder? = null
    if (name == null) {
      errorBuilder = errorBuilder.appendNullableError("name")
    }
    if (version == null) {
      errorBuilder = errorBuilder.appendNullableError("version")
    }
    if (errorBuilder != null) {
      errorBuilder.append(" (at path ").append(reader.path).append(')')
      throw com.squareup.moshi.JsonDataException(errorBuilder.toString())
    }
    // {"name":"a","version":"1","title":null} clears bit 2, leaving -5, which equals 0xfffffffb,
    // and builds the object directly with title null. Without the title key, mask0 stays -1 and
    // the branch below runs.
    return if (mask0 == 0xfffffffb.toInt()) {
      VersionedMcpEntity(
          name = name!!,
          version = version!!,
          title = title)
    } else {
      // The constructor is located once by its parameter types plus the Int mask and marker, then
      // cached in the volatile defaultConstructor. With bit 2 set, it uses title's declared
      // default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<VersionedMcpEntity> = this.defaultConstructor
        ?: (VersionedMcpEntity::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, kotlin.jvm.internal.DefaultConstructorMarker::class.java)
        .also { this.defaultConstructor = it })
      localConstructor.newInstance(
          name,
          version,
          title,
          mask0,
          null)
    }
  }
}
