/*
 * Remembers the redirect address of the latest pay url so that the return page can be recognised.
 * isPayUrl recognises the WeChat pay page by its fixed address prefix.
 */
package app.support.pay

import android.net.Uri

/**
 * One WeChat H5 payment in a web view: the pay page opens the WeChat app with a weixin:// url,
 * then the page comes back to the redirect url that the pay url carried.
 */
class UrlHandler {
    private var returnUrl: String? = null

    /** Remembers the return address; the pay page itself loads in the web view. */
    fun handlePayUrl(url: String): Boolean {
        // Each pay url replaces the stored address, and the value comes back URL-decoded. A pay
        // url without redirect_url leaves it null, and then no url counts as a return url.
        returnUrl = Uri.parse(url).getQueryParameter("redirect_url")
        return false
    }

    fun isWeChatUrl(url: String?) = url?.startsWith("weixin://") == true

    fun isReturnUrl(url: String?): Boolean {
        val back = returnUrl ?: return false
        // A prefix test, so the return page still matches when more query parameters follow.
        return url?.startsWith(back) == true
    }

    /** The return page loads in the web view. */
    fun handleReturn() = false

    companion object {
        private const val PAY_URL = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb"

        fun isPayUrl(url: String?) = url?.startsWith(PAY_URL) == true
    }
}
