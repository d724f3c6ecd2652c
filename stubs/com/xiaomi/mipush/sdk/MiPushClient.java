// Stand-in for the Xiaomi MiPush SDK's client; registration is a no-op here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
