/*
 * Extension properties for the news list layout; each one delegates to SyntheticViews.find with
 * its element type, and no lookup result is cached.
 */
package kotlinx.android.synthetic.main.fragment_news_child

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.weldeza.module.walk.R
import kotlinx.android.synthetic.main.SyntheticViews

/** The view properties of layout fragment_news_child, as Kotlin's Android extensions generate them (null before the view exists). */
val Fragment.refreshView get() = SyntheticViews.find<SmartRefreshLayout>(this, R.id.refreshView)
/**
 * Kotlin sees the Java result as a platform type, so a missing null check compiles and fails only
 * at run time.
 */
val Fragment.recyclerView get() = SyntheticViews.find<RecyclerView>(this, R.id.recyclerView)
val Fragment.refresh_layout get() = SyntheticViews.find<View>(this, R.id.refresh_layout)
