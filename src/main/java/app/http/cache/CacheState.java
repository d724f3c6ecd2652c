/*
 * Holds the process-wide state shared by the URL workers and DynamicUrlInterceptor: the context,
 * the config URL list, the first InitWorker, the read/write lock and the initialized flag. init
 * must run before the interceptor, because the interceptor calls initWorker directly while
 * initialized is false.
 */
package app.http.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CacheState {

    public static InitWorker initWorker;

    public static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static boolean initialized = false;

    public static List<String> urls = null;

    @SuppressLint("StaticFieldLeak")
    public static Context context = null;

    public static void init(Context context, List<String> mainUrls) {
        CacheState.context = context;
        urls = mainUrls;
        initWorker = new InitWorker(mainUrls);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(initWorker);
    }
}
