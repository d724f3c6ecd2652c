/*
 * Shows the signed-in user's profile menu as a list and keeps it in step with user-info and
 * WeChat-binding updates. The user-info ViewModel is scoped to the current activity, so other
 * screens in that activity share its data. All observers are registered once, in onFirstLoad. The
 * userInfoResult observer rebuilds `items` and the adapter. The binding observer edits those same
 * entries in place and refreshes the list, while the userInfoBus observer can close the page.
 */
package com.weldeza.rr.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.umeng.analytics.MobclickAgent
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.adapter.MinelistAdapter
import com.weldeza.rr.module.mine.model.MinelistEntity
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel
import core.base.app.listener.ItemClickListener
import lib.base.common.router.AdPresenter
import app.mine.support.createUserMenu
import livedata.WxBindStateLiveData
import service.IMineService

@Route(
    path = "/module_mine/index/mycenter"
)
class MyCenterFragment : BaseFragment(),
    ItemClickListener<MinelistEntity> {

    /**
     * Scoped to the current activity rather than this fragment; the !! throws if no activity is
     * current.
     */
    private val viewModel: UserInfoViewModel by lazy {
        ViewModelProviders.of(BaseActivity.currentActivity()!!).get(UserInfoViewModel::class.java)
    }

    /**
     * Written by the userInfoResult observer; the WeChat-binding observer mutates its first and
     * last entries in place.
     */
    var items: List<MinelistEntity> = emptyList()

    override fun onItemClick(item: MinelistEntity?, view: View, position: Int) {
        // Only an unbound WeChat row opens the mine service page with argument "1", and the avatar
        // row only shows a "not supported" toast. A null item or any other row does nothing.
        if (item?.title == "微信" && item.rightText == "未绑定") {
            (AdPresenter.instance.navigation("/mine/service") as IMineService).openMinePage("1")
        } else if (item?.title == "头像") {
            showToast("暂不支持修改~")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_center, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftInput()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(MyCenterFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause so the analytics page time covers exactly the resumed
        // period.
        MobclickAgent.onPageStart(MyCenterFragment::class.java.simpleName)
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            router.back()
        }

        viewModel.userInfoResult.observe(this, Observer {
            it?.let {
                // A null result keeps the previous items, so the adapter below is rebuilt from the
                // old list.
                items = createUserMenu(it)
            }
            val minelistAdapter = MinelistAdapter(items, router).also {
                it.setOnItemClickListener(this@MyCenterFragment)
            }
            requireView().findViewById<RecyclerView>(R.id.recycler_mine).apply {
                this.adapter = minelistAdapter
            }
            requireView().findViewById<RecyclerView>(R.id.recycler_mine).apply {
                this.layoutManager = LinearLayoutManager(this@MyCenterFragment.context)
            }
        })
        viewModel.resetTrigger()

        viewModel.userInfoBus.observe(this, Observer {
            // Leaves the page when member is 0 and no phone binding is required.
            if (it.member == 0 && !it.need_bind_phone) {
                router.back()
            }
        })

        WxBindStateLiveData.liveData.observe(this, Observer {
            // LiveData already delivers to started observers; this check also drops events that
            // arrive while the fragment is started but not resumed.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode != 0) {
                    showSnackbar(rootView, it.errorMessage)
                } else {
                    // Row 0 shows the avatar, row 4 the WeChat binding state
                    val headImg = it.head_img
                    if (headImg != null) {
                        items[0].rightImg = headImg
                    }
                    // Treats the last menu entry as the WeChat row.
                    items.last().rightText = "已绑定"
                    requireView().findViewById<RecyclerView>(R.id.recycler_mine).adapter?.notifyDataSetChanged()
                    showToast("绑定微信成功！")
                }
            }
        })
    }
}
