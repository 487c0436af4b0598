/*
 * Declares a class with no fields or methods of its own.
 */
package com.brivaren.spark.protocol.packet.obj;

public class DEVICE_INFO {

}
