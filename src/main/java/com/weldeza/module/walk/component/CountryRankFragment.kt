/*
 * Shows one ranking list in a RecyclerView, choosing the nationwide or friend variant from the
 * index argument set by newInstance. The data comes from a WalkViewModel obtained from the parent
 * fragment, so this fragment must be hosted in another fragment, and sibling pages share one
 * ViewModel. onFirstLoad wires the layout manager, adapter and a type-specific footer, observes
 * the matching LiveData, fetches once at once and again whenever BooleanEventBus emits. Each
 * result passes through updateRankList, which puts the current user's entry first.
 */
package com.weldeza.module.walk.component

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.BooleanEventBus
import app.network.H5Urls
import com.base.common.BaseFragment
import com.base.common.util.gone
import com.base.common.util.visible
import com.weldeza.module.share.ShareUntil
import com.weldeza.module.walk.R
import com.weldeza.module.walk.adapter.CountryRankAdapter
import com.weldeza.module.walk.data.CountryRankEntity
import com.weldeza.module.walk.viewmodeule.WalkViewModel

/**
 * 全国排行和好友排行
 */
class CountryRankFragment : BaseFragment() {

    /**
     * Stays 0 until onFirstLoad reads the argument, so anything reading it earlier sees the
     * nationwide variant.
     */
    private var index = 0
    private var adapter: CountryRankAdapter? = null
    /**
     * Lazy, so parentFragment is resolved only on first use; it throws if the fragment has no
     * parent.
     */
    private val viewModel: WalkViewModel by lazy {
        ViewModelProviders.of(parentFragment!!).get(WalkViewModel::class.java)
    }

    companion object {
        /**
         * index: 0-全国排行 1-好友排行
         */
        fun newInstance(index: Int): BaseFragment {
            val fragment = CountryRankFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_country_rank, container, false)
    }

    /**
     * The RecyclerView is passed only so the footer gets matching layout params; attachToRoot is
     * false because the adapter attaches the footer itself. requireView means this works only
     * after onCreateView.
     */
    private fun createFooterView(type: Int): View {
        val footerView = layoutInflater.inflate(
            R.layout.footer_view,
            requireView().findViewById<RecyclerView>(R.id.rvCountryRank),
            false
        )
        val tvSeeMore = footerView.findViewById<TextView>(R.id.tvSeeMore)
        val tvInviteFriend = footerView.findViewById<TextView>(R.id.tvInviteFriend)
        if (type == 0) {
            tvSeeMore.visible()
            tvInviteFriend.gone()

            tvSeeMore.setOnClickListener {
                router.openWebPage("/module_task/page", H5Urls.stepNumberUrl)
            }
        } else {
            tvSeeMore.gone()
            tvInviteFriend.visible()

            tvInviteFriend.setOnClickListener {
                // Sharing waits for the ViewModel to deliver the share message through this
                // callback, then passes it as the first argument of the share call.
                viewModel.getShareMsg {
                    ShareUntil.shareWebpageToWx(
                        it,
                        "快来乐行宝和我一起赚钱！",
                        "走路就赚钱，天天领红包(安装后记得选择微信登录领钱哦)",
                        "https://cdn.example/storage/share_qrcode/wechat_link_icon/20200228171213.jpg"
                    )
                }
            }
        }
        return footerView
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        index = arguments?.getInt("index", 0) ?: 0

        val rvCountryRank = requireView().findViewById<RecyclerView>(R.id.rvCountryRank).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        if (adapter == null) {
            adapter = CountryRankAdapter()
        }
        adapter?.addFooterView(createFooterView(index))

        rvCountryRank.adapter = adapter

        if (index == 0) {
            viewModel.getCountryRank().observe(this, Observer {
                it?.let {
                    updateRankList(it)
                }
            })
            viewModel.fetchAllCountryRank()

            // 收到事件通知时重新拉取排行榜
            runOnFirstVisible {
                viewModel.fetchAllCountryRank()
            }

            val rect = Rect()
            rvCountryRank.getGlobalVisibleRect(rect)

        } else {
            viewModel.getFriendRank().observe(this, Observer {
                it?.let {
                    updateRankList(it)
                }
            })
            viewModel.fetchFriendRank()

            runOnFirstVisible {
                viewModel.fetchFriendRank()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class CallbackObserver<T>(
        val callback: () -> Unit
    ) : Observer<Boolean> {
        /**
         * The Boolean value is ignored; every emission runs the callback, true or false.
         */
        override fun onChanged(t: Boolean?) {
            callback()
        }
    }

    private fun runOnFirstVisible(callback: () -> Unit) {
        CallbackObserver<Boolean>(callback).also {
            BooleanEventBus.observe(this, it)
        }
    }

    private fun updateRankList(countryRankEntity: CountryRankEntity) {
        // 当前用户排名放在首位，其后最多取前10名
        val rankList = arrayListOf(countryRankEntity.cur_user_rank)
        // This caps the list at 10: with 25 entries the shown list has 11 rows (current user plus
        // the first 10), and with 4 entries it has 5.
        val size = if (countryRankEntity.all_user_rank.size <= 10) {
            countryRankEntity.all_user_rank.size
        } else {
            10
        }
        rankList.addAll(countryRankEntity.all_user_rank.take(size))
        // setNewData replaces the adapter's whole list rather than appending to it.
        adapter?.setNewData(rankList)
    }
}
