/*
 * Extension properties for the task page layout. Each is a fresh findViewById on the fragment's
 * view and throws through requireView when the view is gone. The same names are declared for other
 * layouts in other packages, so the import decides which layout's ids are used.
 */
package kotlinx.android.synthetic.main.fragment_task

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.weldeza.module.task.R
import com.weldeza.module.task.component.ProgressView
import wendu.webviewjavascriptbridge.WVJBWebView

/** The view properties of layout fragment_task, as Kotlin's Android extensions generate them. */
val Fragment.webview: WVJBWebView get() = requireView().findViewById(R.id.webview)
val Fragment.clNetError: ConstraintLayout get() = requireView().findViewById(R.id.clNetError)
val Fragment.progressView: ProgressView get() = requireView().findViewById(R.id.progressView)
val Fragment.app_bar: AppBarLayout get() = requireView().findViewById(R.id.app_bar)
val Fragment.root_view: CoordinatorLayout get() = requireView().findViewById(R.id.root_view)
