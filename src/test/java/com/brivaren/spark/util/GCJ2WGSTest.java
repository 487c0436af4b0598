package com.brivaren.spark.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class GCJ2WGSTest {

    /** The radio gets WGS-84: an AMap point in Beijing moves back by its ~600 m offset. */
    @Test
    public void deltaReturnsTheWgsPoint() {
        double[] wgs = GCJ2WGS.delta(39.90569596220289, 116.22051284252636);
        assertArrayEquals(new double[]{39.90445824169115, 116.21444326466906}, wgs, 1e-6);
        // Outside China the coordinates are not shifted.
        assertArrayEquals(new double[]{48.85, 2.35}, GCJ2WGS.delta(48.85, 2.35), 0);
    }
}
