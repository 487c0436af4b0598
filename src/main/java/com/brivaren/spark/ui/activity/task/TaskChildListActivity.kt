/*
 * Shows the child tasks of a parent task in one of two modes, chosen by the isForResult extra. In
 * browse mode a tapped task opens and new children can be added; in pick mode the tapped task's id
 * and name go back to the caller. The parent task arrives as a serializable intent extra. Each
 * onResume reloads the children from TaskApi.getSubTaskList and checks TaskApi.inTask, which
 * closes the screen when the answer is "false". In pick mode the list starts with the parent
 * itself and keeps only children whose level is below 2.
 */
package com.brivaren.spark.ui.activity.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.brivaren.spark.R
import com.brivaren.spark.pojo.MyTaskInfo
import com.brivaren.spark.pojo.TaskListInfo
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.ui.activity.team.TaskActivity
import com.brivaren.spark.ui.adapter.TaskChildListAdapter
import com.brivaren.spark.ui.ext.TaskApi
import com.brivaren.spark.ui.view.RecycleViewDivider
import com.brivaren.spark.util.RxHelper
import kotlin.jvm.JvmStatic

/**
 * 描述: 子任务列表 / 子任务绑定 复用
 * parentTask 父任务，外部通过intent传递过来
 * isForResult 外部传递过来的，是否支持返回结果
 */
class TaskChildListActivity : BaseTitleActivity() {

    companion object {
        // 回传结果
        const val KEY_RESULT_TASK_ID = "task_id"
        /**
         * The picked task's id and name go back under KEY_RESULT_TASK_ID and this key, with
         * RESULT_OK.
         */
        const val KEY_RESULT_TASK_NAME = "task_name"

        @JvmStatic
        fun toActivity(context: Context, parentTask: MyTaskInfo) {
            // Browse mode: started without a result, so taps open the task instead.
            context.startActivity(intent(context, parentTask, false))
        }


        @JvmStatic
        fun toActivityForResult(context: Context, launcher: ActivityResultLauncher<Intent>, parentTask: MyTaskInfo) {
            // Pick mode: the launcher's callback receives the picked task's id and name.
            launcher.launch(intent(context, parentTask, true))
        }

        /**
         * Both entry points build their intent here, so these extra names must match the ones
         * onCreate reads.
         */
        private fun intent(context: Context, parentTask: MyTaskInfo, isForResult: Boolean): Intent {
            return Intent(context, TaskChildListActivity::class.java).apply {
                putExtra("isForResult", isForResult)
                putExtra("parentTask", parentTask)
            }
        }
    }


    override fun getRealContentView(): Int {
        return R.layout.activity_task_child_list
    }

    /**
     * This list is cleared and refilled in place rather than replaced, so the list object handed
     * to the adapter stays the same one.
     */
    private val mTaskList: MutableList<TaskListInfo> = ArrayList()
    private var mTaskListAdapter: TaskChildListAdapter? = null
    private lateinit var mParentTask: MyTaskInfo
    private var isForResult = false // 是否支持返回结果

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isForResult = intent.getBooleanExtra("isForResult", false)
        // If the extra is absent or has another type, this cast throws.
        mParentTask = intent.getSerializableExtra("parentTask") as MyTaskInfo
        // This call has to come after isForResult is read, because the adapter is built with that
        // flag.
        initRecyclerView()
        if (!isForResult) {
            setTitleText("子任务列表")
            findViewById<TextView>(R.id.tvTopView).visibility = View.VISIBLE
        } else {
            setTitleText("直属于")
            findViewById<TextView>(R.id.tvTopView).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes children added through the create screen appear when the
        // user comes back.
        requestChildTaskList()
        requestInTask()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (isForResult) {
            // Pick mode hides the add item, so this screen can only choose an existing task.
            menu?.findItem(R.id.menu_add)?.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.menu_add -> {
                TaskChildCreateActivity.toActivity(this, mParentTask)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initRecyclerView() {
        // The adapter gets the mode flag and can show rows differently when picking.
        mTaskListAdapter = TaskChildListAdapter(mTaskList, isForResult)
        val layoutManage = androidx.recyclerview.widget.LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManage
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecycleViewDivider(this, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, 1,
                resources.getColor(R.color.common_divider_color)))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mTaskListAdapter

        mTaskListAdapter?.setOnItemClickListener(object : TaskChildListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, task: TaskListInfo) {
                // In pick mode the tap ends the screen with a result; otherwise it opens that
                // task's screen and this list stays on the stack.
                if (isForResult) {
                    // 返回结果
                    val intent = Intent()
                    intent.putExtra(KEY_RESULT_TASK_ID, task.id)
                    intent.putExtra(KEY_RESULT_TASK_NAME, task.name)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    TaskActivity.toActivity(this@TaskChildListActivity, task.id, task.name)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        isForResult = false
    }

    private fun requestChildTaskList() {

        // The callback rebuilds mTaskList from the latest response each time, so repeated resumes
        // do not stack up duplicates. Errors go to RxHelper.throwable().
        TaskApi.getSubTaskList(mParentTask.id).subscribe({ tasks ->
            mTaskList.clear()
            if (isForResult) {
                // 把父任务也加入
                val pe = TaskListInfo().apply {
                    this.launchDateTime = mParentTask.launchDateTime
                    this.name = mParentTask.getName()
                    this.level = mParentTask.level
                    this.id = mParentTask.id
                    this.parentId = mParentTask.parentId
                }
                mTaskList.add(pe)
                // 最多只允许添加2级子任务
                tasks.forEach {
                    // Only levels 0 and 1 are kept. A level-2 child is dropped, so it never
                    // becomes a parent choice.
                    if (it.level < 2) {
                        mTaskList.add(it)
                    }
                }
            } else {
                mTaskList.addAll(tasks)
            }
            // The adapter is notified only after the whole list has been rebuilt.
            mTaskListAdapter?.notifyDataChanged()
        }, RxHelper.throwable())
    }

    private fun requestInTask() {
        TaskApi.inTask(mParentTask.id).subscribe({
            // The literal comes first in the comparison, so a null answer leaves the screen open.
            // Only the exact string "false" closes it.
            if ("false" == it) {
                finish()
            }
        }, RxHelper.throwable())

    }

}
