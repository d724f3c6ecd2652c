/*
 * One shared instance loads the city list once and then answers name searches from memory.
 */
package app.support

import android.content.Context
import org.json.JSONArray

/**
 * City lookup for weather: the list ships as assets/city.json, an array of
 * {"cityCode": ..., "cityName": ...}. Without the file every search is empty.
 */
class CitySearchUtil private constructor() {

    @Volatile
    private var cities: List<Map<String, String>> = emptyList()

    fun loadData(context: Context?) {
        context ?: return
        // Only a non-empty list counts as loaded, so after a missing file or a parse error the
        // next call tries again.
        if (cities.isNotEmpty()) return
        cities = try {
            val text = context.assets.open("city.json").bufferedReader().use { it.readText() }
            val array = JSONArray(text)
            (0 until array.length()).map {
                val o = array.getJSONObject(it)
                // optString turns missing keys into empty strings.
                mapOf("cityCode" to o.optString("cityCode"), "cityName" to o.optString("cityName"))
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Cities whose name equals [name], then those starting with it. */
    fun searchCity(name: String): MutableList<Map<String, String>> {
        // An empty name would prefix-match every city, so it returns nothing instead.
        if (name.isEmpty()) return mutableListOf()
        val exact = cities.filter { it["cityName"] == name }
        // Exact matches are left out here so they are not listed twice: searching "Ab" over Abc,
        // Ab, XAb gives Ab, then Abc.
        val prefix = cities.filter { it["cityName"] != name && it["cityName"]?.startsWith(name) == true }
        return (exact + prefix).toMutableList()
    }

    companion object {
        private val instance = CitySearchUtil()

        @JvmStatic
        fun getInstance(): CitySearchUtil? = instance
    }
}
