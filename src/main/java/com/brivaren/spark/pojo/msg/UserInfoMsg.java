/*
 * Empty message type; receivers can act only on its class.
 */
package com.brivaren.spark.pojo.msg;

public class UserInfoMsg {
}
