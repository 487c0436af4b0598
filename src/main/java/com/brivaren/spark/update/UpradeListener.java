/*
 * Callbacks for one upgrade run: total bytes at start, downloaded file path, and final success or
 * failure with a message.
 */
package com.brivaren.spark.update;

public interface UpradeListener {

    /**
     * 启动升级
     */
    void onStart(long allFileLength);

    /**
     * 结束升级
     */
    void onFinish(boolean isSuccess,String msg);

    /**
     * 下载完成
     */
    void onDownLoad(String absolutePath);
}
