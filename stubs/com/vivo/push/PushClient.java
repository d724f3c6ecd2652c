// Stand-in for the vivo push SDK's client; it reports push as unsupported.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public void checkManifest() {
    }

    /**
     * The listener is never called here, unlike the vivo SDK, which reports the result state to
     * it.
     */
    public void turnOnPush(IPushActionListener listener) {
    }

    public String getRegId() {
        return "";
    }
}
