/*
 * Lifecycle contract: init, start and stop a module, send messages as JSON text or a SendMsgBean,
 * and report whether it runs.
 */
package com.brivaren.spark.manage.inf;

import com.brivaren.spark.pojo.bean.SendMsgBean;

public interface IModule {
    public void init();

    public void start();

    public void stop();

    boolean sendMessage(String json);
    boolean sendMessage(SendMsgBean bean);

    boolean isRunning();
}
