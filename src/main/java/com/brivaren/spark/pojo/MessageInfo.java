package com.brivaren.spark.pojo;

/**
 * 消息列表的一条（MessageAdapter 只用到类型本身）。
 */
public class MessageInfo {
}
