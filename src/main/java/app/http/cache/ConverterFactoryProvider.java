/*
 * Builds a Retrofit Gson converter factory from whatever Gson GsonHolder holds at the time of the
 * call.
 */
package app.http.cache;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConverterFactoryProvider {

    public static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(GsonHolder.getGson());
    }

}
