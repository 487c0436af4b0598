package com.brivaren.spark.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * A short fingerprint of the text (MD5, hex).
     */
    public static String hashKey(String value) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(value.hashCode());
        }
    }

    /**
     * A server time, "yyyy-MM-dd'T'HH:mm:ss" in UTC with optional fraction and "Z" (or a space for
     * the 'T'), in ms (the fraction's first three digits); 0 for none or an unreadable one.
     */
    public static long parseDateTime(String time) {
        if (time == null || time.length() < 19) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String fraction = time.length() > 20 && time.charAt(19) == '.' ? time.substring(20).replaceAll("\\D.*", "") : "";
        try {
            return format.parse(time.substring(0, 19).replace('T', ' ')).getTime() + Long.parseLong((fraction + "000").substring(0, 3));
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "H:MM:SS" in seconds.
     */
    public static long parseTimeStr(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        long seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }

    /**
     * A time in ms as the server's UTC text, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
     */
    public static String parseTime2Utc(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static DateFormat getDefaultDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Whether version text "newer" is above "current", compared number by number, e.g.
     * "V1.0.10" is above "V1.0.9". Anything but digits and dots is ignored.
     */
    public static boolean versionCompare(String newer, String current) {
        if (newer == null || current == null) {
            return false;
        }
        String[] a = newer.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = current.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static final Pattern NAME_CHARS = Pattern.compile("[\\p{L}\\p{N}_ ]*");

    /**
     * Whether the text holds special characters: anything but letters (Chinese included),
     * digits, '_' and spaces.
     */
    public static boolean verifySymbol(String text) {
        return text != null && !NAME_CHARS.matcher(text).matches();
    }

    /**
     * Puts the text on the clipboard.
     */
    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Whether the system location service is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /**
     * Opens the system location settings.
     */
    public static void openLocationService(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
