/*
 * Runs the signed-in part of the app. A navigation drawer lists menu options, and tapping one
 * swaps the matching fragment into the content container, with the user parcel passed as its
 * "user" argument. The user comes from the launch intent or saved state; if there is none, the
 * activity opens login. Fragments drive the toolbar tabs, the drawer header (phone, region,
 * banner) and the news badge through the interface methods at the end. The badge count rebuilds
 * the shared option list in place, so the adapter created in onCreate sees the change. With an
 * empty back stack, Back closes the app only on a second press within 2500 ms.
 */
package com.lanvifen.app.ui.main.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lanvifen.app.R;
import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.intrface.IMenuHeaderSettable;
import com.lanvifen.app.core.intrface.ITurnable;
import com.lanvifen.app.core.model.MenuOption;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.type.FragmentType;
import com.lanvifen.app.core.type.MenuItemType;
import com.lanvifen.app.core.utils.FragmentTransition;
import com.lanvifen.app.ui.main.screen.detalizaion.fragment.DetalizationFragment;
import com.lanvifen.app.ui.main.screen.faq.fragment.FaqListFragment;
import com.lanvifen.app.ui.main.screen.menu.MenuAdapter;
import com.lanvifen.app.ui.main.screen.offer.fragment.OfferListFragment;
import com.lanvifen.app.ui.main.screen.others.AboutDialog;
import com.lanvifen.app.ui.main.screen.others.LicenceDialog;
import com.lanvifen.app.ui.main.screen.pager.fragment.ContactsFragment;
import com.lanvifen.app.ui.main.screen.pager.fragment.DashboardFragment;
import com.lanvifen.app.ui.main.screen.pager.fragment.NewsFragment;
import com.lanvifen.app.ui.main.screen.payment.PaymentFragment;
import com.lanvifen.app.ui.main.screen.radio.RadioFragment;
import com.lanvifen.app.ui.main.screen.roaming.fragment.RoamingFragment;

