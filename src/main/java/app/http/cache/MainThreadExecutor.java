/*
 * An Executor that posts each command to the Android main looper, so the command runs later on the
 * main thread even when execute is called there.
 */
package app.http.cache;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void execute(@Nonnull Runnable command) {
        handler.post(command);
    }
}
