package com.tallerix.enswitch.client.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A base activity which defines a 'skeleton' layout for the entire app, with a navigation drawer,
 * app bar and area for inflating the content view into.
 */
public abstract class BaseDrawerActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Created on the main thread. It delays activity starts until the drawer has closed.
     */
    private final Handler handler = new Handler();

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;

    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Starts an intent with a fade in/out transition
     */
    private void startIntent(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fade_enter, R.anim.activity_fade_exit);
    }

    /**
     * Binds the layout elements to local variables
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
    }

    /**
     * Selects a navigation drawer item
     */
    protected void selectNavigationItem(int id) {
        // Throws if the id is not in the drawer menu, because findItem then returns null.
        navigationView.getMenu().findItem(id).setChecked(true);
    }

    /**
     * Builds an intent for the web interface
     * @return the intent, or null if it could not be built
     */
    private Intent buildWebInterfaceIntent() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            StringBuffer url = new StringBuffer();
            // With a username of "a b", the URL ends in "?redirect=/;username=a+b". An empty
            // stored url leaves only that tail.
            url.append(prefs.getString("url", ""));
            url.append("?redirect=/");
            // the password is not put in a URL that the browser keeps and may send in the clear
            url.append(";username=" + URLEncoder.encode(prefs.getString(getString(
                    R.string.pref_key_username), ""), "UTF-8"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url.toString()));
            return intent;
        } catch (UnsupportedEncodingException e) {
            // The caller gets null. navigateTo then starts nothing, but it still closes the
            // drawer.
            MessageHelper.showToast(this, getString(R.string.unable_to_encode_username_or_password));
            return null;
        }
    }

    /**
     * Checks whether the drawer is open
     *
     * @return true if the drawer is open; false if it is closed
     */
    private boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(navigationView);
    }

    /**
     * Navigates to a navigation item.
     * @param item The navigation item.
     */
    final void navigateTo(int item) {
        // Choosing the screen that is already shown only closes the drawer. An unknown id throws.
        Intent intent = null;

        switch (item) {
            case R.id.item_telephone_lines:
                // Don't do anything if we're already on the target activity
                if (this instanceof PhonesActivity) {
                    break;
                }

                intent = new Intent(this, PhonesActivity.class);
                // SINGLE_TOP reuses the target if it is already on top, instead of stacking a
                // second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

            case R.id.item_numbers:
                // Don't do anything if we're already on the target activity
                if (this instanceof NumbersActivity) {
                    break;
                }

                intent = new Intent(this, NumbersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

            case R.id.item_messages:
                // Don't do anything if we're already on the target activity
                if (this instanceof MailboxesActivity) {
                    break;
                }

                intent = new Intent(this, MailboxesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

            case R.id.item_missed_calls:
                // Don't do anything if we're already on the target activity
                if (this instanceof MissedActivity) {
                    break;
                }

                intent = new Intent(this, MissedActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

            case R.id.item_make_call:
                // Don't do anything if we're already on the main call activity
                if (this instanceof CallActivity) {
                    break;
                }

                intent = new Intent(this, CallActivity.class);
                // If a CallActivity is already on the stack, everything above it is finished. With
                // SINGLE_TOP that instance is reused, not recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;

            case R.id.item_settings:
                // There is no self-check here. SettingsActivity does not extend this class, so it
                // never calls navigateTo.
                intent = new Intent(this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

            case R.id.item_web_interface:
                intent = buildWebInterfaceIntent();
                break;

            default:
                throw new IllegalArgumentException("Unknown navigation drawer item id: " + item);
        }

        // start the intent after a short delay, while the drawer closes
        if (intent != null) {
            // The 250 ms delay lets the drawer's close animation run first. If the activity stops
            // before then, onStop drops the pending start.
            final Intent finalIntent = intent;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startIntent(finalIntent);
                }
            }, 250);
        }

        // This runs in every case, including when no intent was built.
        drawerLayout.closeDrawers();
    }

    /**
     * @see android.support.v7.app.AppCompatActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only the next press leaves the activity.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawers();
            return;
        }

        super.onBackPressed();
    }

    /**
     * @see android.support.v7.app.AppCompatActivity#onConfigurationChanged(Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is null until setContentView(int) has run, and so are the toggle calls in
        // onPostCreate.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * @see android.support.v7.app.AppCompatActivity#onPostCreate(Bundle)
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after state restore, so the toggle icon matches a drawer that was restored
        // open.
        drawerToggle.syncState();
    }

    /**
     * @see android.support.v7.app.AppCompatActivity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Clears pending navigation so no activity is started after this one has stopped.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets up the drawer layout, activating listeners for its items
     */
    private void setupDrawer() {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Non-checkable items navigate without changing the checked item.
                        if (menuItem.isCheckable()) {
                            menuItem.setChecked(true);
                        }

                        navigateTo(menuItem.getItemId());
                        return true;
                    }
                });

        // This must follow bindViews and setupToolbar, because it uses the bound drawer and
        // toolbar.
        drawerToggle = new DrawerToggle(this, drawerLayout, toolbar);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Sets up the toolbar, integrating its back button into the activity's ActionBar
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * Every subclass layout goes inside the shared drawer skeleton. Subclasses must call this
     * before selectNavigationItem or any other drawer use.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(R.layout.activity_navigation_drawer);

        // Inflate content view
        ViewGroup activityContainer = (LinearLayout) findViewById(R.id.layout_container);
        // The content is attached straight into the container as its child.
        View.inflate(this, layoutResId, activityContainer);

        // Bind views and setup drawer & toolbar
        bindViews();
        setupToolbar();
        setupDrawer();
    }

    /**
     * Drawer toggle which handles opening and closing the drawer
     */
    private static class DrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
        public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
            // The two strings are the accessibility descriptions for the open and close states.
            super(activity, drawerLayout, toolbar,
                    R.string.drawer_open, R.string.drawer_close);
        }
    }
}
