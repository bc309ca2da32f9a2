/*
 * Builds the main screen: a toolbar, a swipeable pager whose tabs are labelled from
 * Constants.appTypeLabels, and a side drawer with four fixed actions. onCreate inflates the layout
 * and calls registerThemeReceiver, which registers a broadcast receiver and then builds every view
 * in setupViews. Drawer rows are NavItem objects built from two resource arrays and shown through
 * NavDrawerAdapter. A tap goes through ItemClickListener to onNavItemSelected, which opens a store
 * or web page or closes the screen. onDestroy unregisters the receiver and drops the view
 * references.
 */
package com.melvotec.nouno.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvotec.nouno.R;
import com.melvotec.nouno.SlidingTabLayout;
import com.melvotec.nouno.adapter.NavDrawerAdapter;
import com.melvotec.nouno.adapter.SectionsPagerAdapter;
import com.melvotec.nouno.model.NavItem;
import com.melvotec.nouno.util.Constants;
import com.melvotec.nouno.util.ThemePrefs;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {
    /**
     * This is static, so it is shared by every instance, and onCreate sets it back to 0 each time
     * the screen is created.
     */
    public static int launchCount;

    private Toolbar toolbar;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private ListView navDrawerList;
    private SlidingTabLayout slidingTabs;
    private ActionBarDrawerToggle drawerToggle;
    private NavDrawerAdapter navAdapter;
    private ThemeReceiver themeReceiver;
    private String[] navTitles;
    private TypedArray navIcons;
    private ArrayList<NavItem> navItems;
    /**
     * Holds this activity itself, set in onCreate, and is used to register the receiver and read
     * the package name.
     */
    private Context appContext;

    /**
     * onCreate builds its views only through this call. If the setupViews call here were removed,
     * every view field would stay null.
     */
    private void registerThemeReceiver() {
        themeReceiver = new ThemeReceiver();
        IntentFilter filter = new IntentFilter("action.intent.UPDATE_BACKGROUND_THEME");
        appContext.registerReceiver(themeReceiver, filter);
        setupViews();
    }

    private void setupViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navDrawerList = (ListView) findViewById(R.id.navdrawer);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_ab_drawer);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // The adapter is built with the two labels from Constants.appTypeLabels and attached to
        // the pager before the tab strip is bound to it.
        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), Constants.appTypeLabels);
        viewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(viewPager);
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.YELLOW;
            }
        });


        // Ties the drawer to the toolbar's navigation button. The same string resource is passed
        // as both the open and the close description.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name,
                R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // navAdapter is assigned further down in setupViews, but this callback fires only
                // when the user opens the drawer, and it is set by then. The list is refreshed and
                // the options menu rebuilt on each open.
                navAdapter.notifyDataSetChanged();
                HomeActivity.this.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                HomeActivity.this.supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Both resource arrays need at least four entries, or the fixed indexes 0 to 3 below
        // throw. A missing icon gives -1 from getResourceId.
        navTitles = getResources().getStringArray(R.array.nav_drawer_items);
        navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        navItems = new ArrayList<NavItem>();
        navItems.add(new NavItem(navTitles[0], navIcons.getResourceId(0, -1)));
        navItems.add(new NavItem(navTitles[1], navIcons.getResourceId(1, -1)));
        navItems.add(new NavItem(navTitles[2], navIcons.getResourceId(2, -1)));
        navItems.add(new NavItem(navTitles[3], navIcons.getResourceId(3, -1)));
        // Recycled only after all four icon ids are read, because a recycled TypedArray must not
        // be read again.
        navIcons.recycle();

        // setting the nav drawer list adapter
        navDrawerList.setOnItemClickListener(new ItemClickListener());
        navAdapter = new NavDrawerAdapter(this);
        navAdapter.setItems(navItems);
        navDrawerList.setAdapter(navAdapter);
    }

    private void openPrivacyPolicy() {
        String url = "http://samplestudio.example/privacy-policy";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Tries the store app's publisher search first. If no app handles the market scheme,
     * startActivity throws ActivityNotFoundException and the same search opens as a web page
     * instead.
     */
    private void openDeveloperPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
            startActivity(intent);
        }
    }

    /**
     * Opens this app's own store listing, keyed by its package name, with the same
     * store-app-then-web fallback as openDeveloperPage.
     */
    private void rateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appContext.getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appContext.getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Forwarding lets the toggle redraw its drawer indicator after a configuration change that
        // this activity handles itself.
        drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.home_layout);
        appContext = this;

        registerThemeReceiver();

        final int themeIndex = ThemePrefs.getThemeIndex(appContext);

        onPageSelected(themeIndex);

        launchCount = 0;
    }

    @Override
    protected void onDestroy() {
        if (appContext != null) {
            if (themeReceiver != null) {
                appContext.unregisterReceiver(themeReceiver);
                themeReceiver = null;
            }

            toolbar = null;
            viewPager = null;
            navDrawerList = null;
            drawerLayout = null;
            slidingTabs = null;
            drawerToggle = null;
            appContext = null;
            super.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the home button. The home case below opens the
        // drawer at the start edge only when the toggle did not consume the tap.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Runs after onCreate and any state restore, so the toggle's indicator matches whether the
        // drawer came back open or closed.
        drawerToggle.syncState();
    }

    private void onPageSelected(int position) {
    }

    /**
     * Positions follow the order navItems was filled in setupViews: 0 rates the app, 1 opens the
     * developer page, 2 opens the privacy policy and 3 finishes the screen. Any other position
     * does nothing.
     */
    private void onNavItemSelected(int position, View view) {
        switch (position) {
            case 0:
                rateApp();
                drawerLayout.closeDrawers();
                break;
            case 1:
                openDeveloperPage();
                drawerLayout.closeDrawers();
                break;
            case 2:
                openPrivacyPolicy();
                drawerLayout.closeDrawers();
                break;
            case 3:
                finish();
                drawerLayout.closeDrawers();
                break;
        }
    }

    /**
     * Registered for the background-theme action in registerThemeReceiver and unregistered in
     * onDestroy.
     */
    public class ThemeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    }

    private class ItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            onNavItemSelected(position, view);
        }
    }
}
