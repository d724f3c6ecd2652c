/*
 * Callers set the prefilled name, the kcal text and the listener before showing; these live in
 * plain fields, not in the fragment's arguments. onViewCreated copies both texts into the inputs
 * and wires the buttons. Cancel tells the listener and closes. Confirm closes only when the name
 * is not blank and the kcal text parses as a Float.
 */
package com.weldeza.gs.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.base.common.util.ToastUtils
import com.weldeza.gs.R

/** Asks for a meal's name and kcal; a food preset fills both in. */
class GSAddMealRecordDialog : DialogFragment() {

    interface PositiveClickListener {
        fun onCancel()
        fun onConfirm(mealName: String, kcal: Float)
    }

    private var mealName = ""
    /**
     * Kept as text so the input shows it as given, such as "120"; it is parsed only on confirm.
     */
    private var mealKcal = ""
    /**
     * May stay null, and then both buttons only close the dialog.
     */
    private var listener: PositiveClickListener? = null

    fun setMealName(name: String) {
        mealName = name
    }

    fun setMealKcal(kcal: String) {
        mealKcal = kcal
    }

    fun setPositiveClickListener(listener: PositiveClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_add_meal_record, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val name = view.findViewById<EditText>(R.id.meal_name).apply { setText(mealName) }
        val kcal = view.findViewById<EditText>(R.id.meal_kcal).apply { setText(mealKcal) }
        view.findViewById<TextView>(R.id.meal_cancel).setOnClickListener {
            listener?.onCancel()
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.meal_confirm).setOnClickListener {
            // toFloatOrNull gives null for empty or non-numeric text: "12.5" becomes 12.5, while
            // "abc" becomes null, so the dialog shows a toast and stays open.
            val value = kcal.text.toString().toFloatOrNull()
            if (name.text.isNullOrBlank() || value == null) {
                ToastUtils.toast("请输入食物名称和热量")
                return@setOnClickListener
            }
            // Surrounding spaces are dropped, so " rice " is passed as "rice".
            listener?.onConfirm(name.text.toString().trim(), value)
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun getInstance() = GSAddMealRecordDialog()
    }
}
