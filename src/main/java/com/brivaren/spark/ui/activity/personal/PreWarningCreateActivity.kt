/*
 * Collects a pre-warning registration for a rescue worker and posts it to the server. Clicks go
 * through onClick to pickers and child screens, whose results land in the text views, in
 * mTaskPoint, in mRelationTaskId and in the mDay, mHour and mMinute picks. Choosing a linked task
 * in onActivityResult fills the title, times and destination from Global.taskInfoList and locks
 * those fields until the link is removed. The confirm button runs submit, which checks the fields
 * in order and stops at the first gap with a toast. createPreWarning then builds the request,
 * converts the times to UTC and opens the created task on success.
 */
package com.brivaren.spark.ui.activity.personal

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.brivaren.common.util.GsonUtil
import com.brivaren.common.util.ToastUtils
import com.brivaren.spark.R
import com.brivaren.spark.http.OkHttpManager
import com.brivaren.spark.http.request.PreWarningCreateRequest
import com.brivaren.spark.http.request.RequestObject
import com.brivaren.spark.manage.Global
import com.brivaren.spark.pojo.MyTaskInfo
import com.brivaren.spark.pojo.RescueType
import com.brivaren.spark.pojo.TaskPoint
import com.brivaren.spark.pojo.result.EditEarlyWarningResult
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.ui.activity.team.TaskActivity
import com.brivaren.spark.ui.activity.team.TeamDistinationActivity
import com.brivaren.spark.ui.dialog.DateTimePickDialog
import com.brivaren.spark.ui.dialog.WarningTimeDialog
import com.brivaren.spark.ui.dialog.WheelPickDialog
import com.brivaren.spark.util.EditorExcludeFilter
import com.brivaren.spark.util.RxHelper
import kotlinx.android.synthetic.main.activity_pre_warning_create.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

