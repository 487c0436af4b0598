/*
 * Bottom dialog with three wheel pickers for day, hour and minute. Each wheel's current pick is
 * kept in a string field that show seeds and onItemSelected updates. Confirm passes the three
 * strings to the subclass's onDataSelected and then closes the dialog.
 */
package com.brivaren.spark.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager

import com.brivaren.spark.R
import com.brivaren.spark.wheelpicker.WheelPicker
import kotlinx.android.synthetic.main.dialog_warning_time.*

abstract class WarningTimeDialog @JvmOverloads constructor(
        context: Context,
        themeResId: Int = R.style.BottomDialog
) : Dialog(context, themeResId), WheelPicker.OnItemSelectedListener {
    private var mDay: String = ""
    private var mHour: String = ""
    private var mMinute: String = ""
    private val mHandler = Handler(Looper.getMainLooper())

    init {
        initDialog()
    }

    // setContentView must run first, because the synthetic picker and button references resolve
    // against this layout.
    private fun initDialog() {
        setContentView(R.layout.dialog_warning_time)
        dayPicker.onItemSelectedListener = this
        hourPicker.onItemSelectedListener = this
        minutePicker.onItemSelectedListener = this

        btn_cancel.setOnClickListener { dismiss() }
        btn_confirm.setOnClickListener {
            onDataSelected(mDay, mHour, mMinute)
            dismiss()
        }

        // Anchors the dialog to the bottom at full screen width, with its height fitting the
        // content.
        val dialogWindow = window!!
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        dialogWindow.attributes = lp
    }

    // Routes by picker id. Each picker's data must be strings, or the cast throws.
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        when (picker.id) {
            R.id.dayPicker -> mDay = data as String //获取该项的值
            R.id.hourPicker -> mHour = data as String
            R.id.minutePicker -> mMinute = data as String
        }
    }

    // The fields are seeded so that confirming without scrolling returns the passed values. Each
    // wheel is moved without animation to the index of the matching entry in its data.
    fun show(day: String, hour: String, minute: String) {
        super.show()
        mDay = day
        mHour = hour
        mMinute = minute
        dayPicker.setSelectedItemPosition(dayPicker.data.indexOf(day), false)
        hourPicker.setSelectedItemPosition(hourPicker.data.indexOf(hour), false)
        minutePicker.setSelectedItemPosition(minutePicker.data.indexOf(minute), false)
    }

    abstract fun onDataSelected(day: String?, hour: String?, minute: String?)
}
