/*
 * Wraps a multipart request body so that upload progress can be reported. Content type and length
 * come from the wrapped body. writeTo sends the bytes through a forwarding sink, which adds each
 * chunk's size to a running total and passes the total length and bytes sent so far to the
 * listener. The total is reset at the start of every write, so a request that is written again
 * starts counting from zero.
 */
package com.brivaren.spark.http;

import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.http.interfaces.UploadProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ExMultipartBody extends RequestBody {

    /**
     * The wrapped body does all the real encoding; this class only counts the bytes it writes.
     */
    private RequestBody mRequestBody;

    /**
     * Optional; with the one-argument constructor it stays null and progress is only logged.
     */
    private UploadProgressListener mProgressListener;

    private int mCurrentLength;

    public ExMultipartBody(MultipartBody multipartBody) {
        this.mRequestBody = multipartBody;
    }

    public ExMultipartBody(MultipartBody multipartBody, UploadProgressListener progressListener) {
        this.mRequestBody = multipartBody;
        this.mProgressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        CommonLog.e("TAG", "监听");
        // Read once before writing, so every progress callback reports the same total; e.g. a
        // 1000-byte body written in chunks of 400, 400 and 200 reports 400, 800 and 1000.
        final long contentLength = contentLength();
        mCurrentLength = 0;
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                mCurrentLength += byteCount;
                if (mProgressListener != null) {
                    mProgressListener.onProgress(contentLength, mCurrentLength);
                }
                CommonLog.e("TAG", contentLength + " : " + mCurrentLength);
                super.write(source, byteCount);

            }
        });
        mRequestBody.writeTo(bufferedSink);
        // Flushing pushes bytes still held in the wrapping buffer on to the real sink; without it
        // the end of the body could stay unsent and the final progress call would not happen.
        bufferedSink.flush();
    }
}
