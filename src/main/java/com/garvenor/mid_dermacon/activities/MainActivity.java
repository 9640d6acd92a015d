/*
 * Runs the app's main screen: a left navigation drawer swaps one fragment at a time into
 * main_contents, a right drawer lists filter tags, and the toolbar flips into a search bar.
 * Fragments register filter, refresh and search listeners, and the activity forwards tag applies,
 * quiz reloads and typed text to them. The launching intent picks the first screen. onCreate then
 * sends the push token, checks the server version and, on first login, syncs event data into
 * SharedPreferenceManager through AsyncTasks. Each resume refreshes the unread-notification badge
 * and the tag list.
 */
package com.garvenor.mid_dermacon.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.mid_dermacon.BuildConfig;
import com.garvenor.mid_dermacon.R;
import com.garvenor.mid_dermacon.helperclasses.CMethods;
import com.garvenor.mid_dermacon.helperclasses.CValues;
import com.garvenor.mid_dermacon.helperclasses.Logger;
import com.garvenor.mid_dermacon.helperclasses.SharedPreferenceManager;
import com.garvenor.mid_dermacon.http.RequestGetAllTags;
import com.garvenor.mid_dermacon.http.RequestGetEventAgenda;
import com.garvenor.mid_dermacon.http.RequestGetEventCommittee;
import com.garvenor.mid_dermacon.http.RequestGetEventExhibitors;
import com.garvenor.mid_dermacon.http.RequestGetEventSpeakers;
import com.garvenor.mid_dermacon.http.RequestGetMyAgenda;
import com.garvenor.mid_dermacon.http.RequestGetVersionNumber;
import com.garvenor.mid_dermacon.http.RequestNotificationCount;
import com.garvenor.mid_dermacon.http.RequestNotificationReadUnread;
import com.garvenor.mid_dermacon.http.UpdateGCMID;
import com.garvenor.mid_dermacon.mandnotif.MandatoryNotificationManager;
import com.garvenor.mid_dermacon.navigation.ItemClickListnerInterface;
import com.garvenor.mid_dermacon.navigation.ModelNavigation;
import com.garvenor.mid_dermacon.navigation.NavigationAdapter;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * The preference store shared by the whole activity. It holds applied filters, login JSON, the
     * first-login flag, my-agenda ids and the cached event data that the sync tasks write.
     */
    SharedPreferenceManager spm;

    private Toolbar toolbar;

    RecyclerView recyclerview_navigation;
    RecyclerView.Adapter mAdapterNavigation;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.LayoutManager mLayoutManagerTags;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;

    /**
     * All of these except img_close_filter are looked up in initViews. img_close_filter is found
     * later, in onCreate.
     */
    ImageView img_filter, img_menu, img_search, img_close_filter;
    RelativeLayout mainView, drawerView, drawerView2;
    TextView txt_toolbar_title, txt_username, txt_user_skill, txt_reset, txt_apply;
    RelativeLayout rl_floating_myagenda;

    /**
     * Position of the navigation item tapped, held until the left drawer finishes closing. -1
     * means nothing is pending, and onDrawerClosed resets it to -1 after acting on it.
     */
    int menuitemclicked = -1;

    /**
     * Built in setUpNavigationDrawer from the nav_names and nav_icons arrays. Its positions must
     * match the switch in onDrawerClosed, and NotificationCountAsync writes the unread count onto
     * position 4, the notifications entry.
     */
    ArrayList<ModelNavigation> list_navigation_items = new ArrayList<>();

    //region [ TAGS VARIABLES DEFINED ]
    List<ListItemFilterTag> rowItemsListTags;
    /**
     * Tag names currently ticked in the filter drawer. Apply and reset join them with commas into
     * spm, onResume rebuilds them from spm, and AdapterTags reads this list to decide which rows
     * show a tick.
     */
    List<String> selectedFilterTags = new ArrayList<>();
    RecyclerView mRecyclerFilterTags;
    RecyclerView.Adapter mAdapterTags;
    //endregion [ TAGS VARIABLES DEFINED ]

    View layout_search, layout_toolbar;
    /**
     * True from opening the search bar until cancel, back or pause closes it. onBackPressed uses
     * it to choose between closing search and finishing the activity.
     */
    boolean isSearchVisible = false;
    TextView txt_cancel_search;
    EditText et_search;

    /**
     * Snapshot of the my-agenda ids stored locally before a sync. GetMyAgendaAsyncTask compares it
     * with myagendanewids to drop ids the server no longer returns.
     */
    List<String> myagendaids = new ArrayList<>();
    /**
     * Ids returned by the server in the latest my-agenda response. Both lists are cleared at the
     * start of each successful response.
     */
    List<String> myagendanewids = new ArrayList<>();
    /**
     * Recreated on every onResume and told to dismiss its dialogue in onPause. onPause therefore
     * depends on onResume having run first.
     */
    MandatoryNotificationManager mandatoryNotificationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_main);

        //region [ CODE FOR CHANGING STATUS BAR COLOR ]
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version guard.
            Window window = getWindow();
            // The system bar background flag must be on and the translucent flag off, or the
            // status bar color set next has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
        }
        //endregion [ CODE FOR CHANGING STATUS BAR COLOR ]

        spm = new SharedPreferenceManager(MainActivity.this);

        // The order matters. initViews fills the view fields that setUpNavigationDrawer,
        // setUserInfo and handleNotificationClick all use, so it must come first.
        initViews();

        setUpNavigationDrawer();

        setUserInfo();

        // Each creation starts with no stored filters. The onResume that follows therefore finds
        // an empty string, keeps any selection it has and shows the default filter icon.
        spm.setAppliedFilters("");

        // Places the first fragment, chosen from the launching intent, before the listeners below
        // are wired.
        handleNotificationClick();


        // The search views are looked up here rather than in initViews, so they exist only after
        // this point in onCreate.
        layout_search = findViewById(R.id.layout_search);
        layout_toolbar = findViewById(R.id.layout_toolbar);
        txt_cancel_search = (TextView) findViewById(R.id.txt_cancel_search);
        et_search = (EditText) findViewById(R.id.et_search);
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flip animation, first half: the toolbar turns to 90 degrees (edge-on) in 200 ms
                // and is then hidden. The search bar starts at -90 and turns to 0, so the whole
                // flip takes 400 ms. setListener(null) clears the hide listener left on the search
                // bar's animator by an earlier close, so it does not fire again.
                layout_toolbar.animate().rotationX(90).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layout_toolbar.setVisibility(View.INVISIBLE);
                        layout_search.setRotationX(-90);
                        layout_search.setVisibility(View.VISIBLE);
                        layout_search.animate().rotationX(0).setDuration(200).setListener(null);
                    }
                });
                // The flag and the fragment callback are set at once, not when the animation ends,
                // so a back press during the flip already closes search.
                isSearchVisible = true;
                // A fragment must have registered a search listener before the search icon is
                // tapped.
                getFragmentSearchListener().onSearchOpened();

                // Focus is requested and the keyboard forced open so the user can type right away
                // without tapping the field.
                et_search.requestFocus();
                et_search.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
            }
        });

        txt_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, so the fragment receives onSearch with an
                // empty string before onSearchClosed.
                et_search.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the field's window token, because the field loses
                // visibility at the end of the flip.
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                // The mirror of the opening flip: the search bar turns away, and the toolbar turns
                // in from -90 degrees to 0.
                layout_search.animate().rotationX(90).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layout_search.setVisibility(View.INVISIBLE);
                        layout_toolbar.setRotationX(-90);
                        layout_toolbar.setVisibility(View.VISIBLE);
                        layout_toolbar.animate().rotationX(0).setDuration(200).setListener(null);
                    }
                });
                getFragmentSearchListener().onSearchClosed();
                isSearchVisible = false;
            }
        });

        // Every text change is forwarded straight to the current fragment, one call per keystroke,
        // with no delay or batching.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The full current text is sent each time, not just the changed characters.
                getFragmentSearchListener().onSearch(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // The token can be null before Firebase has generated one, and only a non-empty token is
        // sent to the server.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token exists, not its value.
        Log.e(CValues.TAG, "Refreshed token received: " + (refreshedToken != null));
        if (refreshedToken != null && !refreshedToken.equals("")) {
            UpdateDeviceIDAsyncTask _task = new UpdateDeviceIDAsyncTask(MainActivity.this);
            _task.execute(refreshedToken);
        }

        // Check Version on Cloud and compare with local version
        VersionCheckAsyncTask _task = new VersionCheckAsyncTask(MainActivity.this);
        // The version check runs on every creation. Its loader is built but never shown, so the
        // check does not block the screen.
        _task.execute();

        // The first-login flag "1" triggers a sync only when a network is available. sync() itself
        // clears the flag, so an offline first launch keeps "1" and tries again on the next
        // creation.
        if (spm.getIsFirstTimeLogin().equals("1")) {
            if (CMethods.isNetworkAvailable(MainActivity.this)) {
                sync();
            }
        }


        //region [ CODE FOR TAGS DRAWER DEFINED ]
        img_close_filter = (ImageView) findViewById(R.id.img_close_filter);
        // The tag list starts empty and is filled by GetAllTagsAsyncTask on each resume. The
        // adapter keeps a reference to this same list instance.
        mRecyclerFilterTags = (RecyclerView) findViewById(R.id.mRecyclerFilterTags);
        rowItemsListTags = new ArrayList<>();

        mLayoutManagerTags = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
        mRecyclerFilterTags.setLayoutManager(mLayoutManagerTags);
        mAdapterTags = new AdapterTags(MainActivity.this, rowItemsListTags);
        mRecyclerFilterTags.setAdapter(mAdapterTags);

        img_close_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the drawer with X leaves selectedFilterTags as toggled but does not
                // store it; only apply and reset write to spm.
                mDrawerLayout.closeDrawer(Gravity.END);
            }
        });

        txt_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset empties the selection and redraws every row's tick before storing the
                // result.
                selectedFilterTags.clear();
                mAdapterTags.notifyDataSetChanged();

                mDrawerLayout.closeDrawer(Gravity.END);

                // Joining an empty list gives an empty string, so reset stores "" and the default
                // icon is chosen below.
                String str_selected_tags = TextUtils.join(",", selectedFilterTags);
                spm.setAppliedFilters(str_selected_tags);

                // A fragment must have registered a filters listener; it re-reads the stored
                // filters in its callback.
                getFragmentFiltersListener().onFilterApplied();

                // The icon shows whether any filter is in force. A non-empty joined string selects
                // the highlighted icon.
                if (!str_selected_tags.equals("")) {
                    img_filter.setImageResource(R.drawable.icon_filter_selected);
                } else {
                    img_filter.setImageResource(R.drawable.icon_filter_default);
                }
            }
        });

        txt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Apply stores the current selection as typed in the drawer.
                mDrawerLayout.closeDrawer(Gravity.END);

                // For example, ticks on "A" and "B" give the stored string "A,B", which onResume
                // later splits back on commas.
                String str_selected_tags = TextUtils.join(",", selectedFilterTags);
                spm.setAppliedFilters(str_selected_tags);

                getFragmentFiltersListener().onFilterApplied();

                if (!str_selected_tags.equals("")) {
                    img_filter.setImageResource(R.drawable.icon_filter_selected);
                } else {
                    img_filter.setImageResource(R.drawable.icon_filter_default);
                }
            }
        });
        //endregion [ CODE FOR TAGS DRAWER DEFINED - END ]

    }

    /**
     * Chooses the first screen. When the intent carries "from" equal to the push-notification
     * marker, the "type" extra picks the screen and unknown types fall back to home. With no
     * "from" extra the home screen is shown; with a "from" of any other value no fragment is
     * placed here.
     */
    public void handleNotificationClick() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("from")) {
                if (getIntent().getStringExtra("from").equals(getResources().getString(R.string.from_push_notification))) {
                    // "type" is read only inside the push branch, so these comparisons apply only
                    // to intents built from a notification.
                    String type = getIntent().getStringExtra("type");
                    if (type.equals(getResources().getString(R.string.type_general))) {
                        navNotifications();
                    } else if (type.equals(getResources().getString(R.string.type_agenda))) {
                        navProgram();
                    } else if (type.equals(getResources().getString(R.string.type_quiz))) {
                        navQuiz();
                    } else if (type.equals(getResources().getString(R.string.type_poll))) {
                        navPolls();
                    } else if (type.equals(getResources().getString(R.string.type_weburl))) {
                        // For web URL notifications no fragment is placed here; the link opens in
                        // whichever app handles it.
                        openNotificationWeb_Url(getIntent().getStringExtra("elementid")); //elementid contains weburl
                    } else if (type.equals(getResources().getString(R.string.type_news))) {
                        navNews();
                    } else {
                        navHome();
                    }
                }
            } else {
                navHome();
            }
        } else {
            navHome();
        }
    }

    public void openNotificationWeb_Url(String elementid) {
        // ACTION_VIEW with the parsed URI lets the system choose the handling app, such as a
        // browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(elementid));
        startActivity(browserIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both tasks show a non-cancelable loader, so each resume briefly blocks the screen while
        // the badge count and the tag list reload.
        new NotificationCountAsync().execute();
        new GetAllTagsAsyncTask().execute();

        // The stored comma string is merged into the in-memory selection. Tags already selected
        // but missing from the string are not removed here.
        if (!spm.getAppliedFilters().equals("")) {
            // Skip tags that are already selected so repeated resumes don't add duplicates
            for (String tag : spm.getAppliedFilters().split(",")) {
                if (!selectedFilterTags.contains(tag)) {
                    selectedFilterTags.add(tag);
                }
            }
            // The icon follows the stored filters, not the in-memory selection.
            img_filter.setImageResource(R.drawable.icon_filter_selected);
        } else {
            img_filter.setImageResource(R.drawable.icon_filter_default);
        }


        // A fresh manager is built each time the activity comes to the foreground.
        mandatoryNotificationManager = new MandatoryNotificationManager(MainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing with search open runs the same steps as cancel, so the activity comes back with
        // the normal toolbar and no search active in the fragment.
        if (isSearchVisible) {
            et_search.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

            layout_search.animate().rotationX(90).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layout_search.setVisibility(View.INVISIBLE);
                    layout_toolbar.setRotationX(-90);
                    layout_toolbar.setVisibility(View.VISIBLE);
                    layout_toolbar.animate().rotationX(0).setDuration(200).setListener(null);
                }
            });
            getFragmentSearchListener().onSearchClosed();
            isSearchVisible = false;
        }

        // Any dialogue shown by the manager is closed when the activity leaves the foreground.
        mandatoryNotificationManager.dismissDialogue();
    }

    /**
     * Lets other screens refresh the unread badge, for example after a notification has been read.
     */
    public void callNotificationAsync() {
        new NotificationCountAsync().execute();
    }

    /**
     * Starts five fetches, each storing one kind of event data in spm. execute() on current
     * platforms queues AsyncTasks on one serial executor, so they run one after another, each with
     * its own loader.
     */
    public void sync() {
        GetExhibitorsAsyncTask _task1 = new GetExhibitorsAsyncTask(MainActivity.this);
        _task1.execute();

        GetSpeakersAsyncTask _task2 = new GetSpeakersAsyncTask(MainActivity.this);
        _task2.execute();

        GetCommitteeAsyncTask _task3 = new GetCommitteeAsyncTask(MainActivity.this);
        _task3.execute();

        GetAgendaDataAsyncTask _task4 = new GetAgendaDataAsyncTask(MainActivity.this);
        _task4.execute();

        GetMyAgendaAsyncTask _task5 = new GetMyAgendaAsyncTask(MainActivity.this);
        _task5.execute();

        // The flag is cleared as soon as the tasks are queued, not when they succeed, so a failed
        // fetch is not retried through this flag.
        spm.setIsFirstTimeLogin("0");
    }

    public void setUserInfo() {
        try {
            // The login data is a JSON object. If first_name or last_name is missing, getString
            // throws before any text is set. If only designation is missing, the name is shown but
            // the designation line keeps its old text.
            JSONObject jo = new JSONObject(spm.getLoginData());
            txt_username.setText(jo.getString("first_name") + " " + jo.getString("last_name"));
            txt_user_skill.setText(jo.getString("designation"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to initialize the views
     */
    public void initViews() {
        // Every field used by the drawer setup, the user header and the navigation methods is
        // bound here, so this must run before them.
        recyclerview_navigation = (RecyclerView) findViewById(R.id.recyclerview_navigation);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerView = (RelativeLayout) findViewById(R.id.drawerView);
        drawerView2 = (RelativeLayout) findViewById(R.id.drawerView2);
        mainView = (RelativeLayout) findViewById(R.id.mainView);

        img_menu = (ImageView) findViewById(R.id.img_menu);
        img_filter = (ImageView) findViewById(R.id.img_filter);
        img_search = (ImageView) findViewById(R.id.img_search);

        txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);

        txt_username = (TextView) findViewById(R.id.txt_username);
        txt_user_skill = (TextView) findViewById(R.id.txt_user_skill);

        rl_floating_myagenda = (RelativeLayout) findViewById(R.id.rl_floating_myagenda);

        txt_reset = (TextView) findViewById(R.id.txt_reset);
        txt_apply = (TextView) findViewById(R.id.txt_apply);
    }

    public void setUpNavigationDrawer() {
        //region [ NAVIGATION DRAWER SETUP CODE - START ]
        TypedArray arr_nav_icons = getResources().obtainTypedArray(R.array.nav_icons);
        // Names and icons are paired by index. If the icon array is shorter, getResourceId returns
        // -1 for the missing entries. The third argument starts each item's badge text empty.
        String[] arr_nav_names = getResources().getStringArray(R.array.nav_names);
        for (int i = 0; i < arr_nav_names.length; i++) {
            list_navigation_items.add(new ModelNavigation(arr_nav_icons.getResourceId(i, -1), arr_nav_names[i], ""));
        }

        mLayoutManager = new LinearLayoutManager(this);
        recyclerview_navigation.setLayoutManager(mLayoutManager);
        // A tap only records the position and closes the drawer. The actual screen change waits
        // for onDrawerClosed, so the fragment is replaced after the drawer has slid away.
        mAdapterNavigation = new NavigationAdapter(MainActivity.this, list_navigation_items, new ItemClickListnerInterface() {
            @Override
            public void onClick(int position) {
                menuitemclicked = position;
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        });

        recyclerview_navigation.setAdapter(mAdapterNavigation);

        // The toolbar becomes the action bar only if it exists, but it is passed to the toggle
        // either way.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {

                // Positions 0 to 13 map to screens in the order of nav_names. Any other value,
                // including -1 when the drawer was closed without a tap, does nothing.
                switch (menuitemclicked) {
                    case 0:
                        navHome();
                        break;
                    case 1:
                        navProgram();
                        break;
                    case 2:
                        navMyAgenda();
                        break;
                    case 3:
                        navNews();
                        break;
                    case 4:
                        navNotifications();
                        break;
                    case 5:
                        navSpeakers();
                        break;
                    case 6:
                        navCommitee();
                        break;
                    case 7:
                        navTrade();
                        break;
                    case 8:
                        navQuiz();
                        break;
                    case 9:
                        navPolls();
                        break;
                    case 10:
                        navVenue();
                        break;
                    case 11:
                        navSettings();
                        break;
                    case 12:
                        navContactUs();
                        break;
                    case 13:
                        navLogout();
                        break;
                }

                // Reset so that the next close does not navigate again. This covers a swipe
                // closing the drawer, or the right filter drawer closing, since this listener
                // hears both drawers.
                menuitemclicked = -1;

                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening either drawer also hides the soft keyboard, which may still be up from
                // the search field.
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }

            @Override
            public void onDrawerSlide(View drawerViewX, float slideOffset) {
                super.onDrawerSlide(drawerViewX, slideOffset);


                // Only the left navigation drawer pushes the main content aside, by the drawer
                // width times the slide offset. For example, a 300 px drawer at offset 0.5 moves
                // mainView 150 px. The right drawer slides over the content without moving it.
                if (drawerViewX.getId() == drawerView.getId()) {
                    mainView.setTranslationX(drawerViewX.getWidth() * slideOffset);

                    mDrawerLayout.setScrimColor(ContextCompat.getColor(MainActivity.this, android.R.color.transparent));
                } else {

                    mDrawerLayout.setScrimColor(ContextCompat.getColor(MainActivity.this, android.R.color.transparent));
                }
                // The sliding drawer is raised above the translated mainView and a layout pass is
                // requested, so the drawer stays drawn on top while the content shifts.
                mDrawerLayout.bringChildToFront(drawerViewX);
                mDrawerLayout.requestLayout();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        // With the right drawer locked closed just above, it cannot be swiped open; openDrawer
        // from img_filter still opens it. The transparent scrim keeps the content behind an open
        // drawer undimmed.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.setScrimColor(ContextCompat.getColor(this, android.R.color.transparent));

        // The floating button jumps straight to My Agenda without going through the drawer.
        rl_floating_myagenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navMyAgenda();
            }
        });

        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the filter drawer is open it is closed first, so at most one drawer is open
                // at a time.
                if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    mDrawerLayout.closeDrawer(Gravity.END);
                    mDrawerLayout.openDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        img_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mirror of the menu button: the navigation drawer closes before the filter
                // drawer opens.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                    mDrawerLayout.openDrawer(Gravity.END);
                } else {
                    mDrawerLayout.openDrawer(Gravity.END);
                }
            }
        });
        //endregion [ NAVIGATION DRAWER SETUP CODE - END ]
    }

    //region [ NAVIGATION DRAWER ITEM CLICK CODE - START ]
    public void navHome() {
        // Home is the about page. openAboutUs sets the toolbar icons itself.
        txt_toolbar_title.setText("ABOUT");

        openAboutUs();
    }

    /**
     * The program screen is the only one that shows the filter icon and the floating My Agenda
     * button; every other screen hides both.
     */
    public void navProgram() {
        txt_toolbar_title.setText("PROGRAM");
        img_search.setVisibility(View.VISIBLE);
        img_filter.setVisibility(View.VISIBLE);
        rl_floating_myagenda.setVisibility(View.VISIBLE);

        // replace leaves one fragment in main_contents. No back stack entry is added, so back
        // never returns to an earlier screen; onBackPressed finishes instead.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentHome.class.getName()));
        tx.commit();
    }

    public void navMyAgenda() {
        txt_toolbar_title.setText("MY AGENDA");
        img_search.setVisibility(View.VISIBLE);

        // GONE removes the floating button from the layout, as the user is already on My Agenda.
        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentMyAgenda.class.getName()));
        tx.commit();
    }

    public void navNews() {
        txt_toolbar_title.setText("NEWS");
        // Search stays available on list screens like this one, and the fragment shown must
        // register a search listener for the icon to work.
        img_search.setVisibility(View.VISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentNews.class.getName()));
        tx.commit();
    }

    public void navNotifications() {
        txt_toolbar_title.setText("NOTIFICATIONS");
        img_search.setVisibility(View.VISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentNotification.class.getName()));
        tx.commit();
    }

    public void navSpeakers() {
        txt_toolbar_title.setText("SPEAKERS");
        img_search.setVisibility(View.VISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentSpeakers.class.getName()));
        tx.commit();
    }

    public void navCommitee() {
        txt_toolbar_title.setText("COMMITTEE");
        img_search.setVisibility(View.VISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentCommittee.class.getName()));
        tx.commit();
    }

    public void navTrade() {
        txt_toolbar_title.setText("TRADE");
        img_search.setVisibility(View.VISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentExhibitors.class.getName()));
        tx.commit();
    }

    public void navQuiz() {
        txt_toolbar_title.setText("QUIZ");
        // INVISIBLE keeps the search icon's space in the toolbar, so the title does not shift when
        // moving between screens with and without search.
        img_search.setVisibility(View.INVISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentQuiz.class.getName()));
        tx.commit();
    }

    public void navPolls() {
        txt_toolbar_title.setText("POLLS");
        img_search.setVisibility(View.INVISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentPolls.class.getName()));
        tx.commit();
    }

    public void navVenue() {
        txt_toolbar_title.setText("VENUE");
        img_search.setVisibility(View.INVISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The page URL is built from the event id and passed in the "url" argument. The same
        // fragment class shows the about page with a different URL.
        bundle.putString("url", "http://conference.example/app_web_pages/" + CValues.EVENTID + "/venue.html");
        Fragment venueFragment = Fragment.instantiate(MainActivity.this, FragmentVenueAndAboutUs.class.getName());
        venueFragment.setArguments(bundle);
        tx.replace(R.id.main_contents, venueFragment);
        tx.commit();
    }

    public void navSettings() {
        txt_toolbar_title.setText("SETTINGS");
        img_search.setVisibility(View.INVISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentSettings.class.getName()));
        tx.commit();
    }

    public void navContactUs() {
        txt_toolbar_title.setText("CONTACT US");
        img_search.setVisibility(View.INVISIBLE);

        rl_floating_myagenda.setVisibility(View.GONE);
        img_filter.setVisibility(View.GONE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_contents, Fragment.instantiate(this, FragmentContactUs.class.getName()));
        tx.commit();

    }

    /**
     * Asks for confirmation in a custom yes/no dialog before logging out.
     */
    public void navLogout() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.alert_dialogue_yesno);
        dialog.setTitle(null);

        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
        TextView txt_yes = (TextView) dialog.findViewById(R.id.txt_yes);
        TextView txt_no = (TextView) dialog.findViewById(R.id.txt_no);

        txt_title.setText("Logout");
        txt_subtitle.setText("Do you want to logout?");

        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes clears the stored session, opens the login screen and finishes this
                // activity, so back cannot return to it.
                dialog.dismiss();
                spm.logOut();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The transparent window background lets the layout's own shape show. The window animation
        // style is set before show() so it applies on entry.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;

        dialog.show();
    }
    //endregion [ NAVIGATION DRAWER ITEM CLICK CODE - END ]


    public void openAboutUs() {
        // The floating button is made INVISIBLE here, while the other non-program screens use
        // GONE.
        rl_floating_myagenda.setVisibility(View.INVISIBLE);
        img_filter.setVisibility(View.GONE);
        img_search.setVisibility(View.INVISIBLE);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // Same fragment as the venue screen, pointed at the event's about page.
        bundle.putString("url", "http://conference.example/app_web_pages/" + CValues.EVENTID + "/about.html");
        Fragment aboutUsFragment = Fragment.instantiate(MainActivity.this, FragmentVenueAndAboutUs.class.getName());
        aboutUsFragment.setArguments(bundle);
        tx.replace(R.id.main_contents, aboutUsFragment);
        tx.commit();
    }

    //region [ INTERFACE CODE FOR FILTERS DEFINED ]
    public FragmentFiltersListener fragmentFiltersListener;

    /**
     * One slot, set by whichever fragment registered last. onFilterApplied is called after apply
     * or reset has written the joined tags to spm.
     */
    public interface FragmentFiltersListener {
        void onFilterApplied();
    }

    /**
     * Replaces any earlier listener; only the latest registration receives callbacks.
     */
    public void setFragmentFiltersListener(FragmentFiltersListener fragmentFiltersListener) {
        this.fragmentFiltersListener = fragmentFiltersListener;
    }

    public FragmentFiltersListener getFragmentFiltersListener() {
        return fragmentFiltersListener;
    }
    //endregion [ INTERFACE CODE FOR FILTERS DEFINED ]

    //region [ INTERFACE CODE FOR REFRESH DEFINED ]
    public FragmentRefreshListener fragmentRefreshListener;

    /**
     * A single refresh callback slot, used by reloadQuiz.
     */
    public interface FragmentRefreshListener {
        void onRefresh();
    }

    /**
     * Forwards the reload to whichever fragment registered the refresh listener.
     */
    public void reloadQuiz() {
        getFragmentRefreshListener().onRefresh();
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }
    //endregion [ INTERFACE CODE FOR REFRESH DEFINED ]

    //region [ INTERFACE CODE FOR SEARCH DEFINED ]
    public FragmentSearchListener fragmentSearchListener;

    /**
     * Call order as used above: onSearchOpened when the bar opens, onSearch with the full text on
     * each change, then onSearch with an empty string followed by onSearchClosed when the bar
     * closes.
     */
    public interface FragmentSearchListener {
        void onSearch(String text);

        void onSearchOpened();

        void onSearchClosed();
    }

    public void setFragmentSearchListener(FragmentSearchListener fragmentSearchListener) {
        this.fragmentSearchListener = fragmentSearchListener;
    }

    public FragmentSearchListener getFragmentSearchListener() {
        return fragmentSearchListener;
    }
    //endregion [ INTERFACE CODE FOR SEARCH DEFINED ]

    @Override
    public void onBackPressed() {
        // Back closes search if it is open; otherwise it finishes the activity, since fragments
        // are never put on a back stack.
        if (isSearchVisible) {
            et_search.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

            layout_search.animate().rotationX(90).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layout_search.setVisibility(View.INVISIBLE);
                    layout_toolbar.setRotationX(-90);
                    layout_toolbar.setVisibility(View.VISIBLE);
                    layout_toolbar.animate().rotationX(0).setDuration(200).setListener(null);
                }
            });
            getFragmentSearchListener().onSearchClosed();
            isSearchVisible = false;
        } else {
            finish();
        }
    }

    public void changeTitle(String title) {
        // Lets a fragment set the toolbar title after the navigation method has set it.
        txt_toolbar_title.setText(title);
    }


    public void hideHeader(int distance) {
        // Sets an absolute upward offset rather than adding to the current one. For example,
        // distance 40 gives translationY -40, and distance 0 puts the button back.
        rl_floating_myagenda.setTranslationY(-1 * distance);
    }

    //region [ LIST ITEMS DEFINED FOR FILTERS - START ]
    public class ListItemFilterTag {
        /**
         * The tag's display name. Selection is tracked by this name, so two tags with the same
         * name tick and untick together.
         */
        private String name;

        public ListItemFilterTag(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
    //endregion [ LIST ITEMS DEFINED FOR FILTERS - END ]


    //region [ ADAPTER FOR FILTER TAGS DRAWER DEFINED ]
    public class AdapterTags extends RecyclerView.Adapter<AdapterTags.ViewHolder> {

        /**
         * The context is stored but the rows are inflated from the parent's context.
         */
        Context mContext;
        /**
         * The same list instance as rowItemsListTags, so refilling that list and notifying updates
         * this adapter.
         */
        List<ListItemFilterTag> mItems;

        public AdapterTags(Context ctx, List<ListItemFilterTag> mItems) {
            this.mContext = ctx;
            this.mItems = mItems;
        }

        @Override
        public AdapterTags.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent for correct layout params but not attached; the
            // RecyclerView attaches the row.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_filter, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            ListItemFilterTag nature = mItems.get(i);
            viewHolder.txt_tag.setText(nature.getName());
            // The tag name is stored on the row view under R.id.id1, so the click handler reads it
            // from the view and not from a captured position.
            viewHolder.rl_main.setTag(R.id.id1, nature.getName());

            // The tick reflects membership in the activity's selection list, so a reset followed
            // by notifyDataSetChanged clears every tick.
            if (MainActivity.this.selectedFilterTags.contains(nature.getName())) {
                viewHolder.img_addicon.setImageResource(R.drawable.icon_filter_tag_selected);
            } else {
                viewHolder.img_addicon.setImageResource(R.drawable.icon_filter_tag_default);
            }

            // A fresh listener is set on every bind, since recycled rows move between tags.
            viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggles the name in the selection. For example, tapping "A" when the
                    // selection is ["A","B"] leaves ["B"]. The change is kept only in memory until
                    // apply stores it.
                    String tagname = view.getTag(R.id.id1).toString();
                    if (MainActivity.this.selectedFilterTags.contains(tagname)) {
                        MainActivity.this.selectedFilterTags.remove(tagname);
                    } else {
                        MainActivity.this.selectedFilterTags.add(tagname);
                    }
                    // Every row is redrawn, though only one tick changed.
                    mAdapterTags.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView txt_tag;
            public ImageView img_addicon;
            public RelativeLayout rl_main;

            public ViewHolder(View itemView) {
                super(itemView);

                txt_tag = (TextView) itemView.findViewById(R.id.txt_tag);
                // The tick image is found by id img_tick and stored as img_addicon.
                img_addicon = (ImageView) itemView.findViewById(R.id.img_tick);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            }
        }
    }
    //endregion [ ADAPTER FOR FILTER TAGS DRAWER DEFINED - END ]

    //region [ ASYNC TASK DEFINED FOR GET ALL TAGS DRAWER - START ]
    class GetAllTagsAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * A non-cancelable loader shown for the whole request.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... args) {
            // The request returns the raw response text, which is parsed on the main thread in
            // onPostExecute.
            String response = new RequestGetAllTags(MainActivity.this).requestInit();
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The loader is dismissed before parsing, so a parse failure does not leave it on
            // screen.
            if (pd.isShowing())
                pd.dismiss();

            try {
                // Expected shape: a status field and a data array of objects with id, name and
                // event_id. Any status other than "1" leaves the current tag list as it was.
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.getString("status").equals("1")) {
                    // The list is cleared before refilling so repeated resumes do not stack
                    // duplicate rows.
                    rowItemsListTags.clear();
                    JSONArray ja_data = new JSONArray(responseObj.getString("data"));
                    for (int i = 0; i < ja_data.length(); i++) {
                        JSONObject jo_tag = new JSONObject(ja_data.get(i).toString());
                        String tag_id = jo_tag.getString("id");
                        String tag_name = jo_tag.getString("name");
                        String tag_event_id = jo_tag.getString("event_id");
                        // Only the name is kept. Every tag must still carry id, name and event_id,
                        // since getString throws on a missing key; this ends the loop with the
                        // rows added so far and skips the refresh below.
                        rowItemsListTags.add(new ListItemFilterTag(tag_name));
                    }
                    mAdapterTags.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //endregion [ ASYNC TASK DEFINED FOR GET ALL TAGS DRAWER - END ]


    class NotificationCountAsync extends AsyncTask<Void, Void, String> {
        /**
         * Shown while the count loads; each resume and each callNotificationAsync call shows it.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... args) {
            String response = new RequestNotificationCount(MainActivity.this).requestInit();
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (pd.isShowing())
                pd.dismiss();

            try {
                JSONObject responseObj = new JSONObject(response);

                if (responseObj.getString("status").equals("1")) {
                    String totalUnread = responseObj.getJSONObject("data").getString("total_unread");
                    // Position 4 is the notifications entry, as in the drawer switch. The unread
                    // total is stored as text on that item for the adapter to draw as a badge.
                    list_navigation_items.get(4).setCart_count(totalUnread);
                    mAdapterNavigation.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks one notification read on the server, taking its id as the first execute argument. A
     * success is only logged, and no loader is shown.
     */
    class NotificationReadAsync extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... id) {
            String response = new RequestNotificationReadUnread(MainActivity.this).requestInit(id[0]);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.getString("status").equals("1")) {
                    Logger.log("Message marked Read");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Brings the local my-agenda id set in line with the server. It snapshots the stored ids,
     * saves the server data, adds every server id, then removes stored ids the server did not
     * return. For example, local [3, 5] and server [5, 8] leave 5 and 8, with 3 removed.
     */
    class GetMyAgendaAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * doInBackground returns null and keeps the response in this field, so onPostExecute
         * ignores its own parameter.
         */
        String response;

        /**
         * The passed context is used only to build the request; the loader and toast use the
         * activity directly.
         */
        public GetMyAgendaAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        Context _ctx;

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetMyAgenda _request = new RequestGetMyAgenda(_ctx);
            response = _request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing())
                pd.dismiss();
            // An empty response skips all processing and leaves the stored agenda untouched.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("status").equals("1")) {
                        myagendaids.clear();
                        myagendanewids.clear();
                        // The stored ids are read as a JSON array before any changes, so the
                        // comparison below uses the pre-sync state.
                        JSONArray ja_myagendaids = new JSONArray(spm.getMyAgendaIDs());

                        for (int i = 0; i < ja_myagendaids.length(); i++) {
                            String id = ja_myagendaids.get(i).toString();
                            myagendaids.add(id);
                        }

                        String data = jo.getString("data");
                        // The whole server data string is stored as is, for screens that read the
                        // agenda from spm.
                        spm.setMyAgenda(data);

                        JSONArray ja_data = new JSONArray(data);
                        for (int i = 0; i < ja_data.length(); i++) {
                            // Each data element holds an agenda_items array, and each item an id.
                            // Ids are gathered across all elements.
                            String agenda_items = new JSONObject(ja_data.get(i).toString()).getString("agenda_items");

                            JSONArray ja_agenda_items = new JSONArray(agenda_items);

                            for (int j = 0; j < ja_agenda_items.length(); j++) {
                                String id = new JSONObject(ja_agenda_items.get(j).toString()).getString("id");
                                spm.addToMyAgenda(id);
                                myagendanewids.add(id);
                            }
                        }

                        // Deletion comes last so the additions above are not affected.
                        for (int i = 0; i < myagendaids.size(); i++) {
                            if (!myagendanewids.contains(myagendaids.get(i))) {
                                spm.removeFromMyAgenda(myagendaids.get(i));
                            }
                        }
                    } else {
                        // On a failed status the server's msg text is shown as a toast.
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the full event agenda and stores the data string in spm unchanged. Like the other
     * sync tasks, it shows a loader and toasts the server message on a failed status.
     */
    class GetAgendaDataAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response;

        public GetAgendaDataAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        Context _ctx;

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetEventAgenda _request = new RequestGetEventAgenda(_ctx);
            response = _request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing())
                pd.dismiss();
            // Empty responses are skipped without a message; malformed JSON only prints a stack
            // trace.
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("status").equals("1")) {
                        String data = jo.getString("data");
                        spm.setAgenda(data);
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Same pattern as the agenda task, storing the committee data string in spm.
     */
    class GetCommitteeAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response;

        public GetCommitteeAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        Context _ctx;

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetEventCommittee _request = new RequestGetEventCommittee(_ctx);
            response = _request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing())
                pd.dismiss();
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("status").equals("1")) {
                        String data = jo.getString("data");
                        spm.setCommittee(data);
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Same pattern, storing the speakers data string in spm.
     */
    class GetSpeakersAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response;

        public GetSpeakersAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        Context _ctx;

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetEventSpeakers _request = new RequestGetEventSpeakers(_ctx);
            response = _request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing())
                pd.dismiss();
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("status").equals("1")) {
                        String data = jo.getString("data");
                        spm.setSpeakers(data);
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pattern, storing the exhibitors data string in spm.
     */
    class GetExhibitorsAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response;

        public GetExhibitorsAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        Context _ctx;

        @Override
        protected void onPreExecute() {
            pd = CMethods.ShowAnimatedLoader(MainActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetEventExhibitors _request = new RequestGetEventExhibitors(_ctx);
            response = _request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing())
                pd.dismiss();
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getString("status").equals("1")) {
                        String data = jo.getString("data");
                        spm.setExhibitors(data);
                    } else {
                        String msg = jo.getString("msg");
                        CMethods.ShowToast(MainActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Compares the server's version string with CValues.APP_VERSION and offers an update dialog
     * when the local one is older. Its loader is configured but never shown, so the check happens
     * without blocking the screen.
     */
    class VersionCheckAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String response;

        public VersionCheckAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        Context _ctx;

        @Override
        protected void onPreExecute() {
            // Built from the passed context, unlike the other tasks, which use the activity
            // directly.
            pd = CMethods.ShowAnimatedLoader(_ctx);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestGetVersionNumber _request = new RequestGetVersionNumber(_ctx);
            response = _request.requestInit();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pd.isShowing())
                pd.dismiss();
            if (!response.equals("")) {
                String version;
                try {
                    // The response is expected to be a JSON object with a version string such as
                    // "1.10".
                    version = new JSONObject(response).getString("version");
                    // Versions are compared part by part as whole numbers, so "1.10" is newer than
                    // "1.9" and "1.6.1" newer than "1.6"; a missing part counts as 0.
                    String[] version_server = version.split("\\.");
                    String[] version_local = CValues.APP_VERSION.split("\\.");
                    int compared = 0;
                    for (int i = 0; compared == 0 && i < Math.max(version_server.length, version_local.length); i++) {
                        // Trace: local "1.9" against server "1.10" gives compare(1, 1) = 0, then
                        // compare(9, 10) < 0, and the loop stops. Local "1.6" against server
                        // "1.6.1" reaches index 2 and compares the padded 0 with 1.
                        compared = Integer.compare(i < version_local.length ? Integer.parseInt(version_local[i]) : 0,
                                i < version_server.length ? Integer.parseInt(version_server[i]) : 0);
                    }
                    // Only a local version older than the server's shows the dialog; equal or
                    // newer versions show nothing.
                    if (compared < 0) {
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.setContentView(R.layout.alert_dialogue_yesno);
                        dialog.setTitle(null);
                        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
                        TextView txt_yes = (TextView) dialog.findViewById(R.id.txt_yes);
                        TextView txt_no = (TextView) dialog.findViewById(R.id.txt_no);
                        txt_title.setText("Info");
                        txt_subtitle.setText("New version of " + getResources().getString(R.string.app_name) + " app is available on playstore. Click update button to download new version.");
                        txt_yes.setText("UPDATE");
                        txt_no.setText("LATER");
                        txt_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                // Opens the app's store page by its application id through
                                // ACTION_VIEW.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
                            }
                        });
                        txt_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PassChangeDialogAnimation;
                        dialog.show();
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A missing version key or a non-numeric part such as "1.a" is only logged,
                    // and no dialog appears.
                    Logger.log(e.toString());
                }
            }
        }
    }

    /**
     * Sends the push token to the server without a loader. The response's status and msg are read
     * but change nothing on screen; only a JSON parse error is surfaced, as a toast with the
     * exception text.
     */
    class UpdateDeviceIDAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Starts as an empty string so the check in onPostExecute works on a plain string.
         */
        String response = "";
        Context _ctx;

        public UpdateDeviceIDAsyncTask(Context _ctx) {
            this._ctx = _ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            UpdateGCMID _updateGCMID = new UpdateGCMID(_ctx);
            // params[0] is the non-empty token passed to execute in onCreate.
            response = _updateGCMID.requestInit(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (!response.equals("")) {
                try {
                    JSONObject jo = new JSONObject(response);

                    if (jo.getString("status").equals("1")) {
                        String msg = jo.getString("msg");
                    } else {
                        String msg = jo.getString("msg");
                    }
                } catch (JSONException e) {
                    CMethods.ShowToast(_ctx, e.toString());
                }
            }
        }
    }


}
