/*
 * Shows a tab page with the signed-in user's avatar, name, coin and money balances, invite code
 * and a menu list, plus one ad slot. On first load it subscribes to the user, WeChat-bind, coin
 * and boolean event streams, builds the menu and wires the click handlers that route to other
 * pages. Each time the tab becomes visible it refreshes coins and may load an ad. All view access
 * goes through getCachedView, which memoizes findViewById results until onDestroyView clears them.
 * User details are read from the database on the IO dispatcher and applied back on the main
 * thread.
 */
package com.weldeza.rr.module.mine.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.TabFragment
import com.base.common.util.ScreenUtils
import com.umeng.analytics.MobclickAgent
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.adapter.MinelistAdapter
import com.weldeza.rr.module.mine.model.MinelistEntity
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel
import component.XYScrollView
import configs.Constants
import configs.loadImage
import configs.loadImageRes
import data.CoinInfo
import data.UserInfoEntity
import lib.base.common.router.AdPresenter as Router
import lib.base.common.log.Logger
import app.mine.support.createDefaultMenu
import app.db.user.UserDatabaseHolder
import app.network.H5Urls
import app.sdk.EventReporter
import livedata.CoinInfoLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import app.event.BooleanEventBus
import ads.core.AdManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 个人中心 Fragment
 * 功能：展示用户信息、金币、钱包、功能列表；处理登录跳转；广告加载
 */
@Route(path = "/module_mine/index")
class MineFragment : TabFragment() {
    private val viewModel by lazy {
        ViewModelProviders.of(BaseActivity.currentActivity()!!)
            .get(UserInfoViewModel::class.java)
    }

    // 可见次数，用于限制广告加载
    private var visibleLoadedCount = 0

    // 功能列表数据
    var minelistEntityList: ArrayList<MinelistEntity> = arrayListOf()

    // 头像大小
    private val avatarSize = ScreenUtils.dpToPxSize(45f)

    // View 缓存
    private var viewCache: HashMap<Int, View?>? = null

    override fun getPageName() = "wd_page"

    override fun getTabTitle() = "我的"

    /**
     * Every visibility refreshes coins and reports the event, but the counter caps ad attempts.
     * For example, the third time the tab is shown the count is already 2, so loadMineAd is
     * skipped.
     */
    override fun onVisible() {
        super.onVisible()
        CoinInfoLiveData.loadLatestInfo()
        EventReporter.reportWdP("wd_s")
        // 仅前两次可见时加载广告
        if (visibleLoadedCount < 2) {
            visibleLoadedCount += 1
            Logger.tag("MineOnVisibleTest").d("shoucount=$visibleLoadedCount")
            loadMineAd()
        }
    }

