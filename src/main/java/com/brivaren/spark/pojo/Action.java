/*
 * Four action constants; their ordinals follow declaration order, with SYNC at zero.
 */
package com.brivaren.spark.pojo;

public enum Action {
    SYNC,
    ADD,
    DEL,
    UDP
}
