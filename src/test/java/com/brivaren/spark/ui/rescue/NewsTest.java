/*
 * Hosts InfoFragment in a bare FragmentActivity and checks that the news list fills from the
 * server. It also checks that tapping the first row's title container starts NewsDetailActivity
 * with the same title, and that a freshly hosted fragment still lists that item after the server
 * is shut down. showNews adds the fragment with commitNow so its views exist at once, then waits
 * until the adapter has rows.
 */
package com.brivaren.spark.ui.rescue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.ui.activity.NewsDetailActivity;
import com.brivaren.spark.ui.fragment.InfoFragment;
import com.brivaren.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news tab lists the server's news, opens an article, and lists the cached news offline. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.start();
        Session.login("13900000011");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ListView showNews() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InfoFragment()).commitNow();
        ListView list = host.findViewById(R.id.list_view);
        Waits.until(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void newsOpensTheArticleAndStaysReadableOffline() throws Exception {
        ListView list = showNews();
        // getView with a null convertView inflates a fresh row, so its text can be read without
        // laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        TextView name = row.findViewById(R.id.tv_name);
        assertEquals("秋季徒步路线推荐", name.getText().toString());
        ((View) name.getParent()).performClick();

        // The list's context is the host activity, so that activity's shadow holds the intent
        // started by the tap.
        Intent open = shadowOf((FragmentActivity) list.getContext()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        Waits.until(() -> "秋季徒步路线推荐".equals(article.getTitleText()));

        // Shutting the server down before the second showNews means its rows can only come from
        // data kept by the first load.
        server.shutdown();
        // The row is inflated with the first list as parent, but through the adapter of the newly
        // hosted fragment.
        View cached = showNews().getAdapter().getView(0, null, list);
        assertEquals("秋季徒步路线推荐", ((TextView) cached.findViewById(R.id.tv_name)).getText().toString());
    }
}
