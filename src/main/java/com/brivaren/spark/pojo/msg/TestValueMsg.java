/*
 * Carries a single double, set at construction but publicly writable.
 */
package com.brivaren.spark.pojo.msg;

public class TestValueMsg {
    public double value;
    public TestValueMsg(double value){
        this.value=value;
    }
}
