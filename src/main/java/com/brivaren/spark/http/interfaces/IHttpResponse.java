package com.brivaren.spark.http.interfaces;

/**
 * 网络请求响应实体接口
 */
public interface IHttpResponse {
    /**
     * 网络是否请求成功
     */
    boolean isSuccess();

    /**
     * 获取错误信息
     */
    String getError();

    /**
     * 获取返回信息
     */
    String getMessage();
}