    /**
     * The throttle timestamp lives on the shared Router instance, not on this fragment, so the
     * one-second window applies to every load that updates that field. For example, a diff of 400
     * ms returns early, while 1500 ms proceeds. abs makes a timestamp that lies in the future also
     * count as recent.
     */
    private fun loadMineAd() {
        val router = Router.instance
        val diff = System.currentTimeMillis() - router.lastAdLoadTime
        // 1 秒内不重复加载
        if (abs(diff) < 1000) {
            return
        }
        // The time is stamped before the ad result arrives, so a second call within a second is
        // dropped even if this load then yields nothing.
        router.lastAdLoadTime = System.currentTimeMillis()
        // loadAd may return null, in which case nothing is observed. The observer is bound to this
        // fragment's lifecycle and shows the ad in frame_ad only when it is non-null and showable.
        AdManager.instance.loadAd("app_mine3")?.observe(this, Observer {
            if (it != null && it.isShowable()) {
                AdManager.instance.showAd(it, getCachedView(R.id.frame_ad) as FrameLayout)
            }
        })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    /**
     * Page analytics are paired, with the start in onResume and the end here, both keyed by the
     * class simple name.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(this::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(MineFragment::class.java.simpleName)
    }

    /**
     * Order matters: loadMinelist must run before setupViews, because the adapter is built from
     * whatever list minelistEntityList points to at that moment.
     */
    override fun onFirstLoad() {
        super.onFirstLoad()
        observeLiveData()
        loadMinelist()
        setupViews()
    }

    private fun loadMinelist() {
        // This replaces the list reference rather than filling the old list.
        minelistEntityList = createDefaultMenu()
    }

    private fun observeLiveData() {
        // The emitted Int is ignored; each emission re-reads the online user from the database.
        UserLiveData.observe(this, Observer<Int> {
            updateUserUI()
        })
        // 微信绑定成功后刷新头像
        WxBindStateLiveData.observe(this, Observer<UserInfoEntity> {
            // Updates are applied only while resumed. Only errorCode 0 reloads the avatar; any
            // other code is ignored.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                when (it.errorCode) {
                    0 -> {
                        val avatarView = getCachedView(R.id.image_head_image) as ImageView
                        loadImage(avatarView, it.head_img, null, null, avatarSize)
                        (getCachedView(R.id.image_head_image) as ImageView).invalidate()
                    }
                }
            }
        })
        // A null CoinInfo leaves both balance texts unchanged.
        CoinInfoLiveData.observe(this, Observer<CoinInfo> { info ->
            info?.let {
                (getCachedView(R.id.txt_current_coin) as TextView).text = info.coin.toString()
                (getCachedView(R.id.txt_current_money) as TextView).text = info.coin_rmb.toString()
            }
        })
        // Any boolean event, whatever its value, triggers a coin refresh.
        BooleanEventBus.observe(this, Observer<Boolean> {
            CoinInfoLiveData.loadLatestInfo()
        })
        // This fills the user views once without waiting for a UserLiveData emission.
        updateUserUI()
    }

    private fun setupViews() {
        val rvRecycler = getCachedView(R.id.recycler_mine) as RecyclerView
        // Disabling nested scrolling keeps the list from taking part in nested scroll with its
        // parents.
        rvRecycler.isNestedScrollingEnabled = false
        updateInviteCodeView()
        (getCachedView(R.id.recycler_mine) as RecyclerView).apply {
            adapter = MinelistAdapter(minelistEntityList, getRouter())
            layoutManager = LinearLayoutManager(this@MineFragment.context)
        }
        val btnLogin = getCachedView(R.id.btn_login) as TextView
        btnLogin.setOnClickListener {
            getRouter().navigate("/module_mine/index/login")
        }

        (getCachedView(R.id.txt_current_coin) as TextView).setOnClickListener {
            getRouter().navigate("/module_task/page", mapOf("url" to H5Urls.withdrawUrl))
        }
        (getCachedView(R.id.txt_current_coin_detail) as TextView).setOnClickListener {
            getRouter().navigate("/module_task/page", mapOf("url" to H5Urls.withdrawUrl))
        }

        (getCachedView(R.id.txt_current_money) as TextView).setOnClickListener {
            getRouter().navigate("/module_task/page", mapOf("url" to H5Urls.extractUrl))
        }
        (getCachedView(R.id.txt_current_money_detail) as TextView).setOnClickListener {
            getRouter().navigate("/module_task/page", mapOf("url" to H5Urls.extractUrl))
        }
        (getCachedView(R.id.txt_current_money_tip) as TextView).setOnClickListener {
            getRouter().navigate("/module_task/page", mapOf("url" to H5Urls.extractUrl))
        }

        // 未登录跳转登录页，否则进入个人中心
        (getCachedView(R.id.image_head_image) as ImageView).setOnClickListener {
            // Login state is checked at click time, so the target follows the current state rather
            // than the state at setup.
            if (Constants.isLoggedOut()) {
                getRouter().navigate("/module_mine/index/login")
            } else {
                getRouter().navigate("/module_mine/index/mycenter")
            }
        }
        (getCachedView(R.id.btn_copy) as TextView).setOnClickListener {
            // Copy invite code to clipboard.
            val cm = BaseActivity.currentActivityOrNull()?.getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
            // The label and the invite code are both read from Constants when the button is
            // pressed.
            val data = ClipData.newPlainText(Constants.copyLabel, Constants.inviteCode)
            cm.setPrimaryClip(data)
            showToast("复制成功")
        }
        (getCachedView(R.id.sv_xy) as XYScrollView).setOnClickXYListenr(object :
            XYScrollView.OnClickXYListener {
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            }

            override fun onXyClick(x: Int, y: Int) {
            }
        });
        (getCachedView(R.id.mine_msg) as ImageView).setOnClickListener {
            // The message icon opens the notification page through the same task page route.
            getRouter().navigate(
                "/module_task/page",
                mapOf("url" to H5Urls.notificationUrl)
            )
        }
    }

    /**
     * The nullable casts skip absent views. When logged out, INVISIBLE keeps the copy button's
     * layout space instead of collapsing it.
     */
    private fun updateInviteCodeView() {
        if (!Constants.isLoggedOut()) {
            Logger.tag("INVITE_CODE_BTT").d("INVITE_CODE : ${Constants.inviteCode}")

            (getCachedView(R.id.invitation_code) as TextView?)?.apply {
                text = "邀请码：${Constants.inviteCode}"
            }
            (getCachedView(R.id.btn_copy) as TextView?)?.apply {
                visibility = View.VISIBLE
            }
        } else {
            (getCachedView(R.id.invitation_code) as TextView?)?.apply {
                text = ""
            }
            (getCachedView(R.id.btn_copy) as TextView?)?.apply {
                visibility = View.INVISIBLE
            }
        }
    }

    private fun updateUserUI() {
        // The DAO query runs on IO and the UI work resumes on Main. If there is no online user, or
        // the activity is gone or finishing, no view is touched.
        GlobalScope.launch(Dispatchers.Main) {
            val userModel = withContext(Dispatchers.IO) {
                UserDatabaseHolder.getInstance().database.getUserDao().getOnlineUser()
            }
            if (userModel != null && activity != null && !activity!!.isFinishing()) {
                if (!userModel.head_img.isNullOrEmpty()) {
                    (getCachedView(R.id.image_head_image) as ImageView?)?.apply {
                        loadImage(this, userModel.head_img, null, null, avatarSize)
                    }
                } else {
                    // 没有头像时按性别显示默认头像
                    if (Constants.gender == 1) {
                        (getCachedView(R.id.image_head_image) as ImageView?)?.apply {
                            loadImageRes(this, R.drawable.img_head_man)

                        }
                    } else {
                        (getCachedView(R.id.image_head_image) as ImageView?)?.apply {
                            loadImageRes(this, R.drawable.img_head_woman)
                        }

                    }
                }
                // A member value of 1 hides the login button; any other value shows it.
                if (userModel.member == 1) {
                    (getCachedView(R.id.btn_login) as TextView?)?.apply {
                        visibility = View.GONE
                    }
                } else {
                    (getCachedView(R.id.btn_login) as TextView?)?.apply {
                        visibility = View.VISIBLE
                    }
                }
                (getCachedView(R.id.txt_username) as TextView?)?.apply {
                    text = userModel!!.user_name
                }
                // The invite code view is refreshed here too, so it follows the latest user state.
                updateInviteCodeView()
            }
        }

    }


    /**
     * The map is created lazily. With no root view, the method returns null and caches nothing. A
     * null lookup result is stored as null, so the next call searches again, while a found view is
     * returned from the map from then on.
     */
    override fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var v = viewCache!![viewId]
        if (v == null) {
            val root = view ?: return null
            v = root.findViewById<View>(viewId)
            viewCache!![viewId] = v
        }

        return v
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clearing the cache drops references to views of the destroyed hierarchy, so a recreated view
     * is looked up fresh instead of being served old instances.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
