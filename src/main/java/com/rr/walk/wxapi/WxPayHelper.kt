/*
 * Asks the server for payment parameters for a given money type and passes them to the WeChat SDK
 * to open its payment screen. One IWXAPI instance is created on first use, registered with the app
 * id, and then shared by every later call. launchPay posts the type to "/user/pay". When the
 * response code is 0, it reads data.app_response from the body, copies its fields into a PayReq
 * and sends that request through the shared API.
 */
package com.rr.walk.wxapi

import com.base.common.BaseApplication
import com.base.common.Custom
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import configs.getResponseCode
import configs.httpClient
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

class WxPayHelper{

    companion object{
        /**
         * SYNCHRONIZED means callers that race on first use still get a single instance.
         * registerApp runs inside the initializer, so it always runs before any sendReq.
         */
        val wxapi: IWXAPI by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WXAPIFactory.createWXAPI(BaseApplication.app, "YOUR_WECHAT_APP_ID", true).apply {
                registerApp("YOUR_WECHAT_APP_ID")
            }
        }

        fun launchPay(type: String) {
            Custom.instance.httpClient.post {
                url = "/user/pay"
                params = mapOf(
                    "money_type" to type,
                )
                // Only response code 0 is acted on. Any other code falls through the when and does
                // nothing, so the caller gets no result.
                responseHandler = {
                    when (it.getResponseCode()) {
                        0 -> {
                            // If a key is missing or the body is not valid JSON, a JSONException
                            // is thrown. It is caught and printed, and no PayReq is sent.
                            try {
                                val data = JSONObject(it.data).getJSONObject("data")
                                val payJson = data.getJSONObject("app_response")
                                val payRequest = PayReq().apply {
                                    appId = payJson.getString("appid")
                                    partnerId = payJson.getString("partnerid")
                                    prepayId = payJson.getString("prepayid")
                                    nonceStr = payJson.getString("noncestr")
                                    timeStamp = payJson.getString("timestamp")
                                    sign = payJson.getString("sign")
                                    packageValue = payJson.getString("package")
                                    extData = "qiha"
                                }
                                wxapi.sendReq(payRequest)
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }
}
