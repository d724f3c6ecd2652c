/*
 * Saves successful responses to a cache as the caller reads them, and drops the cache entry for
 * responses that are not flagged for caching. intercept sends the request on and checks the
 * isCache header. Without "1", it removes the request's entry from CacheManager and returns the
 * response unchanged. With "1", it strips Vary, opens an entry through CacheManager.putCache, and
 * lets cacheResponseBody swap in a body that copies every chunk read into that entry.
 */
package app.http.cache;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheManager;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;
import okio.Timeout;

public class CacheInterceptor implements Interceptor {

    private Context context;

    public CacheInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Returns the response untouched when there is no entry or no sink to write into. Otherwise it
     * wraps the body so that reading it also writes the entry, and keeps the original Content-Type
     * and length.
     */
    private Response cacheResponseBody(final CacheRequest cacheRequest, Response response) throws IOException {
        if (cacheRequest == null) {
            return response;
        }
        Sink cacheBodyUnbuffered = cacheRequest.body();
        if (cacheBodyUnbuffered == null) {
            return response;
        }
        final BufferedSource source = response.body().source();
        final BufferedSink cacheBody = Okio.buffer(cacheBodyUnbuffered);

        Source cacheWritingSource = new Source() {
            // Set once the entry has been committed or aborted, so neither happens twice.
            public boolean cacheRequestClosed;

            @Override public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead;
                try {
                    bytesRead = source.read(sink, byteCount);
                } catch (IOException e) {
                    // A read error leaves the entry partial, so it is aborted before the error is
                    // passed on.
                    if (!cacheRequestClosed) {
                        cacheRequestClosed = true;
                        cacheRequest.abort(); // Failed to write a complete cache response.
                    }
                    throw e;
                }

                // End of the network body: closing cacheBody commits what has been written.
                if (bytesRead == -1) {
                    if (!cacheRequestClosed) {
                        cacheRequestClosed = true;
                        cacheBody.close(); // The cache response is complete!
                    }
                    return -1;
                }

                // Only the bytes this read appended sit at the tail of sink. For example, if sink
                // held 100 bytes and 50 arrive, size becomes 150 and bytes 100 to 149 are copied.
                sink.copyTo(cacheBody.buffer(), sink.size() - bytesRead, bytesRead);
                // Pushes full segments to the cache sink now, so the buffer does not grow to hold
                // the whole body.
                cacheBody.emitCompleteSegments();
                return bytesRead;
            }

            @Override public Timeout timeout() {
                return source.timeout();
            }

            @Override public void close() throws IOException {
                // On an early close, Util.discard tries to read the rest within 100 ms, which
                // reaches the -1 branch and commits the entry. Only if that fails is the entry
                // aborted.
                if (!cacheRequestClosed
                        && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
                    cacheRequestClosed = true;
                    cacheRequest.abort();
                }
                source.close();
            }
        };

        String contentType = response.header("Content-Type");
        long contentLength = response.body().contentLength();
        return response.newBuilder()
                .body(new RealResponseBody(contentType, contentLength, Okio.buffer(cacheWritingSource)))
                .build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        HttpUrl newUrl = request.url().newBuilder().build();

        Response networkResponse = chain.proceed(request);

        if (networkResponse.isSuccessful() && HttpHeaders.hasBody(networkResponse)) {

            if (!"1".equals(networkResponse.header("isCache"))) {
                CacheManager.getInstance(context).removeCache(request);
                return networkResponse;
            }

            Headers.Builder headersBuilder = networkResponse.headers().newBuilder();
            headersBuilder.removeAll("Vary");

            Response cacheResponse = networkResponse.newBuilder()
                    .headers(headersBuilder.build())
                    .request(request.newBuilder().url(newUrl).build())
                    .build();

            // putCache may return null, and then cacheResponseBody hands back the response without
            // wrapping it.
            CacheRequest cacheRequest = CacheManager.getInstance(context).putCache(cacheResponse);

            cacheResponse = cacheResponseBody(cacheRequest, cacheResponse);

            return cacheResponse;
        }

        // Failed responses and responses without a body pass through without touching the cache.
        return networkResponse;
    }
}
