/*
 * Drives SettingActivity and SettingCourseActivity under Robolectric. The first test waits for the
 * battery-optimization label, then checks two taps: the label sends the
 * ignore-battery-optimizations request, and the course row opens SettingCourseActivity. It then
 * exempts the package through the PowerManager shadow and builds a second SettingActivity to see
 * the other label. The second test checks that a brand with no guide leaves the model blank and
 * the first title hidden until a brand is chosen on the wheel. It also overrides Build.BRAND
 * before setup and checks that the guide is preselected from it.
 */
package com.brivaren.spark.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.ui.activity.SettingActivity;
import com.brivaren.spark.ui.activity.SettingCourseActivity;
import com.brivaren.spark.ui.dialog.WheelPickDialog;
import com.brivaren.spark.wheelpicker.WheelPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The permission settings and the background-running guide.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Test
    public void batteryOptimizationLabelAndRequest() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView battery = activity.findViewById(R.id.tvBatteryOptimization);
        // The label is checked through Waits.until, not a direct assertion, so it may be filled in
        // after setup returns.
        Waits.until(() -> "已开启电池优化,点击关闭".equals(battery.getText().toString()));
        battery.performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so the
        // following check sees only the intent started by the course row.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.tvCourse).performClick();
        assertEquals(SettingCourseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The shadow is changed before a new SettingActivity is built, so that instance sees the
        // exempt state from its start; the first instance is not checked again.
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView label = again.findViewById(R.id.tvBatteryOptimization);
        Waits.until(() -> "电池优化已关闭".equals(label.getText().toString()));
    }

    /** A Redmi gets the Xiaomi guide; a brand without a guide hides it until one is picked from the wheel. */
    @Test
    public void guideFollowsTheBrand() {
        SettingCourseActivity other = Robolectric.buildActivity(SettingCourseActivity.class).setup().get();
        TextView model = other.findViewById(R.id.tvModel);
        // The default Build.BRAND under Robolectric gets no guide, so the model starts empty and
        // the first guide title is GONE.
        assertEquals("", model.getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.tvTitle1).getVisibility());
        model.performClick();
        WheelPickDialog wheel = (WheelPickDialog) ShadowDialog.getLatestDialog();
        // the wheel settles on its first row, then the user turns it to the second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WheelPicker picker = wheel.findViewById(R.id.wheel_picker_view);
        // The listener is called directly with position 1 instead of scrolling the wheel; the
        // confirm tap then puts that selection into the model field and reveals its guide.
        picker.getOnItemSelectedListener().onItemSelected(picker, "华为", 1);
        wheel.findViewById(R.id.btn_confirm).performClick();
        assertEquals("华为", model.getText().toString());
        assertEquals("华为后台保护设置", ((TextView) other.findViewById(R.id.tvTitle1)).getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.imageView1).getVisibility());

        String brand = Build.BRAND;
        // Build.BRAND is a static final field, so it is set by reflection and restored straight
        // after setup, before any assertion can fail and leave it changed.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Redmi");
        SettingCourseActivity redmi = Robolectric.buildActivity(SettingCourseActivity.class).setup().get();
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        // The model label differs from the overridden brand string, so the brand is mapped to a
        // guide during setup rather than copied, with no wheel interaction.
        assertEquals("小米", ((TextView) redmi.findViewById(R.id.tvModel)).getText().toString());
        assertEquals("小米后台保护设置", ((TextView) redmi.findViewById(R.id.tvTitle1)).getText().toString());
        assertEquals(View.VISIBLE, redmi.findViewById(R.id.imageView1).getVisibility());
    }
}
