/*
 * Checks and opens the system settings for drawing over other apps, for ignoring battery
 * optimizations and for automatic start. All helpers sit on a companion object with @JvmStatic, so
 * Java can call them without an instance. Check methods read the current state through
 * AppOpsManager, Settings or PowerManager, chosen by API level. Request methods build an Intent
 * and start a settings screen. Brand-specific screens are picked by lowercasing Build.BRAND and
 * matching fixed component or package names, and a failure to launch them ends in a toast.
 */
package com.brivaren.spark.util

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import com.brivaren.common.util.CommonLog
import com.brivaren.common.util.ToastUtils
import com.brivaren.spark.R
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 悬浮窗、忽略电池优化以及自启动设置相关的权限工具
 */
class OutdoorPermissionUtils {

    companion object {

        /**
         * Returns true when this app may draw over other apps. On API 26 and up, either
         * Settings.canDrawOverlays or an allowed app-op mode for this process's uid is enough. On
         * 23 to 25 only canDrawOverlays counts. Below 23 the answer comes from
         * AppOpsManager.checkOp, reached by reflection.
         */
        @JvmStatic
        fun isOpenedOverlayPermission(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appOpsMgr = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", Process.myUid(), context.packageName)
                return Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context)
            } else {
                // 6.0 以下通过反射调用 AppOpsManager.checkOp 检查悬浮窗权限
                try {
                    val cls = Class.forName("android.content.Context")
                    val declaredField = cls.getDeclaredField("APP_OPS_SERVICE")
                    declaredField.isAccessible = true
                    val obj = declaredField.get(cls) as String
                    val mAppOps = cls.getMethod("getSystemService", String::class.java).invoke(context, obj)
                    val cls2 = Class.forName("android.app.AppOpsManager")
                    val fieldOP = cls2.getDeclaredField("MODE_ALLOWED")
                    fieldOP.isAccessible = true
                    // The op number, the calling uid and the package name go to checkOp. The
                    // result is compared with MODE_ALLOWED read from the class, so any other mode
                    // gives false.
                    val checkOp = cls2.getMethod("checkOp", Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, String::class.java).invoke(mAppOps,
                            24, Binder.getCallingUid(), context.packageName) as Int
                    return checkOp == fieldOP.getInt(cls2)
                } catch (ignore: Exception) {
                }
            }
            // Reached only when a reflective lookup or call below API 23 threw, so any such
            // failure reads as not granted.
            return false
        }


        /**
         * Opens this app's overlay permission screen and does nothing below API 23. The package:
         * URI scopes the screen to this app. If no activity handles it, the failure is logged
         * rather than thrown.
         */
        @JvmStatic
        fun openOverlayPermission(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {

                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        intent.data = Uri.parse("package:${context.packageName}")
                        context.startActivity(intent)
                    } catch (ignore: Exception) {
                        CommonLog.e("draw overlay: activity not found")
                    }
            }
        }

        /**
         * 判断是否已经设置成忽略电池优化了
         */
        @JvmStatic
        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            //判断版本是否兼容，由于是6.0版本之后才加入忽略电池优化权限功能的，所以版本判断一定要加
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                return powerManager.isIgnoringBatteryOptimizations(context.packageName)
            }
            // Below API 23 there is no battery optimization to opt out of, so callers get true and
            // need not prompt.
            return true
        }

        /**
         * 快速引导用户去手机管家设置忽略电池优化
         */
        @JvmStatic
        fun startIgnoreBatteryConfigActivity(context: Context) {
            try {
                // The component set in each branch below decides which activity opens, not the
                // action string passed here. Brands without a case throw in the else branch, and
                // the catch turns that into the toast.
                val intent = Intent(context.packageName)
                when (Build.BRAND.lowercase(Locale.getDefault())) {
                    "huawei", "honor" -> {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        val comp = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity")//华为设置页面
                        intent.component = comp
                    }
                    "redmi", "xiaomi" -> {
                        // Unlike the other branches, this one sets no NEW_TASK flag. It adds the
                        // package name and the app label from R.string.app_name as extras.
                        val comp = ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
                        intent.component = comp
                        intent.putExtra("package_name", context.packageName)
                        intent.putExtra("package_label", context.resources.getString(R.string.app_name))
                    }
                    "samsung" -> {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        val comp = ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.battery.ui.BatteryActivity")
                        intent.component = comp
                    }
                    "nubia" -> {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        val comp = ComponentName("cn.nubia.powersaving", "cn.nubia.powersaving.ui.PowerManageActivity")
                        intent.component = comp
                    }
                    else -> {
                        throw IllegalStateException("暂不支持您的手机快速跳转")
                    }
                }

                // Resolving the intent first means a screen that is absent on this device leads to
                // the toast rather than an exception from startActivity.
                if (context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()) {
                    context.startActivity(intent)
                } else {
                    throw IllegalStateException("未检测到能接受该Intent的Activity存在")
                }
            } catch (ignore: Exception) {
                ToastUtils.showToast("暂不支持您的手机快速跳转")
            }
        }

        /**
         * Shows the system request to exempt this app from battery optimization, or a toast if it
         * is already exempt, and does nothing below API 23. Unlike the brand launchers,
         * startActivity here has no surrounding try, so a launch failure reaches the caller.
         */
        @JvmStatic
        fun requestIgnoreBatteryOptimizations(context: Context) {
            //判断版本是否兼容，由于是6.0版本之后才加入忽略电池优化权限功能的，所以版本判断一定要加
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isIgnoringBatteryOptimizations(context)) {
                    val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    intent.data = Uri.parse("package:${context.packageName}")
                    context.startActivity(intent)
                } else {
                    ToastUtils.showToast("电池优化已关闭")
                    //证明用户已经勾选了忽略电池优化
                }
            }
        }

        /**
         * Starts the default launch activity of the given package. requestSelfStartSetting relies
         * on a failed launch throwing, so its nested tries can move to the next candidate package.
         */
        private fun showActivity(context: Context, packageName: String) {
            context.startActivity(context.packageManager.getLaunchIntentForPackage(packageName))
        }

        /**
         * Starts a named activity in another package. NEW_TASK is added so that a context which is
         * not an activity can still launch it.
         */
        private fun showActivity(context: Context, packageName: String, activityDir: String) {
            val intent = Intent()
            intent.component = ComponentName(packageName, activityDir)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Opens the auto-start management screen for the device brand. Each branch names either
         * one activity or one package whose launch activity is opened. Where a brand has several
         * candidate packages, the nested tries move to the next one when a launch throws. For
         * example, a device with none of the first three packages ends at the fourth. If the last
         * candidate also fails, the outer catch shows the same toast as an unsupported brand.
         */
        @JvmStatic
        fun requestSelfStartSetting(context: Context) {
            try {
                when (Build.BRAND.lowercase(Locale.getDefault())) {
                    "huawei", "honor" -> {
                        // The target class depends on OS version: API 28 and up, 26 to 27, 23 to
                        // 25 and anything older each get their own activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            showActivity(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            showActivity(context, "com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            showActivity(context, "com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupNormalAppListActivity")
                        } else {
                            showActivity(context, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")
                        }
                    }
                    "xiaomi", "redmi" -> {
                        showActivity(context, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
                    }
                    "oppo" -> {
                        try {
                            showActivity(context, "com.coloros.phonemanager")
                        } catch (e1: Exception) {
                            try {
                                showActivity(context, "com.oppo.safe")
                            } catch (e2: Exception) {
                                try {
                                    showActivity(context, "com.coloros.oppoguardelf")
                                } catch (e3: Exception) {
                                    showActivity(context, "com.coloros.safecenter")
                                }
                            }
                        }
                    }
                    "vivo" -> {
                        showActivity(context, "com.iqoo.secure")
                    }
                    "meizu" -> {
                        showActivity(context, "com.meizu.safe")
                    }
                    "samsung" -> {
                        try {
                            showActivity(context, "com.samsung.android.sm_cn")
                        } catch (e1: Exception) {
                            showActivity(context, "com.samsung.android.sm")
                        }
                    }
                    "letv" -> {
                        showActivity(context, "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
                    }
                    "smartisan" -> {
                        showActivity(context, "com.smartisanos.security")
                    }
                    "nubia" -> {
                        showActivity(context, "cn.nubia.security2", "cn.nubia.security.appmanage.selfstart.ui.SelfStartActivity")
                    }
                    else -> {
                        ToastUtils.showToast("暂不支持您的手机快速跳转")
                    }
                }
            } catch (e: Exception) {
                ToastUtils.showToast("暂不支持您的手机快速跳转")
            }
        }
    }
}
