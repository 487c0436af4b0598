package com.brivaren.spark.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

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
     * the 'T'), in ms; 0 for none or an unreadable one.
     */
    public static long parseDateTime(String time) {
        if (time == null || time.length() < 19) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time.substring(0, 19).replace('T', ' ')).getTime();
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
}
