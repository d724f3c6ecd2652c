/*
 * Extension properties for the mine web-view layout, looked up on every access; webview and
 * app_bar throw through requireView when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_mine_webview

import android.view.View
import androidx.fragment.app.Fragment
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.component.ProgressView
import wendu.webviewjavascriptbridge.WVJBWebView

/** The view properties of layout fragment_mine_webview, as Kotlin's Android extensions generate them. */
val Fragment.webview: WVJBWebView get() = requireView().findViewById(R.id.webview)
val Fragment.app_bar: View get() = requireView().findViewById(R.id.app_bar)
/**
 * Gives null instead of throwing when there is no view.
 */
val Fragment.progressView: ProgressView? get() = view?.findViewById(R.id.progressView)
