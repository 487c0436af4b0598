package com.brivaren.spark.util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;

import com.brivaren.spark.ui.view.ImageEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * How names are kept clean and times are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The nickname field, filtered as NameEditActivity does, keeps no symbols or emoji. */
    @Test
    public void nameFieldDropsSymbols() {
        ImageEditText edt = new ImageEditText(RuntimeEnvironment.getApplication());
        edt.setFilters(new InputFilter[]{new EditorExcludeFilter(), new InputFilter.LengthFilter(20)});
        edt.setText("张三@Li_3 \uD83D\uDE00!");
        assertEquals("张三Li_3 ", edt.getText().toString());
    }

    /** A task's server (UTC) time shows in the device's zone; nothing shows for none. */
    @Test
    public void serverTimeShowsLocally() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals("2024-03-05 14:07", TimeFormatUtil.getDayTime("2024-03-05T06:07:08.123Z"));
        assertEquals("", TimeFormatUtil.getDayTime(null));
    }

    /** Chat time rows: the hour today, "昨天" yesterday, the full date for an earlier year. */
    @Test
    public void chatTimeShortensWhenRecent() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        assertEquals("00:00", DateShowUtils.getTimeStringAutoShort2(c.getTime(), true));
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天 00:00", DateShowUtils.getTimeStringAutoShort2(c.getTime(), true));
        c.set(2020, Calendar.MARCH, 5);
        assertEquals("2020年3月5日 00:00", DateShowUtils.getTimeStringAutoShort2(c.getTime(), true));
        assertEquals("2020年3月5日", DateShowUtils.getTimeStringAutoShort2(c.getTime(), false));
    }
}
