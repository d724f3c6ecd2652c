/*
 * Shows the about page. It inflates fragment_about, writes Constants.versionName() into
 * app_version_name, and makes the toolbar's navigation icon go back through the router inherited
 * from BaseFragment.
 */
package com.weldeza.rr.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseFragment
import com.weldeza.rr.module.mine.R
import configs.Constants

/**
 * Where the "关于我们" rows (Settings, the mine menu, the GS mine tab) go: the app's name and its version.
 */
@Route(path = "/module_mine/index/about")
class AboutFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set each time the view is created, replacing whatever text the layout gives
        // app_version_name.
        view.findViewById<TextView>(R.id.app_version_name).text = Constants.versionName()
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            router.back()
        }
    }
}
