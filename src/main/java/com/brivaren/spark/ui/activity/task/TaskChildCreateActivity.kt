package com.brivaren.spark.ui.activity.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brivaren.spark.R
import com.brivaren.spark.pojo.MyTaskInfo
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.ui.fragment.TaskChildCreateFragment
import kotlin.jvm.JvmStatic

/**
 * 描述: 创建子任务
 */
class TaskChildCreateActivity : BaseTitleActivity() {

    companion object {

        @JvmStatic
        private lateinit var mParentTask: MyTaskInfo

        private fun hasParentTask(): Boolean = ::mParentTask.isInitialized

        @JvmStatic
        fun toActivity(context: Context, parentTask: MyTaskInfo) {
            // The parent is held in a static field, not the intent, so it must be set here before
            // onCreate hands it to the fragment.
            mParentTask = parentTask
            context.startActivity(Intent(context, TaskChildCreateActivity::class.java))
        }

    }

    override fun getRealContentView(): Int {
        return R.layout.activity_task_child_create
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A screen restored after the process was killed has lost the parent task, so it closes.
        if (!hasParentTask()) {
            finish()
            return
        }
        setTitleText("添加子任务")
        // The fragment gets the parent task through its constructor; it replaces one restored
        // without it.
        supportFragmentManager.beginTransaction().apply {
            //向容器中添加碎片
            replace(R.id.container, TaskChildCreateFragment(mParentTask))
        }.commit()
    }

}
