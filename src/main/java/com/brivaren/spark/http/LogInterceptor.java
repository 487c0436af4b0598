/*
 * An OkHttp interceptor that logs each request and its response, unless the URL contains one of
 * the registered filter substrings. It logs the method, URL, protocol and headers, with
 * Authorization masked, plus any request body that is plain text and not encoded. It then times
 * the call and logs the response body from a copy of the buffered bytes, so the caller still gets
 * the full body. Compressed bodies are skipped by checking Content-Encoding, and binary ones by
 * sampling the first code points.
 */
package com.brivaren.spark.http;

import com.brivaren.common.util.CommonLog;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public class LogInterceptor implements Interceptor {
    private final static String TAG = "OkHttp";
    private final static Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Substrings matched with contains against the full URL text; added through addFilterPath and
     * never removed.
     */
    private List<String> filterUrlList = new ArrayList<>();

    public LogInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final RequestBody requestBody = request.body();
        // Filtered URLs skip all logging and timing and go straight on to the next interceptor.
        if (isFiterUrl(request.url().toString())) {
            return chain.proceed(request);
        }
        final boolean hasRequestBody = requestBody != null;
        final Connection connection = chain.connection();
        // Defaults to HTTP/1.1 because, at the application interceptor level, OkHttp has no
        // connection yet and connection() returns null.
        Protocol protocol = Protocol.HTTP_1_1;
        if (connection != null) {
            protocol = connection.protocol();
        }
        String request3 = "req ### " + request.method() + ' ' + request.url() + ' ' + protocol + '\n' + "token ### " + OkHttpManager.get().getToken();
        StringBuilder sb = new StringBuilder().append("req");
        sb.append(" ### ");
        sb.append(request.method());
        sb.append(' ');
        sb.append(request.url());
        sb.append(' ');
        sb.append(protocol);
        Headers headers = request.headers();
        int len = headers.size();
        for (int i = 0; i < len; i++) {
            String name = headers.name(i);
            // Content-Type and Content-Length are left out of the header dump, and the
            // Authorization value is printed as *** so the credential is not written to the log.
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                sb.append('\n');
                sb.append(name);
                sb.append(": ");
                sb.append("Authorization".equalsIgnoreCase(name) ? "***" : headers.value(i));
            }
        }
        if (hasRequestBody && !bodyEncoded(request.headers())) {
            Buffer buffer = new Buffer();
            // The body is copied into a separate buffer only to read it for the log; chain.proceed
            // still sends it afterwards.
            requestBody.writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // Uses the charset named in Content-Type and falls back to UTF-8 when none is
                // given.
                charset = contentType.charset(UTF8);
            }
            if (isPlaintext(buffer)) {
                sb.append('\n');
                sb.append(buffer.readString(charset));
            }
        }
        CommonLog.i(TAG, sb.toString());

        long startNs = System.nanoTime();
        Response response;
        try {
            // A failed call is logged and the same exception is rethrown, so callers still see the
            // original error.
            response = chain.proceed(request);
        } catch (Exception e) {
            CommonLog.e(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("rsp ### ");
        sb2.append(request.method());
        sb2.append(' ');
        sb2.append(request.url());
        sb2.append((char) 10);
        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        if (!HttpHeaders.hasBody(response)) {
            sb2.append("rsp end ");
            sb2.append((char) 10);
        } else if (bodyEncoded(response.headers())) {
            sb2.append("rps end (encoded body omitted) ");
            sb2.append((char) 10);
        } else {
            BufferedSource source = responseBody.source();
            // Asks the source to buffer the whole response body, so buffer2 holds every byte and
            // its size can be reported below.
            source.request(Long.MAX_VALUE);
            Buffer buffer2 = source.buffer();
            Charset charset2 = UTF8;
            MediaType contentType2 = responseBody.contentType();
            if (contentType2 != null) {
                try {
                    charset2 = contentType2.charset(UTF8);
                } catch (UnsupportedCharsetException e2) {
                    sb2.append("Couldn't decode the response body; charset is likely malformed. ");
                    sb2.append((char) 10);
                    sb2.append("rsp end ");
                    sb2.append((char) 10);
                    return response;
                }
            }
            // contentLength() is -1 when the length is unknown, so only an explicit zero skips the
            // body; clone() lets the text be read while the real buffer stays untouched for the
            // caller.
            if (contentLength != 0 && isPlaintext(buffer2)) {
                sb2.append(buffer2.clone().readString(charset2));
                sb2.append((char) 10);
            }
            // Logs the buffered size and the time taken; e.g. a 2048-byte body that took 150 ms
            // prints 数据：2048 ,耗时：150ms.
            sb2.append(String.format("rsp end ,数据：%d ,耗时：%dms", Long.valueOf(buffer2.size()), Long.valueOf(tookMs)));
        }
        CommonLog.i(TAG, sb2.toString());
        return response;
    }

    /**
     * Samples at most 64 bytes and reads at most 16 code points from them. Any control character
     * that is not whitespace, such as NUL, marks the body as binary, while text like "ab\n"
     * passes. An incomplete multi-byte character raises EOFException, which is also treated as not
     * plain text.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * Any Content-Encoding other than identity, such as gzip, counts as encoded; without the
     * header the body is treated as not encoded.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * 过滤某些请求
     */
    private boolean isFiterUrl(String url) {
        for (String fiterUrl : filterUrlList) {
            if (url.contains(fiterUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries are matched as substrings, so a short value such as "api" would turn off logging for
     * almost every request.
     */
    public void addFilterPath(String path) {
        filterUrlList.add(path);
    }
}
