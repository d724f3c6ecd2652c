// Stand-in for the OPPO (ColorOS) push SDK's PushManager; this build has no vendor push channel.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        // Always false, even on OPPO phones, where the SDK answers true.
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
    }

    public void getRegister() {
    }
}
