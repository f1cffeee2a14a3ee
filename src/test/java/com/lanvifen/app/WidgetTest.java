/*
 * Robolectric tests of the home-screen widget, with ShadowAppWidgetManager acting as the launcher.
 * addWidget binds widget id 7 to WidgetProvider, reads the configure activity's class from the
 * provider's appwidget metadata and starts it with that id. configure then signs in there and
 * picks a resource by title, and widget() rebuilds the widget's view from its last update. The
 * tests cover the configuration result and the stored pick, rotation and back, the drawn ring,
 * refresh through a login in widget mode, a failed refresh and deletion, each starting with
 * Screens.server().
 */
package com.lanvifen.app;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.app.application.Preferences;
import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.core.utils.TariffReconnector;
import com.lanvifen.app.ui.main.activity.LoginActivity;
import com.lanvifen.app.ui.widget.provider.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;


import stubs.server.SelfCareServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget in Robolectric's AppWidgetManager, which stands for the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * The one widget id used both for binding and for every preference lookup.
     */
    private static final int ID = 7;
    private final ComponentName provider = new ComponentName(Screens.context(), WidgetProvider.class);
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(Screens.context()));

    /** As the launcher adds the widget: binds an id and starts the configure activity its provider info names. */
    private ActivityController<? extends Activity> addWidget() throws Exception {
        launcher.bindAppWidgetId(ID, provider);
        PackageManager pm = Screens.context().getPackageManager();
        ActivityInfo receiver = pm.getReceiverInfo(provider, PackageManager.GET_META_DATA);
        XmlResourceParser xml = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // The loop skips to the first start tag, the provider element, whose android:configure
        // attribute names the configure activity.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        // setup runs create, start and resume; the controller is returned so callers can recreate
        // or destroy the activity.
        return Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup();
    }

    /** Adds the widget, signs in on its configure screen and picks the resource with that title. */
    private void configure(String title) throws Exception {
        ActivityController<? extends Activity> controller = addWidget();
        Activity config = controller.get();
        Screens.signIn(config, "7011234567", "secret");
        Screens.waitFor(() -> Screens.texts(config.getWindow().getDecorView()).contains(title));
        Screens.idle(1500); // the user reads the list: the loader's own update (1 s after the load) is over
        Screens.find(config.getWindow().getDecorView(), title).performClick();
        Screens.idle(100);
        // The configure activity is torn down after the pick, as its finishing would do on a
        // device.
        controller.pause().stop().destroy();
    }

    /** The widget as the user sees it: its initial layout with the last update applied. */
    private View widget() {
        // The initial layout is rebuilt with the last update applied, so each call reflects the
        // widget's current state.
        launcher.reconstructWidgetViewAsIfPhoneWasRotated(ID);
        return launcher.getViewFor(ID);
    }

    private static Bitmap ring(View widget) {
        // The ring is read as a Bitmap; the host draws no pixels, so tests compare it only by
        // width and identity.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_res)).getDrawable()).getBitmap();
    }

    private static boolean shown(View widget, int id) {
        return widget.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void configureLogsInListsTheResourcesAndStoresThePick() throws Exception {
        Screens.server();
        Activity config = addWidget().get();
        assertTrue(config.findViewById(R.id.login).isShown());
        Screens.signIn(config, "7011234567", "secret");
        Screens.waitFor(() -> Screens.texts(config.getWindow().getDecorView()).contains("Calls to other networks"));
        RecyclerView list = config.findViewById(R.id.widget_config_list);
        // The configure list holds ten items on this account's seed data.
        assertEquals(3 + 3 + 4, list.getAdapter().getItemCount());
        Screens.find(list, "Calls to other networks").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(ID, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.isFinishing());
        // The pick is stored per widget id; "Calls to other networks" is stored as 11, and "Main
        // balance" as 1 in the deletion test.
        assertEquals(11, Preferences.getResourceOfWidget(config, ID));
    }

    @Test
    public void theLoginSurvivesRotationAndBackLeavesTheConfiguration() throws Exception {
        Screens.server();
        // Recreating right after setup stands for a rotation; the login fragment stays on the back
        // stack and the toolbar stays hidden while it shows.
        AppCompatActivity config = (AppCompatActivity) addWidget().recreate().get();
        assertEquals(1, config.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(config.findViewById(R.id.widget_config_toolbar_container).isShown());
        // Back from the login leaves the configuration, which finishes with RESULT_CANCELED so the
        // launcher drops the widget.
        config.onBackPressed();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }

    @Test
    public void newlyConfiguredWidgetShowsTheChosenRingAndTitle() throws Exception {
        Screens.server();
        configure("Bonus balance");
        View widget = widget();
        assertEquals("Bonus balance", ((TextView) widget.findViewById(R.id.widget_res_title)).getText().toString());
        // The initial layout has no image: a ring of the widget's circle size was drawn into it.
        int size = (int) Screens.context().getResources().getDimension(R.dimen.widget_circle_size);
        // The width equals the dimension, truncated to whole pixels.
        assertEquals(size, ring(widget).getWidth());
        assertTrue(shown(widget, R.id.widget_refresh));
    }

    @Test
    public void refreshLogsInAgainInWidgetModeAndShowsTheNewValues() throws Exception {
        SelfCareServer server = Screens.server();
        configure("Main balance");
        Bitmap before = ring(widget());
        // Meanwhile the subscriber reconnects the tariff (its fee, 1990, leaves 510.5) and the app forgets the user.
        new TariffReconnector(Screens.context(), null).reconnectTariff(ResourceLoader.getUser().getSessionForRequest(), 0);
        Screens.waitFor(() -> server.getBalance("7011234567").compareTo(new BigDecimal("510.5")) == 0);
        // With the user forgotten, the refresh cannot reuse a session and must go through the
        // login.
        ResourceLoader.dispose();
        launcher.getViewFor(ID).findViewById(R.id.widget_refresh_section).performClick();
        Screens.idle(100);
        // While the refresh runs, the progress bar replaces the refresh button.
        assertTrue(shown(widget(), R.id.progress_bar));
        assertFalse(shown(widget(), R.id.widget_refresh));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extra's default is true, so this passes only if the widget's login intent sets it to
        // false.
        assertFalse(login.getBooleanExtra(LoginActivity.INVOKED_FROM_APP, true));
        // Robolectric only records the started intent, so the login screen is started here; the
        // test then waits until it finishes and the refresh button returns.
        Activity loginScreen = Screens.start(login);
        Screens.waitFor(() -> loginScreen.isFinishing() && shown(widget(), R.id.widget_refresh));
        assertFalse(shown(widget(), R.id.progress_bar));
        // Drawn anew from the reloaded resources (this host draws no pixels, so the value is read from the loader).
        assertNotSame(before, ring(widget()));
        assertEquals(0, new BigDecimal("510.5").compareTo(ResourceLoader.getInstance().getResources().getPrepaids().get(0).getValue()));
        assertEquals("Main balance", ((TextView) widget().findViewById(R.id.widget_res_title)).getText().toString());
    }

    @Test
    public void failedRefreshShowsAToastAndStopsTheProgress() throws Exception {
        SelfCareServer server = Screens.server();
        configure("Main balance");
        server.reset(); // the session ends on the server
        launcher.getViewFor(ID).findViewById(R.id.widget_refresh_section).performClick();
        // The toast comes from the refresh request answered by the reset server.
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Screens.context().getString(R.string.srv_598), ShadowToast.getTextOfLatestToast());
        // The idle lets the widget's last update land before the progress bar and the refresh
        // button are checked.
        Screens.idle(1500);
        assertTrue(shown(widget(), R.id.widget_refresh));
        assertFalse(shown(widget(), R.id.progress_bar));
    }

    @Test
    public void deletingTheWidgetForgetsItsResource() throws Exception {
        Screens.server();
        configure("Main balance");
        assertEquals(1, Preferences.getResourceOfWidget(Screens.context(), ID));
        Screens.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
        Screens.idle(100);
        // After the delete broadcast the widget reads back as Long.MIN_VALUE, meaning no stored
        // resource, and no widget ids remain.
        assertEquals(Long.MIN_VALUE, Preferences.getResourceOfWidget(Screens.context(), ID));
        assertEquals(0, Preferences.getWidgetIds(Screens.context()).size());
    }
}
