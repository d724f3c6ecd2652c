/*
 * Reads the server's envelope from an HttpResponse body: the code and message come straight from
 * it, and entities and lists are parsed by Gson from its data member. Every path first turns the
 * body into a JSONObject, so a null response or a body that is not a JSON object gives null codes,
 * a null entity or an empty list.
 */
package configs

import com.base.common.repository.http.okhttp.HttpResponse
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import data.BaseEntity
import org.json.JSONObject

/*
 * The server answers {"errorCode": 0, "errorMessage": "...", "data": ...}; HttpResponse.data holds
 * that body. Codes are null when the body is not such an object. Entities are parsed from "data",
 * and are null when the answer carries none; a BaseEntity also gets the envelope's code and message
 * (BaseEntity itself is the envelope, so it is given for any envelope).
 */

private fun envelope(r: HttpResponse?): JSONObject? =
    try {
        // The JSONObject constructor throws on text that is not an object, such as an array, and
        // the catch turns that into null.
        if (r == null) null else JSONObject(r.data)
    } catch (e: Exception) {
        null
    }

/**
 * A missing or JSON-null key gives null; optInt converts a numeric string, so an errorCode of "12"
 * gives 12, and a non-numeric value gives 0.
 */
fun getErrorCode(r: HttpResponse?): Int? =
    envelope(r)?.let { if (it.has("errorCode") && !it.isNull("errorCode")) it.optInt("errorCode") else null }

fun getErrorMessage(r: HttpResponse?): String? =
    envelope(r)?.let { if (it.has("errorMessage") && !it.isNull("errorMessage")) it.optString("errorMessage") else null }

fun getResponseCode(r: HttpResponse?) = getErrorCode(r)
fun resultCode(r: HttpResponse?) = getErrorCode(r)
fun getResultCode(r: HttpResponse?) = getErrorCode(r)
fun parseCode(r: HttpResponse?) = getErrorCode(r)

@JvmName("responseCodeOf")
fun HttpResponse.responseCode() = getErrorCode(this)
@JvmName("getResponseCodeOf")
fun HttpResponse.getResponseCode() = getErrorCode(this)
@JvmName("getResponseMessageOf")
fun HttpResponse.getResponseMessage() = getErrorMessage(this)

/** The raw body, under the names some callers use for HttpResponse.data. */
val HttpResponse.dataProperty: String
    @JvmName("dataPropertyOf") get() = this.data
fun HttpResponse.getDataProperty(): String = this.data

private fun dataJson(r: HttpResponse?): String? {
    val body = envelope(r) ?: return null
    return if (body.has("data") && !body.isNull("data")) body.get("data").toString() else null
}

fun <T> parseData(r: HttpResponse?, cls: Class<T>): T? {
    // Only BaseEntity itself, not a subclass, parses "{}" when data is missing: a body with
    // errorCode 1 and errorMessage x and no data yields an entity holding 1 and x.
    val json = dataJson(r) ?: if (cls == BaseEntity::class.java && envelope(r) != null) "{}" else return null
    val entity = Constants.getGson().fromJson(json, cls)
    if (entity is BaseEntity) {
        // The envelope's values replace any errorCode or errorMessage found inside data, and
        // become null when the envelope lacks them.
        entity.errorCode = getErrorCode(r)
        entity.errorMessage = getErrorMessage(r)
    }
    return entity
}

fun <T> parseList(r: HttpResponse?, cls: Class<T>): List<T> {
    val json = dataJson(r) ?: return emptyList()
    val element = JsonParser.parseString(json)
    if (!element.isJsonArray) return emptyList()
    // The parameterized List type lets Gson build elements of cls rather than generic maps.
    val type = TypeToken.getParameterized(List::class.java, cls).type
    return Constants.getGson().fromJson<List<T>>(element, type) ?: emptyList()
}

fun <T> parseObject(r: HttpResponse?, cls: Class<T>) = parseData(r, cls)
fun <T> parseEntity(r: HttpResponse?, cls: Class<T>) = parseData(r, cls)
fun <T> parseResponse(r: HttpResponse?, cls: Class<T>) = parseData(r, cls)

@JvmName("parseDataOf")
fun <T> HttpResponse.parseData(cls: Class<T>) = parseData(this, cls)
@JvmName("parseListOf")
fun <T> HttpResponse.parseList(cls: Class<T>) = parseList(this, cls)
@JvmName("parseObjectOf")
fun <T> HttpResponse.parseObject(cls: Class<T>) = parseData(this, cls)
@JvmName("parseEntityOf")
fun <T> HttpResponse.parseEntity(cls: Class<T>) = parseData(this, cls)
@JvmName("parseResponseOf")
fun <T> HttpResponse.parseResponse(cls: Class<T>) = parseData(this, cls)
