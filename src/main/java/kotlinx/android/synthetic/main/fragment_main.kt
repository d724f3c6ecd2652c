/*
 * Extension properties for the main screen layout: each access runs findViewById on the fragment's
 * view with no caching, and requireView throws when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_main

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rr.walk.R

/** The view properties of layout fragment_main, as Kotlin's Android extensions generate them. */
val Fragment.bottom_navigation: BottomNavigationView get() = requireView().findViewById(R.id.bottom_navigation)
val Fragment.main_pager: FrameLayout get() = requireView().findViewById(R.id.main_pager)
