/*
 * Holds the shared API_PREFIX string constant, whose value is api.
 */
package app.sdk

object ApiConfig {
    const val API_PREFIX = "api"
}
