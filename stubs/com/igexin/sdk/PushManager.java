// Stand-in for the Getui push SDK's PushManager; this build does not reach the Getui service.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing, so no client id or message ever arrives; the SDK starts the Getui service
     * here.
     */
    public void initialize(Context context, Class<?> pushService) {
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
    }
}
