/*
 * Lets the user pick ad hoc members by tapping rows, keeping each entry's isChecked flag and the
 * list mCheckDmrIds of chosen device IDs in step. The constructor seeds mCheckDmrIds from entries
 * already checked. Each tap then checks the entry against the rules and, if it passes, toggles it
 * and redraws. getCheckedDatas finally collects the checked entries, numbering them and marking
 * them as role 0.
 */
package com.brivaren.spark.ui.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brivaren.common.util.ToastUtils
import com.brivaren.spark.R
import com.brivaren.spark.pojo.AdhocMemberInfo
import com.brivaren.spark.pojo.UserInfo
import com.brivaren.spark.ui.view.CircleImageView

class AdhocMemeberPickAdapter(
    data: ArrayList<AdhocMemberInfo>?,
    userInfo: UserInfo?
) :
    RecyclerView.Adapter<AdhocMemeberPickAdapter.NetworkMemeberPickHolder>() {

    /**
     * Holds the device IDs of checked members and is used to refuse a second member with the same
     * ID. It may hold an ID more than once if several preset entries share it.
     */
    var mCheckDmrIds = ArrayList<String>()
    var mData: ArrayList<AdhocMemberInfo>
    var mUserInfo: UserInfo

    init {
        mData = data ?: ArrayList()
        // userInfo must be non-null, because the click handler reads its device info.
        mUserInfo = userInfo!!
        // 已选择
        mCheckDmrIds.clear()
        for (bean in mData) {
            if (bean.isChecked) {
                mCheckDmrIds.add(bean.deviceId)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworkMemeberPickHolder {
        return NetworkMemeberPickHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_network_member_pick, parent,
                false
            )
        )
    }

    override fun onBindViewHolder(pickHolder: NetworkMemeberPickHolder, position: Int) {
        var item = mData[position]
        Glide.with(pickHolder.itemView.context)
            .load(item.avatarUrl)
            .placeholder(R.drawable.default_photo)
            .into(pickHolder.imgPhoto)
        pickHolder.imgvTag.setImageResource(
            if (item.isBindDevice) {
                R.drawable.icon_tag_device
            } else {
                R.drawable.icon_tag_phone
            }
        )
        pickHolder.tvName.text = item.name
        val content = if (TextUtils.isEmpty(item.deviceId)) "" else "DMR ID:" + item.deviceId
        pickHolder.tvDmrId.text = content
        pickHolder.checkBox.isChecked = item.isChecked
        // A disabled row gets no click callbacks, so only members bound to a device can be
        // toggled.
        pickHolder.itemLayout.isEnabled = item.isBindDevice // 不可编辑状态
        pickHolder.checkBox.isEnabled = item.isBindDevice
        pickHolder.itemLayout.setOnClickListener {
            // dmr id 为空，记为无效人员
            if (TextUtils.isEmpty(item.deviceId)) {
            } else {
                // A member whose ID equals the connected device's ID can never be chosen.
                if (mUserInfo.getDeviceInfo() != null && item.deviceId == mUserInfo.getDeviceInfo().deviceId) {
                    ToastUtils.showToast("DMR ID与当前连接设备重复\n不可选择")
                } else if (!item.isChecked() && mCheckDmrIds.contains(item.deviceId)) {
                    ToastUtils.showToast("DMR ID重复，不能同时选择")
                } else {
                    item.isChecked = !item.isChecked
                    if (item.isChecked) {
                        mCheckDmrIds.add(item.deviceId)
                    } else {
                        mCheckDmrIds.remove(item.deviceId)
                    }
                    // Rebinds all rows so the checkbox shows the flipped state.
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun getCheckedDatas(): ArrayList<AdhocMemberInfo> {
        // Starting at 1 with pre-increment gives the first checked member index 2 and the next one
        // 3, in list order.
        var index = 1
        var pickModels = ArrayList<AdhocMemberInfo>()
        for (model in mData) {
            if (model.isChecked) {
                // Index and role are written into the list's own entries, so mData sees the same
                // values.
                model.setIndex(++index)
                model.setRole(0) // 0 从机
                pickModels.add(model)
            }
        }
        return pickModels
    }

    class NetworkMemeberPickHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemLayout: View = itemView.findViewById<RelativeLayout>(R.id.itemLayout)
        var checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        var tvName: TextView = itemView.findViewById(R.id.tvUserName)
        var tvDmrId: TextView = itemView.findViewById(R.id.tvDmrId)
        var imgPhoto: ImageView = itemView.findViewById<CircleImageView>(R.id.imgPhoto)
        var imgvTag: ImageView = itemView.findViewById(R.id.imgvTag)

    }
}
