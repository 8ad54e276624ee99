/*
 * Checks the account screen against the FORUM data: which rows the account and forum cards show
 * for a guest, a signed-in user or a refused login. It also checks how config flags and
 * PrimaryBgColor change the screen, and which screen and extras each row, the search item and the
 * refresh item start. Most tests start a fresh forum and activity, read rows with texts, tap with
 * tap, and collect the started intent from the Robolectric shadow.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.loaded.naija.news.R;
import com.wellaren.ForumTest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ForumAccountFragmentTest extends ForumTest {

    /**
     * Account texts followed by forum texts, compared by exact order and count, so an extra or
     * missing row fails.
     */
    private static void assertRows(MainActivity main, String... accountThenForum) {
        List<String> shown = texts(main.findViewById(R.id.card_account));
        shown.addAll(texts(main.findViewById(R.id.card_forum)));
        assertEquals(asList(accountThenForum), shown);
    }

    /**
     * getNextStartedActivity takes the intent off the app's queue. A missing ARG_MODULE_ID reads
     * as the default 0 and fails the check.
     */
    private Intent tapAndGetIntent(MainActivity main, int card, String label, Class<?> screen) {
        tap(main.findViewById(card), label);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    /**
     * FORUM sends signUpEnabled 1, so Sign up is shown, and guestPeopleEnabled 0, so a guest sees
     * no People row.
     */
    @Test
    public void guestGetsSignInAndSignUpForResult() throws Exception {
        startForum(FORUM);
        MainActivity main = startMain();
        assertRows(main, "Account", "Sign in", "Sign up", "Forum", "Statistics");

        ShadowActivity shadow = shadowOf(main);
        tap(main.findViewById(R.id.card_account), "Sign in");
        // Sign in and Sign up are started for a result on the activity, so their request codes, 3
        // and 7, are read from the activity's shadow and not from the app's.
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        assertEquals(1L, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
        tap(main.findViewById(R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
    }

    /**
     * With ada's stored login the server accepts, so the account card shows her name.
     * messageEnabled 1 and conversationEnabled 1 add Messages and Conversations, and
     * peopleDisabled 0 keeps People.
     */
    @Test
    public void storedCredentialsSignInAndRowsOpenTheirScreens() throws Exception {
        startForum(FORUM);
        storeCredentials("ada", "analytical");
        MainActivity main = startMain();
        assertRows(main, "ada", "Messages", "Conversations", "Profile", "Sign out", "Forum", "People", "Statistics");

        tapAndGetIntent(main, R.id.card_account, "Messages", ForumMessageActivity.class);
        tapAndGetIntent(main, R.id.card_account, "Conversations", ForumConversationActivity.class);
        Intent profile = tapAndGetIntent(main, R.id.card_account, "Profile", ForumProfileActivity.class);
        // The Profile row passes the signed-in user, FORUM's ada with id 7.
        assertEquals("ada", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(7L, profile.getLongExtra("ARG_USER_ID", 0));
        tapAndGetIntent(main, R.id.card_forum, "People", ForumPeopleActivity.class);
        tapAndGetIntent(main, R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
    }

    /**
     * The server refuses the password, so signIn sets no user and the guest rows stay.
     */
    @Test
    public void wrongStoredPasswordLeavesTheGuestRows() throws Exception {
        startForum(FORUM);
        storeCredentials("ada", "wrong");
        assertRows(startMain(), "Account", "Sign in", "Sign up", "Forum", "Statistics");
        assertFalse(app.forumManager.getSession(1).isSignedIn());
    }

    @Test
    public void rowsFollowTheConfigFlags() throws Exception {
        // No forum is started here, so the rows come from this hand-set config.
        ForumSession session = app.forumManager.getSession(1);
        session.config = new ForumSession.Config();
        // "true" is not "1", so there is no Sign up row, while guestPeopleEnabled "1" gives a
        // guest the People row.
        session.config.signUpEnabled = "true";
        session.config.guestPeopleEnabled = "1";
        MainActivity main = startMain();
        assertRows(main, "Account", "Sign in", "Forum", "People", "Statistics");

        // The same session object is changed in place; refreshNavigation builds a new account
        // fragment, which reads the flag anew and drops People.
        session.config.peopleDisabled = "1";
        main.refreshNavigation();
        waitUntil(() -> texts(main.findViewById(R.id.card_forum)).equals(asList("Forum", "Statistics")));
    }

    @Test
    public void darkLayoutsOnlyForExactlyDark() throws Exception {
        // A new activity is started for each value, since the colour is read when the screen is
        // built; only the exact, case-sensitive "DARK" picks the dark background.
        startForum(FORUM);
        app.metadataManager.metadata.PrimaryBgColor = "DARK";
        assertEquals(app.getResources().getColor(R.color.theme_dark_background), background(startMain()));
        app.metadataManager.metadata.PrimaryBgColor = "dark";
        assertEquals(app.getResources().getColor(R.color.theme_light_background), background(startMain()));
    }

    /**
     * Reads the account fragment's root view background, which must be a ColorDrawable, or the
     * cast throws.
     */
    private static int background(MainActivity main) {
        return ((ColorDrawable) main.getSupportFragmentManager().findFragmentById(android.R.id.content)
            .getView().getBackground()).getColor();
    }

    @Test
    public void signOutAsksThenSignsOutOnTheServerAndShowsSignIn() throws Exception {
        startForum(FORUM);
        storeCredentials("ada", "analytical");
        MainActivity main = startMain();
        ForumSession session = app.forumManager.getSession(1);

        tap(main.findViewById(R.id.card_account), "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so the user, the session and the stored name all stay.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(session.isSignedIn());
        assertEquals("ada", app.forumPreferences.getUserName(session));

        tap(main.findViewById(R.id.card_account), "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button signs out in the background, so the test waits for the guest rows.
        waitUntil(() -> texts(main.findViewById(R.id.card_account)).equals(asList("Account", "Sign in", "Sign up")));
        assertNull(app.forumPreferences.getUserName(session));
        assertNull(app.forumPreferences.getPassword(session));
        // With both of these null, the statistics request below goes out without a Cookie header.
        assertNull(app.forumManager.sessionId);
        assertNull(app.forumManager.sessionCookie);
        // ada's session is gone: the only open one is the guest session of this request
        assertEquals(Long.valueOf(1), app.forumManager.getStatistics(1).data.totalOnline);
    }

    @Test
    public void searchShownWhenSignedInOpensTheSearchScreen() throws Exception {
        startForum(FORUM);
        storeCredentials("ada", "analytical");
        MainActivity main = startMain();
        // Refreshing after sign-in lets the new fragment build its menu from the signed-in
        // session.
        main.refreshNavigation();
        waitUntil(() -> main.findViewById(R.id.card_forum).getVisibility() == android.view.View.VISIBLE);
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("jollof", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("jollof", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void searchHiddenForGuestsWithoutGuestSearch() throws Exception {
        startForum(FORUM);
        MainActivity main = startMain();
        // FORUM sends guestSearchEnabled 0, so a guest gets no search item.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void refreshReloadsTheCards() throws Exception {
        startForum(FORUM);
        MainActivity main = startMain();
        // Stored after the screen has loaded, so only the refresh can pick the login up; the name
        // appears once the reload signs in.
        storeCredentials("ada", "analytical");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> texts(main.findViewById(R.id.card_account)).get(0).equals("ada"));
    }
}
