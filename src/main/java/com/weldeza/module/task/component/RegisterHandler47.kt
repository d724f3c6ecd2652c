/*
 * Positions an ad container and fills it with the ad named in a JS bridge request. Margins,
 * alignment and the ad name are parsed into shared GameWVJBWebViewHelper fields. These fields then
 * drive the container's RelativeLayout params before the ad loads into frameLayout. The bridge
 * gets a JSON reply holding a resultCode and a "rate" value taken from the ad switch configuration
 * for that ad name.
 */
package com.weldeza.module.task.component

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import org.json.JSONObject
import ads.core.AdManager
import ads.core.AdResult
import ads.core.AdSwitch
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 广告展示方法
 * */
class RegisterHandler47(
    private val constraintLayout: ConstraintLayout?,
    private val frameLayout: FrameLayout?,
    private val fragment: Fragment
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val t = "数据：${data.toString()}"
            val jsonObject = JSONObject(data.toString())

            if (jsonObject.has("callBack")) {
                val callbackMethod = jsonObject.getString("callBack")
            }

            if (jsonObject.has("transId")) {
                val transIdInt = jsonObject.getInt("transId")
            }

            // A missing "adName" leaves an empty name, which is still passed to AdManager.load and
            // AdSwitch.getConfig.
            GameWVJBWebViewHelper.mText = if (jsonObject.has("adName")) jsonObject.getString("adName") else ""
            GameWVJBWebViewHelper.mTop = if (jsonObject.has("top")) jsonObject.getInt("top") else 0
            GameWVJBWebViewHelper.mBottom = if (jsonObject.has("bottom")) jsonObject.getInt("bottom") else 0
            GameWVJBWebViewHelper.mLeft = if (jsonObject.has("left")) jsonObject.getInt("left") else 0
            GameWVJBWebViewHelper.mRight = if (jsonObject.has("right")) jsonObject.getInt("right") else 0
            // 13 is RelativeLayout.CENTER_IN_PARENT, matching the centred default; other values
            // are used directly as RelativeLayout rule verbs.
            GameWVJBWebViewHelper.mAlign = if (jsonObject.has("align")) jsonObject.getInt("align") else 13//默认居中

            // The container's params must already be RelativeLayout params; otherwise the cast
            // throws and the catch branch replies.
            val layoutParams: RelativeLayout.LayoutParams =
                constraintLayout!!.layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(
                GameWVJBWebViewHelper.mLeft,
                GameWVJBWebViewHelper.mTop,
                GameWVJBWebViewHelper.mRight,
                GameWVJBWebViewHelper.mBottom
            )
            // Clears the rule held in mLastAlign before adding mAlign; this handler reads
            // mLastAlign but never assigns it.
            layoutParams.removeRule(GameWVJBWebViewHelper.mLastAlign)
            layoutParams.addRule(GameWVJBWebViewHelper.mAlign)

            constraintLayout!!.layoutParams = layoutParams
            constraintLayout!!.visibility = View.VISIBLE

            // Zero padding lets the ad use the whole frame.
            frameLayout?.setPadding(0,0,0,0)


            AdManager.load(GameWVJBWebViewHelper.mText)?.observe(fragment, Observer<AdResult> {
                if (it != null && it.isSuccess()) {
                    val ad = AdManager.show(it, frameLayout!!)
                    ad?.onShow {
                        //展示

                    }
                    ad?.onClose {

                    }
                }
            })

            val rate = AdSwitch.getConfig(GameWVJBWebViewHelper.mText, "rate")
            // Null or empty config gives -1; "30" gives 30; a non-numeric string throws
            // NumberFormatException and ends in the catch branch.
            val i3 = if (rate.isNullOrEmpty() || rate.length <= 0) {
                -1;
            } else {
                rate.toInt()
            }

            val obj = JSONObject()
            obj.put("resultCode", "1")
            obj.put("rate", i3)

            // For example, a rate config of "30" replies {"resultCode":"1","rate":30}.
            callback.onResult(obj)
        } catch (e: Throwable) {

            // On failure resultCode is still "1", but "rate" is put as the string "-1" rather than
            // an int.
            val obj = JSONObject()
            obj.put("resultCode", "1")
            obj.put("rate", "-1")

            callback.onResult(obj)
        }
    }
}
