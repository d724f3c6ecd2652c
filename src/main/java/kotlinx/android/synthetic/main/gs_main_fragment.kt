package kotlinx.android.synthetic.main.gs_main_fragment

import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldeza.gs.R

/** The view properties of layout gs_main_fragment, as Kotlin's Android extensions generate them. */
val Fragment.hw_bottom_navigation: BottomNavigationView get() = requireView().findViewById(R.id.hw_bottom_navigation)
