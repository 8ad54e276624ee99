package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.loaded.naija.news.R;
import com.wellaren.ForumTest;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;

public class ForumStatisticsFragmentTest extends ForumTest {

    /**
     * Module id 1 matches the forumUrls key the tests rewrite, and setup() takes the activity
     * through create, start and resume, so its fragment and options menu exist on return.
     */
    private ForumStatisticsActivity startStatistics() throws InterruptedException {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
            || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void countsInFixedOrderWithDigitsGroupedAndTapToastsTheValue() throws Exception {
        // one thread of 1,234 posts, all by ada; tunde wrote none
        startForum("forum main", "user 1 ada analytical", "user 2 tunde jollof42",
            "thread 1" + String.join("", Collections.nCopies(1234, " ada")));
        ForumStatisticsActivity activity = startStatistics();
        View card = activity.findViewById(R.id.card_statistics_stats);
        assertEquals(asList("Statistics", "Threads", "1", "Posts", "1,234", "Members", "2", "Active members", "1",
            "Online", "1", "Guests online", "1"), texts(card));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        tap(card, "Posts");
        assertEquals("1,234", ShadowToast.getTextOfLatestToast());

        // another visitor, then a reload for result 111
        new URL(app.metadataManager.metadata.forumUrls.get(1L) + "/config").openStream().close();
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        // Indices 9 and 10 are the Online label and its value; polling is needed because the new
        // count appears only once the reload's answer is bound.
        waitUntil(() -> texts(card).subList(9, 11).equals(asList("Online", "2")));
    }

    @Test
    public void failureAnswerShowsTheEmptyViewAndTheServersMessage() throws Exception {
        startForum(FORUM);
        app.metadataManager.metadata.forumUrls.put(1L, app.metadataManager.metadata.forumUrls.get(1L) + "-gone");
        ForumStatisticsActivity activity = startStatistics();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("No such forum", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsTheEmptyViewWithoutToast() throws Exception {
        int closedPort;
        // Port 0 gets a free port, and closing the socket leaves nothing listening there, so the
        // connection is refused and no server message exists to toast.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        app.metadataManager.metadata.forumUrls.put(1L, "http://127.0.0.1:" + closedPort + "/main");
        ForumStatisticsActivity activity = startStatistics();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refreshIconContrastsWithTheActionBar() throws Exception {
        startForum(FORUM);
        // A dark action bar should get the white icon and a light one the black icon.
        app.metadataManager.metadata.ActionBarBgColor = "#3F51B5";
        assertEquals(R.drawable.ic_refresh_white_24dp, refreshIcon(startStatistics()));
        app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
        assertEquals(R.drawable.ic_refresh_black_24dp, refreshIcon(startStatistics()));
        // a malformed colour is only logged: the menu's own icon stays
        app.metadataManager.metadata.ActionBarBgColor = "blue-ish";
        assertEquals(R.drawable.ic_refresh_white_24dp, refreshIcon(startStatistics()));
    }

    /**
     * Compares the drawable resource the menu icon was created from, read through Robolectric's
     * shadows, rather than the drawables themselves.
     */
    private static int refreshIcon(ForumStatisticsActivity activity) {
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
        return shadowOf(refresh.getIcon()).getCreatedFromResId();
    }
}
