/*
 * Lets the user pick ad hoc network members from a list and returns the checked ones to the caller
 * as an activity result. Callers go through toActivityResult, which stores the member list and
 * user in companion fields before starting the screen. onCreate reads them from those fields
 * rather than from the intent, so they must be set first. The fields feed the adapter, and the
 * save menu item puts the adapter's checked items into the result intent and closes the screen.
 */
package com.brivaren.spark.ui.activity.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import com.brivaren.spark.R
import com.brivaren.spark.pojo.AdhocMemberInfo
import com.brivaren.spark.pojo.UserInfo
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.ui.adapter.AdhocMemeberPickAdapter
import com.brivaren.spark.ui.view.RecycleViewDivider
import kotlin.jvm.JvmStatic

class AdhocMemberPickActivity : BaseTitleActivity() {

    lateinit var mAdapter: AdhocMemeberPickAdapter

    companion object {

        /**
         * The caller reads the checked members as a parcelable list under this key from the
         * RESULT_OK intent.
         */
        val KEY_RESULT_CHECKED_DATAS = "checked_datas"
        /**
         * The activity instance gets its data from this and mUserInfo through the companion, not
         * the intent, so they hold only what the last toActivityResult call stored in this
         * process.
         */
        lateinit var mData :ArrayList<AdhocMemberInfo>
        lateinit var mUserInfo: UserInfo

        /**
         * isInitialized avoids the exception that reading an unset lateinit would throw, for
         * example when the screen is recreated without toActivityResult having run.
         */
        private fun hasSource(): Boolean = ::mData.isInitialized && ::mUserInfo.isInitialized
        /**
         * 外部调用打开activity
         * @param activity 上下文
         * @param data 数据源，选中它们
         */
        @JvmStatic
        fun toActivityResult(activity: Activity, userInfo: UserInfo, data :ArrayList<AdhocMemberInfo>?) {
            // A null list becomes an empty one, so the adapter always gets a list. A non-null list
            // is stored as passed.
            if (data == null) {
                mData = ArrayList<AdhocMemberInfo>()
            } else {
                mData = data
            }
            mUserInfo = userInfo
            val intent = Intent(activity, AdhocMemberPickActivity::class.java)
            // The caller's onActivityResult receives this request code 7 along with the result.
            activity.startActivityForResult(intent, 7)
        }

    }

    override fun getRealContentView(): Int {
        return R.layout.activity_adhoc_member_pick
    }

    override fun onCreate(savedInstanceState: Bundle?) {

       super.onCreate(savedInstanceState)
        // This check runs before the adapter is built, because building it reads both companion
        // fields.
        if (!hasSource()) {
            finish()
            return
        }

        setTitleText("设置自组网成员")

        // 展示原有数据，设置默认选中项
        mAdapter = AdhocMemeberPickAdapter(mData, mUserInfo)

        val layoutManage = androidx.recyclerview.widget.LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManage
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecycleViewDivider(this, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, 1, resources.getColor(R.color.common_divider_color)))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)

    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The shared editor menu's save item is given this screen's confirm label each time the
        // menu is prepared.
        menu?.findItem(R.id.menu_save)?.setTitle("确认")
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        when (id) {
            R.id.menu_save -> {
                // 获取所有选中项，activity的返回结果处理
                val intent = Intent()
                // Only the items the adapter reports as checked are returned, and this happens
                // only when the save item is tapped.
                intent.putParcelableArrayListExtra(KEY_RESULT_CHECKED_DATAS, mAdapter.getCheckedDatas())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
