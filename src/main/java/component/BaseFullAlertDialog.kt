/*
 * Provides a base DialogFragment that shows subclass content in a dimmed, centered, full-size
 * window that can't be cancelled. onCreate applies a no-title style and onCreateView inflates the
 * layout id from getLayoutId. onViewCreated then calls initViews, and onActivityCreated adjusts
 * the attributes of the existing dialog window.
 */
package component

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.weldeza.setting.R

/**
 * DialogFragment的基类
 */
abstract class BaseFullAlertDialog : DialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog!!.window
        /**
         * 背景透明度，在[WindowManager.LayoutParams.FLAG_DIM_BEHIND]的flag存在时才有效。
         * 范围是[0.0f, 1.0f]，
         * 0.0f表示根本没有黑暗，系统背后的壁纸完全是明亮的，
         * 1.0f表示窗口背后的所有东西都被黑暗掩盖了。
         * 目前没有可以设置“标准”背景透明度的方法。
         * 可以采用类似于ActionBar背景等内容中使用的值。
         * 默认值为0。
         * 不推荐使用此字段！窗口的任何后面的内容都是暗淡的与透明度级别成比例。
         * 对于大多数情况，这都不是好的用户体验，因为令人茫然不知所措的暗淡。
         * 如果窗口想要隐藏后面的东西，它应该将全屏标志放在状态栏和导航栏（如果可用）。
         * 这些类提供了可以单独管理这些颜色的API。
         */
        window?.let {
            val lp = it.attributes
            // 被虚化的背景透明度
            lp.dimAmount = 0.5f
            // 窗口在屏幕中所占位置，此常量为居中
            lp.gravity = Gravity.CENTER
            // 窗口宽度
            lp.width = WindowManager.LayoutParams.FILL_PARENT
            // 窗口高度
            lp.height = WindowManager.LayoutParams.FILL_PARENT
            // Assigning the params back to the window is what notifies it of the change. Editing
            // lp alone doesn't trigger a relayout.
            it.attributes = lp
            // This blocks dismissal by the back button and by an outside touch, so a subclass must
            // close the dialog from its own views.
            isCancelable = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set before the dialog is created in onCreateDialog, which is why the
        // call is made here in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment places the returned view in the dialog
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * 子类必须实现生成UI布局ID的方法。
     */
    abstract fun getLayoutId(): Int

    /**
     * 子类必须实现初始化UI的方法。
     */
    abstract fun initViews()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
