/*
 * Runs the app end to end against whatever server the shipped settings name, since no forumserver
 * is started here. It reports what it sees instead of asserting, so only waitUntil's timeout can
 * fail it.
 */
package com.wellaren;

import android.content.Intent;
import android.view.View;

import com.loaded.naija.news.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The app's start under Robolectric, its host here (README): starts MainActivity with the shipped
 * settings, prints what the account screen shows once loaded, then opens Statistics from it and
 * prints that screen. With -Dforum.user and -Dforum.password they are stored for the module first.
 * Left out of the default test run.
 */
public class AppLaunch extends ForumTest {

    @Test
    public void start() throws Exception {
        // Credentials are stored before MainActivity is built because the account screen reads
        // them while loading. A missing forum.password gives null, which removes any stored
        // password.
        if (System.getProperty("forum.user") != null) {
            // The first module in the settings, the same one MainActivity opens.
            ForumSession session = app.forumManager.getSession(app.metadataManager.metadata.forumUrls.keySet().iterator().next());
            app.forumPreferences.setUserName(session, System.getProperty("forum.user"));
            app.forumPreferences.setPassword(session, System.getProperty("forum.password"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View forumCard = main.findViewById(R.id.card_forum);
        waitUntil(() -> forumCard.getVisibility() == View.VISIBLE);
        System.out.println("Account screen: " + texts(main.findViewById(R.id.card_account)) + " " + texts(forumCard));

        tap(forumCard, main.getString(R.string.statistics));
        // The intent that the Statistics row started; building the activity from it passes
        // ARG_MODULE_ID on to the fragment.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        View card = statistics.findViewById(R.id.card_statistics_stats);
        View empty = statistics.findViewById(R.id.empty);
        // Either view may appear, depending on whether the server returns statistics, so the wait
        // accepts both.
        waitUntil(() -> card.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
        System.out.println("Statistics screen: " + texts(card.getVisibility() == View.VISIBLE ? card : empty));
    }
}
