/*
 * Shows a screen of rows that each open a system permission or power setting through
 * OutdoorPermissionUtils, plus a row that opens the per-brand tutorial screen. onResume recomputes
 * the overlay and battery-optimization labels so they reflect any change made in system settings
 * while the screen was away. The battery label is polled by a subscription started in onResume and
 * disposed in onPause, so polling runs only while the screen is resumed.
 */
package com.brivaren.spark.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.brivaren.spark.R
import com.brivaren.spark.ui.activity.base.BaseTitleActivity
import com.brivaren.spark.util.OutdoorPermissionUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.android.synthetic.main.activity_setting.*
import java.util.concurrent.TimeUnit

class SettingActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Holds the current battery-label polling subscription; it is replaced on each onResume and
     * disposed in onPause, so at most one poll runs at a time.
     */
    private var batteryDisposable: Disposable? = null

    override fun getRealContentView() = R.layout.activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleText="权限设置"
        tvOverlayPermission.setOnClickListener(this)
        tvBatteryOptimization.setOnClickListener(this)
        tvBackgroundSetting.setOnClickListener(this)
        tvSleepSystemSetting.setOnClickListener(this)
        tvCourse.setOnClickListener(this)
        // The overlay row and its title and subtitle are hidden below API 23.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            tvOverlayPermission.visibility=View.GONE
            tvOverlayPermissionTitle.visibility=View.GONE
            tvOverlayPermissionSubTitle.visibility=View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume so that returning from the system overlay screen updates the
        // label.
        tvOverlayPermission.text=if (OutdoorPermissionUtils.isOpenedOverlayPermission(this)) "已开启悬浮窗权限" else "开启悬浮窗权限"
        // Refresh the battery optimization state six times, 500 ms apart
        batteryDisposable = Observable.intervalRange(1, 6, 0, 500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The first update runs immediately and the last about 2.5 seconds later (ticks at
                // 0, 500, …, 2500 ms). The observeOn call moves these view writes onto the main
                // thread. The label is inverted: it shows the prompt when the app is not ignoring
                // battery optimizations.
                tvBatteryOptimization.text =
                    if (!OutdoorPermissionUtils.isIgnoringBatteryOptimizations(this)) "已开启电池优化,点击关闭" else "电池优化已关闭"
            }
    }

    override fun onPause() {
        // Disposing stops any remaining ticks, so no view updates happen after the screen leaves
        // the foreground.
        batteryDisposable?.dispose()
        super.onPause()
    }

    /**
     * A null view matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvOverlayPermission -> OutdoorPermissionUtils.openOverlayPermission(this)
            R.id.tvBatteryOptimization -> OutdoorPermissionUtils.requestIgnoreBatteryOptimizations(
                this
            )
            R.id.tvBackgroundSetting -> OutdoorPermissionUtils.requestSelfStartSetting(this)
            R.id.tvSleepSystemSetting -> OutdoorPermissionUtils.startIgnoreBatteryConfigActivity(this)
            R.id.tvCourse -> SettingCourseActivity.toActivity(this)

        }
    }

    companion object {
        /**
         * Lets Java callers use SettingActivity.toActivity(context) without going through
         * Companion.
         */
        @JvmStatic
        fun toActivity(context: Context) =
            context.startActivity(Intent(context, SettingActivity::class.java))
    }
}
