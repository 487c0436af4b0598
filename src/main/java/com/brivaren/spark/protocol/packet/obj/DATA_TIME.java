/*
 * Holds seven integer clock fields and renders them as text. getTime builds a year-month-day
 * hour:minute:second string and pads only the month to two digits through format. toString lists
 * every field, including milliseconds.
 */
package com.brivaren.spark.protocol.packet.obj;

public class DATA_TIME {
    private int uiYear_a;
    private int uiMonth_b;
    private int uiDay_c;
    private int uiHour_d;
    private int uiMinute_e;
    private int uiSecond_f;
    private int uiMillisecond_g;

    public int getUiYear_a() {
        return uiYear_a;
    }

    public void setUiYear_a(int uiYear_a) {
        this.uiYear_a = uiYear_a;
    }

    public int getUiMonth_b() {
        return uiMonth_b;
    }

    public void setUiMonth_b(int uiMonth_b) {
        this.uiMonth_b = uiMonth_b;
    }

    public int getUiDay_c() {
        return uiDay_c;
    }

    public void setUiDay_c(int uiDay_c) {
        this.uiDay_c = uiDay_c;
    }

    public int getUiHour_d() {
        return uiHour_d;
    }

    public void setUiHour_d(int uiHour_d) {
        this.uiHour_d = uiHour_d;
    }

    public int getUiMinute_e() {
        return uiMinute_e;
    }

    public void setUiMinute_e(int uiMinute_e) {
        this.uiMinute_e = uiMinute_e;
    }

    public int getUiSecond_f() {
        return uiSecond_f;
    }

    public void setUiSecond_f(int uiSecond_f) {
        this.uiSecond_f = uiSecond_f;
    }

    public int getUiMillisecond_g() {
        return uiMillisecond_g;
    }

    public void setUiMillisecond_g(int uiMillisecond_g) {
        this.uiMillisecond_g = uiMillisecond_g;
    }

    public String getTime() {
        // For example, month 3, day 5, hour 7, minute 4 and second 9 give "-03-5 7:4:9" after the
        // year; milliseconds are left out.
        return uiYear_a + "-" + format(uiMonth_b, 2) + "-" + uiDay_c + " " + uiHour_d + ":" + uiMinute_e + ":" + uiSecond_f;
    }

    /**
     * Prepends zeros until the text reaches digit characters, so format(7, 2) gives "07"; values
     * already that long, such as 123 or -1, come back unchanged.
     */
    private String format(int number, int digit) {
        String result = String.valueOf(number);
        while (result.length() < digit) {
            result = "0" + result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "DATA_TIME{" +
                "uiYear_a=" + uiYear_a +
                ", uiMonth_b=" + uiMonth_b +
                ", uiDay_c=" + uiDay_c +
                ", uiHour_d=" + uiHour_d +
                ", uiMinute_e=" + uiMinute_e +
                ", uiSecond_f=" + uiSecond_f +
                ", uiMillisecond_g=" + uiMillisecond_g +
                '}';
    }
}
