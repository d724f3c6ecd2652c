/*
 * Shows a centred, full-width dialog that turns the host activity's step count into distance, time
 * and calories, shows the signed-in user's avatar and name, and lets the user share a snapshot of
 * the card. onCreate binds the activity-scoped HwRunViewModel. onCreateView inflates the layout
 * and styles the dialog window. onViewCreated then subscribes to stepCount, starts the user lookup
 * and wires the share click. The user lookup reads the database on the IO dispatcher and updates
 * views back on the main thread.
 */
package com.weldeza.gs.fragment

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.base.common.util.ScreenUtils
import com.weldeza.gs.R
import com.weldeza.gs.modle.HwRunViewModel
import com.weldeza.module.share.ShareUntil
import com.weldeza.module.walk.core.SportStepJsonUtils
import app.db.user.UserDatabaseHolder
import configs.Constants
import configs.loadImageRes
import configs.loadImageUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyDialogFragment : DialogFragment() {
    private var viewModel: HwRunViewModel? = null
    /**
     * Corner radius passed to loadImageUrl for the avatar, converted once by ScreenUtils.toDp when
     * the fragment is constructed.
     */
    private val cornerRadius: Float = ScreenUtils.toDp(60f)

    private fun loadUserInfo() {
        // The query runs on IO and its result is applied on Main; the coroutine is launched in
        // GlobalScope, so view access below goes through the nullable view and an activity check.
        GlobalScope.launch(Dispatchers.Main) {
            val userInfo = withContext(Dispatchers.IO) {
                UserDatabaseHolder.getInstance().database.getUserDao().getOnlineUser()
            }
            // Nothing is shown when no online user is stored, and a missing or finishing activity
            // also skips the update.
            userInfo?.let {
                if (activity != null && !activity!!.isFinishing) {
                    // A null or empty head_img falls back to a bundled drawable: gender 1 picks
                    // the man image, and any other value picks the woman image.
                    if (userInfo.head_img.isNullOrEmpty()) {
                        val defaultImgResId =
                            if (Constants.getGender() == 1) com.weldeza.rr.module.mine.R.drawable.img_head_man else com.weldeza.rr.module.mine.R.drawable.img_head_woman
                        view?.findViewById<ImageView>(R.id.gs_share_img)?.let { loadImageRes(it,defaultImgResId) }
                    } else {
                        view?.findViewById<ImageView>(R.id.gs_share_img)?.let { loadImageUrl(it,userInfo.head_img,null,null,cornerRadius) }
                    }
                    view?.findViewById<TextView>(R.id.gs_share_name)?.text = userInfo.user_name
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        // The ViewModel is scoped to the activity, so this dialog sees the same HwRunViewModel and
        // stepCount as its host; activity!! throws if the fragment is not attached.
        viewModel = ViewModelProviders.of(activity!!).get(HwRunViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutId = R.layout.dialog_history_filter
        val view = inflater.inflate(layoutId, container, false)
        // The window gets a transparent background so only the layout's own shape shows, and it is
        // then stretched to full width with its height wrapping the content.
        dialog?.let {
            it.setCanceledOnTouchOutside(true)
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setContentView(layoutId)
            it.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // 设置宽高为MATCH_PARENT和WRAP_CONTENT
                val params = attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT  // 关键点：让高度适应内容
                params.gravity = Gravity.CENTER  // 确保居中
                attributes = params
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new step count is converted by SportStepJsonUtils into three display strings, which
        // are written into the matching TextViews.
        viewModel?.stepCount?.observe(this, Observer { stepCount ->
            // 根据步数显示距离
            val distance: String = SportStepJsonUtils.getDistanceByStep(stepCount)
            // 根据步数获取运动时间
            val sportTime: String = SportStepJsonUtils.getTimeByStep(stepCount)
            // 根据步数获取消耗卡路里
            val calorie: String = SportStepJsonUtils.getCalorieByStep(stepCount)

            requireView().findViewById<TextView>(R.id.gs_dia_distance).text=distance
            requireView().findViewById<TextView>(R.id.gs_dia_time).text=sportTime
            requireView().findViewById<TextView>(R.id.gs_dia_kcal).text=calorie
        })

        loadUserInfo()

        requireView().findViewById<LinearLayout>(R.id.gs_share_img_view).setOnClickListener {
            val view = requireView().findViewById<LinearLayout>(R.id.gs_share_img_view)
            // The drawing cache is switched on only long enough to render the card, and
            // createBitmap copies it so the bitmap stays usable after destroyDrawingCache releases
            // the cache.
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            // 获取Bitmap
            val bitmap = Bitmap.createBitmap(view.getDrawingCache(true))
            // 关闭绘制缓存
            view.destroyDrawingCache()
            view.isDrawingCacheEnabled = false
            bitmap?.let {
                ShareUntil.shareBitmapToWx(it)
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }
}
