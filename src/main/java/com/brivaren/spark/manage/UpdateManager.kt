/*
 * Fetches the current Android version record from the server, keeps it in companion fields and
 * compares it with the installed app to decide whether to show an update dialog. checkAppVersion
 * calls getLastVersion. On success, that stores mLastVersion, runs checkVersion and then posts the
 * VersionInfo on EventBus. checkVersion uses a day-level date saved under "check_version_date", so
 * automatic checks show a non-forced update only on the first check of a day. showVersionDialog
 * offers the download, which needs storage permissions before UpdateDialog fetches the APK.
 */
package com.brivaren.spark.manage

import android.Manifest
import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.brivaren.common.permission.XXPermissions
import com.brivaren.common.util.GsonUtil
import com.brivaren.common.util.PreferenceUtil
import com.brivaren.common.util.ToastUtils
import com.brivaren.spark.http.HttpConstants
import com.brivaren.spark.http.OkHttpManager
import com.brivaren.spark.pojo.VersionInfo
import com.brivaren.spark.ui.dialog.CommonDialog
import com.brivaren.spark.ui.dialog.UpdateDialog
import com.brivaren.spark.util.CommonUtils
import com.brivaren.spark.util.RxHelper
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus

class UpdateManager {
    companion object {

        @JvmField
        var mLastVersion: VersionInfo? = null

        @JvmField
        var hasNewVersion = false

        /**
         * A day-level format, so any two times on the same calendar day give equal strings.
         */
        var format = SimpleDateFormat("yyyy-MM-dd")

        /**
         * 检查APP版本
         */
        @JvmStatic
        fun checkAppVersion(context: Context, showValue: Boolean) {
            getLastVersion(context, showValue)
        }

        /**
         * 获取最新版本信息
         */
        @JvmStatic
        fun getLastVersion(context: Context, showValue: Boolean) {
            val main = HashMap<String, Any>().apply {
                put("platform", "Android")
            }
            // The response string is parsed into VersionInfo with Gson, and errors go to
            // RxHelper.throwable(). checkVersion runs before the EventBus post.
            OkHttpManager.get().get<String>("api/appversioning/current", main)
                .map { s: String -> GsonUtil.json2Obj(s, VersionInfo::class.java) }
                .subscribe({ versionInfo ->
                    mLastVersion = versionInfo
                    checkVersion(context, showValue)
                    EventBus.getDefault().post(versionInfo)
                }, RxHelper.throwable())
        }

        /**
         * 判断版本更新，并弹出提示框
         */
        private fun checkVersion(context: Context, showValue: Boolean) {
            // The !! throws if mLastVersion or its versionCode is null.
            val lastVersionCode = mLastVersion?.versionCode!!
            val lastVersion = mLastVersion?.version

            val currentVersionCode = AppUtils.getAppVersionCode()
            val currentVersion = AppUtils.getAppVersionName()

            val currentDate = format.format(System.currentTimeMillis())

            // A newer version is reported if the server code is higher or
            // CommonUtils.versionCompare returns true for the two names.
            if (lastVersionCode > currentVersionCode || CommonUtils.versionCompare(lastVersion, currentVersion)) {
                hasNewVersion = true
                // On a repeat check the same day, an automatic check (showValue false) shows only
                // a forced update, and a manual check always shows the dialog. The first check of
                // a day always shows it.
                if (currentDate == PreferenceUtil.getString("check_version_date", "")) {
                    if (!showValue) {
                        if (mLastVersion?.isForce == true) {
                            showVersionDialog(context)
                        }
                    } else {
                        showVersionDialog(context)
                    }
                } else {
                    showVersionDialog(context)
                }
            } else {
                hasNewVersion = false
                // Only a manual check confirms that the app is up to date.
                if (showValue) {
                    ToastUtils.showToast("已经是最新版本")
                }
            }
            // Written after every check, with or without an update, so the first-of-day rule
            // counts from the last check of any kind.
            PreferenceUtil.putString("check_version_date", currentDate)

        }

        /**
         * 显示版本更新Dialog
         */
        private fun showVersionDialog(context: Context) {
            val isForce = mLastVersion?.isForce == true
            val builder = CommonDialog.newBuilder(context)
            builder.title("版本更新")
            builder.content("检测到新版本(${mLastVersion?.version}${if (isForce) ")，请更新！" else ")，是否更新？"}")
            builder.sureBtn("更新") { v ->
                downLoadApk(context, HttpConstants.imgUrl(mLastVersion?.downloadUrl))
            }
            // A forced update has no cancel button and cannot be dismissed.
            if (!isForce)
                builder.cancelBtn("取消", null)
            builder.cancelAble(!isForce)
            builder.create().show()
        }

        private fun downLoadApk(context: Context, url: String) {
            // The download starts only if all requested permissions are granted; otherwise a toast
            // reports the missing read/write permission.
            XXPermissions.with(context).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request { permissions, all ->
                    if (all) {
                        val dialog = UpdateDialog(context)
                        dialog.show()
                        dialog.downLoad(url)
                    } else {
                        ToastUtils.showToast("缺少读写权限")
                    }
                }
        }
    }

}
