/*
 * Builds a POST request whose body depends on whether any file parts were added. With none, params
 * are sent as a URL-encoded form. With at least one, params and files go into a
 * multipart/form-data body. The URL, tag and headers are inherited fields from BaseBuilder, and
 * the result is wrapped in a RequestCall.
 */
package com.brivaren.spark.http2.builder;

import com.brivaren.spark.http2.bean.PostFileBean;
import com.brivaren.spark.http2.call.RequestCall;

import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostBuilder extends BaseBuilder<PostBuilder> {

    /**
     * Package-visible, so code in this package can add file parts. An empty list selects the
     * URL-encoded form body.
     */
    List<PostFileBean> list = new ArrayList<PostFileBean>();

    @Override
    public RequestCall build() {
        RequestBody requestBody = null;
        if (list.isEmpty()) {
            FormBody.Builder formEncodingBuilder = new FormBody.Builder();
            addParams(formEncodingBuilder);
            requestBody = formEncodingBuilder.build();
        } else {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            addParams(multipartBuilder);
            addFiles(multipartBuilder);
            requestBody = multipartBuilder.build();
        }
        Headers headers = Headers.of(this.headers);
        Request request = new Request.Builder().url(url).tag(tag).headers(headers).post(requestBody).build();
        return new RequestCall(request);
    }

    void addParams(FormBody.Builder builder) {
        if (params == null) {
            return;
        }
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
    }

    /**
     * Each param becomes its own part with a Content-Disposition of form-data and name="key", and
     * a body with no content type.
     */
    void addParams(MultipartBody.Builder builder) {
        if (params == null) {
            return;
        }
        for (String key : params.keySet()) {
            builder.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                RequestBody.create(null, params.get(key)));
        }
    }

    /**
     * Each part's content type is guessed from the file name, and that name is also sent as the
     * part's filename.
     */
    void addFiles(MultipartBody.Builder builder) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (PostFileBean bean : list) {
            RequestBody body = RequestBody.create(MediaType.parse(guessMimeType(bean.file.getName())), bean.file);
            builder.addFormDataPart(bean.key, bean.file.getName(), body);
        }
    }

    /**
     * The name is first URL-encoded as UTF-8, so a space becomes "+", then looked up in the
     * platform's file-name map. Names the map does not recognize, such as "data.xyz", fall back to
     * "application/octet-stream". The encoding exception cannot occur, because UTF-8 is always
     * supported.
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = null;
        try {
            contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }
}
