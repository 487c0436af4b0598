package com.brivaren.spark.http2.callback;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.pojo.result.BaseResult;

import okhttp3.Call;

/**
 * Decodes the response string as BaseResult wrapping clazz. It calls onResult with the payload
 * when the result reports success, and onError with the status code and message otherwise.
 */
public abstract class ResultCallback<T> extends StringCallback {
    private Class clazz;

    public ResultCallback(Class clazz) {
        this.clazz = clazz;
    }

    abstract void onError(int statusCode, String message);

    abstract void onResult(T object);


    @Override
    public void onResponse(String response) {
        BaseResult<T> t = GsonUtil.json2Obj(response, GsonUtil.createType(BaseResult.class,clazz));
        if (t.isSucceed()) {
            onResult(t.getResult());
        } else {
            onError(t.getStatusCode(), t.getMessage());
        }
    }

    @Override
    public void onError(Call call, Exception e) {
        e.printStackTrace();
        // Transport failures are reported with status code -1 and the exception message prefixed
        // with "请求失败:".
        onError(-1, "请求失败:" + e.getMessage());
    }

}
