/*
 * Writes a message at INFO level through OkHttp's platform logger.
 */
package app.http.cache;

import okhttp3.internal.platform.Platform;

final public class Logger {
    public static void log2(String string) {
        Platform.get().log(string, Platform.INFO, null);
    }
}
