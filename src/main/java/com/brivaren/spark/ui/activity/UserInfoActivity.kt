/*
 * Shows one person's name, phone number and avatar, and lets the remark name shown for them be
 * edited and saved to the server. The person arrives through the companion's static fields, which
 * toActivity sets before starting the screen and onCreate then reads; a UserInfo takes precedence
 * over a PartnerInfo whenever both are set. Saving goes through editRemarkName, from either the
 * save menu item or a name returned by the editor screen. On success it updates the cached object,
 * posts it on EventBus and finishes, and onDestroy clears the fields.
 */
package com.brivaren.spark.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.brivaren.common.util.ToastUtils
import com.brivaren.spark.R
import com.brivaren.spark.http.HttpConstants
import com.brivaren.spark.http.OkHttpManager
import com.brivaren.spark.http.request.RemarkNameRequest
import com.brivaren.spark.http.request.RequestObject
import com.brivaren.spark.pojo.PartnerInfo
import com.brivaren.spark.pojo.UserInfo
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.ui.activity.personal.NameEditActivity
import com.brivaren.spark.ui.view.CircleImageView
import com.brivaren.spark.util.CommonUtils
import com.brivaren.spark.util.RxHelper
import org.greenrobot.eventbus.EventBus

class UserInfoActivity : BaseTitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("编辑备注")

        // If neither mUserInfo nor mPartnerInfo is set, no profile fields are filled in and only
        // the click listener below is attached.
        if (mUserInfo != null) {
            val userInfo = mUserInfo
            findViewById<TextView>(R.id.tvNickName).text = userInfo!!.name

            // The title is chosen in order: activity remark, then general remark, then plain name.
            // For example, with activityRemarkName "Coach" and name "Li", the title shows "Coach",
            // the subtitle shows the nickname prefix plus "Li", and the edit box starts as
            // "Coach".
            if (!TextUtils.isEmpty(userInfo.activityRemarkName)) {
                findViewById<TextView>(R.id.tvSubName).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvName).text = userInfo.activityRemarkName
                findViewById<TextView>(R.id.tvSubName).text = "昵称：" + userInfo.name
                findViewById<EditText>(R.id.edtRemarkName).setText(userInfo.activityRemarkName)
            } else if (!TextUtils.isEmpty(userInfo.remarkName)) {
                findViewById<TextView>(R.id.tvSubName).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvName).text = userInfo.remarkName
                findViewById<TextView>(R.id.tvSubName).text = "昵称：" + userInfo.name
                findViewById<EditText>(R.id.edtRemarkName).setText(userInfo.remarkName)
            } else {
                findViewById<TextView>(R.id.tvName).text = userInfo.name
            }

            findViewById<TextView>(R.id.tvPhone).text = userInfo.phoneNumber
            // A user's avatar is passed through HttpConstants.imgUrl, while a partner's avatar
            // below is loaded exactly as stored.
            Glide.with(this)
                .load(HttpConstants.imgUrl(userInfo.avatar))
                .placeholder(R.drawable.default_photo)
                .into(findViewById<CircleImageView>(R.id.imgPhoto))
        } else if (mPartnerInfo != null) {
            val partnerInfo = mPartnerInfo
            findViewById<TextView>(R.id.tvNickName).text = partnerInfo!!.name
            // The edit box gets the partner's remark even when that remark is empty.
            findViewById<EditText>(R.id.edtRemarkName).setText(partnerInfo.remarkName)
            findViewById<TextView>(R.id.tvPhone).text = partnerInfo.phoneNumber

            if (!TextUtils.isEmpty(partnerInfo.remarkName)) {
                findViewById<TextView>(R.id.tvName).text = partnerInfo.remarkName
                findViewById<TextView>(R.id.tvSubName).text = "昵称：" + partnerInfo.name
                findViewById<TextView>(R.id.tvSubName).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvName).text = partnerInfo.name
            }

            Glide.with(this)
                .load(partnerInfo.avatar)
                .placeholder(R.drawable.default_photo)
                .into(findViewById<CircleImageView>(R.id.imgPhoto))
        }

        // The subtitle is filled only when a remark is shown, so an empty subtitle means the title
        // holds the plain name and the subtitle is hidden.
        findViewById<TextView>(R.id.tvSubName).visibility =
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tvSubName).text.toString())) View.GONE else View.VISIBLE

        // The editor is handed the current title only while a remark is in effect, judged by a
        // non-empty subtitle; otherwise it receives an empty string.
        findViewById<RelativeLayout>(R.id.userLayout).setOnClickListener {
            var name = ""
            if (!TextUtils.isEmpty(findViewById<TextView>(R.id.tvSubName).text.toString())) {
                name = findViewById<TextView>(R.id.tvName).text.toString()
            }
            NameEditActivity.toActivityResult(this, name, 1)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> {
                // The remark is trimmed first, and when CommonUtils.verifySymbol returns true a
                // toast is shown and no request is sent.
                val remarkName = findViewById<EditText>(R.id.edtRemarkName).text.toString().trim()

                if (CommonUtils.verifySymbol(remarkName)) {
                    ToastUtils.showToast("禁止输入特殊字符")
                } else {
                    editRemarkName(remarkName)
                }
            }
        }
        // The superclass result is returned whichever item was selected.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK with request code 8 is handled: the returned name becomes the title,
            // the nickname subtitle is rebuilt and shown, and the name is saved at once. A null
            // result intent would throw at data!!.
            if (requestCode == 8) {
                val name = data!!.getStringExtra("edit_name")
                findViewById<TextView>(R.id.tvName).text = name
                var nickName = ""

                if (mUserInfo != null) {
                    nickName = mUserInfo!!.name
                } else if (mPartnerInfo != null) {
                    nickName = mPartnerInfo!!.name
                }

                findViewById<TextView>(R.id.tvSubName).text = "昵称：$nickName"
                findViewById<TextView>(R.id.tvSubName).visibility = View.VISIBLE
                // A missing "edit_name" extra is sent as an empty remark.
                editRemarkName(name ?: "")
            }
        }
    }

    override fun getRealContentView(): Int {
        return R.layout.activity_user_info
    }

    /**
     * The endpoint and request fields depend on which profile is set. A user gets an
     * activity-scoped remark tied to mTaskId, which is sent as an empty string when null. A
     * partner gets a contact remark with no activityId. With neither set, it returns without
     * sending anything.
     */
    fun editRemarkName(name: String) {
        val remarkNameRequest = RemarkNameRequest()
        // Both branches below assign the URL again, so this initial value only matters as a
        // default.
        var url = "api/userremark/createorupdateactivityasync"

        if (mUserInfo != null) {
            val userInfo = mUserInfo
            remarkNameRequest.activityId = mTaskId ?: ""
            remarkNameRequest.memberId = userInfo!!.id
            remarkNameRequest.activityRemarkName = name
            url = "api/userremark/createorupdateactivityasync"
        } else if (mPartnerInfo != null) {
            val partnerInfo = mPartnerInfo
            remarkNameRequest.memberId = partnerInfo!!.id
            remarkNameRequest.remarkName = name
            url = "api/userremark/createorupdatecontactasync"
        } else {
            return
        }

        // On success, the remark is written into the cached object and that same instance is
        // posted on EventBus so subscribers can refresh, then the screen closes. Errors go to
        // RxHelper.throwable() and the screen stays open.
        OkHttpManager.get().post(url, RequestObject(remarkNameRequest))
            .subscribe({ result ->
                ToastUtils.showToast("修改成功")

                if (mUserInfo != null) {
                    mUserInfo!!.activityRemarkName = name
                    EventBus.getDefault().post(mUserInfo)
                } else if (mPartnerInfo != null) {
                    mPartnerInfo!!.remarkName = name
                    EventBus.getDefault().post(mPartnerInfo)
                }

                finish()
            }, RxHelper.throwable())
    }

    override fun onDestroy() {
        // Clearing the shared fields here keeps the next launch from showing this contact, unless
        // the screen is recreated for a configuration change. mTaskId is left as it is.
        if (!isChangingConfigurations) {
            mUserInfo = null
            mPartnerInfo = null
        }
        super.onDestroy()
    }

    companion object {

        /**
         * These static fields hold a single profile to hand off between launches. They are read in
         * onCreate and editRemarkName, so calling toActivity again replaces whatever an earlier
         * call stored.
         */
        var mTaskId: String? = null
        var mUserInfo: UserInfo? = null
        var mPartnerInfo: PartnerInfo? = null

        @JvmStatic
        fun toActivity(context: Context, taskId: String, userInfo: UserInfo) {
            mTaskId = taskId
            mUserInfo = userInfo
            val intent = Intent(context, UserInfoActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun toActivity(context: Context, partnerInfo: PartnerInfo) {
            // Only mPartnerInfo is set here; mTaskId and mUserInfo keep whatever values they
            // already have.
            mPartnerInfo = partnerInfo
            val intent = Intent(context, UserInfoActivity::class.java)
            context.startActivity(intent)
        }
    }
}