import connection.cache.CacheHolder;
import connection.cache.cache.ICache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ITurnable, IMenuHeaderSettable {

    /**
     * Bundle key under which selectedItem is saved and restored.
     */
    private static final String STATE_SELECTED_POSITION = "selected_position";

    /**
     * Static, so the flag belongs to the class rather than to one activity instance. The first
     * Back press on an empty back stack sets it, and a delayed runnable clears it 2500 ms later.
     */
    private static boolean backPressed;
    private DrawerLayout drawerLayout;
    private ListView leftPanel;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Zero-based option index (header already subtracted) of the last fragment opened from the
     * drawer.
     */
    private int selectedItem;
    private View headerView;
    private TextView phoneNumberView;
    private TextView regionView;
    private ImageView imageView;
    private FragmentTransition fragmentTransition;

    private RelativeLayout toolbarContainer;
    private TabLayout tabs;
    private Toolbar toolbar;
    private User user;
    /**
     * This exact list object is handed to MenuAdapter, so the code refills it rather than
     * reassigning it; a new list would leave the adapter showing stale options.
     */
    private List<MenuOption> menuOptionList = new ArrayList<>();
    private MenuAdapter adapter;
    private int newMessagesCount = 0;
    private Menu menu;

    /**
     * Every Calendar field down to milliseconds is overwritten, so the result is a fixed instant
     * in the device's default time zone, whatever the current time is.
     */
    private Date getRadioEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2017);
        calendar.set(Calendar.MONTH, 10);
        calendar.set(Calendar.DAY_OF_MONTH, 19);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Builds one of two arrays that differ only by the radio entry, which is present until the
     * cutoff passes. Every option after News therefore shifts by one position once the date
     * passes. Only the News option carries newNewsCount. Exit has a null fragment class, which the
     * drawer click listener uses to call exit().
     */
    private MenuOption[] getMenuOptions(int newNewsCount) {
        Date now = new Date();
        return now.after(getRadioEndDate()) ?
                new MenuOption[]{
                        new MenuOption(R.string.mnu_info, DashboardFragment.class, MenuItemType.INFO),
                        new MenuOption(R.string.mnu_roaming, RoamingFragment.class, MenuItemType.ROAMING),
                        new MenuOption(R.string.mnu_detail, DetalizationFragment.class, MenuItemType.DETALISATION),
                        new MenuOption(R.string.mnu_faq, FaqListFragment.class, MenuItemType.FAQ),
                        new MenuOption(R.string.mnu_news, NewsFragment.class, MenuItemType.NEWS, newNewsCount),
                        new MenuOption(R.string.mnu_contacts, ContactsFragment.class, MenuItemType.CONTACTS),
                        new MenuOption(R.string.mnu_offers, OfferListFragment.class, MenuItemType.OFFERS),
                        new MenuOption(R.string.mnu_payment, PaymentFragment.class, MenuItemType.PAYMENT),
                        new MenuOption(R.string.mnu_exit, null, MenuItemType.EXIT)
                } : new MenuOption[]{
                        new MenuOption(R.string.mnu_info, DashboardFragment.class, MenuItemType.INFO),
                        new MenuOption(R.string.mnu_roaming, RoamingFragment.class, MenuItemType.ROAMING),
                        new MenuOption(R.string.mnu_detail, DetalizationFragment.class, MenuItemType.DETALISATION),
                        new MenuOption(R.string.mnu_faq, FaqListFragment.class, MenuItemType.FAQ),
                        new MenuOption(R.string.mnu_news, NewsFragment.class, MenuItemType.NEWS, newNewsCount),
                        new MenuOption(R.string.mnu_radio, RadioFragment.class, MenuItemType.RADIO),
                        new MenuOption(R.string.mnu_contacts, ContactsFragment.class, MenuItemType.CONTACTS),
                        new MenuOption(R.string.mnu_offers, OfferListFragment.class, MenuItemType.OFFERS),
                        new MenuOption(R.string.mnu_payment, PaymentFragment.class, MenuItemType.PAYMENT),
                        new MenuOption(R.string.mnu_exit, null, MenuItemType.EXIT),
                };
    }

    /**
     * Fragments are tagged with the item type name. If one with that tag is already attached,
     * nothing is replaced and selectedItem keeps its value; only the drawer closes. Otherwise the
     * class is instantiated reflectively, which needs a public no-argument constructor. Any
     * failure is printed, and the drawer still closes.
     */
    protected void optionClicked(final MenuItemType itemType, final Class fragmentClass,
                                 View menuItem, int selectedItemPosition) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(itemType.name());
        if (fragment == null) {
            try {
                fragment = (Fragment) fragmentClass.newInstance();
                Bundle args = new Bundle();
                args.putParcelable("user", user);
                fragment.setArguments(args);
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so Back
                // from the new screen does not return to earlier screens.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Analytic.sendEvent(this, "Menu Action", "Change Fragment", itemType.name());
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.content, fragment, itemType.name())
                        .commit();
                selectedItem = selectedItemPosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Releases loaded resources and clears the shared cache before login starts, then finishes
     * this activity so it is not left beneath login.
     */
    protected void exit() {
        ICache cache = CacheHolder.getInstance();
        ResourceLoader.dispose();
        cache.clearCache();
        startActivity(LoginActivity.getLoginIntent(this));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The toolbar must exist before setupDrawerToggle runs, because the toggle is bound to it.
        // getUser must run before FragmentTransition and the fragments, which take the user.
        setUpToolbar();
        getUser(savedInstanceState);

        drawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);
        leftPanel = (ListView) drawerLayout.findViewById(R.id.navigation_view);

        // Inflated against leftPanel for its layout params but not attached; addHeaderView makes
        // it list position 0, so every option sits one list position later than its index.
        headerView = getLayoutInflater().inflate(R.layout.drawer_header, leftPanel, false);
        phoneNumberView = (TextView) headerView.findViewById(R.id.drawer_phone_number);
        regionView = (TextView) headerView.findViewById(R.id.drawer_zone);
        imageView = (ImageView) headerView.findViewById(R.id.drawer_header_image);

        // Used only by banner clicks in setBanner.
        fragmentTransition = new FragmentTransition(user, this, R.id.content);
        leftPanel.addHeaderView(headerView);

        leftPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header are ignored. With one header, list position 3 still fetches
                // its item through the header-aware parent, then becomes option index 2 for
                // selection and for selectedItem.
                if (position >= leftPanel.getHeaderViewsCount()) {
                    MenuOption menuOption = (MenuOption) parent.getItemAtPosition(position);
                    position -= leftPanel.getHeaderViewsCount();
                    setSelectedPosition(position);
                    if (menuOption.getFragmentClass() != null) {
                        optionClicked(menuOption.getType(), menuOption.getFragmentClass(), view, position);
                    } else {
                        exit();
                    }
                }
            }
        });

        menuOptionList.clear();
        // Starts with a zero news count; setMessageNewCount refills the list later.
        menuOptionList.addAll(Arrays.asList(getMenuOptions(0)));
        adapter = new MenuAdapter(getBaseContext(), menuOptionList);
        leftPanel.setAdapter(adapter);

        if (savedInstanceState != null) {
            selectedItem = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        drawerToggle = setupDrawerToggle();
        drawerLayout.setDrawerListener(drawerToggle);

        // The dashboard is added only when the manager holds no fragments. After recreation the
        // restored fragment stays, and the null check covers a manager that returns null instead
        // of an empty list.
        if (getSupportFragmentManager().getFragments() == null ||
                getSupportFragmentManager().getFragments().isEmpty()) {
            Bundle args = new Bundle();
            args.putParcelable("user", user);
            Fragment dashboard = new DashboardFragment();
            dashboard.setArguments(args);

            // Tagged INFO, so a later Info tap finds it through findFragmentByTag and does not
            // replace it.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, dashboard, MenuItemType.INFO.name()).commit();
        }

    }

    /**
     * Takes an option index, where -1 clears the highlight. It redraws just the old and new rows
     * by passing each row's current view back to adapter.getView. Indexes outside the adapter,
     * such as -1, are skipped.
     */
    private void setSelectedPosition(int position) {
        int oldPosition = adapter.getSelected();
        adapter.setSelected(position);
        int positions[] = {oldPosition, position};
        for (int pos : positions) {
            if (pos >= 0 && pos < adapter.getCount()) {
                adapter.getView(pos, getViewByPosition(pos), leftPanel);
            }
        }
    }

    /**
     * Converts an option index to a list position by adding the header count. A visible row is
     * taken from the ListView children, offset from the first visible position. An off-screen row
     * gets a fresh view from the ListView's header-aware adapter. Example: first visible 0 and
     * option 2 give list position 3, which is child 3.
     */
    public View getViewByPosition(int pos) {
        pos += leftPanel.getHeaderViewsCount();
        final int firstListItemPosition = leftPanel.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + leftPanel.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return leftPanel.getAdapter().getView(pos, null, leftPanel);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return leftPanel.getChildAt(childIndex);
        }
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        // Ties the drawer to the toolbar's home button; the two strings describe opening and
        // closing for accessibility.
        return new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    /**
     * These views may be missing from the layout, in which case the fields stay null and every tab
     * method below does nothing.
     */
    private void setUpToolbar() {
        toolbarContainer = (RelativeLayout) findViewById(R.id.toolbar_container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabs = (TabLayout) findViewById(R.id.pager_header);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedItem);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to 0 when the key is missing.
        selectedItem = savedInstanceState.getInt(STATE_SELECTED_POSITION, 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the activity state is restored, so the toolbar indicator matches whether
        // the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.global, menu);
        this.menu = menu;

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps to open or close the drawer before any menu item is
        // matched.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.mnu_licence:
                LicenceDialog dialog = new LicenceDialog();
                dialog.show(getSupportFragmentManager(), "LICENCE");
                return true;
            case R.id.mnu_about:
                AboutDialog aboutDialog = new AboutDialog();
                aboutDialog.show(getSupportFragmentManager(), "ABOUT");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Below API 11, Back is handled on key up: it closes an open drawer first, otherwise it
        // goes back. Other keys reach super.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    onBackPressed();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Entries added by fragments are popped normally; the exit confirmation applies only once
        // the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (backPressed) {
                finish();
                System.exit(0);
            }
            Toast.makeText(this, R.string.app_twice_exit, Toast.LENGTH_SHORT).show();
            backPressed = true;
            // The Handler posts to the main thread and resets the flag after 2500 ms, so only two
            // presses inside that window close the app.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2500);
        }
    }

    /**
     * The intent extra takes priority, and the saved state is only a second source. Exceptions
     * while unparcelling are swallowed, leaving user null, which sends the app to login and
     * finishes this activity.
     */
    public void getUser(Bundle savedInstanceState) {
        try {
            if (getIntent() != null) {
                user = getIntent().getParcelableExtra("user");
            }
            if (user == null && savedInstanceState != null) {
                user = savedInstanceState.getParcelable("user");
            }
        } catch (Exception e) {
            //do nothing
        }
        if (user == null) {
            startActivity(LoginActivity.getLoginIntent(this));
            finish();
        }
    }

    @Override
    public void showTabs(ViewPager viewPager) {
        // Makes the tabs visible first, then binds them to the pager so the tabs follow its pages
        // and titles.
        showTabs();
        if (tabs != null && toolbarContainer != null) {
            tabs.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void showTabs() {
        if (tabs != null && toolbarContainer != null) {
            tabs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addTab(final String name, final Object tag) {
        if (tabs != null && toolbarContainer != null) {
            TabLayout.Tab tab = tabs.newTab().setText(name);
            if (tag != null) {
                tab.setTag(tag);
            }
            tabs.addTab(tab);
        }
    }

    @Override
    public Integer getActiveTab() {
        // Returns -1 when the tab views are absent.
        return tabs != null && toolbarContainer != null ? tabs.getSelectedTabPosition() : -1;
    }

    @Override
    public void setActiveTab(final int selected) {
        // Only the upper bound is checked here; the null check on the returned tab covers an index
        // the TabLayout cannot resolve.
        if (tabs != null && toolbarContainer != null && selected < tabs.getTabCount()) {
            final TabLayout.Tab tab = tabs.getTabAt(selected);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    public void setOnTabSelectedListener(final TabLayout.OnTabSelectedListener listener) {
        if (tabs != null && toolbarContainer != null) {
            tabs.setOnTabSelectedListener(listener);
        }
    }

    /**
     * Removes the tabs and the listener as well as hiding the bar, so the next screen starts with
     * an empty tab bar.
     */
    @Override
    public void hideTabs() {
        if (tabs != null && toolbarContainer != null) {
            tabs.setVisibility(View.GONE);
            tabs.removeAllTabs();
            tabs.setOnTabSelectedListener(null);
        }
    }

    @Override
    public void setPhoneNumber(String phone) {
        if (phoneNumberView != null) {
            phoneNumberView.setText(phone);
        }
    }

    @Override
    public void setRegion(String region) {
        if (regionView != null) {
            regionView.setText(region);
        }
    }

    /**
     * A null url shows the default drawable. Otherwise Picasso loads the image asynchronously and
     * falls back to the default on error. An unknown type id removes the click action. A click
     * clears the drawer highlight (-1), because the target is not a menu option, then opens the
     * target with elementId and closes the drawer.
     */
    @Override
    public void setBanner(String url, Long fragmentTypeId, final Long elementId) {
        if (imageView != null) {
            if (url == null) {
                imageView.setImageResource(R.drawable.ic_adv);
            } else {
                Picasso.with(this).load(url).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        //do nothing
                    }

                    @Override
                    public void onError() {
                        imageView.setImageResource(R.drawable.ic_adv);
                    }
                });
            }
            final FragmentType fragmentType = FragmentType.getById(fragmentTypeId);
            if (fragmentType != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedPosition(-1);
                        fragmentTransition.makeTransition(fragmentType, elementId);
                        drawerLayout.closeDrawers();
                    }
                });
            } else {
                imageView.setOnClickListener(null);
            }
        }
    }

    /**
     * Negative counts are clamped to 0. Rebuilding the whole option array also adds or drops the
     * radio entry if the cutoff passed since the last build. The adapter check covers a call made
     * before onCreate creates the adapter.
     */
    @Override
    public void setMessageNewCount(int newMessagesCount) {
        if (newMessagesCount < 0) {
            newMessagesCount = 0;
        }
        this.newMessagesCount = newMessagesCount;
        menuOptionList.clear();
        menuOptionList.addAll(Arrays.asList(getMenuOptions(newMessagesCount)));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getMessageNewCount() {
        return newMessagesCount;
    }
}
