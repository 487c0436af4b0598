/*
 * Helps the team screens center an AMap on the user and build or parse team share text.
 * initMapLocation uses the live last-known location from ALocationManager when one exists.
 * Otherwise it falls back to a LocationBean saved as JSON under "last_location".
 * generateShareContent embeds a code in full-width brackets, and pickupShareCode recovers such a
 * code.
 */
package com.brivaren.spark.ui.ext;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.ShareInfo;
import com.brivaren.spark.pojo.bean.LocationBean;

public class TeamHelper
{
    public static void initMapLocation(final AMap aMap)
    {
        // The live fix wins. Either branch zooms to level 18.
        if (ALocationManager.get().getLastKnownLocation() != null) {
            LatLng latLng = new LatLng(ALocationManager.get().getLastKnownLocation().getLatitude(),
                    ALocationManager.get().getLastKnownLocation().getLongitude());
            AMapUtils.setCenter(aMap, latLng, 18);
        }
        else {
            String s = PreferenceUtil.getString("last_location", null);
            // With no live fix and no saved location, the camera is left unchanged.
            if (s == null) {
                return;
            }
            LocationBean bean = GsonUtil.json2Obj(s, LocationBean.class);
            AMapUtils.setCenter(aMap, bean.latLng(), 18);
        }
    }

    public static String generateShareContent(final String userName, final String shareCode)
    {
        return String.format("#伙伴%s#长按复制这条信息后，打开伙伴力量app既可以加入任务，或在任务功能中输入口令【%s】", userName,
                shareCode);
    }

    /**
     * 从文本中提取分享组队信息
     */
    public static ShareInfo pickupShareCode(final String text)
    {
        ShareInfo info = new ShareInfo();
        // Types 1 to 3 are chosen only when the text starts with the marker, and their code must
        // sit in full-width brackets. For example, "#伙伴任务口令#…【AB12】" gives type 1 and code "AB12".
        if (text.startsWith("#伙伴任务口令#")) {
            info.setType(1);
        }
        else if (text.startsWith("#伙伴关注口令#")) {
            info.setType(2);
        }
        else if (text.startsWith("#伙伴守护口令#")) {
            info.setType(3);
        }
        else {
            // The rescue marker may appear anywhere and uses ASCII brackets. A ShareInfo of type 0
            // is returned even when no bracketed code is found, with its code left unset.
            if (text.contains("#伙伴救援口令#")) {
                info.setType(0);
                int start = text.indexOf('[');
                int end = text.indexOf(']');
                if (start >= 0 && end >= 0 && start < end) {
                    info.setCode(text.substring(start + 1, end));
                }
                return info;
            }
            else {
                return null;
            }
        }
        // indexOf finds the first of each bracket. A matched prefix still yields null if either
        // bracket is missing or the closing one comes first.
        int start = text.indexOf('【');
        int end = text.indexOf('】');
        if (start >= 0 && end >= 0 && start < end) {
            info.setCode(text.substring(start + 1, end));
            return info;
        }
        else {
            return null;
        }
    }
}
