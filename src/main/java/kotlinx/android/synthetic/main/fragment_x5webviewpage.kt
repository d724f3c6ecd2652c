/*
 * Extension properties for the X5 web page layout. Unlike the others, x5webview keeps the found
 * view in a tag on the root view under its own id, so only the first access searches the tree and
 * later ones return the same instance even once it is no longer a descendant. A recreated root
 * view starts without the tag and searches again.
 */
package kotlinx.android.synthetic.main.fragment_x5webviewpage

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.weldeza.module.task.R
import com.weldeza.module.task.component.ProgressView
import com.weldeza.module.task.component.ZmX5WebView

/** The view properties of layout fragment_x5webviewpage, as Kotlin's Android extensions generate them. */
/** Cached as the plugin does, so onDestroyView still reaches the web view after taking it out of its parent. */
val Fragment.x5webview: ZmX5WebView
    get() = requireView().let { root ->
        root.getTag(R.id.x5webview) as? ZmX5WebView ?: root.findViewById<ZmX5WebView>(R.id.x5webview).also { root.setTag(R.id.x5webview, it) }
    }
val Fragment.clNetError: ConstraintLayout get() = requireView().findViewById(R.id.clNetError)
/**
 * Nullable, so reading it without a view gives null.
 */
val Fragment.progressView: ProgressView? get() = view?.findViewById(R.id.progressView)
val Fragment.toolbar: Toolbar? get() = view?.findViewById(R.id.toolbar)
val Fragment.name_toolbar: TextView get() = requireView().findViewById(R.id.name_toolbar)
val Fragment.app_bar: AppBarLayout get() = requireView().findViewById(R.id.app_bar)
val Fragment.root_view: CoordinatorLayout get() = requireView().findViewById(R.id.root_view)
