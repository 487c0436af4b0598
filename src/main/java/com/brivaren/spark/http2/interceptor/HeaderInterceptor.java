/*
 * Adds authentication headers to each outgoing OkHttp request. intercept passes the request to
 * initRequest, which builds a copy carrying the token, an MD5 of the app secret joined with a UTC
 * timestamp string, and the same instant in epoch seconds.
 */
package com.brivaren.spark.http2.interceptor;

import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http2.Api;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    private String appSecret = "YOUR_APP_SECRET";

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    {
        // Pins formatting to UTC, so the signed string does not depend on the device's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    @Override
    public Response intercept(Chain chain) throws IOException {

        return chain.proceed(initRequest(chain.request()));
    }


    private static String md5(String info) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            byte[] result = digest.digest(info.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : result) {
                // 与运算
                int number = b & 0xff;
                String hex = Integer.toHexString(number);
                // Pads single-digit bytes, so 0x0a becomes "0a" and the digest is always 32 hex
                // characters.
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);
            }

            // 标准的md5加密后的结果
            return builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the AppSecret header is sent as an empty string.
            return "";
        }
    }

    private Request initRequest(Request request) {

        // Adds the millisecond offset from SparkApplication.getSystemTimeFix() to the local clock.
        long time = System.currentTimeMillis() + SparkApplication.getSystemTimeFix();

        String timeFormat;
        // SimpleDateFormat is not thread-safe, and this instance is shared across concurrent
        // calls.
        synchronized (format) {
            timeFormat = format.format(new Date(time));
        }

        String appAuth = md5(appSecret + timeFormat);

        // Timestamp truncates the same instant to seconds, so 12345678 ms gives 12345; addHeader
        // appends rather than replaces.
        Request newRequest = request.newBuilder()
                .addHeader("Authorization", Api.token == null ? "" : Api.token)
                .addHeader("AppSecret", appAuth)
                .addHeader("Timestamp", time / 1000 + "")
                .build();
        return newRequest;
    }


}
