/*
 * Shows the details of one pre-warning record on a titled screen. Callers go through toActivity,
 * which parks the record in the companion field before starting the activity. onCreate then passes
 * it to initView, which fills each TextView from the record, picks the rescue-status wording and
 * colour from earlyWarningState, and turns timingAlarm minutes into a countdown label.
 * requestPreWarningDeatail loads a record from the server by id and feeds the parsed result into
 * the same initView.
 */
package com.brivaren.spark.ui.activity.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.brivaren.common.util.GsonUtil
import com.brivaren.spark.R
import com.brivaren.spark.http.OkHttpManager
import com.brivaren.spark.pojo.PreWarningInfo
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.util.RxHelper

/**
 * 预警详情页面
 */
class PreWarningDetailActivity : BaseTitleActivity() {

    companion object {
        /**
         * Hands the record to the screen through a static field instead of Intent extras.
         * toActivity sets it before launch, and onDestroy clears it unless the screen is being
         * recreated for a configuration change. If it is null at onCreate,
         * the views keep their layout defaults.
         */
        var mPreWarningInfo: PreWarningInfo? = null

        @JvmStatic
        fun toActivity(context: Context, preWarningInfo: PreWarningInfo) {
            // Stored before startActivity so the new instance's onCreate finds it.
            mPreWarningInfo = preWarningInfo
            context.startActivity(Intent(context, PreWarningDetailActivity::class.java))
        }
    }

    override fun getRealContentView(): Int {
        return R.layout.activity_pre_warning_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView replaces this with the record's taskName, so the literal stays only when no
        // record was handed over.
        setTitleText("标题")
        // Runs only when toActivity has stored a record since onDestroy last cleared it.
        mPreWarningInfo?.let { initView(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            mPreWarningInfo = null
        }
    }

    /**
     * Sends earlyWarningId as a query parameter to api/earlywarning/get and parses the response
     * body into a PreWarningInfo with Gson. initView runs on success, and errors go to the
     * RxHelper.throwable handler.
     */
    private fun requestPreWarningDeatail(earlyWarningId: String) {
        val params: MutableMap<String, String> = HashMap()
        params["earlyWarningId"] = earlyWarningId
        OkHttpManager.get().get("api/earlywarning/get", params)
            .map {
                GsonUtil.json2Obj(
                    it,
                    PreWarningInfo::class.java
                )
            }.subscribe({ preWarningInfo -> initView(preWarningInfo) }, RxHelper.throwable())
    }

    /**
     * The parameter shadows the companion field of the same name, so every reference below uses
     * the record passed in.
     */
    private fun initView(mPreWarningInfo: PreWarningInfo) {
        setTitleText(mPreWarningInfo.taskName)
        (findViewById<TextView>(R.id.tvName)).text = mPreWarningInfo.name
        (findViewById<TextView>(R.id.tvRescueType)).text = mPreWarningInfo.reliefType
        (findViewById<TextView>(R.id.tvTitle)).text = mPreWarningInfo.taskName
        (findViewById<TextView>(R.id.tvDestination)).text = mPreWarningInfo.destination
        (findViewById<TextView>(R.id.tvStartTime)).text = mPreWarningInfo.taskStartTime
        (findViewById<TextView>(R.id.tvEndTime)).text = mPreWarningInfo.taskEndTime
        (findViewById<TextView>(R.id.tvContactName)).text = mPreWarningInfo.emergencyContact
        (findViewById<TextView>(R.id.tvContactNumber)).text = mPreWarningInfo.emergencyPhone
        (findViewById<TextView>(R.id.tvRemark)).text = mPreWarningInfo.remark
        // State 3 shows the relief type followed by "进行中" in red. State 4 shows "已完成" before the
        // type, also in red. Any other value shows "不需要" before the type in the major text colour.
        if (mPreWarningInfo.earlyWarningState == 3) {
            (findViewById<TextView>(R.id.tvRescueUsed)).setTextColor(resources.getColor(R.color.red))
            (findViewById<TextView>(R.id.tvRescueUsed)).text =
                mPreWarningInfo.reliefType + "进行中"
        }
        else if (mPreWarningInfo.earlyWarningState == 4) {
            (findViewById<TextView>(R.id.tvRescueUsed)).setTextColor(resources.getColor(R.color.red))
            (findViewById<TextView>(R.id.tvRescueUsed)).text =
                "已完成" + mPreWarningInfo.reliefType
        }
        else {
            (findViewById<TextView>(R.id.tvRescueUsed)).setTextColor(resources.getColor(R.color.text_major_color))
            (findViewById<TextView>(R.id.tvRescueUsed)).text =
                "不需要" + mPreWarningInfo.reliefType
        }

        // timingAlarm is in minutes: split into days, hours and minutes
        val days = mPreWarningInfo.timingAlarm / (60 * 24)
        // Example: timingAlarm 1500 gives days 1500/1440 = 1, remainder 60, so hrs 1 and mins 0,
        // and the label becomes "1天1小时后(无网络报警)".
        val hrs: Int = (mPreWarningInfo.timingAlarm % (60 * 24)) / 60
        val mins: Int = (mPreWarningInfo.timingAlarm % (60 * 24)) % 60
        val sb = StringBuilder()
        if (days > 0) {
            sb.append(days.toString() + "天")
        }
        if (hrs > 0) {
            sb.append(hrs.toString() + "小时")
        }
        if (mins > 0) {
            sb.append(mins.toString() + "分")
        }
        // When timingAlarm is 0, all three parts are 0 and nothing is appended, so tvWarningTime
        // keeps its layout text.
        if (sb.isNotEmpty()) {
            (findViewById<TextView>(R.id.tvWarningTime)).text = sb.append("后(无网络报警)").toString()
        }
    }
}
