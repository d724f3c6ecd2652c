/*
 * Refreshes UrlCache.keyUrls from the config URLs in the background after requests fail.
 * scheduleRetry queues a new worker on a single scheduler thread to run five minutes later. run
 * repeats the InitWorker fetch, but takes the write lock per key rather than for the whole fetch,
 * and leaves the initialized flag alone.
 */
package app.http.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetryInitWorker extends InitWorker {
    /**
     * One background thread runs all scheduled refreshes in order.
     */
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private static AtomicLong lastRetryTime = new AtomicLong(0);

    public RetryInitWorker(List<String> urls) {
        super(urls);
    }

    public static void scheduleRetry() {
        synchronized (RetryInitWorker.class) {
            long currentTime = System.currentTimeMillis();
            // The window counts from the last call, not the last schedule: calls at 0, 4 and 8
            // minutes schedule only at 0, because each call resets lastRetryTime. The starting
            // value 0 lets the first call schedule.
            long lastRetry = lastRetryTime.getAndSet(currentTime);
            if (currentTime - lastRetry >= 5 * 60 * 1000) {
                // Reads CacheState.urls at this point, so CacheState.init must already have run.
                scheduler.schedule(new RetryInitWorker(CacheState.urls), 5, TimeUnit.MINUTES);
            }
        }
    }

    @Override
    public void run() {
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
                        String logInoStr = "RetryWork url = " + url + " result is empty , go to next request";
                        continue;
                    }

                    Iterator<String> keys = result_json.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray domainArr = result_json.getJSONArray(key);
                        // Unlike InitWorker, a key with an empty array keeps its existing list.
                        if (domainArr.length() <= 0) {
                            String logstr = "RetryWork key = " + key + " result is empty";
                            continue;
                        }

                        // If another thread holds the lock, this key is not updated in this run.
                        // The new list is filled while the write lock is held.
                        if (!CacheState.lock.isWriteLocked() && CacheState.lock.writeLock().tryLock()) {
                            try {
                                List<HttpUrl> domains = new ArrayList<>();
                                UrlCache.keyUrls.put(key, domains);
                                for (int i = 0; i < domainArr.length(); i++) {
                                    domains.add(HttpUrl.parse(domainArr.getString(i)));
                                }
                            } finally {
                                if (CacheState.lock.isWriteLocked()
                                        && CacheState.lock.writeLock().isHeldByCurrentThread()) {
                                    CacheState.lock.writeLock().unlock();
                                }
                            }
                        }

                        String logstr = "RetryWork  key = " + key + " result is " + domainArr.length();
                    }

                    String logInoStr2 = "RetryWork url = " + url + " has result , break over ";

                    // Stops after the first config URL that returned data.
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                String logFailStr = "RetryWork request fail = " + url;
            }

        }
    }
}
