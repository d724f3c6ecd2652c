/*
 * Builds one event map. The constructor fills fields shared by every event: time, device id,
 * network type, and user id and session when known. Either init method then adds the
 * event-specific part to that same map and returns it, so each instance serves one event;
 * ReportManager makes a new one per call.
 */
package hx.stockx.report.data;

import android.text.TextUtils;

import app.report.ReportManager;

import java.util.HashMap;
import java.util.List;

import base.device.DeviceInfo;

public class ActionData {
    private HashMap<String, Object> actCommondata = new HashMap<>();

    public ActionData() {
        actCommondata.put("ett", System.currentTimeMillis());
        // uid and ls are left out rather than set empty when no user or no value is available.
        if (ReportManager.userInfo != null && !TextUtils.isEmpty(ReportManager.userInfo.getUid())) {
            actCommondata.put("uid", ReportManager.userInfo.getUid());
        }
        actCommondata.put("qid", DeviceInfo.getQid());
        actCommondata.put("nw", DeviceInfo.getNetworkType());
        if (ReportManager.userInfo != null && !TextUtils.isEmpty(ReportManager.userInfo.getSessionId())) {
            actCommondata.put("ls", ReportManager.userInfo.getSessionId());
        }
    }

    public HashMap<String, Object> initAdSaveData(HashMap<String, Object> paramater) {
        if (paramater != null) {
            // Caller keys overwrite common keys of the same name, such as ett.
            actCommondata.putAll(paramater);
        }
        return actCommondata;
    }
    public HashMap<String, Object> initSaveData(String eventId, String childId, List<String> pParams) {
        actCommondata.put("en", eventId);
        actCommondata.put("sub_en", childId);
        HashMap<String, Object> kv = new HashMap<>();
        if (pParams != null && pParams.size() > 0) {
            for (int i = 0; i < pParams.size(); i++) {
                if (!TextUtils.isEmpty(pParams.get(i))) {
                    // Keys use 1-based positions, and empty entries are skipped without
                    // renumbering, so [a, "", c] gives p1=a and p3=c.
                    int cindex = i + 1;
                    String keyStr = "p" + cindex;
                    kv.put(keyStr, pParams.get(i));
                }
            }
        }
        actCommondata.put("kv", kv);
        return actCommondata;
    }

}
