/*
 * Lets the user choose one task to link from a list the caller supplies. toActivityForResult
 * filters that list into a shared companion list and launches the screen only if something
 * remains. onCreate shows the same list in an edit-mode TaskAdapter. The confirm menu item returns
 * the adapter's checkedTaskId under KEY_RESULT_CHECKED_TASK_ID with RESULT_OK. The list is cleared
 * when the screen really finishes, so each launch must fill it again first.
 */
package com.brivaren.spark.ui.activity.personal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivaren.common.util.ToastUtils
import com.brivaren.spark.R
import com.brivaren.spark.pojo.MyTaskInfo
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.ui.adapter.TaskAdapter

class RelationTaskActivity : BaseTitleActivity() {

    companion object{
        const val KEY_RESULT_CHECKED_TASK_ID = "checked_task_id"
        private val mTaskList = ArrayList<MyTaskInfo>()

        @JvmStatic
        fun toActivityForResult(activity: Activity, taskList: ArrayList<MyTaskInfo>?){
            // Drops tasks left from an earlier call. A null taskList therefore leaves the list
            // empty and triggers the toast below.
            mTaskList.clear()
            taskList?.let { inputList ->
                // only joined, unfinished, not yet arrived and not yet warned tasks that have not ended
                inputList.filter {
                    // endTimeValue is compared against the current epoch milliseconds, so tasks
                    // whose end time has passed are excluded.
                    it.isParticipateMission &&
                    it.userArriveTime.isNullOrEmpty() &&
                    !it.isFinished &&
                    it.earlyWarningStatus.isNullOrEmpty() &&
                    it.endTimeValue > System.currentTimeMillis()
                }.forEach {
                    mTaskList.add(it)
                }
            }
            if (mTaskList.isEmpty()) {
                ToastUtils.showToast("当前没有可以关联的任务")
                return
            }
            // The caller receives the result in onActivityResult with request code 10.
            activity.startActivityForResult(Intent(activity, RelationTaskActivity::class.java), 10)
        }
    }

    lateinit var mTaskAdapter: TaskAdapter

    override fun getRealContentView(): Int {
        return R.layout.activity_relation_task
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("关联任务")
        // The adapter is given the companion list itself, so it shows exactly what
        // toActivityForResult kept.
        mTaskAdapter = TaskAdapter(mTaskList)
        mTaskAdapter.setEditMode(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mTaskAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_save)?.title = "确认"
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save) {
            // With nothing checked, confirm does nothing and the screen stays open.
            if (mTaskAdapter.checkedTaskId.isNotEmpty()) {
                val activity = this
                activity.setResult(RESULT_OK, Intent().putExtra(KEY_RESULT_CHECKED_TASK_ID, mTaskAdapter.checkedTaskId))
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change keeps the list so the recreated instance can rebuild its adapter.
        if (isFinishing) {
            mTaskList.clear()
        }
    }

}
