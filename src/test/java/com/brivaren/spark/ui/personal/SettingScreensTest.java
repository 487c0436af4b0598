package com.brivaren.spark.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.ui.activity.SettingActivity;
import com.brivaren.spark.ui.activity.SettingCourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The permission settings and the background-running guide.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Test
    public void batteryOptimizationLabelAndRequest() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView battery = activity.findViewById(R.id.tvBatteryOptimization);
        Waits.until(() -> "已开启电池优化,点击关闭".equals(battery.getText().toString()));
        battery.performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.tvCourse).performClick();
        assertEquals(SettingCourseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView label = again.findViewById(R.id.tvBatteryOptimization);
        Waits.until(() -> "电池优化已关闭".equals(label.getText().toString()));
    }

    /** A Redmi gets the Xiaomi guide; a brand without a guide hides it. */
    @Test
    public void guideFollowsTheBrand() {
        SettingCourseActivity other = Robolectric.buildActivity(SettingCourseActivity.class).setup().get();
        assertEquals("", ((TextView) other.findViewById(R.id.tvModel)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.tvTitle1).getVisibility());

        String brand = Build.BRAND;
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Redmi");
        SettingCourseActivity redmi = Robolectric.buildActivity(SettingCourseActivity.class).setup().get();
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        assertEquals("小米", ((TextView) redmi.findViewById(R.id.tvModel)).getText().toString());
        assertEquals("小米后台保护设置", ((TextView) redmi.findViewById(R.id.tvTitle1)).getText().toString());
        assertEquals(View.VISIBLE, redmi.findViewById(R.id.imageView1).getVisibility());
    }
}
