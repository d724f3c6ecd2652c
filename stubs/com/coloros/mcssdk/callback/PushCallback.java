// Stand-in for the OPPO (ColorOS) push SDK's registration callback.
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public interface PushCallback {
    void onRegister(int responseCode, String registerID);
    void onUnRegister(int responseCode);
    void onSetAliases(int responseCode, List<SubscribeResult> subscribeResults);
    void onUnsetAliases(int responseCode, List<SubscribeResult> subscribeResults);
    void onSetUserAccounts(int responseCode, List<SubscribeResult> subscribeResults);
    void onUnsetUserAccounts(int responseCode, List<SubscribeResult> subscribeResults);
    void onSetTags(int responseCode, List<SubscribeResult> subscribeResults);
    void onUnsetTags(int responseCode, List<SubscribeResult> subscribeResults);
    void onGetPushStatus(int code, int status);
    void onGetNotificationStatus(int code, int status);
    void onGetAliases(int responseCode, List<SubscribeResult> subscribeResults);
    void onGetUserAccounts(int responseCode, List<SubscribeResult> subscribeResults);
    void onGetTags(int responseCode, List<SubscribeResult> subscribeResults);
    void onSetPushTime(int responseCode, String s);
}
