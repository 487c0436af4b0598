// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.core;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Not AMap's: the handful of places (GCJ-02, in Hangzhou) that the search stand-ins answer from,
 * in place of AMap's servers. Rows: name | AMap type | phone | lat | lng | district | ad code | address.
 */
public final class Places {
    public static final String PROVINCE = "浙江省";
    private static final String CITY = "杭州市", CITY_CODE = "0571";
    private static final String[] ROWS = {
            "浙江大学医学院附属第一医院|医疗保健服务;综合医院;三级甲等医院|120|30.2557|120.1790|上城区|330102|庆春路79号",
            "浙江省人民医院|医疗保健服务;综合医院;三级甲等医院|120|30.2925|120.1653|拱墅区|330105|上塘路158号",
            "杭州市公安局湖滨派出所|政府机构及社会团体;公检法机构;公安警察|110|30.2598|120.1640|上城区|330102|东坡路8号",
            "杭州市公安局北山派出所|政府机构及社会团体;公检法机构;公安警察|110|30.2625|120.1470|西湖区|330106|北山街20号",
            "杭州市消防救援支队|政府机构及社会团体;政府机关;消防机关|119|30.2740|120.1675|拱墅区|330105|环城北路200号",
            "杭州市西湖区消防救援大队|政府机构及社会团体;政府机关;消防机关|119|30.2780|120.1290|西湖区|330106|文二西路500号",
            "杭州市应急救援协会|政府机构及社会团体;社会团体;社会团体相关|119|30.2880|120.1530|拱墅区|330105|湖墅南路100号",
            "杭州市西湖区山地救援协会|政府机构及社会团体;社会团体;社会团体相关|119|30.2400|120.1270|西湖区|330106|龙井路60号",
            "西湖风景名胜区|风景名胜;风景名胜;国家级景点||30.2520|120.1490|西湖区|330106|龙井路1号",
            "杭州东站|交通设施服务;火车站;火车站||30.2910|120.2120|上城区|330102|天城路1号",
    };
    private static final List<PoiItem> ALL = new ArrayList<>();

    static {
        for (int i = 0; i < ROWS.length; i++) {
            String[] f = ROWS[i].split("\\|", -1);
            PoiItem item = new PoiItem("B0STAND" + i, new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4])), f[0], f[7]);
            item.typeDes = f[1];
            item.tel = f[2];
            item.cityName = CITY;
            item.cityCode = CITY_CODE;
            item.adName = f[5];
            item.adCode = f[6];
            ALL.add(item);
        }
    }

    public static List<PoiItem> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** Province, city, district and street, as AMap formats an address. */
    public static String formatAddress(PoiItem item) {
        return PROVINCE + item.cityName + item.adName + item.getSnippet();
    }

    /** Metres between two points. */
    public static float distance(LatLonPoint a, LatLonPoint b) {
        float[] out = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), out);
        return out[0];
    }
}
