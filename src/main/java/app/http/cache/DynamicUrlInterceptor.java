/*
 * Sends each request to alternative hosts first when its host has a list of them, then falls back
 * to the original host and then to cached responses. intercept maps the host to its MD5 key and
 * reads the matching host list from UrlCache under the shared read lock; InitWorker and
 * RetryInitWorker fill that list. It tries each alternative through requestDynamicUrls. If none
 * answers, it retries the original request. If that also throws, it schedules a list refresh and
 * asks loadCacheFromUrls for a cached response before rethrowing.
 */
package app.http.cache;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.CacheManager;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DynamicUrlInterceptor implements Interceptor {

    /**
     * Looks for a cached response for the request rewritten to each alternative in list order,
     * then for the request as sent, and returns null if none exists.
     */
    private Response loadCacheFromUrls(Request request, List<HttpUrl> dynamicUrls) {
        if (dynamicUrls != null && !dynamicUrls.isEmpty()) {
            for (HttpUrl newUrl : dynamicUrls) {
                if (newUrl == null) {
                    continue;
                }
                HttpUrl oldHttpUrl = request.url();
                HttpUrl httpUrl = oldHttpUrl.newBuilder().scheme(newUrl.scheme())
                        .host(newUrl.host())
                        .port(newUrl.port()).build();
                Request newRequest = request.newBuilder().url(httpUrl).build();

                Response cacheResponse = CacheManager.getInstance(CacheState.context).getCache(newRequest);
                if (cacheResponse != null) {
                    String msg = "load cache from url = " + httpUrl;
                    return cacheResponse;
                }
            }
        }

        Response cacheResponse = CacheManager.getInstance(CacheState.context).getCache(request);
        return cacheResponse;
    }

    private Response requestDynamicUrls(Chain chain, Request request,
                                        String currentUrlScheme,
                                        String currentUrlHost,
                                        List<HttpUrl> dynamicUrls) {

        for (int i = 0; i < dynamicUrls.size(); i++) {

            HttpUrl dynamicUrl = dynamicUrls.get(i);
            if (dynamicUrl == null) {
                continue;
            }

            // The original host is tried later in intercept anyway.
            boolean sameHostAndScheme = dynamicUrl.host().equals(currentUrlHost)
                    && dynamicUrl.scheme().equals(currentUrlScheme);

            if (sameHostAndScheme) {
                //过滤和主url相同的动态url
                continue;
            }

            HttpUrl oldHttpUrl = request.url();
            HttpUrl httpUrl = oldHttpUrl.newBuilder().scheme(dynamicUrl.scheme())
                    .host(dynamicUrl.host())
                    .port(dynamicUrl.port()).build();
            Request newRequest = request.newBuilder().url(httpUrl).build();

            String msg = "request from dynamicUrl  = " + httpUrl + " --> " + "start";

            try {
                // Each alternative gets up to two attempts (maxRetry 1). A successful response
                // with a body is returned at once, while an error or a bad response moves on to
                // the next alternative.
                Response networkResponse = RequestRetrier.proceedWithRetry(chain, newRequest, 1);
                if (!RequestRetrier.shouldRetry(networkResponse)) {
                    String msgSuccess1 = "request from dynamicUrl  = " + httpUrl + " --> " + "success";

                    return networkResponse;
                } else {
                    String msgSuccess2 = "request from dynamicUrl  = " + httpUrl + " --> " + "fail";
                    continue;
                }
            } catch (Exception e) {
                String msgFail = "request from dynamicUrl  = " + httpUrl + " --> " + "error";
            }
        }

        // null tells intercept that no alternative succeeded.
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // While initialized is false, the worker runs on this thread. If another thread is already
        // fetching, run returns at once, and taking the read lock waits until that fetch releases
        // the write lock.
        if (!CacheState.initialized) {
            CacheState.initWorker.run();
            try {
                CacheState.lock.readLock().lock();
            } finally {
                CacheState.lock.readLock().unlock();
            }
        }

        boolean useCache = false;//是否已经安排过重新拉取url的标志
        Request request = chain.request();
        List<HttpUrl> dynamicUrls = null;
        String scheme = request.url().scheme();
        String host = request.url().host();

        // The key is remembered per host, so MD5 is computed once per host. An empty key skips the
        // lookup.
        String key;
        if (!TextUtils.isEmpty(UrlCache.hostKeys.get(host))) {
            key = UrlCache.hostKeys.get(host);
        } else {
            key = Md5Util.md5(host);
        }
        UrlCache.hostKeys.put(host, key);
        if (!TextUtils.isEmpty(key)) {
            CacheState.lock.readLock().lock();
            try {
                dynamicUrls = UrlCache.keyUrls.get(key);
            } finally {
                CacheState.lock.readLock().unlock();
            }

            if (dynamicUrls != null && !dynamicUrls.isEmpty()) {

                String msg = "request from dynamicUrls size = " + dynamicUrls.size();

                Response response = requestDynamicUrls(chain, request, scheme, host, dynamicUrls);
                if (response != null) {
                    return response;
                }
                // Records that a refresh is already scheduled, so the catch below does not
                // schedule another.
                useCache = true;
                RetryInitWorker.scheduleRetry();
            }
        }

        try {
            // The original host gets up to three attempts (maxRetry 2).
            Response reponse = RequestRetrier.proceedWithRetry(chain, request, 2);
            return reponse;
        } catch (Exception e) {
            if (!useCache) {//如果还没有安排过,定时拉下最新url
                RetryInitWorker.scheduleRetry();
            }

            // Cached data is the last resort; without it, the network error reaches the caller.
            Response cacheResponse = loadCacheFromUrls(request, dynamicUrls);
            if (cacheResponse != null) { //如果有缓存使用缓存
                return cacheResponse;
            }
            throw e;
        }
    }

}
