/*
 * Holds a compact position report and decodes its 19-byte frame array on demand. Bytes 0–3 and 4–7
 * go through parseDouble for latitude and longitude, bytes 8–11 go through ConvertUtil.byte2float
 * for altitude, and bytes 12 onward give a UTC timestamp. The remaining fields are plain
 * accessors.
 */
package com.brivaren.spark.protocol.packet.obj;

import com.blankj.utilcode.util.TimeUtils;
import com.brivaren.utils.ConvertUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/*
uint32_t    uiDeviceId_a;         // 身份识别码，对应的私有协议中的用户ID
float       fSpeed_b;             // 运动速度，单位为 m/s
byte		cSos_c;				    // SOS 信息
byte		cOnline_d;			    // 在线信息
byte        cframeData_e[19];   // 帧结构数据
*/
public class GPS_INFO3 {
    private int uiDeviceId_a;
    private float fSpeed_b;
    private byte cSos_c;
    private byte cOnline_d;
    private byte[] cframeData_e = new byte[19];

    public int getUiDeviceId_a() {
        return uiDeviceId_a;
    }

    public void setUiDeviceId_a(int uiDeviceId_a) {
        this.uiDeviceId_a = uiDeviceId_a;
    }

    public float getfSpeed_b() {
        return fSpeed_b;
    }

    public void setfSpeed_b(float fSpeed_b) {
        this.fSpeed_b = fSpeed_b;
    }

    public byte getcSos_c() {
        return cSos_c;
    }

    public void setcSos_c(byte cSos_c) {
        this.cSos_c = cSos_c;
    }

    public byte getcOnline_d() {
        return cOnline_d;
    }

    public void setcOnline_d(byte cOnline_d) {
        this.cOnline_d = cOnline_d;
    }

    public byte[] getCframeData_e() {
        return cframeData_e;
    }

    public void setCframeData_e(byte[] cframeData_e) {
        this.cframeData_e = cframeData_e;
    }

    public double getLatitude() {
        // copyOfRange pads with zeros if a shorter array was set through the setter.
        return parseDouble(Arrays.copyOfRange(cframeData_e, 0, 4));
    }

    public double getLongitude() {
        return parseDouble(Arrays.copyOfRange(cframeData_e, 4, 8));
    }

    // 海拔高度
    public float getAltitude() {
        return ConvertUtil.byte2float(Arrays.copyOfRange(cframeData_e, 8, 12), 0);
    }

    // 返回毫秒的时间戳
    public long getTime() {
        byte[] xx = Arrays.copyOfRange(cframeData_e, 12, 19);
        // 年占 12 位，月占随后的 4 位
        int year = (xx[0] & 0xFF) << 4 | (xx[1] & 0xFF) >> 4;
        // For example, the bytes 0x12 0x34 give year 0x123, which is 291, and month 4.
        int month = xx[1] & 15;
        int day = xx[2] & 0xFF;
        int hour = xx[3] & 0xFF;
        int min = xx[4] & 0xFF;
        int sec = xx[5] & 0xFF;
        String utcTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, min, sec);
        // The string is parsed in UTC.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The fields are zero-padded and read back in UTC, so the result in epoch milliseconds
        // does not depend on the device's time zone.
        long millis = TimeUtils.string2Millis(utcTime, utcFormat);
        return millis;
    }

    // 第 1 字节为度，其后 23 位为分的比例，第 2 字节最高位为方向
    public static double parseDouble(byte[] dbytes) {
        int degree = dbytes[0] & 0xFF;
        int minute = ((dbytes[1] & 0x7F) << 16) | ((dbytes[2] & 0xFF) << 8) | (dbytes[3] & 0xFF);
        int direction = (dbytes[1] & 0xFF) >> 7 & 1;
        // The *60 and /60 cancel, leaving degree + minute / 8388607, where 0x7FFFFF is the largest
        // 23-bit fraction; the sum is computed in float before it is widened to double.
        float latitude = degree + minute * 60f / 8388607 / 60f;
        // A top bit of 1 keeps the value positive and 0 negates it: {0x1E, 0x40, 0x00, 0x00} gives
        // degree 30, a fraction near 0.5 and direction 0, so about -30.5.
        double result = latitude * (direction == 1 ? 1 : -1);
        return result;
    }
}
