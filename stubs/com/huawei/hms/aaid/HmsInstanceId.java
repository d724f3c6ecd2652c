// Stand-in for Huawei HMS push's instance id; without HMS there is no token.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) {
        // Gives an empty string at once; HMS fetches a token from its service here and can throw
        // ApiException.
        return "";
    }
}
