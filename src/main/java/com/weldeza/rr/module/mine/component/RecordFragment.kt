/*
 * Shows the layout registered for the "/module_mine/index/record" route. Apart from inflating
 * fragment_record it adds no behaviour; both lifecycle overrides only call the superclass.
 */
package com.weldeza.rr.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseFragment
import com.weldeza.rr.module.mine.R

@Route(path = "/module_mine/index/record")
class RecordFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here; the fragment system adds the view itself.
        return inflater.inflate(R.layout.fragment_record, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
