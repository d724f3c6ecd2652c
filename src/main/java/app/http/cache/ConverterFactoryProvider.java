package app.http.cache;

import u.v.a.a;

public class ConverterFactoryProvider {

    /**
     * Builds a converter factory from the shared Gson, creating the default one if none was set.
     */
    public static u.h_2.a getConverterFactory() {
        return a.g(GsonHolder.getGson());
    }

}
