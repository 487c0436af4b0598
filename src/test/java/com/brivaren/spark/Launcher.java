package com.brivaren.spark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.brivaren.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

/**
 * The start command (README, "Start"), not a test: runs the stand-in server on a loopback port,
 * points the app at it and starts the app from its launcher activity under Robolectric, then
 * follows the screens the app opens, acting as a person would (accepts the consent dialog, logs in
 * with a phone number and the code the server sent, picks a tag, skips pairing a radio), and
 * writes a screenshot of each screen to target/screens/. Run alone: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static final String PHONE = "13800000001";
    private static StubServer server;
    private int shots;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(new File("stubs/server/data.json"));
        server.start(InetAddress.getLoopbackAddress(), 0);
        // Read by SparkApplication.onCreate, which runs after this.
        System.setProperty(SparkApplication.PROP_SERVER_ADDRESS, server.getHost());
        System.setProperty(SparkApplication.PROP_SERVER_PORT, String.valueOf(server.getPort()));
        System.setProperty("spark.weather.url", "http://" + server.getHost() + ":" + server.getPort() + "/v3/weather/weatherInfo");
        System.out.println("stand-in server on " + server.getHost() + ":" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            Activity screen;
            try {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
            } catch (RuntimeException e) {
                System.out.println(intent.getComponent().getShortClassName() + " can't open yet: " + e);
                return;
            }
            shot(screen);
            act(screen);
            Waits.until(screen::isFinishing);
            do {
                intent = shadowOf(screen).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null); // the system's permission request
        }
    }

    /** What a person does on each screen until the app moves on. */
    private void act(Activity screen) throws Exception {
        switch (screen.getClass().getSimpleName()) {
            case "SplashActivity":
                Dialog consent = ShadowDialog.getLatestDialog();
                if (consent != null && consent.isShowing()) {
                    consent.findViewById(R.id.btn_sure).performClick();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                break;
            case "LoginActivity":
                ((EditText) screen.findViewById(R.id.edt_phone)).setText(PHONE);
                screen.findViewById(R.id.tv_get_code).performClick();
                Waits.until(() -> StubServer.codeFor(PHONE) != null);
                ((EditText) screen.findViewById(R.id.edt_code)).setText(StubServer.codeFor(PHONE));
                screen.findViewById(R.id.cb_protocal).performClick();
                shot(screen);
                screen.findViewById(R.id.btn_login).performClick();
                break;
            case "UserTagActivity":
                ((GridView) screen.findViewById(R.id.gv_content)).getChildAt(0).findViewById(R.id.chb_tag).performClick();
                shot(screen);
                screen.findViewById(R.id.btn_choice).performClick();
                break;
            case "BluetoothActivity":
                screen.findViewById(R.id.tv_jump).performClick();
                break;
            default:
                screen.finish();
        }
    }

    /** Draws the screen and its dialog, if one shows over it, into target/screens/NN-Name.png. */
    private void shot(Activity screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        decor.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A finished screen's dialog stays "showing" under Robolectric: draw only this screen's own.
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && owner != screen) owner = ((ContextWrapper) owner).getBaseContext();
        if (owner == screen && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File png = new File(String.format("target/screens/%02d-%s.png", ++shots, screen.getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }
}
