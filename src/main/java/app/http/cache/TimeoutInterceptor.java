/*
 * Lets a single request override the client's connect, read and write timeouts through headers
 * given in milliseconds. A header that is absent or empty keeps the chain's current value. The
 * headers are removed before the request goes on, so the server never sees them.
 */
package app.http.cache;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimeoutInterceptor implements Interceptor {

    public static final String CONNECT_TIMEOUT_HEADER = "CONNECT-TIMEOUT";
    public static final String READ_TIMEOUT_HEADER = "READ-TIMEOUT";
    public static final String WRITE_TIMEOUT_HEADER = "WRITE-TIMEOUT";

    public TimeoutInterceptor() { }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int connectTimeoutRaw = chain.connectTimeoutMillis();
        int readTimeoutRaw = chain.readTimeoutMillis();
        int writeTimeoutRaw = chain.writeTimeoutMillis();

        String connectTimeoutRawHeader = request.header(CONNECT_TIMEOUT_HEADER);
        String readTimeoutRawHeader = request.header(READ_TIMEOUT_HEADER);
        String writeTimeoutRawHeader = request.header(WRITE_TIMEOUT_HEADER);

        // A value such as "5000" sets 5 seconds for this call only. A value that is not an integer
        // makes Integer.parseInt throw NumberFormatException, which fails the call.
        int connectTimeout = TextUtils.isEmpty(connectTimeoutRawHeader) ? connectTimeoutRaw : Integer.parseInt(connectTimeoutRawHeader);
        int readTimeout = TextUtils.isEmpty(readTimeoutRawHeader) ? readTimeoutRaw : Integer.parseInt(readTimeoutRawHeader);
        int writeTimeout = TextUtils.isEmpty(writeTimeoutRawHeader) ? writeTimeoutRaw : Integer.parseInt(writeTimeoutRawHeader);

        Request.Builder builder = request.newBuilder();
        builder.removeHeader(CONNECT_TIMEOUT_HEADER);
        builder.removeHeader(READ_TIMEOUT_HEADER);
        builder.removeHeader(WRITE_TIMEOUT_HEADER);

        return chain
                .withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .proceed(builder.build());
    }

}
