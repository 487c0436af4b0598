/*
 * Shows a two-step tutorial, with two titles and two images, chosen by a device-brand label in
 * tvModel. initView seeds that label from Build.BRAND and wires a wheel picker that rewrites it.
 * loadCourseView reads the label text and fills or hides the tutorial views. The label text is the
 * only state they share, so the strings in the brand mapping, the picker list and loadCourseView's
 * branches must match exactly.
 */
package com.brivaren.spark.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.brivaren.spark.R
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.ui.dialog.WheelPickDialog
import kotlinx.android.synthetic.main.activity_setting_course.*
import java.util.Locale

class SettingCourseActivity : BaseTitleActivity() {

    companion object {
        @JvmStatic
        fun toActivity(context: Context) =
            context.startActivity(Intent(context, SettingCourseActivity::class.java))
    }

    override fun getRealContentView() = R.layout.activity_setting_course

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleText="后台运行设置"
        initView()
        loadCourseView()
    }

    private fun initView() {
        // Two raw brand strings map to each of the first two labels. Any unlisted brand leaves the
        // label empty, which loadCourseView turns into hidden tutorial views.
        when(Build.BRAND.toLowerCase(Locale.getDefault())){
            "xiaomi"->tvModel.text="小米"
            "redmi"->tvModel.text="小米"
            "huawei"->tvModel.text="华为"
            "honor"->tvModel.text="华为"
            "nubia"->tvModel.text="努比亚"
            else->tvModel.text=""
        }
        // The order here defines the wheel positions, and the preselected index below is looked up
        // in this list.
        val list= arrayListOf("小米","华为","努比亚")
        tvModel.setOnClickListener {
            val dialog=object : WheelPickDialog(this){
                // Only the selected string is used; it becomes the new label and triggers a
                // reload.
                override fun onDataSelected(posion: Int, data: String) {
                    this@SettingCourseActivity.tvModel.text=data
                    loadCourseView()
                }
            }
            dialog.initData("机型",list)
            // When the label is empty or unmatched, indexOf passes -1.
            dialog.show(list.indexOf(tvModel.text.toString()))
        }
    }

    /**
     * Visibility is reset first so that views hidden by an earlier unmatched label reappear. For
     * example, an unknown brand hides all four views, and picking the second entry then shows them
     * again with that brand's images.
     */
    fun loadCourseView(){
        tvTitle1.visibility=View.VISIBLE
        tvTitle2.visibility=View.VISIBLE
        imageView1.visibility=View.VISIBLE
        imageView2.visibility=View.VISIBLE
        when(tvModel.text.toString()){
            "小米"->{
                tvTitle1.text="小米后台保护设置"
                tvTitle2.text="小米防睡眠设置"
                imageView1.setImageResource(R.drawable.course_xiaomi_1)
                imageView2.setImageResource(R.drawable.course_xiaomi_2)
            }
            "华为"->{
                tvTitle1.text="华为后台保护设置"
                tvTitle2.text="华为防睡眠设置"
                imageView1.setImageResource(R.drawable.course_huawei_1)
                imageView2.setImageResource(R.drawable.course_huawei_2)
            }
            "努比亚"->{
                tvTitle1.text="努比亚后台保护设置"
                tvTitle2.text="努比亚防睡眠设置"
                imageView1.setImageResource(R.drawable.course_nubia_1)
                imageView2.setImageResource(R.drawable.course_nubia_2)
            }
            else->{
                // No tutorial exists for an unmatched label, so both titles and both images are
                // removed from the layout.
                tvTitle1.visibility=View.GONE
                tvTitle2.visibility=View.GONE
                imageView1.visibility=View.GONE
                imageView2.visibility=View.GONE
            }
        }
    }
}
