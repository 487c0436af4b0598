/*
 * Streams a response body into the file at filePath and returns that file. After each chunk is
 * written, it posts the running byte count and the total to onProgress on the main thread. This
 * requires OkhttpUtils to be initialized.
 */
package com.brivaren.spark.http2.callback;

import com.brivaren.spark.http2.OkhttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallback extends Callback<File> {
    private String filePath;

    public FileCallback(String filePath) {
        this.filePath = filePath;
    }

    abstract void onProgress(long current, long total);

    @Override
    public File parseResponse(Response response) throws IOException {
        InputStream is = null;
        // The body is copied in chunks of up to 2048 bytes, so a 5000-byte body reports progress
        // three times: 2048, 4096 and 5000.
        byte[] buf = new byte[2048];
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // contentLength() is -1 when the server gives no length, so total can be -1 in
            // progress reports.
            long total = response.body().contentLength();
            final File file = new File(filePath);
            long sum = 0;
            // Opening without append mode overwrites any existing file at this path.
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // The count is copied into a final local so the posted lambda keeps this chunk's
                // value instead of a later one.
                final long sum2 = sum;
                // progress is reported on the main thread
                OkhttpUtils.ins().handler().post(() -> onProgress(sum2, total));
            }
            fos.flush();
            return file;
        } finally {
            // Closing errors are swallowed so they cannot hide the return value or an earlier
            // exception. The output stream is closed in its own block so it closes even if closing
            // the input fails.
            try {
                response.body().close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }

            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
            }

        }
    }
}
