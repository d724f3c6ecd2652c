package app.http.cache;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Sends and receives String bodies as plain text; returns null for other types.
 */
public class TextConverterFactory extends u.h_2.a {

    private static final MediaType textMediaType = MediaType.parse("text/plain");

    public TextConverterFactory() {
        super();
    }

    @Override
    public u.h_2<?, RequestBody> c(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, u.s_2 retrofit) {
        if (String.class.equals(type)) {
            return (value) -> RequestBody.create(textMediaType, (String) value);
        }
        return null;
    }

    @Override
    public u.h_2<ResponseBody, ?> d(Type type, Annotation[] annotations, u.s_2 retrofit) {
        if (String.class.equals(type)) {
            return (ResponseBody responseBody) -> {
                try {
                    // Reads the whole body into memory; closing in finally releases the
                    // connection.
                    return responseBody.string();
                } finally {
                    responseBody.close();
                }
            };
        }
        return null;
    }
}
