/*
 * Holds a GsonBuilder and, on apply, has GsonHolder rebuild its shared Gson from it.
 */
package app.http.cache;

import com.google.gson.GsonBuilder;

public class GsonConfigurator {
    private GsonBuilder builder;

    public GsonConfigurator(GsonBuilder builder) {
        this.builder = builder;
    }

    public void apply() {
        GsonHolder.initGson(builder);
    }
}
