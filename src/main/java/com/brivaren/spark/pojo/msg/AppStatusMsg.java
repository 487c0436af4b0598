/*
 * Carries one public boolean flag set by the constructor; it stays writable afterwards.
 */
package com.brivaren.spark.pojo.msg;

public class AppStatusMsg {
    public boolean isForground;
    public AppStatusMsg(boolean isForground){
        this.isForground=isForground;
    }
}
