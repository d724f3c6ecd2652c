/*
 * A Retrofit converter factory for String bodies: outgoing strings are sent as text/plain, and
 * incoming bodies are read fully into a String. Other types get null, which passes them to the
 * next factory.
 */
package app.http.cache;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class TextConverterFactory extends Converter.Factory {

    private static final MediaType textMediaType = MediaType.parse("text/plain");

    public TextConverterFactory() {
        super();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            // The media type carries no charset, so OkHttp encodes the string as UTF-8.
            return (value) -> RequestBody.create(textMediaType, (String) value);
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return (ResponseBody responseBody) -> {
                try {
                    // The body is closed even if reading it fails.
                    return responseBody.string();
                } finally {
                    responseBody.close();
                }
            };
        }
        return null;
    }
}
