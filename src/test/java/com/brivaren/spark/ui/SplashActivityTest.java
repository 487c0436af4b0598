/*
 * Drives SplashActivity through its start-up paths, with StubServerRule answering the HTTP
 * requests. The Keys.K_INIT preference decides whether the consent dialog shows. Without it, the
 * dialog either kills the process or stores the flag. With it, the screen goes on to Login, or to
 * Main once a stored token's profile has loaded. Navigation is checked through the next started
 * activity, and the delayed hand-off is reached by idling the main looper for two seconds.
 */
package com.brivaren.spark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.Waits;
import com.brivaren.spark.config.Keys;
import com.brivaren.spark.ui.activity.LoginActivity;
import com.brivaren.spark.ui.activity.MainActivity;
import com.brivaren.spark.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The start: the consent dialog on first launch, then Login without a token, or Main after the
 * splash with one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Gives each test its own server for signIn and for the profile request the splash makes.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Passes only when the splash is finishing and its started intent names the expected class;
     * with no started intent the lookup throws instead.
     */
    private static void assertNext(SplashActivity splash, Class<?> next) {
        assertTrue(splash.isFinishing());
        assertEquals(next.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsConsentAndDecliningEndsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        // The cancel button both finishes the screen and kills this process, as the next two
        // checks show.
        consent.findViewById(R.id.btn_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Declining leaves K_INIT unset, so the dialog would show again on the next launch.
        assertFalse(PreferenceUtil.getBoolean(Keys.K_INIT, false));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void consentNamesOpenTheAgreementPages() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertTrue(LoginActivityTest.pageNamed(splash, text, "《用户协议》").contains("使用本应用即表示同意本协议。"));
        assertTrue(LoginActivityTest.pageNamed(splash, text, "《隐私政策》").contains("我们只在提供服务所需的范围内使用你的位置。"));
        // Opening both agreement pages leaves the consent dialog still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void acceptingConsentGoesOnToLoginAfterTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertTrue(PreferenceUtil.getBoolean(Keys.K_INIT, false));
        // Accepting stores the flag at once but opens nothing yet; the move to Login waits for the
        // splash delay.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Two seconds of looper time cover that delay, after which Login must have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNext(splash, LoginActivity.class);
    }

    @Test
    public void laterStartWithoutTokenOpensLogin() {
        PreferenceUtil.putBoolean(Keys.K_INIT, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With K_INIT already set no dialog is shown, and without a token Login is started
        // straight away, with no looper idling needed.
        assertNull(ShadowDialog.getLatestDialog());
        assertNext(splash, LoginActivity.class);
    }

    @Test
    public void laterStartWithStoredTokenLoadsProfileAndOpensMainAfterTheSplash() throws Exception {
        PreferenceUtil.putBoolean(Keys.K_INIT, true);
        // Signing in here leaves a token stored, which is what sends this start toward Main.
        server.signIn("13800000011");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View skip = splash.findViewById(R.id.tv_skip);
        // Waits for the skip view to show; by then the stored profile must be loaded, while no
        // activity has been started yet.
        Waits.until(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals("13800000011", SparkApplication.getUserInfo().getPhoneNumber());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Main only follows the splash delay, advanced here on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNext(splash, MainActivity.class);
    }
}
