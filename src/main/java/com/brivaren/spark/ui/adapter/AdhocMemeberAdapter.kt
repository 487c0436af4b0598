/*
 * Shows a list of ad hoc network members, one row per entry of mData, with avatar, name, serial
 * index, role label, device ID and a sync label. onCreateViewHolder inflates a row whose holder
 * looks up its views once, and onBindViewHolder fills them from the entry at that position.
 */
package com.brivaren.spark.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brivaren.spark.R
import com.brivaren.spark.pojo.AdhocMemberInfo
import com.brivaren.spark.ui.view.CircleImageView

class AdhocMemeberAdapter(var mData: List<AdhocMemberInfo>?) : RecyclerView.Adapter<AdhocMemeberAdapter.NetworkMemeberHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworkMemeberHolder {

        return NetworkMemeberHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_adhoc_member, parent, false)
        )
    }

    override fun onBindViewHolder(holder: NetworkMemeberHolder, position: Int) {
        var item = mData?.get(position)

        Glide.with(holder.itemView.context)
            .load(item?.avatarUrl)
            .placeholder(R.drawable.default_photo)
            .into(holder.imgPhoto!!)
        holder.tvName?.text = item?.name
        holder.tvSerialCode?.text = item?.index.toString()

        // Only role 1 is labelled 主控; any other value, or a null item, gets 从机.
        holder.tvRole?.text = if (item?.role == 1) "主控" else "从机"
        holder.tvDmrId?.text = item?.deviceId

        // Setting the empty string when not synced clears text left over from a recycled row.
        holder.tvStatus?.text = if (item?.isFlag == true) "已同步" else ""

    }

    override fun getItemCount(): Int {
        return mData!!.size
    }

    /**
     * Fields are nullable because findViewById returns null when the layout lacks the id.
     */
    class NetworkMemeberHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSerialCode: TextView? = itemView.findViewById(R.id.tvSerialCode)
        var tvName: TextView? = itemView.findViewById(R.id.tvName)
        var imgPhoto: ImageView? = itemView.findViewById<CircleImageView>(R.id.imgPhoto)
        var tvRole: TextView? = itemView.findViewById(R.id.tvRole)
        var tvDmrId: TextView? = itemView.findViewById(R.id.tvDmrId)
        var tvStatus: TextView? = itemView.findViewById(R.id.tvStatus)
    }
}
