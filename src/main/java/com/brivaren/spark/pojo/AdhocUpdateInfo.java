/*
 * Holds one flag, isShowMessage, set at construction and changeable afterwards through its setter.
 */
package com.brivaren.spark.pojo;

public class AdhocUpdateInfo {
    private boolean isShowMessage;

    public AdhocUpdateInfo(boolean isShowMessage) {
        this.isShowMessage = isShowMessage;
    }

    public boolean isShowMessage() {
        return isShowMessage;
    }

    public void setShowMessage(boolean showMessage) {
        isShowMessage = showMessage;
    }
}
