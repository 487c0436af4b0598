/*
 * Lists pre-warning tasks with name, relief type, end time and a coloured status, and opens a
 * detail screen when a row is tapped. Rows are inflated from item_pre_warning and bound from mData
 * by position. The count falls back to zero when mData is null.
 */
package com.brivaren.spark.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivaren.spark.R
import com.brivaren.spark.pojo.PreWarningInfo
import com.brivaren.spark.ui.activity.personal.PreWarningDetailActivity

class PreWarningAdapter(data: List<PreWarningInfo>) : RecyclerView.Adapter<PreWarningAdapter.PreWarningRecordHolder>() {

    var mData: List<PreWarningInfo>? = data
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreWarningRecordHolder {
        return PreWarningRecordHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_pre_warning, parent, false)
        )

    }

    override fun onBindViewHolder(holder: PreWarningRecordHolder, position: Int) {
        val item = mData?.get(position)
        // The listener captures this row's item, and each rebind replaces it, so a recycled row
        // opens the entry it currently shows.
        holder.itemView.setOnClickListener {
            if (null != item) {
                PreWarningDetailActivity.toActivity(holder.itemView.context,item)
            }
        }
        holder.tvName.text = item?.taskName
        holder.tvType.text = item?.reliefType
        holder.tvEndTime.text = "结束时间：" + item?.taskEndTime

        // Status 0 is shown as 进行中 in the major text colour and -1 as 未开始 in the sub colour. Any
        // other value, such as 1, or a null item is shown as 已结束, also in the sub colour.
        if (item?.warningStatus==0) {
            holder.tvStatus.text = "进行中"
            holder.tvStatus.setTextColor(holder.itemView.context.resources.getColor(R.color.text_major_color))
        }else if(item?.warningStatus==-1){
            holder.tvStatus.text = "未开始"
            holder.tvStatus.setTextColor(holder.itemView.context.resources.getColor(R.color.text_sub_color))
        } else{
            holder.tvStatus.text = "已结束"
            holder.tvStatus.setTextColor(holder.itemView.context.resources.getColor(R.color.text_sub_color))
        }

    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    class PreWarningRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvType: TextView = itemView.findViewById(R.id.tvRescueType)
        var tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        var tvEndTime: TextView = itemView.findViewById(R.id.tvEndTime)
    }
}
