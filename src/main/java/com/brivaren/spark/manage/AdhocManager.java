/*
 * Records task ids in a static set via addAdhocTaskId and, on exitAdhoc, tells the MCU to leave
 * adhoc mode only when that id was recorded earlier; any other request is just logged.
 */
package com.brivaren.spark.manage;

import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.protocol.McuHandle;

import java.util.HashSet;
import java.util.Set;

/**
 * @Describe Adhoc 任务管理
 */
public class AdhocManager {

    private static final String TAG = AdhocManager.class.getSimpleName();

    private static Set<String> syncAdhocTaskIds = new HashSet<>();

    public static void addAdhocTaskId(String taskId) {
        syncAdhocTaskIds.add(taskId);
    }

    public static void exitAdhoc(String taskId) {
        CommonLog.i(TAG, "exitAdhoc:" + taskId);
        if (syncAdhocTaskIds.contains(taskId)) {
            McuHandle.getInstance().sendExitAdhoc();
        }
    }
}
