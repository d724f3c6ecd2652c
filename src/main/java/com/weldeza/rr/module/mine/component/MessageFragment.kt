/*
 * Registers the message route as a fragment that inflates fragment_mine without attaching it to
 * the container. It adds no behavior of its own, and unlike the other fragments it never calls
 * BaseFragment's onCreateView.
 */
package com.weldeza.rr.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseFragment
import com.weldeza.rr.module.mine.R

@Route(path = "/module_mine/index/message")
class MessageFragment : BaseFragment(){

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
