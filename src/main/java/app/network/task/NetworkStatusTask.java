/*
 * Holds a receiver and a context so that calling run later hands both to the receiver's static
 * method b, on any executor or handler that accepts a Runnable.
 */
package app.network.task;

import android.content.Context;

import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

public class NetworkStatusTask implements Runnable {

    public final Context context;
    public final NetworkStatusReceiver receiver;

    public NetworkStatusTask(NetworkStatusReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        NetworkStatusReceiver.b(this.receiver, this.context);
    }
}
