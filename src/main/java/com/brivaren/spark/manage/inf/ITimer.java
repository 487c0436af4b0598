/*
 * Minimal start/stop contract with a running-state query.
 */
package com.brivaren.spark.manage.inf;

public interface ITimer {

    public void start();

    public void stop();

    boolean isRunning();
}
