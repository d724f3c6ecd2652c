/*
 * Shows a web page in the layout's WebView, taking the address from the "url" argument that
 * ARouter injects into the url field. onViewCreated wires the toolbar and loads the page. A
 * WebViewClient then keeps every later link inside the same WebView. onResume and onPause report
 * the page start and end to Umeng analytics under the class's simple name.
 */
package com.weldeza.rr.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.base.common.BaseFragment
import com.umeng.analytics.MobclickAgent
import com.weldeza.rr.module.mine.R
import kotlinx.android.synthetic.main.fragment_secrets.*

class SecretsFragment : BaseFragment(){

    // Set by SecretsFragment$$ARouter$$Autowired from the "url" argument, and left empty when that
    // argument is absent.
    @JvmField
    @Autowired
    var url:String = ""

    private fun initWebView() {
        toolbar?.setNavigationOnClickListener {
            router.b()
        }

        contentView.loadUrl(url)

        // Both overloads load the requested address into this same view and return true, so links
        // never hand off to another app. Older platform versions call the String overload.
        contentView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if(view != null){
                    view.loadUrl(request?.url?.toString())
                }
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(view != null){
                    view.loadUrl(url)
                }
                return true
            }

        }
    }

    override fun shouldLoadOnce(): Boolean {
        router.b()
        return true
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_secrets, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWebView()
    }

    override fun onPause() {
        super.onPause()
        // Uses the same name as onPageStart so the two calls pair up for one page.
        MobclickAgent.onPageEnd(SecretsFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(SecretsFragment::class.java.simpleName)
    }
}
