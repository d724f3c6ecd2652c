/*
 * Extension properties for the secrets page: toolbar can be read when the view is gone and is then
 * null, while contentView requires the view.
 */
package kotlinx.android.synthetic.main.fragment_secrets

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.weldeza.rr.module.mine.R

/** The view properties of layout fragment_secrets, as Kotlin's Android extensions generate them. */
val Fragment.toolbar: Toolbar? get() = view?.findViewById(R.id.toolbar)
val Fragment.contentView: WebView get() = requireView().findViewById(R.id.contentView)
