/*
 * Shares one mutable task list across the app through a static field.
 */
package com.brivaren.spark.manage;

import com.brivaren.spark.pojo.MyTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class Global {

    public static List<MyTaskInfo> taskInfoList = new ArrayList<>();
}
