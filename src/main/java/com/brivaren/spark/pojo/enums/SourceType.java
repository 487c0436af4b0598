/*
 * Plain int constants, not a Java enum, that tell two source kinds apart.
 */
package com.brivaren.spark.pojo.enums;

public class SourceType {
    public static final int GAODE = 1;
    public static final int DEVICE = 2;
}
