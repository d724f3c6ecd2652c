/*
 * Keeps one shared Gson. initGson replaces it from a builder, and getGson lazily creates a default
 * with a yyyy-MM-dd date format if none was set.
 */
package app.http.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {
    private static Gson gson;

    public static void initGson(GsonBuilder gsonBuilder) {
        gson = gsonBuilder.create();
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        }
        return gson;
    }
}
