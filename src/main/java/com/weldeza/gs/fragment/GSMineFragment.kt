/*
 * Shows the user's profile screen: the avatar, the nickname, the login, logout and
 * account-deletion buttons, a copyable QQ contact and a cache-clearing action. Setup happens once,
 * in onFirstLoad. It calls initUser on the view model, registers the LiveData observers, loads the
 * mine list and wires the click handlers, in that order. observeLiveData and initView call
 * requireView, so they must run after the layout is inflated. Most UI refreshes go through
 * updateUserUI, which reads the online user from the database on a background dispatcher and then
 * sets the views on the main thread.
 */
package com.weldeza.gs.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.base.common.util.ScreenUtils
import com.weldeza.gs.R
import com.weldeza.rr.module.mine.R as MineR
import com.weldeza.rr.module.mine.component.DeleteBeforeDialog
import com.weldeza.rr.module.mine.model.MinelistEntity
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel

import configs.Constants
import configs.loadImage
import configs.loadRoundImage

import app.network.H5Urls

import app.mine.data.getMineList
import app.mine.support.CacheManager2
import app.db.user.UserDatabaseHolder

import livedata.CoinInfoLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData

import app.event.BooleanEventBus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GSMineFragment : BaseFragment() {
    /**
     * The view model is scoped to BaseActivity.activity rather than to this fragment, so other
     * screens that use the same activity see the same instance. It is resolved lazily on first
     * access.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(BaseActivity.activity).get(UserInfoViewModel::class.java)
    }
    /**
     * This list is replaced with the result of getMineList() in onFirstLoad.
     */
    var mineList: ArrayList<MinelistEntity> = ArrayList()
    /**
     * The avatar corner radius is 66dp, converted to pixels once when the fragment is constructed.
     * Both the database path and the WeChat-bind path use it when loading a round avatar.
     */
    private val headRadius = ScreenUtils.dp2px(66f)

    /**
     * The dialog is built once, when the fragment is constructed. Confirming it only calls
     * clearUserInfo; the deleted state comes back later through the getUserInfoBus observer set up
     * in initView.
     */
    private val deleteDialog: DeleteBeforeDialog = run {//删除账号弹窗
        val dialog = DeleteBeforeDialog.newInstance()
        dialog.setTipsText("账号注销后，此账号的全部数据信息将被彻底删除且不可恢复，确认要注销吗?")
        dialog.setDeleteClick {
            viewModel.clearUserInfo()
        }
        dialog
    }

    /**
     * A single shared object. Any value posted on the event bus, true or false, triggers a coin
     * refresh.
     */
    private object CoinRefreshObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {
            CoinInfoLiveData.refresh()
        }
    }
    
    /**
     * Every observer here is bound to the fragment's own lifecycle, not to the view's. The call to
     * updateUserUI at the end fills the UI from the database without waiting for UserLiveData to
     * emit.
     */
    private fun observeLiveData() {
        UserLiveData.observe(this, Observer {
            updateUserUI()
        })
        WxBindStateLiveData.run {
            observe(this@GSMineFragment, Observer {
                lifecycle.run {
                    // LiveData delivers values once the fragment is STARTED. Values that arrive
                    // while the fragment is started but not yet resumed are ignored here, not
                    // queued.
                    if (currentState != Lifecycle.State.RESUMED) {
                        return@Observer
                    }
                }
                val code = it.errorCode
                // Only an errorCode of exactly 0 replaces the avatar. A null or non-zero code
                // leaves the current image in place.
                if (code != null && code == 0) {
                    loadRoundImage(requireView().findViewById(R.id.image_head_image), it.head_img, null, null, headRadius);
                    requireView().findViewById<ImageView>(R.id.image_head_image).invalidate()
                }
            })
        }
        BooleanEventBus.observe(this, CoinRefreshObserver)
        updateUserUI()
        requireView().findViewById<TextView>(R.id.btn_log_off).setOnClickListener {//注销按钮
            showDeleteDialog()
        }
    }

    /**
     * Tapping the avatar and tapping the info block both route the same way: to login when
     * Constants.needLogin() is true, otherwise to the personal center.
     */
    private fun initView() {
        requireView().findViewById<TextView>(R.id.btn_login).setOnClickListener {
            router.navigate("/module_mine/index/login")
        }
        requireView().findViewById<ImageView>(R.id.image_head_image).setOnClickListener {
            if (Constants.needLogin()) {
                router.navigate("/module_mine/index/login")
            } else {
                router.navigate("/module_mine/index/mycenter")
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_info).setOnClickListener {
            if (Constants.needLogin()) {
                router.navigate("/module_mine/index/login")
            } else {
                router.navigate("/module_mine/index/mycenter")
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_body).setOnClickListener {
            router.navigate("/module_task/index", mapOf("url" to H5Urls.huaweiUserBmiUrl))
        }

        viewModel.getUserInfoBus().observe(this, Observer {
            lifecycle.run {
                if (currentState != Lifecycle.State.RESUMED) {
                    return@Observer
                }
            }
            // The "account deleted" toast appears only when all three hold: member is 0,
            // need_bind_phone is false and isDelete is true. Every other combination is silently
            // ignored.
            if (it.member == 0) {
                if (!it.need_bind_phone) {
                    if (it.isDelete) {
                        showToast("账号已注销");
                    }

                }
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_line_us).setOnClickListener {
            // The copied text is whatever qq_text currently shows, which is the last value set by
            // the contract QQ observer below.
            val myClipboard = BaseActivity.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipLabel = Constants.clipboardLabel()
            myClipboard.setPrimaryClip(ClipData.newPlainText(clipLabel, requireView().findViewById<TextView>(R.id.qq_text).text))
            showToast("复制QQ号成功")
        }
        // The fetch starts before the observer is attached. A result that is already stored when
        // the observer attaches is still delivered, because LiveData passes its latest value to
        // new active observers.
        viewModel.fetchContractQQ()
        viewModel.observeContractQQ().observe(this, Observer {
            requireView().findViewById<TextView>(R.id.qq_text).run {
                text = it
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_clear_cache).setOnClickListener {

            val builder = AlertDialog.Builder(BaseActivity.activity)
            builder.setPositiveButton("确认") { dialog, which ->
                view?.findViewById<ProgressBar>(R.id.progressbar_loading)?.visibility = View.VISIBLE
               // The cache is cleared on a background dispatcher, then work returns to Main to
               // hide the spinner. The nullable view lookups make that step do nothing if the view
               // has been destroyed in the meantime.
               GlobalScope.launch {
                   CacheManager2.clearCache(BaseActivity.activity)
                   GlobalScope.launch(Dispatchers.Main) {
                       view?.findViewById<ProgressBar>(R.id.progressbar_loading)?.visibility = View.GONE
                       showToast("缓存清理完成");
                   }
               }
            }
            builder.setNegativeButton("取消", null)
            builder.setTitle("确定要删除所有缓存？")
            builder.show()

        }

        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_about).setOnClickListener {
            router.navigate("/module_mine/index/about")
        }

        requireView().findViewById<ConstraintLayout>(R.id.hw_mine_logout).setOnClickListener {
            viewModel.logout()
        }

    }

    /**
     * These lifecycle overrides only delegate to BaseFragment. All setup lives in onFirstLoad.
     */
    override fun onVisible() {
        super.onVisible()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gs_mine_fragment, container, false)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The order matters. initUser runs before the observers attach, and the observers need the
     * inflated view that requireView returns.
     */
    override fun onFirstLoad() {
        super.onFirstLoad()
        viewModel.initUser()
        observeLiveData()
        mineList = getMineList()
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The online user is loaded on Dispatchers.Default and the views are updated after switching
     * back to Main. Nothing changes when the user is null or the activity is gone or finishing,
     * and each view lookup is null-safe.
     */
    private fun updateUserUI() {
        GlobalScope.launch(Dispatchers.Main) {//在主线程操作UI
            val entity = withContext(Dispatchers.Default) {//切换到子线程获取数据
                UserDatabaseHolder.getInstance().database.getUserDao().getOnlineUser()
            }
            if (entity != null && activity != null && !activity!!.isFinishing) {
                //判断头像是真实头像还是默认头像
                val headStr = entity.head_img
                if (headStr.isNullOrEmpty()) {
                    // When there is no head image, a gender of 1 selects the male default avatar.
                    // Any other value selects the female one.
                    if (Constants.gender() == 1) {
                        view?.findViewById<ImageView>(R.id.image_head_image)?.let { loadImage(it, MineR.drawable.img_head_man) }
                    } else {
                        view?.findViewById<ImageView>(R.id.image_head_image)?.let { loadImage(it, MineR.drawable.img_head_woman) }
                    }
                } else {
                    view?.findViewById<ImageView>(R.id.image_head_image)?.let { loadRoundImage(it, entity.head_img, null, null, headRadius) };
                }
                //判断用户是否登陆
                if (entity.member == 1) {//已登陆，隐藏登录按钮显示退出登录
                    view?.findViewById<TextView>(R.id.btn_login)?.run {
                        visibility = View.GONE
                    }
                    view?.findViewById<ConstraintLayout>(R.id.hw_mine_logout)?.run {
                        visibility = View.VISIBLE
                    }
                    view?.findViewById<TextView>(R.id.btn_log_off)?.visibility = View.VISIBLE
                } else {//未登陆
                    view?.findViewById<TextView>(R.id.btn_login)?.run {
                        visibility = View.VISIBLE
                    }
                    view?.findViewById<ConstraintLayout>(R.id.hw_mine_logout)?.run {
                        visibility = View.GONE
                    }
                    view?.findViewById<TextView>(R.id.btn_log_off)?.visibility = View.GONE
                }
                //设置昵称
                view?.findViewById<TextView>(R.id.txt_username)?.run {
                    // The nickname is set from user_name for both logged-in and logged-out users.
                    text = entity.user_name
                }

            }
        }
    }

    /**
     * 显示注销弹窗
     * */
    private fun showDeleteDialog() {
        try {
            // The single dialog instance is dismissed first if it is already added, so calling
            // show again does not add the same fragment twice. Any exception from dismissing or
            // showing is caught and ignored.
            if (deleteDialog.isAdded) {
                deleteDialog.dismissAllowingStateLoss()
            }
            deleteDialog.show(BaseActivity.activity.supportFragmentManager, "showDelete")
        } catch (e: Throwable) {

        }
    }

}
