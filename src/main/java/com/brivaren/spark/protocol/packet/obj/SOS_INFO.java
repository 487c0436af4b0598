/*
 * Empty type with no fields or methods; it carries no data.
 */
package com.brivaren.spark.protocol.packet.obj;

public class SOS_INFO {

}
