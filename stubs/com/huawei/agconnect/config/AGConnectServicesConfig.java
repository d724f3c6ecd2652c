// Stand-in for Huawei AppGallery Connect's services config (agconnect-services.json reader).
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        // Gives an empty string for every path, where the SDK reads the value from
        // agconnect-services.json.
        return "";
    }
}
