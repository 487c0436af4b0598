/*
 * Shows the details of one rescue resource and lets the user dial either of its two phone numbers.
 * The caller does not pass the data in the Intent: toActivity stores the RescueInfo in a companion
 * field and then starts the activity. onCreate reads that field, and onDestroy clears it once the
 * screen is really going away.
 */
package com.brivaren.spark.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.brivaren.spark.R
import com.brivaren.spark.pojo.RescueInfo
import com.brivaren.spark.ui.activity.base.BaseTitleActivity

class RescueDetailActivity : BaseTitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("救援资源")
        // The info comes from the static companion field; if it is null, for example after the
        // process was recreated, no views are filled and no click handlers are set.
        val info: RescueInfo? = mRescueInfo

        info?.run {
            findViewById<TextView>(R.id.tvName).text = info.title
            findViewById<TextView>(R.id.tvAddress).text = info.address
            findViewById<TextView>(R.id.tvTelephone).text = info.contactNumber
            findViewById<TextView>(R.id.tvType).text = info.rescueType
            // Coverage is shown with a kilometre suffix, so a coverage of 5 shows as "5公里".
            findViewById<TextView>(R.id.tvRange).text = "${info.coverage}公里"
            findViewById<TextView>(R.id.tvWorkTime).text = info.workTime
            findViewById<TextView>(R.id.tvGuhua).text = info.telephone
            findViewById<TextView>(R.id.tvTelephone).setOnClickListener {
                // ACTION_DIAL only opens the dialer with the number filled in, and an empty number
                // skips the call entirely.
                if (!TextUtils.isEmpty(info.contactNumber)) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + info.contactNumber)
                    startActivity(intent)
                }
            }
            findViewById<TextView>(R.id.tvGuhua).setOnClickListener {
                if (!TextUtils.isEmpty(info.telephone)) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + info.telephone)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The info is kept during a configuration change such as a rotation so the recreated
        // activity can read it again, and it is cleared otherwise.
        if (!isChangingConfigurations) {
            mRescueInfo = null
        }
    }

    override fun getRealContentView(): Int {
        return R.layout.activity_rescue_detail
    }

    companion object {
        /**
         * This field is shared through the companion and is set before the activity starts; it
         * holds at most one resource at a time.
         */
        var mRescueInfo: RescueInfo? = null

        @JvmStatic
        fun toActivity(context: Context, rescueInfo: RescueInfo) {
            mRescueInfo = rescueInfo
            val intent = Intent(context, RescueDetailActivity::class.java)
            context.startActivity(intent)
        }
    }
}
