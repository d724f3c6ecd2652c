/*
 * A Retrofit converter factory that handles only JSONObject, in both directions. Request bodies
 * are the object's toString, sent as application/json in UTF-8; response bodies are read as text
 * and parsed. For any other type both methods return null, which makes Retrofit ask the next
 * factory.
 */
package app.http.cache;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverterFactory extends Converter.Factory {

    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

    public JsonConverterFactory() {
        super();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (JSONObject.class.equals(type)) {
            return (value) -> RequestBody.create(mediaType, value.toString());
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (JSONObject.class.equals(type)) {
            return (ResponseBody value) -> {
                try {
                    // A parse error is rethrown as an IOException, and the body is closed either
                    // way.
                    return new JSONObject(value.string());
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    value.close();
                }
            };
        }
        return null;
    }
}
