/*
 * Wraps one Gson instance that is configured once and reused for every record.
 */
package app.report.core.util

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

/** JSON of the report records; numbers read back keep their kind (a timestamp stays a long). */
class JsonCodec {
    /**
     * With HTML escaping off, <, > and = stay as written instead of becoming unicode escapes.
     * LONG_OR_DOUBLE reads 1700 back as a Long and 1.5 as a Double.
     */
    private val gson = GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val mapType = object : TypeToken<HashMap<String, Any?>>() {}.type

    fun toJson(value: Any?): String = gson.toJson(value)

    /**
     * Null input gives an empty map rather than null; malformed JSON throws.
     */
    fun fromJson(json: String?): HashMap<String, Any?> = gson.fromJson(json, mapType) ?: HashMap()
}