// 个人-预警信息登记-新建预警登记
class PreWarningCreateActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Destination sent with the request; it is filled either by the destination picker result or
     * by the first activity point of the linked task.
     */
    private var mTaskPoint = TaskPoint()
    /**
     * Rescue types from the last successful fetch; the picker shows their value strings and
     * createPreWarning maps the chosen string back to its key.
     */
    private val mRescueTypes = arrayListOf<RescueType>()
    /**
     * Id of the linked task, sent as taskId; this constant is the same one refreshRelationTask
     * checks for when it clears and unlocks the task fields.
     */
    private var mRelationTaskId = "00000000-0000-0000-0000-000000000000"//关联任务id

    companion object {
        @JvmStatic
        fun toActivityForResult(activity: Activity) {
            // Request code 11 is what the caller sees in its own onActivityResult after this
            // screen sets RESULT_OK.
            activity.startActivityForResult(Intent(activity, PreWarningCreateActivity::class.java), 11)
        }
    }
    override fun getRealContentView(): Int {
        return R.layout.activity_pre_warning_create
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("新建预警登记")
        initView()
    }
    /**
     * Only the two name fields get the exclusion filter and the 20 character cap; the title, phone
     * and remark fields keep their layout settings.
     */
    fun initView(){
        // 设置输入过滤
        val inputFilters = arrayOf(EditorExcludeFilter(), InputFilter.LengthFilter(20))
        edtName.filters = inputFilters
        edtContactName.filters = inputFilters
        tvRescueType.setOnClickListener(this)
        tvRelationTask.setOnClickListener(this)
        imgTaskDelete.setOnClickListener(this)
        tvDestination.setOnClickListener(this)
        tvStartTime.setOnClickListener(this)
        tvEndTime.setOnClickListener(this)
        tvRelationTask.setOnClickListener(this)
        tvWarningTime.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvRescueType -> requestRescueType() // 救援类型
            R.id.tvRelationTask -> RelationTaskActivity.toActivityForResult(this, Global.taskInfoList as ArrayList<MyTaskInfo>) //关联任务
            R.id.imgTaskDelete -> { // 删除关联任务
                mRelationTaskId = "00000000-0000-0000-0000-000000000000"
                refreshRelationTask()
            }
            R.id.tvDestination -> TeamDistinationActivity.toActivityForResult(this) // 目的地
            R.id.tvStartTime -> showDateTimePickDialog(0) // 开始时间
            R.id.tvEndTime -> showDateTimePickDialog(1) // 结束时间
            R.id.tvWarningTime -> {//预警时间
                object : WarningTimeDialog(this) {
                    override fun onDataSelected(day: String?, hour: String?, minute: String?) {
                        // Null picks are stored as "0" so the dialog reopens on the same values
                        // and the minute total in createPreWarning has a number to parse.
                        mDay = day ?: "0"
                        mHour = hour ?: "0"
                        mMinute = minute ?: "0"
                        // Zero or empty parts are left out of the label; for day 1, hour 0, minute
                        // 30 it reads 1天30分 followed by the no-network suffix.
                        val stringBuffer = StringBuffer()
                        if (!day.isNullOrEmpty() && "0" != day) {
                            stringBuffer.append("${day}天")
                        }
                        if (!hour.isNullOrEmpty() && "0" != hour) {
                            stringBuffer.append("${hour}小时")
                        }
                        if (!minute.isNullOrEmpty() && "0" != minute) {
                            stringBuffer.append("${minute}分")
                        }
                        // All-zero picks clear the text, so submit asks for a warning time
                        // again.
                        if (stringBuffer.isNotEmpty())
                            this@PreWarningCreateActivity.tvWarningTime.text =  stringBuffer.append("后(无网络报警)").toString()
                        else
                            this@PreWarningCreateActivity.tvWarningTime.text = ""
                    }
                }.show(mDay, mHour, mMinute)
            }
            R.id.btnConfirm -> { //登记
                submit()
            }
        }
    }
    // 显示时间选择框 0开始时间 1结束时间
    private fun showDateTimePickDialog(type: Int) {
        // One dialog serves both fields; type picks the title and which text view receives the
        // string, and submit later compares those strings directly.
        object : DateTimePickDialog(this) {
            override fun onDateTimeSelected(dateTime: String, millisecond: Long) {
                if (type == 0)
                    this@PreWarningCreateActivity.tvStartTime.text = dateTime
                else
                    this@PreWarningCreateActivity.tvEndTime.text = dateTime
            }
        }.apply {
            setTitle(if (type == 0) "开始时间" else "结束时间")
        }.show()
    }
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 carries the destination's name, address and coordinates; missing coordinate
        // extras or a null intent fall back to 0.0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            tvDestination.text =  data?.getStringExtra("result_name")
            mTaskPoint.name= data?.getStringExtra("result_name")
            mTaskPoint.address= data?.getStringExtra("result_address")
            mTaskPoint.latitude= data?.getDoubleExtra("result_latitude",0.0)?:0.0
            mTaskPoint.longitude= data?.getDoubleExtra("result_longitude",0.0)?:0.0
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // A missing task id falls back to the unlinked constant, so refreshRelationTask then
            // clears the task fields.
            mRelationTaskId = data?.getStringExtra("checked_task_id") ?: "00000000-0000-0000-0000-000000000000"
            refreshRelationTask()
        }
    }
    private fun refreshRelationTask() {
        var drawable: Drawable? = null
        // While linked, drawable stays null, so the calls at the end strip the arrow icons from
        // the locked fields; the unlinked branch puts the arrows back.
        if (mRelationTaskId.isNotEmpty() && mRelationTaskId != "00000000-0000-0000-0000-000000000000") {
            // 设置信息不可编辑
            edtTitle.isEnabled = false
            tvDestination.isEnabled = false
            tvStartTime.isEnabled = false
            tvEndTime.isEnabled = false
            imgTaskDelete.visibility = View.VISIBLE
            // Only the entry whose id matches is copied; its times are written as yyyy-MM-dd
            // HH:mm, the pattern createPreWarning parses them with.
            for (taskInfo in Global.taskInfoList) {
                if (mRelationTaskId != taskInfo.id)
                    continue
                tvRelationTask.text = taskInfo.name
                edtTitle.setText(taskInfo.name)
                tvStartTime.text = TimeUtils.date2String(
                        Date(taskInfo.startTimeValue),
                        "yyyy-MM-dd HH:mm"
                )
                tvEndTime.text = TimeUtils.date2String(
                        Date(taskInfo.endTimeValue),
                        "yyyy-MM-dd HH:mm"
                )
                taskInfo.activityPoints?.apply {
                    if (isNotEmpty()) {
                        // The task's first point replaces the whole mTaskPoint, so its name,
                        // address and coordinates are what the request sends.
                        mTaskPoint=this[0]
                        tvDestination.text = this[0].name
                    }
                }
                break
            }
        } else {
            tvRelationTask.text = ""
            edtTitle.setText("")
            tvDestination.text = ""
            tvStartTime.text = ""
            tvEndTime.text = ""
            edtTitle.isEnabled = true
            tvDestination.isEnabled = true
            tvStartTime.isEnabled = true
            tvEndTime.isEnabled = true
            imgTaskDelete.visibility = View.GONE
            drawable = resources.getDrawable(R.drawable.icon_right_arrow)
        }
        tvDestination.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        tvStartTime.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        tvEndTime.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    // 获取救援类型列表
    private fun requestRescueType() {
        // The list is fetched again on every click of the rescue type field, and the picker opens
        // only after the response is parsed.
        OkHttpManager.get().get("api/rescueorganization/getservicescope", null)
                .map { s -> GsonUtil.gson2List<RescueType>(s, RescueType::class.java) }
                .subscribe({
                    mRescueTypes.clear()
                    mRescueTypes.addAll(it)
                    showRescueTypeDialog()
                }, RxHelper.throwable())
    }
    // 显示救援类型选择框
    private fun showRescueTypeDialog() {
        // An empty response leaves nothing to choose, so a toast replaces the picker.
        if (mRescueTypes.isEmpty()) {
            ToastUtils.showToast("救援类型获取失败")
            return
        }
        val lists = arrayListOf<String>()
        mRescueTypes.forEach {
            lists.add(it.value ?: "")
        }

        object : WheelPickDialog(this) {
            override fun onDataSelected(posion: Int, data: String?) {
                this@PreWarningCreateActivity.tvRescueType.text = data
            }
        }.run {
            initData("救援类型", lists)
            // Reopening the picker starts on the current choice; a blank or unknown text gives -1,
            // so the wheel starts at the first entry.
            val index = lists.indexOf(this@PreWarningCreateActivity.tvRescueType.text.toString())
            show(if (index  == -1) 0 else index)
        }
    }
    /**
     * Last warning time picks, handed back to WarningTimeDialog so it reopens on them; all start
     * as "0".
     */
    private var mDay = "0"
    private var mHour = "0"
    private var mMinute = "0"
    // 登记校验
    private fun submit() {
        if (edtName.text.toString().isEmpty()) { // 救援人员姓名校验
            ToastUtils.showToast("请输入救援人员姓名")
            return
        }
        if (tvRescueType.text.toString().isEmpty()) { // 救援类型
            ToastUtils.showToast("请选择需要的救援类型")
            return
        }
        if (edtTitle.text.toString().isEmpty()) { // 任务主题
            ToastUtils.showToast("请输入任务主题")
            return
        }
       // The contact number must be exactly 11 characters before the time fields are even checked.
       if(edtContactNumber.text.toString().length != 11){//联系方式
           ToastUtils.showToast("请输入正确的联系方式")
           return
       }
        if (tvStartTime.text.toString().isEmpty()) {//开始时间
            ToastUtils.showToast("请选择预计任务开始时间")
            return
        }
        if (tvEndTime.text.toString().isEmpty()) {//结束时间
            ToastUtils.showToast("请选择预计任务结束时间")
            return
        }
        // Both texts share the yyyy-MM-dd HH:mm shape, so string order matches time order, e.g.
        // 09:00 sorts after 08:30 on the same day; equal times are rejected too.
        if (tvStartTime.text.toString() >= tvEndTime.text.toString()) {//结束时间必须大于开始时间
            ToastUtils.showToast("任务结束时间必须大于任务开始时间")
            return
        }
        // Empty when no warning time was chosen or every part was zero.
        if (tvWarningTime.text.toString().isEmpty()) {//报警时间
            ToastUtils.showToast("请设定报警时间")
            return
        }
        if (edtContactName.text.toString().isEmpty()) {//联系人姓名
            ToastUtils.showToast("请输入紧急联系人姓名")
            return
        }
        if (edtContactNumber.text.toString().isEmpty() || edtContactNumber.text.toString().length != 11) {//联系人电话
            ToastUtils.showToast("请输入紧急联系人电话")
            return
        }
        createPreWarning()
    }
    // 登记
    private fun createPreWarning() {
        val preWarnnignCreateRequest = PreWarningCreateRequest()
        preWarnnignCreateRequest.name = edtName.text.toString() //救援人员姓名
        // The chosen label is matched back to its key by value; if no type matches, reliefType is
        // not set here.
        for (type in mRescueTypes) {
            if (type.value.equals(tvRescueType.text.toString())) {
                preWarnnignCreateRequest.reliefType = type.key
                break
            }
        }
        val startTime = tvStartTime.text.toString()
        val endTime = tvEndTime.text.toString()
        // The picker text is parsed in the device zone and written out in UTC with a T separator,
        // e.g. 08:30 local on a UTC+8 device becomes 00:30.
        val t = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
        t.timeZone= TimeZone.getTimeZone("UTC")
        val startStr =t.format(TimeUtils.string2Date(startTime, "yyyy-MM-dd HH:mm"))
        val endStr = t.format(TimeUtils.string2Date(endTime, "yyyy-MM-dd HH:mm"))
        preWarnnignCreateRequest.taskId = mRelationTaskId
        preWarnnignCreateRequest.taskName = edtTitle.text.toString()
        preWarnnignCreateRequest.destination = mTaskPoint.name
        preWarnnignCreateRequest.address = mTaskPoint.address
        preWarnnignCreateRequest.latitude = mTaskPoint.latitude
        preWarnnignCreateRequest.longitude = mTaskPoint.longitude
        preWarnnignCreateRequest.taskStartTime = startStr
        preWarnnignCreateRequest.taskEndTime = endStr
        preWarnnignCreateRequest.emergencyContact = edtContactName.text.toString()
        preWarnnignCreateRequest.emergencyPhone = edtContactNumber.text.toString()
        preWarnnignCreateRequest.remark = edtRemark.text.toString()
        if (mDay.isEmpty()) mDay = "0"
        if (mHour.isEmpty()) mHour = "0"
        if (mMinute.isEmpty()) mMinute = "0"
        // The alarm is sent as whole minutes: 1 day, 2 hours and 30 minutes give 1440 + 120 + 30 =
        // 1590.
        preWarnnignCreateRequest.timingAlarm = mDay.toInt() * 24 * 60 + mHour.toInt() * 60 + mMinute.toInt()
        // The request is wrapped in RequestObject and the reply parsed as EditEarlyWarningResult,
        // whose activity id and name are used to open TaskActivity.
        OkHttpManager.get().post("api/earlywarning/registration", RequestObject<Any>(preWarnnignCreateRequest))
                .map { s -> GsonUtil.json2Obj<EditEarlyWarningResult>(s, EditEarlyWarningResult::class.java) }
                .subscribe({
                    ToastUtils.showToast("登记成功")
                    // Lets the caller that used request code 11 know a registration was created.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                    val taskId = it.activity.id
                    val taskName = it.activity.name
                TaskActivity.toActivity(this,taskId, taskName)
                },
                {
                    // Failures print the stack trace and show the exception message as a toast,
                    // leaving the form filled for another try.
                    it.printStackTrace()
                    ToastUtils.showToast(it.message)
                })
    }

}
