package com.brivaren.spark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.ui.activity.LoginActivity;
import com.brivaren.spark.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Logging in with a phone number and its code stores the token and the profile and opens Main; a
 * wrong code shows the server's message and stays on Login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private MockWebServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        HttpConstants.DEFAULT_ADDRESS = server.getHostName();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.edt_code)).setText("123456");
        activity.findViewById(R.id.cb_protocal).performClick();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String envelope) {
        server.enqueue(new MockResponse().setBody(envelope));
    }

    @Test
    public void loginStoresTokenAndProfileAndOpensMain() throws Exception {
        answer("{\"isSucceed\":true,\"statusCode\":200,\"message\":\"\",\"result\":{\"access_token\":\"t-9\"}}");
        answer("{\"isSucceed\":true,\"statusCode\":200,\"message\":\"\",\"result\":{\"id\":\"u9\",\"name\":\"小明\",\"tags\":\"徒步\"}}");
        activity.findViewById(R.id.btn_login).performClick();
        Waits.until(activity::isFinishing);

        assertEquals("t-9", OkHttpManager.get().getToken());
        assertEquals("u9", SparkApplication.getUserInfo().getId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        server.takeRequest();
        assertEquals("t-9", server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() throws Exception {
        answer("{\"isSucceed\":false,\"statusCode\":400,\"message\":\"验证码错误\",\"result\":null}");
        activity.findViewById(R.id.btn_login).performClick();
        Waits.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertEquals("", OkHttpManager.get().getToken());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
