/*
 * Shows one rescue resource on an AMap map, with a target marker, name, phone and distance, and
 * buttons to recenter the map, start navigation or dial the phone. As on the detail screen, the
 * RescueInfo is handed over through a companion field set by toActivity. The MapView needs the
 * activity's lifecycle forwarded to it: onCreate with the saved state, then onResume, onPause and
 * onDestroy. initView fills the screen before initListener wires the buttons, and both do nothing
 * when no info is present.
 */
package com.brivaren.spark.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.brivaren.spark.R
import com.brivaren.spark.map.AMapUtils
import com.brivaren.spark.pojo.RescueInfo
import com.brivaren.spark.ui.activity.base.BaseTitleActivity

class RescueMapActivity : BaseTitleActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("救援资源")
        // The map view must get the saved state here, before anything touches its map in initView.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        // The map's own location and zoom buttons are turned off; recentering is done by the
        // tvLocation button instead.
        findViewById<MapView>(R.id.mapView).map.uiSettings.isMyLocationButtonEnabled = false
        findViewById<MapView>(R.id.mapView).map.uiSettings.isZoomControlsEnabled = false
        val info: RescueInfo? = mRescueInfo
        info?.let {
            AMapUtils.createIconMarker(
                findViewById<MapView>(R.id.mapView).map, LatLng(
                    info.latitude, info.longitude
                ), R.drawable.icon_map_target
            )
            // The first centering uses zoom level 17 so that the target is shown close up.
            AMapUtils.setCenter(
                findViewById<MapView>(R.id.mapView).map,
                LatLng(info.latitude, info.longitude),
                17f
            )
            findViewById<TextView>(R.id.tvName).text = info.title
            if (TextUtils.isEmpty(info.contactNumber)) {
                // The phone row is hidden when there is no number, so its click handler cannot
                // dial an empty number.
                findViewById<TextView>(R.id.tvMobile).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvMobile).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvMobile).text =
                    String.format("联系电话:%s", info.contactNumber)
            }
            findViewById<TextView>(R.id.tvDistance).text =
                "距你" +  AMapUtils.formatDistance(info.distance)
        }
    }

    private fun initListener() {
        val info: RescueInfo? = mRescueInfo
        info?.let {
            findViewById<ImageView>(R.id.tvLocation).setOnClickListener {
                // The recenter button moves back to the target without passing a zoom, unlike the
                // first centering.
                AMapUtils.setCenter(
                    findViewById<MapView>(R.id.mapView).map,
                    LatLng(info.latitude, info.longitude)
                )
            }

            findViewById<TextView>(R.id.tvGogo).setOnClickListener {
                // This hands the coordinates and title to AMapUtils.openMap to start navigation
                // elsewhere.
                AMapUtils.openMap(this, info.latitude, info.longitude, info.title)
            }

            findViewById<TextView>(R.id.tvMobile).setOnClickListener {
                // There is no empty check here, because initView already hides this row when the
                // number is empty.
                val mobile = info.contactNumber
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$mobile")
                startActivity(intent)
            }
        }

    }


    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
        // The shared info is cleared only when the activity is finishing, so a recreation that is
        // not finishing still finds it.
        if (isFinishing) {
            mRescueInfo = null
        }
    }

    override fun getRealContentView(): Int {
        return R.layout.activity_rescue_map
    }

    companion object {
        /**
         * This field is separate from the detail screen's field and must be set through toActivity
         * before the activity starts.
         */
        var mRescueInfo: RescueInfo? = null
        @JvmStatic
        fun toActivity(context: Context, rescueInfo: RescueInfo) {
            mRescueInfo = rescueInfo
            val intent = Intent(context, RescueMapActivity::class.java)
            context.startActivity(intent)
        }
    }
}
