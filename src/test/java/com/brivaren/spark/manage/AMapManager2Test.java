/*
 * A bare Activity hosts an AMapView laid out at 1080 by 1920, and its AMap is handed to an
 * AMapManager2. MarkerBeans built from TaskUser and TaskPointInfo objects are placed with
 * updateLocation. The assertions read markers and polylines back from the AMap itself and the
 * distance labels from the line objects the manager keeps for each pair. Taps are real touch
 * events sent to the view, so they pass the map's own hit test before reaching the marker click
 * listener. SparkApplication's user info decides which member counts as the app's own.
 */
package com.brivaren.spark.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.map.AMapView;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.bean.MarkerBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The task map: members and task points from the app's data become markers, with distance lines
 * from the centre member, and a tap on a marker hands its data to the screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapManager2Test {

    private AMapView mapView;
    private AMap aMap;
    private AMapManager2 manager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new AMapView(activity);
        // A fixed size lets toScreenLocation and the touch coordinates refer to the same 1080 by
        // 1920 area.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1080, 1920);
        aMap = mapView.getMap();
        manager = new AMapManager2(activity, aMap);
    }

    private static TaskUser user(String id, String name) {
        TaskUser user = new TaskUser();
        user.setId(id);
        user.setName(name);
        return user;
    }

    /**
     * Down time and event time are both now with meta state 0; a tap is a DOWN followed by an UP
     * at the same point, and a drag adds a MOVE in between.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void drawsMembersTaskPointAndLinesAndTapReachesListener() {
        TaskUser me = user("u1", "小明");
        // u1 is the signed-in user, so meBean is the app's own member, which is why it gets no
        // portrait marker below.
        SparkApplication.setUserInfo(me);
        TaskPointInfo point = new TaskPointInfo();
        point.setId("p1");
        point.setType(1);
        point.setIndex(2);
        MarkerBean meBean = MarkerBean.createByUserBean(me);
        MarkerBean otherBean = MarkerBean.createByUserBean(user("u2", "小红"));
        MarkerBean pointBean = MarkerBean.createByTaskInfo(point);

        manager.showLines(true);
        manager.updateLocation(meBean, new MyLatlng(30.2741, 120.1551));
        // The other member is 0.01 degrees north, about 1112 m, which is labelled 1.1km.
        manager.updateLocation(otherBean, new MyLatlng(30.2841, 120.1551));
        // The task point is 0.005 degrees east; at latitude 30.27 that is about 480 m, labelled
        // 481m.
        manager.updateLocation(pointBean, new MyLatlng(30.2741, 120.1601));
        // The centre member is where every distance line starts.
        manager.setCenter(meBean);
        manager.justToCenter();

        // Own position has no portrait marker: the other member and the task point.
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals(2, markers.size());
        // Lines from the centre to both, labelled with their length.
        assertEquals(2, aMap.getPolylines().size());
        // getUserLine looks a line up by its two end beans.
        assertEquals("1.1km", manager.getUserLine(meBean, otherBean).getDistanceStr());
        assertEquals("481m", manager.getUserLine(meBean, pointBean).getDistanceStr());

        // The point moves: its line follows.
        manager.updateLocation(pointBean, new MyLatlng(30.2741, 120.1571));
        // The point now sits 0.002 degrees east, about 192 m, and the existing line's label is
        // recomputed.
        assertEquals("192m", manager.getUserLine(meBean, pointBean).getDistanceStr());

        List<MarkerBean> tapped = new ArrayList<>();
        // The cast shows each marker carries its MarkerBean as its object.
        aMap.setOnMarkerClickListener(marker -> tapped.add((MarkerBean) marker.getObject()));
        // Index 1 is the task point because it was placed after the other member, following the
        // order getMapScreenMarkers returns.
        Marker pointMarker = markers.get(1);
        // Converts the marker's position to pixels in the laid-out view so the touch lands on it.
        Point p = aMap.getProjection().toScreenLocation(pointMarker.getPosition());
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        assertEquals(1, tapped.size());
        assertEquals(MarkerBean.Type.TASK, tapped.get(0).getType());
        assertEquals(2, tapped.get(0).getTaskPointInfo().getIndex());
        // A tap keeps the map fitting itself to the markers; a drag stops it.
        assertTrue(manager.isAutoJustScreen());
        touch(MotionEvent.ACTION_DOWN, 500, 900);
        // A 300-pixel move between down and up makes this a drag rather than a tap.
        touch(MotionEvent.ACTION_MOVE, 500, 1200);
        touch(MotionEvent.ACTION_UP, 500, 1200);
        assertFalse(manager.isAutoJustScreen());

        manager.setCenter(null);
        // Clearing the centre removes every distance line.
        assertTrue(aMap.getPolylines().isEmpty());
        manager.deleteUser(otherBean);
        // After the member is deleted, the task point's marker is still the same object, not a
        // rebuilt one.
        assertSame(pointMarker, aMap.getMapScreenMarkers().get(0));
    }

    @Test
    public void memberWithoutTaskStaysShownAsItMovesAndIsUpdated() {
        // No centre is set and lines are off here, so only the member marker's own visibility is
        // under test.
        SparkApplication.setUserInfo(user("u1", "小明"));
        MarkerBean otherBean = MarkerBean.createByUserBean(user("u2", "小红"));
        manager.updateLocation(otherBean, new MyLatlng(30.2841, 120.1551));
        Marker marker = aMap.getMapScreenMarkers().get(0);
        assertTrue(marker.isVisible());

        // A later position must move the existing marker without hiding it.
        manager.updateLocation(otherBean, new MyLatlng(30.2851, 120.1551));
        assertTrue(marker.isVisible());
        manager.updateUser(otherBean);
        assertTrue(marker.isVisible());
    }
}
