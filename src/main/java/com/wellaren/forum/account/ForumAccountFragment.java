/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on
 * whether the session is signed in, the other lists forum entries for people and statistics. When
 * the activity is created, the fragment reads the module id from its arguments and gets that
 * module's ForumSession. It then hides both cards and starts LoadCardsTask, which loads the forum
 * config and signs in off the main thread, then rebuilds and shows both cards. The refresh menu
 * item and an activity result with request code 111 start the same load again. Card rows and the
 * search view start forum activities that carry ARG_MODULE_ID.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorHelper;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.loaded.naija.news.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment hosts the options menu and search view, and it owns the fields that the inner task
 * and card classes read: context, account and moduleId. All of them are set before the first load
 * starts.
 */
public final class ForumAccountFragment extends BaseFragment
    implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{

    public ForumAccountFragment()
    {
        // searchItem stays null until onCreateOptionsMenu runs. onQueryTextSubmit relies on it,
        // and it can only be called after the listener is attached there.
        searchItem = null;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are
        // never called, so there would be no refresh or search item.
        setHasOptionsMenu(true);
        // The application context gives access to metadataManager, forumManager and
        // forumPreferences, and it is also used to start the forum activities.
        context = (ApplicationContext)getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // The theme is picked by an exact match on "DARK". Any other value, including a different
        // case, falls through to the light layout.
        if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
        {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else
        {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // ARG_MODULE_ID must be in the arguments, and the arguments bundle itself must be set. If
        // the key is missing, Bundle.getLong returns 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // The cards and their click handlers read this one session instance on every rebuild, so
        // they show whatever state it holds after the last load.
        account = context.forumManager.getSession(moduleId);
        // The cards are looked up in the activity's view hierarchy, not in getView(), so the
        // activity's layout must contain card_account and card_forum.
        accountCard = (CardViewNative)getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first load completes and onPostExecute shows them.
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative)getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        loadTask = new LoadCardsTask();
        // This is the first load. Later loads come from the refresh item or from onActivityResult.
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu must define menu_refresh and menu_search. Both lookups below use these ids.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try
        {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search shows only when the session allows guest search or is signed in, and only
            // when the host is a MainActivity. In every other case the item is hidden and its
            // icons are left as inflated.
            if ((account.isGuestSearchEnabled() || account.isSignedIn()) && (getActivity() instanceof MainActivity))
            {
                searchItem.setVisible(true);
                // The action view is cast to the support SearchView. The inner try makes sure a
                // failure while setting up search still lets the icons be tinted below.
                searchView = (SearchView)searchItem.getActionView();
                try
                {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // The searchable info comes from the host activity's component. When the
                    // manager is null, only this step is skipped.
                    SearchManager searchManager = (SearchManager)context.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null)
                    {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    // This fragment receives query submits and close events, and onQueryTextSubmit
                    // turns a submit into a search screen.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                }
                catch (Exception exception)
                {
                    ExceptionLogger.log(exception);
                }
                // white icons on a dark action bar, black icons otherwise
                if (ColorHelper.getContrastColor(Color.parseColor(context.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE)
                {
                    // If Color.parseColor cannot read ActionBarBgColor, it throws before either
                    // branch runs. The outer catch then logs it and the items keep the icons from
                    // the menu resource.
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                    return;
                } else
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                    return;
                }
            } else
            {
                searchItem.setVisible(false);
                return;
            }
        }
        catch (Exception exception)
        {
            // Any failure in menu setup is logged here and the menu stays as inflated, so the
            // fragment still works without search.
            ExceptionLogger.log(exception);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Every item except refresh goes straight to the superclass.
        switch (menuItem.getItemId())
        {
        default:
            break;

        case R.id.menu_refresh:
            // only reload when no load is still running
            if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
            {
                // A second press while the running task's status is not FINISHED falls to break
                // and only calls super. For example, two quick taps start one load, not two.
                loadTask = new LoadCardsTask();
                loadTask.execute(new Void[0]);
                return super.onOptionsItemSelected(menuItem);
            }
            break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 111 starts a fresh load whatever resultCode is, and without the status check that
        // the refresh item uses.
        if (requestCode == 111)
        {
            loadTask = new LoadCardsTask();
            loadTask.execute(new Void[0]);
        }
    }

    @Override
    public final boolean onClose()
    {
        // Returning false leaves closing to SearchView's default behaviour.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query)
    {
        // The query is passed on as typed, together with the module id. The search itself runs in
        // ForumSearchActivity.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(intent);
        // Collapsing the action view returns the action bar to its icon state once the search
        // screen is started.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String query)
    {
        // Returning false leaves typing to SearchView's default handling, so nothing happens here
        // on each keystroke.
        return false;
    }

    /**
     * This is the ForumSession for moduleId. Its config, user and flags decide which rows both
     * cards show.
     */
    private ForumSession account;
    private CardViewNative accountCard;
    protected ApplicationContext context;
    private CardViewNative forumCard;
    /**
     * This is the most recently started load. The refresh item reads its status so that it does
     * not start a second load while one is running.
     */
    private LoadCardsTask loadTask;
    /**
     * The value is 0 until onActivityCreated reads it. Every intent started from here carries it
     * as ARG_MODULE_ID.
     */
    protected long moduleId;
    protected MenuItem searchItem;
    private SearchView searchView;

    /**
     * doInBackground runs loadAccount off the main thread. onPostExecute then rebuilds both cards
     * from the session. It does this whether the load returned true or false, so a failed sign-in
     * still shows the signed-out rows.
     */
    private final class LoadCardsTask extends BackgroundTask
    {

        /**
         * Each step runs only when its data is missing, so a session that already has both config
         * and user does no work and returns true. Any exception from config loading, credential
         * lookup or sign-in is logged and gives false.
         */
        private Boolean loadAccount()
        {
            Boolean result;
            try
            {
                if (account.config == null)
                {
                    // The config decides whether sign-up and people rows appear, so it is loaded
                    // before the user is checked.
                    context.forumManager.loadConfig(moduleId);
                }
                if (account.user == null)
                {
                    // Stored user name and password are read from preferences for this session
                    // only when forumManager holds no credentials. Credentials it already has are
                    // kept and used as they are.
                    if (!context.forumManager.hasCredentials())
                    {
                        String userName = context.forumPreferences.getUserName(account);
                        String password = context.forumPreferences.getPassword(account);
                        context.forumManager.setCredentials(userName, password);
                    }
                    // Sign-in is keyed by moduleId, so it signs in to the same module whose
                    // session the cards read.
                    context.forumManager.signIn(moduleId);
                }
                result = true;
            }
            catch (Exception exception)
            {
                ExceptionLogger.log(exception);
                result = false;
            }
            return result;
        }

        @Override
        protected final void onPreExecute()
        {
            try
            {
                // If the fragment has no view yet, getView() returns null. The resulting exception
                // is caught and logged, and no spinner is shown.
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
                return;
            }
            catch (Exception exception)
            {
                ExceptionLogger.log(exception);
            }
            return;
        }

        /**
         * Returns early when the fragment is detached, because getString and getActivity used
         * while building the cards need a host. Both cards are built again on every load. A view
         * with no card gets setCard, and one that already shows a card gets the new one through
         * replaceCard(...).
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            if (!ForumAccountFragment.this.isAdded())
            {
                return;
            } else
            {
                AccountCard card = new AccountCard(context);
                card.init();
                if (accountCard.getCard() == null)
                {
                    accountCard.setCard(card);
                } else
                {
                    accountCard.replaceCard(card);
                }
                accountCard.setVisibility(View.VISIBLE);
                ForumCard forumCardContent = new ForumCard(context);
                forumCardContent.init();
                if (forumCard.getCard() == null)
                {
                    forumCard.setCard(forumCardContent);
                } else
                {
                    forumCard.replaceCard(forumCardContent);
                }
                forumCard.setVisibility(View.VISIBLE);
                try
                {
                    // The spinner fades out and HideProgressListener makes it GONE when the fade
                    // ends. Without a view, this step is skipped and the spinner keeps its current
                    // state.
                    if (getView() != null)
                    {
                        ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new HideProgressListener(progressBar));
                        progressBar.startAnimation(animation);
                        return;
                    }
                }
                catch (Exception exception)
                {
                    ExceptionLogger.log(exception);
                }
            }
            return;
        }

        @Override
        protected final Object doInBackground()
        {
            // loadAccount's Boolean is returned boxed as the task result. onPostExecute receives
            // it but does not read it.
            return loadAccount();
        }

        @Override
        protected final void onCancelled()
        {
        }

        private LoadCardsTask()
        {
        }

    }


    /**
     * Runs the sign-out request for moduleId on a background thread. Afterwards it clears
     * forumManager's session id and session cookie. It is started from the sign-out dialog after
     * the local user and stored credentials have been cleared.
     */
    private final class RefreshAccountTask extends BackgroundTask
    {

        @Override
        protected final void onPreExecute()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            try
            {
                isAdded();
                return;
            }
            catch (Exception exception)
            {
                ExceptionLogger.log(exception);
            }
        }

        @Override
        protected final Object doInBackground()
        {
            loaded = context.forumManager.signOut(moduleId);
            // Session id and cookie are cleared after signOut returns, whatever it returned, so
            // the next request starts without the old session.
            context.forumManager.sessionId = null;
            context.forumManager.sessionCookie = null;
            return null;
        }

        @Override
        protected final void onCancelled()
        {
        }

        private boolean loaded;

        private RefreshAccountTask()
        {
        }

    }


    /**
     * Lists account actions for the current session. A new instance is built on every load, so the
     * rows always match the session state at that moment.
     */
    public final class AccountCard extends CardWithList
    {

        @Override
        protected final CardHeader initCardHeader()
        {
            // The title is the user's name only when the session is signed in and the name is not
            // empty. Otherwise it is the generic account label and avatarUrl stays null, so the
            // header shows the theme's default avatar.
            AccountCardHeader header = new AccountCardHeader(mContext);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName))
            {
                header.mTitle = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
                return header;
            } else
            {
                header.mTitle = getString(R.string.account);
                return header;
            }
        }

        @Override
        protected final void initCard()
        {
            // There is nothing to expand, so the card is always shown fully.
            setExpandable(false);
        }

        @Override
        protected final List<ListObject> initChildren()
        {
            // A new list is built on each call, in this order: sign in, sign up, messages,
            // conversations, profile, sign out. A signed-out session gets sign in and possibly
            // sign up. A signed-in session gets messages and conversations if they are enabled,
            // then profile and sign out.
            items = new ArrayList<>();
            if (!account.isSignedIn())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            if (!account.isSignedIn())
            {
                boolean signUpEnabled;
                // Sign-up needs a loaded config whose signUpEnabled is exactly "1". A null config,
                // a null flag or a value such as "0" hides the row.
                if (account.config != null && account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1"))
                {
                    signUpEnabled = true;
                } else
                {
                    signUpEnabled = false;
                }
                if (signUpEnabled)
                {
                    AccountItem item = new AccountItem(this);
                    item.label = getString(R.string.sign_up);
                    item.action = "SIGNUP";
                    item.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(item);
                }
            }
            if (account.isSignedIn() && account.isMessageEnabled())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            if (account.isSignedIn() && account.isConversationEnabled())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            if (account.isSignedIn())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }
            if (account.isSignedIn())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            return items;
        }

        @Override
        public final int getChildLayoutId()
        {
            // This uses the same "DARK" test as onCreateView, so the rows match the screen's
            // theme.
            if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else
            {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public final View setupChildView(ListObject listObject, View view)
        {
            // The row layout must contain row_label, row_value and icon, because the lookups below
            // would fail on a missing view.
            TextView labelView = (TextView)view.findViewById(R.id.row_label);
            TextView valueView = (TextView)view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView)view.findViewById(R.id.icon);
            AccountItem item = (AccountItem)listObject;
            labelView.setText(item.label);
            valueView.setText(item.value);
            iconView.setImageResource(item.iconRes);
            // The same fixed semi-transparent tint is applied to every icon, whichever drawable
            // the row uses.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        private List<ListObject> items;


        public AccountCard(Context context1)
        {
            super(context1);
        }

        /**
         * A row of the account card. label and iconRes are shown, and action is the string the
         * click listener checks to decide what the row does.
         */
        public final class AccountItem extends DefaultListObject
        {

            public int iconRes;
            public String label;
            public String value;
            public String action;

            public AccountItem(Card card)
            {
                super(card);
                // Each row gets its own listener when it is created. The listener compares the
                // row's action with known strings in turn, and the first match acts and returns.
                // An action that matches nothing does nothing.
                setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public final void onItemClick(ListObject listObject)
                    {
                        AccountItem item = (AccountItem)listObject;
                        if (item.action.equals("MESSAGE"))
                        {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                            return;
                        }
                        if (item.action.equals("CONVERSATION"))
                        {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                            return;
                        }
                        if (item.action.equals("SETTINGS"))
                        {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                            return;
                        }
                        if (item.action.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                            return;
                        }
                        if (item.action.equals("PROFILE"))
                        {
                            // A PROFILE tap opens the profile with the session user's name and id
                            // only while signed in. The if/else structure means SIGNIN, SIGNUP and
                            // SIGNOUT are tested only for rows that are not PROFILE.
                            if (account.isSignedIn())
                            {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                context.startActivity(intent);
                                return;
                            }
                        } else
                        {
                            if (item.action.equals("SIGNIN"))
                            {
                                Intent intent = new Intent(context, ForumSignInActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                // Started through the host activity with request code 3, so the
                                // result goes to the activity's onActivityResult. Sign-up below
                                // uses code 7.
                                getActivity().startActivityForResult(intent, 3);
                                return;
                            }
                            if (item.action.equals("SIGNUP"))
                            {
                                Intent intent = new Intent(context, ForumSignUpActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                getActivity().startActivityForResult(intent, 7);
                                return;
                            }
                            if (item.action.equals("SIGNOUT"))
                            {
                                (new AlertDialog.Builder(getActivity())).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                    @Override
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        // forget the user and the stored credentials
                                        account.user = null;
                                        context.forumPreferences.setUserName(account, null);
                                        context.forumPreferences.setPassword(account, null);
                                        // The sign-out request runs in the background while
                                        // refreshNavigation is called at once, without waiting for
                                        // it. The cast requires the host to be a MainActivity. The
                                        // cards are not rebuilt here.
                                        new RefreshAccountTask().execute(new Void[0]);
                                        ((MainActivity)getActivity()).refreshNavigation();
                                    }

                                }
).setNegativeButton(getString(R.string.no), null).show();
                                // The negative button has no listener, so "no" only dismisses the
                                // dialog and changes nothing.
                                return;
                            }
                        }
                    }
                });
            }
        }


        /**
         * Binds the header layout's avatar and title. Either view is optional: a missing id just
         * skips that part.
         */
        public final class AccountCardHeader extends CardHeader
        {

            @Override
            public final void setupInnerViewElements(View view)
            {
                if (view != null)
                {
                    if (view.findViewById(R.id.card_header_ico) != null)
                    {
                        SimpleDraweeView avatarView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                        try
                        {
                            // An empty or null avatarUrl loads the bundled default avatar for the
                            // current theme. Any other value is parsed as a URI and loaded through
                            // Fresco. Each new controller is given the old one to reuse, and
                            // tap-to-retry is off.
                            if (TextUtils.isEmpty(avatarUrl))
                            {
                                if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
                                {
                                    avatarView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setTapToRetryEnabled(false).setOldController(avatarView.getController()).build());
                                } else
                                {
                                    avatarView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setTapToRetryEnabled(false).setOldController(avatarView.getController()).build());
                                }
                            } else
                            {
                                avatarView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setTapToRetryEnabled(false).setOldController(avatarView.getController()).build());
                            }
                        }
                        catch (Exception exception)
                        {
                            // A failure building the image request is logged, and the title below
                            // is still set.
                            ExceptionLogger.log(exception);
                        }
                    }
                    if (view.findViewById(R.id.card_header_title) != null)
                    {
                        TextView titleView = (TextView)view.findViewById(R.id.card_header_title);
                        // The title text comes from mTitle as set in initCardHeader, and its
                        // colour follows the "DARK" theme test.
                        titleView.setText(mTitle);
                        if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
                        {
                            titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                            return;
                        } else
                        {
                            titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                            return;
                        }
                    }
                }
            }

            public String avatarUrl;


            public AccountCardHeader(Context context1)
            {
                super(context1, R.layout.forum_account_cardwithlist_header_main);
            }
        }

    }


    /**
     * Lists forum-wide entries: an optional people row and a statistics row that is always added.
     * A new instance is built on each load, like AccountCard.
     */
    public final class ForumCard extends CardWithList
    {

        @Override
        protected final CardHeader initCardHeader()
        {
            ForumCardHeader header = new ForumCardHeader(mContext);
            // initCardHeader sets only the title and leaves avatarUrl null, so ForumCardHeader
            // hides its icon view.
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard()
        {
            setExpandable(false);
        }

        @Override
        protected final List<ListObject> initChildren()
        {
            items = new ArrayList<>();
            boolean showPeople;
            // Because && binds tighter than ||, people is hidden when the config is missing, when
            // people is disabled, or when a guest's session lacks guestPeopleEnabled equal to "1".
            // For example, a signed-in user with a config and people not disabled sees the row
            // even when the flag is "0". A guest sees it only with "1".
            if (account.config == null || account.isPeopleDisabled() || (account.config.guestPeopleEnabled == null || !account.config.guestPeopleEnabled.equals("1")) && !account.isSignedIn())
            {
                showPeople = false;
            } else
            {
                showPeople = true;
            }
            if (showPeople)
            {
                ForumStatisticsItem item = new ForumStatisticsItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }
            // Statistics is added on every build, so the card always has at least one row, even
            // when no config is loaded.
            ForumStatisticsItem item = new ForumStatisticsItem(this);
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);
            return items;
        }

        @Override
        public final int getChildLayoutId()
        {
            if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else
            {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public final View setupChildView(ListObject listObject, View view)
        {
            // Rows are bound the same way as in AccountCard: label, value, icon and the same tint.
            TextView labelView = (TextView)view.findViewById(R.id.row_label);
            TextView valueView = (TextView)view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView)view.findViewById(R.id.icon);
            ForumStatisticsItem item = (ForumStatisticsItem)listObject;
            labelView.setText(item.label);
            valueView.setText(item.value);
            iconView.setImageResource(item.iconRes);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        private List<ListObject> items;


        public ForumCard(Context context1)
        {
            super(context1);
        }

        /**
         * A row of the forum card. Its action string decides which activity a tap opens.
         */
        public final class ForumStatisticsItem extends DefaultListObject
        {

            public int iconRes;
            public String label;
            public String value;
            public String action;

            public ForumStatisticsItem(Card card)
            {
                super(card);
                // The listener handles STATISTICS and PEOPLE. Each starts its activity with the
                // module id from the application context, and any other action does nothing.
                setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public final void onItemClick(ListObject listObject)
                    {
                        ForumStatisticsItem item = (ForumStatisticsItem)listObject;
                        if (item.action.equals("STATISTICS"))
                        {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                            return;
                        }
                        if (item.action.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                            return;
                        }
                    }
                });
            }
        }


        /**
         * Header for the forum card. It hides the icon when it has no avatarUrl, and otherwise
         * loads the URL through Fresco.
         */
        public final class ForumCardHeader extends CardHeader
        {

            @Override
            public final void setupInnerViewElements(View view)
            {
                if (view != null)
                {
                    if (view.findViewById(R.id.card_header_ico) != null)
                    {
                        SimpleDraweeView iconView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                        // With no URL, the icon view is set to GONE instead of showing a default
                        // image, so the title takes the space.
                        if (TextUtils.isEmpty(avatarUrl))
                        {
                            iconView.setVisibility(View.GONE);
                        } else
                        {
                            try
                            {
                                iconView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setTapToRetryEnabled(false).setOldController(iconView.getController()).build());
                            }
                            catch (Exception exception)
                            {
                                ExceptionLogger.log(exception);
                            }
                        }
                    }
                    // The title is set and coloured by the same "DARK" test used for the account
                    // header.
                    if (view.findViewById(R.id.card_header_title) != null)
                    {
                        TextView titleView = (TextView)view.findViewById(R.id.card_header_title);
                        titleView.setText(mTitle);
                        if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK"))
                        {
                            titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                            return;
                        } else
                        {
                            titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                            return;
                        }
                    }
                }
            }

            public String avatarUrl;


            public ForumCardHeader(Context context1)
            {
                super(context1, R.layout.forum_account_cardwithlist_header_main);
            }
        }

    }


    /**
     * Listens for the end of the progress bar's fade-out. The fade changes only how the bar is
     * drawn, so setting GONE at the end is what removes it from the layout.
     */
    final class HideProgressListener
        implements Animation.AnimationListener
    {

        @Override
        public final void onAnimationEnd(Animation animation)
        {
            // This runs once the fade_out_fast animation finishes, so the bar disappears only
            // after it has faded.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public final void onAnimationStart(Animation animation)
        {
        }

        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressbar)
        {
            // The listener holds the bar passed in by onPostExecute. That bar is found in the
            // fragment's view at the moment the load finishes.
            progressBar = progressbar;
        }
    }

}
