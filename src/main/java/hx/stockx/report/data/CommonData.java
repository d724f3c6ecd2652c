/*
 * Builds the envelope shared by every upload. The constructor captures app id, platform, device
 * identifiers, app version, OS and hardware details, screen size and the current time. Each init
 * method then stamps the apy kind and returns the internal map. DataTrans creates a fresh instance
 * per payload, so ct records when the payload was built, not when the event happened.
 */
package hx.stockx.report.data;

import app.report.ReportManager;

import java.util.HashMap;

import base.device.DeviceInfo;
import base.device.SystemInfo;
import base.oaid.OaidHelper;

/**
 * Description : 数据公有部分包装
 */

public class CommonData {
    private HashMap<String, Object> commonData = new HashMap<>();

    public CommonData() {
        // Reads ReportManager's static config and context, so getInstance should have set them
        // beforehand.
        commonData.put("ap", ReportManager.config.appId);
        commonData.put("ai", "Android");
        commonData.put("udi", DeviceInfo.getUdi());
        commonData.put("udinew", DeviceInfo.getUdiNew());
        commonData.put("imei1",DeviceInfo.getImei(0));
        commonData.put("imei2", DeviceInfo.getImei(1));
        commonData.put("di", DeviceInfo.getDeviceId());
        commonData.put("aid", DeviceInfo.getAndroidId());
        commonData.put("oaid", OaidHelper.getOaid(ReportManager.appContext));
        commonData.put("vc", SystemInfo.getVersionCode());
        commonData.put("vn", SystemInfo.getVersionName());
        commonData.put("os", SystemInfo.getOsVersion());
        commonData.put("md", SystemInfo.getModel());
        commonData.put("ba", SystemInfo.getBrand());
        // A fixed value here, not read from config.
        commonData.put("sv", "1.0.0");
        commonData.put("w", DeviceInfo.getScreenWidth());
        commonData.put("h", DeviceInfo.getScreenHeight());
        commonData.put("ct", System.currentTimeMillis());
    }

    /**
     * dsp 公共数据
     * @return
     */
    public HashMap<String, Object> initDspCommonData() {
        commonData.put("apy", "app_public_dsp");
        return commonData;
    }


    /**
     * 自增ad公共部分
     * @return
     */
    public HashMap<String, Object> initAdCommonData(){
        commonData.put("apy", "app_ad");
        return commonData;
    }

    /**
     * 自增公共部分
     *
     * @return
     */
    public HashMap<String, Object> initCommonData() {
        commonData.put("apy", "app");
        return commonData;
    }

    /**
     * 更换调用时间
     *
     * @param commonData
     * @return
     */
    public HashMap<String, Object> updateTime(HashMap<String, Object> commonData) {
        // Replaces ct only when the key exists; a map without ct comes back unchanged, and null
        // returns null.
        if (commonData != null && commonData.containsKey("ct")) {
            commonData.remove("ct");
            commonData.put("ct", System.currentTimeMillis());
        }
        return commonData;
    }


}
