/*
 * Supplies RxJava building blocks for network calls: mapping functions that unwrap the server's
 * success or failure envelope into its payload, and error consumers that report failures with a
 * toast and may also update or close a screen. Both parsers read the same envelope fields,
 * isSucceed, result, message and statusCode, one from a raw JSON string with org.json and one from
 * an OkHttp Response through Gson into BaseResult. In both, status 401 triggers
 * SparkApplication.reLogin before the error is thrown. Every Exception raised inside a parser is
 * rethrown as a plain Throwable that keeps the original as its cause.
 */
package com.brivaren.spark.util;

import android.app.Activity;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.exception.NetErrorThrowable;
import com.brivaren.spark.exception.ServerErrorThrowable;
import com.brivaren.spark.pojo.result.BaseResult;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import okhttp3.Response;

import org.json.JSONObject;

public class RxHelper {

    public static Function<String, String> parseJson() {

        return json -> {

            try {
                // Invalid JSON or a missing key makes JSONObject throw, which ends in the catch
                // below; result is read as a string, so the caller receives it as text.
                JSONObject jsonObject = new JSONObject(json);
                boolean isSucceed = jsonObject.getBoolean("isSucceed");

                if (isSucceed) {
                    return jsonObject.getString("result");
                } else {
                    String message = jsonObject.getString("message");
                    int errCode = jsonObject.getInt("statusCode");

                    //token过期，重新登录
                    if (errCode == 401) {
                        SparkApplication.reLogin();
                        throw new ServerErrorThrowable(errCode, "");

                    } else {

                        throw new ServerErrorThrowable(errCode, message);
                    }
                }

            } catch (Exception e) {
                throw new Throwable(e.getMessage(), e);
            }
        };
    }

    /**
     * 将响应体解析为 BaseResult，成功时返回其中的结果，失败时抛出 ServerErrorThrowable
     *
     * @param clazz 结果的类型
     * @param <T>   结果的类型
     * @return 解析函数
     */
    public static <T> Function<Response, T> parseResult(Class clazz) {

        return response -> {
            try {
                // string() reads and consumes the body, so the response cannot be read a second
                // time, and a null body fails inside the try and is wrapped like any other error.
                // Gson is given BaseResult parameterised by clazz, and the cast to BaseResult<T>
                // is unchecked.
                BaseResult<T> baseResult = (BaseResult<T>) GsonUtil.json2Obj(response.body().string(),
                        GsonUtil.createType(BaseResult.class, clazz));
                if (baseResult.isSucceed()) {

                    return baseResult.getResult();

                } else {
                    //token过期，重新登录
                    if (baseResult.getStatusCode() == 401) {
                        SparkApplication.reLogin();
                        throw new ServerErrorThrowable(baseResult.getStatusCode(), "");

                    } else {

                        throw new ServerErrorThrowable(baseResult.getStatusCode(),
                                baseResult.getMessage());
                    }
                }
            } catch (Exception e) {
                throw new Throwable(e.getMessage(), e);
            }
        };
    }

    /**
     * Server errors show only their message; any other error is also printed, and a message
     * containing the host-name lookup failure text adds a second toast asking the user to check
     * the network settings.
     */
    public static Consumer<Throwable> throwable() {
        return throwable -> {
            if (throwable instanceof ServerErrorThrowable) {
                ToastUtils.showToast(throwable.getMessage());
            } else {
                throwable.printStackTrace();
                ToastUtils.showToast(throwable.getMessage());

                if (throwable.getMessage() != null
                        && throwable.getMessage().contains("No address associated with hostname")) {
                    ToastUtils.showToast("网络连接异常,请检查网络设置");
                }
            }
        };
    }

    /**
     * Besides the toast, switches the given screen into an error state: NetErrorThrowable shows
     * the network-error view, and every other error shows the data-error view.
     */
    public static Consumer<Throwable> throwable(BaseTitleActivity baseTitleActivity) {
        return throwable -> {
            if (throwable instanceof ServerErrorThrowable) {
                ToastUtils.showToast(throwable.getMessage());
                baseTitleActivity.showDataError();
            } else if (throwable instanceof NetErrorThrowable) {
                ToastUtils.showToast(throwable.getMessage());
                baseTitleActivity.showNetError();
            } else {
                baseTitleActivity.showDataError();
                throwable.printStackTrace();
                ToastUtils.showToast(throwable.getMessage());
            }
        };
    }

    public static Consumer<Throwable> throwableExit(Activity activity) {
        return throwable -> {
            if (throwable instanceof ServerErrorThrowable) {
                ToastUtils.showToast(throwable.getMessage());
            } else {
                throwable.printStackTrace();
                ToastUtils.showToast(throwable.getMessage());
            }
            // Runs for every error type after the toast, so the activity always closes once an
            // error reaches this consumer.
            activity.finish();
        };
    }
}
