// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** AMap's offline-map download screen; the downloads come from AMap's servers, so it only says so. */
public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("离线地图需连接高德服务器下载，当前不可用");
        setContentView(text);
    }
}
