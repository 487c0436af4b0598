/*
 * Requests two runtime permissions through XXPermissions on a Robolectric activity. It answers the
 * recorded system request with one grant and one denial, then checks that the callback reports
 * each side in its own call.
 */
package com.brivaren.common.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.brivaren.common.base.BaseApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class XXPermissionsTest {

    @Test
    public void partlyDeniedRequestReportsBothSides() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        List<String> calls = new ArrayList<>();
        XXPermissions.with(activity)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        calls.add("granted " + permissions + " " + all);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        calls.add("denied " + permissions + " " + never);
                    }
                });
        // The recorded request supplies the request code and the permission order. The result
        // array follows that order, so location is granted and audio is denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        // A mixed answer yields exactly two calls, the grant first and then the denial.
        assertEquals(2, calls.size());
        // all is false because not every requested permission was granted.
        assertEquals("granted [" + Manifest.permission.ACCESS_FINE_LOCATION + "] false", calls.get(0));
        // no rationale to show after a denial: the system won't ask again
        assertEquals("denied [" + Manifest.permission.RECORD_AUDIO + "] true", calls.get(1));
    }
}
