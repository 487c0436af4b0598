package com.brivaren.spark.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilsTest {

    /** A fix stamped for the server reads back as the same instant; a time without a fraction is on the second. */
    @Test
    public void serverTimeRoundTrip() {
        assertEquals("1970-01-02T03:04:05.678Z", CommonUtils.parseTime2Utc(97445678L));
        assertEquals(97445678L, CommonUtils.parseDateTime(CommonUtils.parseTime2Utc(97445678L)));
        assertEquals(97445000L, CommonUtils.parseDateTime("1970-01-02 03:04:05"));
    }

    @Test
    public void versionCompareIsNumeric() {
        assertTrue(CommonUtils.versionCompare("V1.0.10", "V1.0.9"));
        assertFalse(CommonUtils.versionCompare("V1.0.9", "V1.0.10"));
        assertFalse(CommonUtils.versionCompare("1.2", "1.2.0"));
    }

    @Test
    public void verifySymbolRejectsSpecialCharacters() {
        assertFalse(CommonUtils.verifySymbol("张三 Li_3"));
        assertTrue(CommonUtils.verifySymbol("张三@"));
    }
}
