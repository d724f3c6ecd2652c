/*
 * Recursively turns org.json arrays and objects into plain Kotlin lists and maps, with toList and
 * toMap calling each other for nested values.
 */
package app.support

import org.json.JSONArray
import org.json.JSONObject

object JsonConverter {

    @JvmStatic
    fun toList(json: JSONArray): List<Any> {
        val arrayList = ArrayList<Any>()

        (0 until json.length()).map { json.get(it) }.forEach {
            var value = if (it is JSONArray) {
                toList(it)
            } else if (it is JSONObject) {
                toMap(it)
            } else it

            arrayList.add(value)
        }

        return arrayList
    }

    @JvmStatic
    fun toMap(json: JSONObject): Map<String, Any> {
        val map = mutableMapOf<String, Any>()

        // Key order follows the JSONObject's key iterator, and nested objects and arrays are
        // converted before being stored.
        json.keys().asSequence().associateWith { json.get(it) }.forEach { (key, value) ->
            if (value is JSONObject) {
                map.put(key, toMap(value))
            } else if (value is JSONArray) {
                map.put(key, toList(value))
            } else {
                map.put(key, value)
            }
        }

        return map;
    }

}
