package com.brivaren.spark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.UserUpdateRequest;
import com.brivaren.spark.ui.activity.ContentActivity;
import com.brivaren.spark.ui.activity.LoginActivity;
import com.brivaren.spark.ui.activity.MainActivity;
import com.brivaren.spark.ui.activity.UserTagActivity;
import com.brivaren.stub.server.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Logging in with a phone number and the code the server sent stores the token and the profile
 * and opens Main (a user without tags picks them first); a wrong code shows the server's message
 * and stays on Login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /** Types the phone, asks for the code and waits for it; then the code and the consent tick. */
    private LoginActivity typeIn(String phone, String code) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        Waits.until(() -> StubServer.codeFor(phone) != null);
        ((EditText) login.findViewById(R.id.edt_code)).setText(code == null ? StubServer.codeFor(phone) : code);
        login.findViewById(R.id.cb_protocal).performClick();
        return login;
    }

    private static String next(LoginActivity login) throws Exception {
        login.findViewById(R.id.btn_login).performClick();
        Waits.until(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    /** Taps the name in the line's text and opens the page it starts; gives the page's HTML once loaded. */
    static String pageNamed(Activity host, TextView line, String name) throws Exception {
        // Robolectric's text layout has no real glyph widths to aim a touch with: the name's link is clicked as a tap on it would.
        Spanned text = (Spanned) line.getText();
        int at = text.toString().indexOf(name);
        text.getSpans(at, at + name.length(), ClickableSpan.class)[0].onClick(line);
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(name.substring(1, name.length() - 1), page.getTitleText());
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        Waits.until(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    /** Each agreement named on the consent line opens its page; a tap elsewhere on the line ticks it. */
    @Test
    public void agreementNamesOpenTheirPagesAndTheRestOfTheLineTicks() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox box = login.findViewById(R.id.cb_protocal);
        assertTrue(pageNamed(login, box, "《隐私政策》").contains("我们只在提供服务所需的范围内使用你的位置。"));
        assertTrue(pageNamed(login, box, "《用户协议》").contains("使用本应用即表示同意本协议。"));
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(box.isChecked());
    }

    @Test
    public void newUserLoginStoresTokenAndProfileAndAsksForTags() throws Exception {
        assertEquals(UserTagActivity.class.getName(), next(typeIn("13800000021", null)));
        assertFalse(OkHttpManager.get().getToken().isEmpty());
        assertEquals("13800000021", SparkApplication.getUserInfo().getPhoneNumber());
    }

    @Test
    public void userWithTagsLogsInToMain() throws Exception {
        server.signIn("13800000022");
        UserUpdateRequest tags = new UserUpdateRequest();
        tags.setTags("徒步");
        OkHttpManager.get().postDirect("api/profile/update", new RequestObject<>(tags));
        OkHttpManager.get().setToken("");

        assertEquals(MainActivity.class.getName(), next(typeIn("13800000022", null)));
        assertEquals("徒步", SparkApplication.getUserInfo().getTags());
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() throws Exception {
        LoginActivity login = typeIn("13800000023", "1");
        login.findViewById(R.id.btn_login).performClick();
        Waits.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertEquals("", OkHttpManager.get().getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
