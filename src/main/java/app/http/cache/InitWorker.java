/*
 * Fetches the mapping from host keys to alternative URLs from a list of config URLs and fills
 * UrlCache.keyUrls with it while holding the shared write lock. The URLs are tried in order; the
 * first one that answers successfully with a non-empty JSON object wins, and the rest are skipped.
 * Readers in DynamicUrlInterceptor take the read lock, so they wait until the fetch ends.
 */
package app.http.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitWorker implements Runnable {
    public List<String> urls;

    public OkHttpClient client;

    public InitWorker(List<String> crythUrls) {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        this.urls = Collections.unmodifiableList(crythUrls);
    }

    @Override
    public void run() {

        // Only one fetch runs at a time: if another thread holds the write lock, this run does
        // nothing.
        if (CacheState.lock.isWriteLocked()) {
            return;
        }

        if (!CacheState.lock.writeLock().tryLock()) {
            return;
        }

        try {
            // Set before fetching, so a failed or empty fetch still counts as initialization and
            // the interceptor will not rerun this worker.
            CacheState.initialized = true;

            if (urls.isEmpty()) {
                return;
            }

            for (String url : urls) {
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        String result = response.body().string();
                        JSONObject result_json = new JSONObject(result);

                        if (result_json.length() <= 0) {
                            String logInoStr = "url = " + url + " result is empty , go to next request";
                            continue;
                        }

                        Iterator<String> keys = result_json.keys();

                        // Each key maps to an array of URL strings. The list is stored before it
                        // is filled, so an empty array leaves an empty list. HttpUrl.parse gives
                        // null for a malformed entry, and the interceptor skips nulls.
                        while (keys.hasNext()) {
                            String key = keys.next();
                            List<HttpUrl> domains = new ArrayList<>();
                            UrlCache.keyUrls.put(key, domains);
                            JSONArray domainArr = result_json.getJSONArray(key);
                            if (domainArr.length() <= 0) {
                                String logstr = "key = " + key + "result is empty";
                                continue;
                            }

                            for (int i = 0; i < domainArr.length(); i++) {
                                domains.add(HttpUrl.parse(domainArr.getString(i)));
                            }

                            String logstr = "key = " + key + " result is " + domainArr.length();
                        }

                        String logInfoStr2 = "url = " + url + " has result , break over ";
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String logFailStr = "InitWorker request fail = " + url;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the lock on every exit from the try, including the return for an empty
            // list.
            if (CacheState.lock.isWriteLocked()
                    && CacheState.lock.writeLock().isHeldByCurrentThread()) {
                CacheState.lock.writeLock().unlock();
            }
        }
    }
}
