package com.lanvifen.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.core.model.MenuOption;
import com.lanvifen.app.core.type.MenuItemType;
import com.lanvifen.app.ui.main.activity.LoginActivity;
import com.lanvifen.app.ui.main.activity.MainActivity;
import com.lanvifen.app.ui.main.screen.login.LoginFragment;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import connection.cache.CacheHolder;
import connection.task.RequestDisplacement;
import stubs.server.SelfCareServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as Android would: starts the launcher, follows the activities it starts, lets the
 * main looper run while requests to the stub server come back.
 */
public class Screens {

    /** The stub server started, back to its seed, and the app's process-wide state cleared. */
    public static SelfCareServer server() throws Exception {
        SelfCareServer server = SelfCareServer.start();
        server.reset();
        ResourceLoader.dispose();
        CacheHolder.getInstance().clearCache();
        Field firstEnter = LoginFragment.class.getDeclaredField("firstEnter");
        firstEnter.setAccessible(true);
        firstEnter.setBoolean(null, true);
        // A request an earlier test left running would take over this test's equal request.
        Field tasks = RequestDisplacement.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        ((Map<?, ?>) tasks.get(RequestDisplacement.getInstance())).clear();
        return server;
    }

    /** Types the number and password into the login screen and presses sign in. */
    public static void signIn(Activity login, String msisdn, String password) {
        ((EditText) login.findViewById(R.id.login)).setText(msisdn);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
    }

    /** Logs in from the login screen and returns the main screen it opens. */
    public static MainActivity loginToMain(String msisdn, String password) throws Exception {
        final Activity login = start(LoginActivity.getLoginIntent(context()));
        signIn(login, msisdn, password);
        waitFor(() -> login.isFinishing());
        return (MainActivity) follow(login);
    }

    /** Taps the drawer entry of the given type and returns the content it opens. */
    public static View open(MainActivity main, MenuItemType type) {
        ListView menu = (ListView) main.findViewById(R.id.navigation_view);
        for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++) {
            if (((MenuOption) menu.getItemAtPosition(i)).getType() == type) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle(100);
                return main.findViewById(R.id.content);
            }
        }
        throw new AssertionError(type + " not in the drawer");
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, started with the launcher's intent. */
    public static Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, created and resumed; null if none. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, for at most 15 s of real time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            idle(100);
        }
    }

    /** Taps the drawer's banner once the app has given it a target. */
    public static void banner(MainActivity main) throws Exception {
        View banner = main.findViewById(R.id.drawer_header_image);
        waitFor(banner::hasOnClickListeners);
        banner.performClick();
    }

    /** Selects the tab of the screen's pager header. */
    public static void tab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.pager_header)).getTabAt(index).select();
        idle(300);
    }

    /** The first TextView under the view whose text is text, null for none. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
