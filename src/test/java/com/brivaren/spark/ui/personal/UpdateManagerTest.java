/*
 * Checks UpdateManager.checkAppVersion, run from AboutActivity against a StubServer whose data
 * file may be rewritten with a higher version. The start helper prepares the data, starts the
 * server, signs in, resets the static hasNewVersion flag, builds the activity and runs the check.
 * Each test then waits for either a toast or the update dialog, because the result arrives after
 * the check call returns. The download test grants storage permissions before confirming, then
 * expects an install intent for an APK served through the app's file provider. The server is shut
 * down after every test.
 */
package com.brivaren.spark.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;


import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.manage.UpdateManager;
import com.brivaren.spark.ui.activity.personal.AboutActivity;
import com.brivaren.stub.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The app update check (api/appversioning/current) against the app's version 1.0.0 (code 1): the
 * same version is "latest"; a newer one offers the download, which ends in the installer; a forced
 * one can't be dismissed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * Assigned in start, which every test calls first; tearDown shuts it down.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** The stand-in data with the Android version replaced (null keeps it). */
    private AboutActivity start(String version, boolean force) throws Exception {
        File data = new File("stubs/server/data.json");
        // With version null the file under stubs/server is used unchanged, so the server reports
        // the app's own version and the check finds nothing newer.
        if (version != null) {
            JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the first appVersions entry is rewritten; versionCode 9 is set above the app's
            // code 1 along with the new version name and force flag.
            JsonObject app = json.getAsJsonArray("appVersions").get(0).getAsJsonObject();
            app.addProperty("version", version);
            app.addProperty("versionCode", 9);
            app.addProperty("isForce", force);
            app.addProperty("downloadUrl", "/files/app/spark.apk");
            // The download URL is backed by a 2048-byte file of zeros in the files map,
            // Base64-encoded, so the download has a body to write.
            json.getAsJsonObject("files").addProperty("/files/app/spark.apk", Base64.getEncoder().encodeToString(new byte[2048]));
            // The edited JSON goes to a temp file, so the shared data file stays the same for the
            // other tests.
            data = File.createTempFile("data", ".json");
            Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        }
        server = StubSession.start(data);
        StubSession.login("13900000030");
        // hasNewVersion is a static field, so it is cleared here so that a value left from an
        // earlier check can't satisfy the assertions.
        UpdateManager.hasNewVersion = false;
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        UpdateManager.checkAppVersion(activity, true);
        return activity;
    }

    @Test
    public void sameVersionIsLatest() throws Exception {
        start(null, false);
        Waits.until(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UpdateManager.hasNewVersion);
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        AboutActivity activity = start("1.2.0", false);
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(UpdateManager.hasNewVersion);
        // A non-forced update keeps the cancel button visible and the dialog cancelable, the
        // opposite of the forced case below.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());

        // Storage permissions are granted before the confirm tap so that the download path runs
        // without stopping for a permission request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.btn_confirm).performClick();
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer intent carries the APK MIME type and a content URI under the app's
        // FileProvider authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.brivaren.spark.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void forcedVersionCannotBeSkipped() throws Exception {
        // The version is one patch step above the app's 1.0.0 with isForce set; the dialog loses
        // its cancel button and can't be dismissed.
        start("1.0.1", true);
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
