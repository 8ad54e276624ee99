/*
 * Gives each Robolectric test the real app, built lazily, plus helpers. startForum launches a
 * ForumServer on a temporary data file and points module 1 at it. storeCredentials saves a login
 * and startMain opens the app. waitUntil, texts and tap drive and read the views. Screen results
 * arrive through posts to the main looper, so tests wait with waitUntil instead of asserting right
 * after an action. Any started server is stopped after each test.
 */
package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.sun.net.httpserver.HttpServer;
import com.loaded.naija.news.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app as it starts, with its forum module pointed at a forum stand-in started on a free port. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class ForumTest {

    /** A forum with one user, ada (id 7), who wrote both posts of its one thread. */
    protected static final String[] FORUM = {
        "forum main", "config signUpEnabled 1", "config guestPeopleEnabled 0", "config guestSearchEnabled 0",
        "config peopleDisabled 0", "config messageEnabled 1", "config conversationEnabled 1",
        "user 7 ada analytical", "thread 1 ada ada",
    };

    /**
     * Gives each test fresh files that are deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ApplicationContext app;
    /**
     * null unless startForum ran, which stopServer checks.
     */
    protected HttpServer server;

    /**
     * Robolectric gives the app no native library folder, which Fresco's SoLoader reads when the
     * app starts, so the app is made lazily, after SoLoader is put in its test mode.
     */
    @Before
    public void setUpApp() {
        SoLoader.setInTestMode();
        // The first call creates the application and runs ApplicationContext.onCreate, which
        // builds the managers from the shipped settings.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Starts the forum stand-in with the given data lines and points module 1 at its forum "main". */
    protected void startForum(String... data) throws Exception {
        // One data line per file line, in the order given.
        Path file = folder.newFile().toPath();
        Files.write(file, Arrays.asList(data));
        // Port 0 lets the system choose a free port; getAddress().getPort() below reads the one
        // chosen.
        server = ForumServer.start(0, file);
        // Written into the shared Metadata, which ForumManager reads on every request, so this
        // must run before startMain. If the shipped settings already hold id 1, only its URL
        // changes and it keeps its place; the tests expect ARG_MODULE_ID 1, so id 1 must be the
        // first module MainActivity picks.
        app.metadataManager.metadata.forumUrls.put(1L, "http://127.0.0.1:" + server.getAddress().getPort() + "/main");
    }

    /** Stores the credentials for module 1, as the sign-in screen would. */
    protected void storeCredentials(String userName, String password) {
        // getSession creates the session if needed; the preferences are keyed by its moduleId
        // alone.
        ForumSession session = app.forumManager.getSession(1);
        app.forumPreferences.setUserName(session, userName);
        app.forumPreferences.setPassword(session, password);
    }

    /** Starts the app and waits until the account screen has loaded. */
    protected MainActivity startMain() throws InterruptedException {
        // setup() runs the activity through create, start and resume, so onCreate builds the
        // account fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task posted to the main looper so far, including BackgroundTask results,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds at the deadline still passes;
            // fail throws AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Lets the worker thread and the server progress between checks.
            Thread.sleep(10);
        }
    }

    /** The texts a view shows, in order; empty ones left out. */
    public static List<String> texts(View view) {
        // Depth-first, so a card gives its title first and then its rows, e.g. ["Forum",
        // "Statistics"]. Visibility is not checked, so a hidden TextView with text still counts.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(index)));
            }
        }
        return texts;
    }

    /** Taps the row of a card that shows the label. */
    public static void tap(View card, String label) {
        // Only the card's direct children are searched, and the label must equal one of a row's
        // texts exactly; the first matching row is clicked.
        for (int index = 0; index < ((ViewGroup) card).getChildCount(); index++) {
            View row = ((ViewGroup) card).getChildAt(index);
            if (texts(row).contains(label)) {
                // performClick runs the click listener synchronously, so any intent it starts is
                // ready for the shadow right after.
                row.performClick();
                return;
            }
        }
        fail("no row " + label);
    }
}
