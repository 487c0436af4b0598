/*
 * Shows and edits an ad hoc network for one task: a working frequency, a work mode and an ordered
 * member list with DMR IDs. On create the screen fetches the network detail, handleAdhocInfo
 * stores it in mTaskManager.adhocResult, and initView builds either a creation form or the
 * existing network, where only the creator may edit. Dialog and picker edits go through
 * handleSubmitBtn, which compares the screen against a snapshot of the last committed state to
 * choose between the submit button and the write action. Submitting posts the commit and refreshes
 * that snapshot. Writing sends the snapshot to the radio over McuHandle, and an EventBus ack or a
 * 3 s timeout then decides whether the device record is updated and the network synced.
 */
package com.brivaren.spark.ui.activity.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.brivaren.BluetoothCommHelper
import com.brivaren.common.util.GsonUtil
import com.brivaren.common.util.ToastUtils
import com.brivaren.spark.R
import com.brivaren.spark.SparkApplication
import com.brivaren.spark.http.OkHttpManager
import com.brivaren.spark.http.request.AdhocCommitRequest
import com.brivaren.spark.http.request.AdhocSyncRequest
import com.brivaren.spark.http.request.DeviceBindRequest
import com.brivaren.spark.http.request.RequestObject
import com.brivaren.spark.manage.TaskManager
import com.brivaren.spark.pojo.AdhocMemberInfo
import com.brivaren.spark.pojo.AdhocUpdateInfo
import com.brivaren.spark.pojo.UserInfo
import com.brivaren.spark.pojo.result.AdhocResult
import com.brivaren.spark.protocol.McuHandle
import com.brivaren.spark.protocol.bean.AdhocAckInfo
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.ui.adapter.AdhocMemeberAdapter
import com.brivaren.spark.ui.dialog.AdhocTipDialog
import com.brivaren.spark.ui.dialog.WheelPickDialog
import com.brivaren.spark.ui.dialog.WorkFreqDialog
import com.brivaren.spark.ui.view.RecycleViewDivider
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.android.synthetic.main.activity_task_adhoc.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskAdhocActivity : BaseTitleActivity(), View.OnClickListener {

    companion object {
        /**
         * Static, so it is set only by toActivity; a screen opened any other way (or restored
         * after the process was killed) finds it unset and closes.
         */
        lateinit var mTaskManager: TaskManager

        /**
         * Checks through the property reference, because reading an unset lateinit property throws
         * instead of returning null.
         */
        private fun hasTaskManager(): Boolean = ::mTaskManager.isInitialized

        @JvmStatic
        fun toActivity(activity: Activity,taskManager: TaskManager){
            // Overwritten on every call, so every instance of the screen uses whichever manager
            // was passed last.
            mTaskManager = taskManager
            activity.startActivity(Intent(activity,TaskAdhocActivity::class.java))
        }
    }

    /**
     * Built anew by each initView over mMemberData, so that list must be changed in place and
     * followed by a notify.
     */
    lateinit var mAdapter: AdhocMemeberAdapter
    var mCreator: AdhocMemberInfo? = null
    /**
     * Candidates offered to the member picker, rebuilt by refreshUserData on every tap of the
     * member setting.
     */
    var mUserData = ArrayList<AdhocMemberInfo>()//用于新增
    /**
     * Rows in the list; when the current user is the creator their own row is shown in the header
     * instead.
     */
    var mMemberData = ArrayList<AdhocMemberInfo>()//用于显示
    /**
     * Snapshot of the last committed state: frequency without the "MHz" suffix, mode label, and
     * every member including the creator. handleSubmitBtn compares against it and writeFreq sends
     * it.
     */
    var historyFreq = ""
    var historyMode = ""
    var historyMemberData: ArrayList<AdhocMemberInfo> = ArrayList()
    var mWorkModes: ArrayList<String> = ArrayList();
    /**
     * Set by initView for an existing network or by a successful commit; onAdhocUpdate ignores
     * events until then.
     */
    var isSubmit = false//是否已经提交
    /**
     * Taken from the current user's flag in the fetched network; while false, a successful write
     * triggers syncAdhoc.
     */
    var isSync = false//是否同步
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!hasTaskManager()) {
            finish()
            return
        }
        setTitleText("创建自组网")
        // Position in this array is the integer work mode used by the server and the radio; labels
        // are turned back into numbers with indexOf, so the array order must match.
        val array: Array<String> = resources.getStringArray(R.array.adhoc_mode_array)
        mWorkModes = ArrayList(array.toList())
        // Views are set up only when the fetch answers, in either callback; update events posted
        // before the register call below are not received.
        requestAdhocInfo()
        EventBus.getDefault().register(this)
    }

    override fun getRealContentView(): Int {
        return R.layout.activity_task_adhoc
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Drops a pending timeout so its toast cannot appear after the screen is gone.
        mHandler.removeCallbacks(mWriteFreqRunnable)
        disposable?.dispose()
        mDisposables.clear()
    }

    /**
     * Keeps task members other than the current user, skipping onlooker and recurer roles and
     * users whose display name starts with the device user prefix and who have no phone number.
     */
    fun refreshUserData(){
        mUserData.clear()
        for (entry in mTaskManager.taskData.userInfoMap.entries) {
            val userInfo = entry.value
            if (userInfo.id == SparkApplication.getUserInfo().id) continue;
            if (userInfo.userRole == UserInfo.ROLE_ONLOOKER || userInfo.userRole == UserInfo.ROLE_RECURER) continue
            if (!userInfo.isTaskMember) continue//不是该任务的成员
            //名称为设备用户，且没有手机号
            val showName = UserInfo.getShowName(userInfo as UserInfo)
            if (showName.startsWith("设备用户") && userInfo.phoneNumber == null) {
                continue
            }
            val memberInfo = AdhocMemberInfo()
            memberInfo.id = userInfo.id
            memberInfo.name = UserInfo.getShowName(userInfo as UserInfo)
            memberInfo.avatarUrl = userInfo.avatarUrl
            memberInfo.isBindDevice = userInfo.isBindDevice
            // A member without a device gets an empty ID, which writeFreq later refuses to write.
            memberInfo.deviceId = if (userInfo.deviceInfo == null) "" else userInfo.deviceInfo.deviceId;
            memberInfo.isFlag = false
            mUserData.add(memberInfo)
        }
    }

    /**
     * Rebuilds all state from mTaskManager.adhocResult; it runs after every fetch and on each
     * update event, so the lists are cleared first.
     */
    fun initView(){
        mMemberData.clear()
        historyMemberData.clear()
        val myUser = mTaskManager.taskData.myUser
        // Starts disabled; only a changed device ID, handleSubmitBtn or a picker result enables
        // it.
        btnConfirm.isEnabled = false
        var adhocResult = mTaskManager.adhocResult
        if (adhocResult == null) {//未创建自组网
            isSubmit = false
            // The creator is always number 1 with role 1, the same values submit hard-codes for
            // the creator entry.
            tvSerialCode.text = "1"
            tvName.text = myUser.name
            Glide.with(this).load(myUser?.avatarUrl).placeholder(R.drawable.default_photo).into(imgPhoto);
            tvRole.text = "主控"
            tvDmrId.text = if (myUser.deviceInfo == null) "" else myUser.deviceInfo.deviceId;
            mCreator = AdhocMemberInfo()
            mCreator!!.id = myUser.id
            mCreator!!.name = tvName.text.toString()
            mCreator!!.avatarUrl = myUser.avatarUrl
            mCreator!!.index = 1
            mCreator!!.role = 1
            mCreator!!.isFlag = false
            mCreator!!.deviceId = tvDmrId.text.toString()
            layoutMyParams.visibility = View.VISIBLE
            btnConfirm.visibility = View.VISIBLE
            tvSettingMember.isEnabled = true
            tvSettingMember.visibility = View.VISIBLE
        } else {//已创建自组网
            isSubmit = true
            historyFreq = mTaskManager.adhocResult?.frequency ?: ""
            tvWorkFreq.text = "${historyFreq}MHz"
            // A missing work mode falls back to position 0 of the mode array.
            tvWorkMode.text = mWorkModes[mTaskManager.adhocResult?.workMode ?: 0]
            historyMode = tvWorkMode.text.toString()
            vCustomeMenu.visibility = View.VISIBLE
            vCustomeMenu.isEnabled = true
            var isCreator = false
            if (mTaskManager.adhocResult?.creatorId == myUser.id) {//当前人员是创建人
                isCreator = true
            } else {
                tvWorkFreq.isEnabled = false
                tvWorkFreq.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                tvWorkMode.isEnabled = false
                tvWorkMode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                tvSettingMember.isEnabled = false
                tvSettingMember.visibility = View.GONE
                btnConfirm.visibility = View.GONE
                layoutMyParams.visibility = View.GONE
            }
            for (item in mTaskManager.adhocResult?.membsers!!) {
                var user = mTaskManager.taskData.getUserInfo(item.memberId)
                var memberInfo = AdhocMemberInfo()
                memberInfo.id = item.memberId
                if (user != null) {
                    memberInfo.name = UserInfo.getShowName(user as UserInfo)
                    memberInfo.avatarUrl = user.avatarUrl
                }
                memberInfo.index = item.index
                memberInfo.role = item.adHocRole
                memberInfo.isFlag = item.flag == 1;
                // For the creator, a member's current device ID replaces the committed one; any
                // difference hides the write action and enables submit so the new IDs can be
                // committed. Others see the committed dmrId.
                if (isCreator && user != null && user.deviceInfo != null) {
                    memberInfo.deviceId = user.deviceInfo.deviceId;
                    if (item.dmrId != memberInfo.deviceId) {//有人设备发生变更，需要重新提交
                        vCustomeMenu.visibility = View.GONE
                        btnConfirm.isEnabled = true
                    }
                } else {
                    memberInfo.deviceId = item.dmrId
                }

                if (item.memberId == myUser.id) {//我是成员
                    // Any non-zero flag counts as synced here, while isFlag requires exactly 1.
                    isSync = item.flag != 0
                    if (isCreator) {
                        mCreator = memberInfo
                        tvSerialCode.text = "1"
                        tvName.text = "我"
                        Glide.with(this).load(myUser?.avatarUrl).placeholder(R.drawable.default_photo).into(imgPhoto);
                        tvRole.text = "主控"
                        tvDmrId.text = memberInfo.deviceId
                        tvStatus.text = if (memberInfo.isFlag) "已同步" else ""
                    }
                }
                // The creator's own row stays out of the list but goes into the snapshot, so for
                // the creator the snapshot holds one more entry than the list.
                if (!isCreator || item.memberId != myUser.id) {
                    mMemberData.add(memberInfo)
                }
                historyMemberData.add(memberInfo)
            }
            // Rows are shown in their network number order.
            mMemberData.sortBy { it.index }
        }
        vCustomeMenu.setOnClickListener(this)
        tvWorkFreq.setOnClickListener(this)
        tvWorkMode.setOnClickListener(this)
        tvSettingMember.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        mAdapter = AdhocMemeberAdapter(mMemberData)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // initView runs repeatedly, so the divider is added only when the list has none.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, resources.getColor(R.color.common_divider_color)))
        recyclerView.adapter = mAdapter
    }

    /**
     * Returns early when there is no committed snapshot. Example: snapshot creator plus two
     * members, frequency 435 and an unchanged mode, and a list of the same two members gives a
     * match, which shows the write action and disables submit; picking only one member fails the
     * size check (1 + 1 ≠ 3) and enables submit.
     */
    fun handleSubmitBtn() {
        if (historyMemberData.isEmpty()) return
        val freq = tvWorkFreq.text.toString().replace("MHz", "").trim()
        val mode = tvWorkMode.text.toString()
        if (freq == historyFreq && mode == historyMode && mMemberData.size + 1 == historyMemberData.size) {
            var map = HashMap<String, AdhocMemberInfo>()
            for (i in 0 until historyMemberData.size) {
                // The creator is left out by ID because the list being checked never holds the
                // creator row.
                if (historyMemberData[i].id != mTaskManager.adhocResult?.creatorId) {
                    map[historyMemberData[i].id] = historyMemberData[i]
                }
            }
            var match = true
            for (i in 0 until mMemberData.size) {
                var item = map[mMemberData[i].id]
                // Rows are compared with AdhocMemberInfo equality; a missing or unequal row means
                // the edit differs from the commit.
                if (item == null || item != mMemberData[i]) {
                    match = false
                    break
                }
            }
            vCustomeMenu.visibility = if (match) View.VISIBLE else View.GONE
            btnConfirm.isEnabled = !match
        } else {
            vCustomeMenu.visibility = View.GONE
            btnConfirm.isEnabled = true
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvWorkFreq ->{
                val dialog = object : WorkFreqDialog(this){
                    override fun onDataSelected(data: String) {
                        this@TaskAdhocActivity.tvWorkFreq.text = data
                        handleSubmitBtn()
                    }
                }
                // The dialog receives the label with its unit; the chosen text is shown as
                // returned, and later readers strip "MHz".
                dialog.show(tvWorkFreq.text.toString())
            }
            R.id.tvWorkMode ->{
                val dialog = object: WheelPickDialog(this){
                    override fun onDataSelected(position: Int, data: String?) {
                        this@TaskAdhocActivity.tvWorkMode.text = data
                        handleSubmitBtn()
                    }
                }
                dialog.initData("工作模式",mWorkModes)
                // indexOf gives -1 when the label holds no mode from the array, such as before one
                // is picked.
                dialog.show(mWorkModes.indexOf(tvWorkMode.text.toString()))
            }
            R.id.tvSettingMember -> {
                refreshUserData()
                // The chosen list comes back through onActivityResult.
                AdhocMemberPickActivity.toActivityResult(this, mTaskManager.taskData.myUser as UserInfo,mUserData)
            }
            R.id.btnConfirm -> {
                submit()
            }
            // The write action; it writes the committed network to the radio.
            R.id.base_custom_menu -> {
                writeFreq()
            }
        }
    }

    /**
     * Commits the creator first as number 1 with role 1, then every listed member with its own
     * number and role, in list order.
     */
    fun submit() {
        if (mMemberData.isEmpty()) {
            ToastUtils.showToast("请设置自组网队员")
            return
        }
        if (mTaskManager.taskData == null || mTaskManager.taskData.myUser == null || !mTaskManager.taskData.myUser.isJoinTask) {
            ToastUtils.showToast("您不属于任务成员")
            return
        }
        var members = ArrayList<AdhocCommitRequest.AdhocCommitMember>()
        val creator = AdhocCommitRequest.AdhocCommitMember()
        creator.memberId = mTaskManager.taskData.myUser.id
        creator.dmrId = mTaskManager.taskData.myUser.deviceId?:""
        creator.role = 1
        creator.index = 1
        members.add(creator)
        for (item in mMemberData) {
            var member = AdhocCommitRequest.AdhocCommitMember()
            member.dmrId = item.deviceId ?:""
            member.memberId = item.id
            member.role = item.role
            member.index = item.index
            members.add(member)
        }
        val freq = tvWorkFreq.text.toString().replace("MHz", "").trim()
        val mode = tvWorkMode.text.toString()
        val request = AdhocCommitRequest()
        request.activityId = mTaskManager.taskData.taskId
        request.frequency = freq
        // The mode is sent as its position in the mode array, -1 if the label matches none.
        request.workMode = mWorkModes.indexOf(mode)
        request.members = members

        mDisposables.add(OkHttpManager.get().post("api/adhoc/commit", RequestObject(request))
                .subscribe({
                    // On success the snapshot becomes creator first, then the list, so the next
                    // handleSubmitBtn finds a match and the write action is enabled.
                    isSubmit = true
                    historyFreq = freq
                    historyMode = mode
                    historyMemberData.clear()
                    if (mCreator != null) {
                        historyMemberData.add(mCreator!!)
                    }
                    for (item in mMemberData) {
                        historyMemberData.add(item)
                    }
                    vCustomeMenu.visibility = View.VISIBLE
                    vCustomeMenu.isEnabled = true
                    btnConfirm.isEnabled = false
                    showSubmitDialog(true, null)
                }, {
                    // A failed commit shows the error, and confirming that dialog closes the
                    // screen.
                    showSubmitDialog(false, it?.message)
                }))
    }

    fun showSubmitDialog(isSuccess: Boolean, error: String?) {
        val dialog = AdhocTipDialog(this)
        if (isSuccess) {
            dialog.setIcon(R.drawable.icon_success_tip)
            dialog.setTitle("提交成功！")
            dialog.setConfirmListener("知道了", null)
        } else {
            dialog.setIcon(R.drawable.icon_error_tip)
            dialog.setTitle("很抱歉，提交失败！")
            dialog.setMessage(error?:"")
            dialog.setConfirmListener("确定") { finish() }
        }
        dialog.show()
    }

    /**
     * Writes the committed snapshot, not unsaved edits, and needs a Bluetooth link and a non-empty
     * list. Example: snapshot creator number 1 with ID "1001" and a member number 2 with ID "1002"
     * gives index [1, 2] and dmrIds [1001, 1002]; the IDs are parsed as Int.
     */
    private fun writeFreq(){
        if (!BluetoothCommHelper.get().isConnected()){
            ToastUtils.showToast("蓝牙未连接")
            return
        }
        if (mMemberData.isEmpty()) return
        val freq = tvWorkFreq.text.toString().replace("MHz", "").trim().toDouble()
        val mode = tvWorkMode.text.toString()
        val index = IntArray(historyMemberData.size)
        val dmrIds = IntArray(historyMemberData.size)
        for (i in 0 until historyMemberData.size) {
            index[i] = historyMemberData[i].index
            var deviceId = historyMemberData[i].deviceId
            // One empty ID aborts the whole write before anything is sent, leaving the action
            // enabled.
            if (deviceId.isEmpty()) {
                ToastUtils.showToast("存在DMR ID为空，提交失败")
                return
            }
            dmrIds[i] = deviceId.toInt()
        }
        // The write action stays disabled until a failed ack, the timeout, a rebuild or a
        // resubmit.
        vCustomeMenu.isEnabled = false
        // The 3 s timeout is posted before sending, so an ack arriving at once still finds it to
        // remove.
        mHandler.postDelayed(mWriteFreqRunnable, 3000)
        McuHandle.getInstance().sendJoinAdhoc(mWorkModes.indexOf(mode), freq, index, dmrIds)
    }

    /**
     * Fires only if no ack arrived within 3 s, re-enabling the write action so the user can retry.
     */
    val mWriteFreqRunnable = Runnable {
        ToastUtils.showToast("同步超时")
        vCustomeMenu.isEnabled = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdhocAck(info: AdhocAckInfo) {
        mHandler.removeCallbacks(mWriteFreqRunnable)
        if (info.value == 0) {//写频成功
            try {
                val freq = tvWorkFreq.text.toString().replace("MHz", "").trim()
                // Stores the written frequency as both transmit and receive frequency on the local
                // device info; any exception here is logged, and the sync below still runs.
                mTaskManager.taskData.myUser.deviceInfo.transmitFrequency = freq
                mTaskManager.taskData.myUser.deviceInfo.receiveFrequency = freq
                // The device record is updated with the frequency just written to the radio.
                updateDeviceInfo(freq)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //自动同步
            if (!isSync) {
                syncAdhoc()
            }
        } else {
            ToastUtils.showToast("写频失败")
            vCustomeMenu.isEnabled = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdhocUpdate(info: AdhocUpdateInfo) {
        // Ignored until a network has been committed or loaded; otherwise it rebuilds the view and
        // may offer to write the new settings to the radio.
        if (!isSubmit) return
        initView()
        if (!info.isShowMessage) return
        val dialog = AdhocTipDialog(this)
        dialog.setIcon(R.drawable.icon_success_tip)
        dialog.setTitle("恭喜您已加入自组网！")
        dialog.setMessage("请点击确定按钮进行数据同步！")
        // Confirming starts the same radio write as the write action.
        dialog.setConfirmListener("确定") { writeFreq() }
        dialog.setCancelListener("取消", null)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Replaces the list in place so the adapter bound to it sees the picker's choice; submit
        // is enabled for a non-empty list, and handleSubmitBtn may then override that when a
        // commit exists.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            mMemberData.clear()
            mMemberData.addAll(data?.getParcelableArrayListExtra(com.brivaren.spark.ui.activity.task.AdhocMemberPickActivity.KEY_RESULT_CHECKED_DATAS)?: ArrayList())
            btnConfirm.isEnabled = mMemberData.isNotEmpty()
            mAdapter.notifyDataSetChanged()
            handleSubmitBtn()
        }
    }

    /**
     * Marks the network as synced on the server for this task and shows the synced status on
     * success.
     */
    private fun syncAdhoc() {
        val request = AdhocSyncRequest(mTaskManager.taskData.taskId)
        mDisposables.add(OkHttpManager.get().post("api/adhoc/synchronization",RequestObject(request))
                .subscribe({
                    ToastUtils.showToast("同步成功")
                    tvStatus.text = "已同步"
                }, {
                    ToastUtils.showToast(it?.message)
                }))
    }

    /**
     * Re-binds the user's device with its stored fields and only the two frequencies changed,
     * reading the device from SparkApplication rather than from mTaskManager. The post gets null
     * as its third argument and no disposable is kept.
     */
    private fun updateDeviceInfo(freq: String?) {
        if (SparkApplication.getUserInfo() != null && SparkApplication.getUserInfo().deviceInfo != null) {
            val deviceInfo = SparkApplication.getUserInfo().deviceInfo
            val api = DeviceBindRequest()
            api.macAddress = deviceInfo.macAddress
            api.name = deviceInfo.name
            api.model = deviceInfo.model
            api.serialNumber = deviceInfo.serialNumber
            api.number = deviceInfo.deviceId
            api.transmitFrequency = freq
            api.receiveFrequency = freq
            api.colorCode = deviceInfo.colorCode
            api.slot = deviceInfo.slot
            OkHttpManager.get().post("api/device/binding", RequestObject(api), null)
        }
    }

    /**
     * Holds only the detail fetch, separate from the commit and sync calls in mDisposables.
     */
    private var disposable: Disposable? = null
    private val mDisposables = CompositeDisposable()

    /**
     * Disposes any earlier fetch, parses the reply with GsonUtil, and runs initView in both
     * outcomes; after a failure it uses whatever adhocResult mTaskManager already held.
     */
    private fun requestAdhocInfo() {
        disposable?.dispose()
        val taskId: String = mTaskManager.taskData.taskId
        val params = HashMap<String, String>()
        params["activityid"] = taskId
        disposable = OkHttpManager.get().get("api/adhoc/getdetail", params)
                .map { s -> GsonUtil.json2Obj(s, AdhocResult::class.java) }
                .subscribe({ result ->
                    handleAdhocInfo(result)
                    initView()
                }, { e ->
                    e.printStackTrace()
                    ToastUtils.showToast(e.message)
                    initView()
                })
    }

    private fun handleAdhocInfo(adhocResult: AdhocResult) {
        // A missing creator ID or frequency means no network exists yet, so the result is cleared
        // and initView shows the creation form.
        if (TextUtils.isEmpty(adhocResult.creatorId) || TextUtils.isEmpty(adhocResult.frequency)) {
            mTaskManager.adhocResult = null
            return
        }
        var myId = mTaskManager.taskData.myUser.id
        // Marks whether the creator's entry has flag 1 and whether the current user is among the
        // members.
        for (item in adhocResult.membsers) {
            if (item.memberId == adhocResult.creatorId) {
                adhocResult.setCreatorAcyn(item.flag == 1)
            }
            if (item.memberId == myId) {
                adhocResult.setJoined(true)
            }
        }
        mTaskManager.adhocResult = adhocResult
    }
}
