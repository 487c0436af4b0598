/*
 * Binds a list of TaskListInfo rows into item_task_child_list views, showing the name, formatted
 * launch time, level text and two icons. The level of the first row is cached as the top level,
 * and rows at that level hide their leading icon. Clicks are forwarded with position and row to a
 * listener set through setOnItemClickListener.
 */
package com.brivaren.spark.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brivaren.spark.R
import com.brivaren.spark.pojo.TaskListInfo
import com.brivaren.spark.util.TaskLevelUtil
import com.brivaren.spark.util.TimeFormatUtil

class TaskChildListAdapter(
    private var childTaskList: List<TaskListInfo>,
    private var isForResult: Boolean = false
) : RecyclerView.Adapter<TaskChildListAdapter.TaskChildListHolder>() {
    /**
     * Level of the first row. It stays at 0, or at its last value, when the list is empty. For
     * example, levels [1, 2, 2, 1] give 1, so the icon is hidden at positions 0 and 3.
     */
    private var mTopLevel = 0
    private var onItemClickListener: OnItemClickListener? = null



    init {
        initTopLevel()
    }

    private fun initTopLevel() {
        if (childTaskList.isNotEmpty()) {
            val topTaskInfo = childTaskList[0]
            mTopLevel = topTaskInfo.level
        }
    }

    /**
     * Call this rather than notifyDataSetChanged alone, so the cached top level is recomputed
     * before every row is rebound.
     */
    fun notifyDataChanged() {
        initTopLevel()
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskChildListHolder {
        return TaskChildListHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_task_child_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: TaskChildListHolder, position: Int) {
        val taskInfo = childTaskList[position]
        holder.tvName.text = taskInfo.name
        holder.tvCreateTime.text = TimeFormatUtil.getDayTime(taskInfo.launchDateTime)
        holder.imgIcon.visibility = if (taskInfo.level == mTopLevel) View.GONE else View.VISIBLE
        // In result-picking mode the more icon is hidden on every row.
        holder.imgMore.visibility = if (isForResult) View.GONE else View.VISIBLE
        TaskLevelUtil.setLevelTextView(holder.tvLevel, taskInfo.level)

        // The click handler is reassigned on each bind, so the listener receives the row currently
        // shown; clicks do nothing until a listener is set.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(position, taskInfo)
        }

    }


    override fun getItemCount(): Int = childTaskList.size



    class TaskChildListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvCreateTime: TextView = itemView.findViewById(R.id.tvCreateTime)
        var tvLevel: TextView = itemView.findViewById(R.id.tvLevel)
        var imgMore: ImageView = itemView.findViewById(R.id.imgMore)
    }

    fun setOnItemClickListener(clickListener: OnItemClickListener) {
        this.onItemClickListener = clickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, task: TaskListInfo)
    }
}
