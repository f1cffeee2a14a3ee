/*
 * Tests the main screen after login against the stub server: the dashboard's balances and resource
 * rings, refresh and session loss, tariff change and reconnect with their confirm dialogs, service
 * switches, drawer navigation, logout and the overflow menu. dashboard() logs the seed subscriber
 * in and waits for the first tab; the helpers below wait on titles, toasts and dialog state
 * because server calls finish asynchronously. Server-side effects are read back from
 * SelfCareServer.start() as balances, tariff ids and enabled services. The qualifier gives a tall
 * screen, so lists lay out enough rows for the getChildAt indexes used below.
 */
package com.lanvifen.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.ui.main.activity.LoginActivity;
import com.lanvifen.app.ui.main.activity.MainActivity;
import com.lanvifen.app.ui.main.screen.account.view.MainInfoView;
import com.lanvifen.app.ui.main.screen.account.view.ResourceView;
import com.lanvifen.app.ui.main.screen.detalizaion.fragment.DetalizationFragment;
import com.lanvifen.app.ui.main.screen.faq.fragment.FaqListFragment;
import com.lanvifen.app.ui.main.screen.offer.fragment.OfferListFragment;
import com.lanvifen.app.ui.main.screen.pager.fragment.ContactsFragment;
import com.lanvifen.app.ui.main.screen.pager.fragment.DashboardFragment;
import com.lanvifen.app.ui.main.screen.pager.fragment.NewsFragment;
import com.lanvifen.app.ui.main.screen.payment.PaymentFragment;
import com.lanvifen.app.ui.main.screen.roaming.fragment.RoamingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.SelfCareServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, from login on: dashboard tabs, drawer, menus, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MainScreenTest {
    /**
     * The seed subscriber dashboard() logs in; server-side checks read state by this number.
     */
    private static final String PHONE = "7011234567";

    @Test
    public void dashboardShowsBalancesTariffRingsAndDrawerHeader() throws Exception {
        MainActivity main = dashboard();
        List<String> texts = Screens.texts(main.findViewById(R.id.content));
        // Labels and amounts from the first tab; the current tariff name Smart is shown there too.
        assertTrue(texts.containsAll(asList("Main balance:", "2500.50 ₸", "Bonus balance:", "150.00 ₸", "Bonus minutes:", "30.00 min", "Smart")));
        // The tab ends with the three resource group titles in this order.
        assertEquals(asList("Calls", "Internet", "SMS"), texts.subList(texts.size() - 3, texts.size()));
        List<String> rings = new ArrayList<>();
        for (ResourceView view : views(main.findViewById(R.id.content), ResourceView.class)) {
            List<String> lines = ring(view);
            view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))); // unlimited ones have no amounts
            rings.add(lines.get(0) + " " + lines.get(2) + " " + lines.get(3));
        }
        assertEquals(asList("Minutes in network 180 of 300.00 min", "Favourite number ∞ Unlimited", "Calls to other networks 47 min",
                "Internet 3290 of 5120.00 MB", "Internet this month 1831 MB", "SMS 88 of 100.00 SMS", "SMS this month 12 SMS"), rings);
        // Child 0 is the drawer header with the formatted number and region; child 5 is News with
        // its badge of 2.
        ListView drawer = main.findViewById(R.id.navigation_view);
        assertEquals(asList("(701) 123-45-67", "Region 75"), Screens.texts(drawer.getChildAt(0)));
        assertEquals(asList("News", "2"), Screens.texts(drawer.getChildAt(5)));
    }

    @Test
    public void refreshShowsItsSpinnerAndReloadsAndAGoneSessionLogsOut() throws Exception {
        MainActivity main = dashboard();
        // Keeps the first row of the account info block, to check after the refresh that it was
        // rebuilt.
        View firstRow = views(main.findViewById(R.id.content), MainInfoView.class).get(0).findViewById(R.id.acc_info_tab);
        firstRow = ((ViewGroup) firstRow).getChildAt(0);
        MenuItem refresh = shadowOf(main).getOptionsMenu().findItem(R.id.menu_load);
        shadowOf(main).clickMenuItem(R.id.menu_load);
        // The refresh item holds a spinner action view while loading; the wait below ends when it
        // clears.
        assertTrue(refresh.getActionView() != null);
        final View old = firstRow;
        Screens.waitFor(() -> refresh.getActionView() == null);
        // A different view instance means the block was rebuilt from reloaded data.
        assertFalse(old == ((ViewGroup) main.findViewById(R.id.acc_info_tab)).getChildAt(0));

        SelfCareServer.start().reset(); // every session ends: 598 on the next request
        shadowOf(main).clickMenuItem(R.id.menu_load);
        // The refresh after the reset leads to LoginActivity; getNextStartedActivity consumes that
        // start, so the tab switch below must start LoginActivity again by itself.
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Screens.tab(main, 2);
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tariffTabShowsDetailsAndChangesWithAndWithoutPayback() throws Exception {
        MainActivity main = dashboard();
        Screens.tab(main, 2);
        select(main, "Smart"); // the tab opens on the first tariff
        // Waits on a section title the details list shows only once loaded.
        Screens.waitFor(() -> Screens.texts(main.findViewById(R.id.tariff_details_list)).contains("Beyond the packages"));
        List<String> texts = Screens.texts(main.findViewById(R.id.tariff_details_list));
        assertTrue(texts.toString(), texts.containsAll(asList("Included every month", "Monthly fee", "Beyond the packages", "About the tariff")));
        assertEquals(asList("Start", "Smart", "Max"), Screens.texts(main.findViewById(R.id.tariff_list)));
        // On the current tariff reconnect shows and change stays hidden; changeTo checks the
        // reverse for another tariff.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tariff_list_header).findViewById(R.id.tariff_reconnect).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tariff_change).getVisibility());

        // payback due (12 days of Smart's 1990 fee left): the payback dialog
        changeTo(main, "Start");
        // The payback dialog is formatted with the payback 796.0, both tariff names and a 0.0
        // figure.
        assertEquals(main.getString(R.string.tariff_change_payback, 796.0, "Smart", "Start", 0.0), dialogText());
        confirm(R.id.order_trf_dialog_confirm, main.getString(R.string.tariff_change_success, "Start"));
        // Tariff id 1 on the stub is Start, the tariff just chosen.
        assertEquals(1, SelfCareServer.start().getTariffId(PHONE));
        // 3296.50 is the 2500.50 starting balance plus the 796 shown in the dialog.
        assertEquals(new BigDecimal("3296.50"), SelfCareServer.start().getBalance(PHONE));
        Screens.tab(main, 0);
        Screens.waitFor(() -> Screens.texts(views(main.findViewById(R.id.content), MainInfoView.class).get(0)).contains("Start"));

        // Start has no fee, so no payback (543): the plain dialog
        Screens.tab(main, 2);
        changeTo(main, "Max");
        // The plain dialog shows Max's cost of 500.0; after confirming, the stub's tariff id for
        // the number is 3.
        assertEquals(main.getString(R.string.tariff_change_cost, "Max", 500.0), dialogText());
        confirm(R.id.order_trf_dialog_confirm, main.getString(R.string.tariff_change_success, "Max"));
        assertEquals(3, SelfCareServer.start().getTariffId(PHONE));
        Screens.tab(main, 0);
        // The info block shows the new tariff name once the dashboard reloads.
        Screens.waitFor(() -> Screens.texts(views(main.findViewById(R.id.content), MainInfoView.class).get(0)).contains("Max"));
    }

    @Test
    public void reconnectFromTheHeaderAndFromTheTariffTab() throws Exception {
        MainActivity main = dashboard();
        views(main.findViewById(R.id.content), MainInfoView.class).get(0).findViewById(R.id.tariff_reconnect).performClick();
        Screens.idle(100);
        assertEquals(main.getString(R.string.tariff_recon_text), dialogText());
        confirm(R.id.order_trf_dialog_confirm, main.getString(R.string.tariff_reconnect_success));
        // Reconnecting took 1990 off the 2500.50 balance, leaving 510.50.
        assertEquals(new BigDecimal("510.50"), SelfCareServer.start().getBalance(PHONE));

        Screens.tab(main, 2);
        // Smart is still the current tariff, so its header shows the reconnect button.
        select(main, "Smart");
        main.findViewById(R.id.tariff_list_header).findViewById(R.id.tariff_reconnect).performClick();
        Screens.idle(100);
        // the fee is more than is left on the balance: the server's 536
        confirm(R.id.order_trf_dialog_confirm, main.getString(R.string.srv_536));
        // The refused reconnect leaves the balance unchanged.
        assertEquals(new BigDecimal("510.50"), SelfCareServer.start().getBalance(PHONE));
    }

    @Test
    public void servicesTabAddsAndRemovesServicesAndShowsTheNewState() throws Exception {
        MainActivity main = dashboard();
        Screens.tab(main, 1);
        View content = main.findViewById(R.id.content);
        // Waits for the services list, then checks groups, services and their one-off and monthly
        // prices.
        Screens.waitFor(() -> Screens.texts(content).contains("Internet 1 GB"));
        List<String> texts = Screens.texts(content);
        assertTrue(texts.toString(), texts.containsAll(asList("Internet", "Internet 1 GB", "Calls and SMS", "Caller ID", "One-off", "990₸", "Monthly", "150₸")));
        // The switches follow the server's state: Internet 1 GB off, Caller ID on.
        assertFalse(service(main, "Internet 1 GB").isChecked());
        assertTrue(service(main, "Caller ID").isChecked());

        ((View) service(main, "Internet 1 GB").getParent()).performClick();
        // The row click opens the order dialog; confirm presses its confirm button and waits for
        // the success toast.
        Screens.idle(100);
        confirm(R.id.order_dialog_confirm, main.getString(R.string.service_add_success));
        // Service 101 is Internet 1 GB, now enabled on the server.
        assertTrue(SelfCareServer.start().getEnabledServices(PHONE).contains(101L));
        // The switch changes only after the list reloads, so it is polled.
        Screens.waitFor(() -> service(main, "Internet 1 GB").isChecked());

        ((View) service(main, "Caller ID").getParent()).performClick();
        Screens.idle(100);
        confirm(R.id.order_dialog_confirm, main.getString(R.string.service_rem_success));
        // The server list must be exactly 102 then 101 after Caller ID is removed, so order
        // matters in this assertion.
        assertEquals(asList(102L, 101L), SelfCareServer.start().getEnabledServices(PHONE));
        Screens.waitFor(() -> !service(main, "Caller ID").isChecked());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndTheBannerItsOwn() throws Exception {
        MainActivity main = dashboard();
        ListView drawer = main.findViewById(R.id.navigation_view);
        List<Class<?>> screens = Arrays.<Class<?>>asList(DashboardFragment.class, RoamingFragment.class, DetalizationFragment.class,
                FaqListFragment.class, NewsFragment.class, ContactsFragment.class, OfferListFragment.class, PaymentFragment.class);
        // Walks the entries from last to first, so the last one opened is the dashboard at row 1;
        // rows sit one below their list index because of the header.
        for (int i = screens.size() - 1; i >= 0; i--) {
            drawer.performItemClick(drawer.getChildAt(i + 1), i + 1, i + 1);
            Screens.idle(300);
            assertEquals(screens.get(i), content(main).getClass());
            // The open entry's text turns cyan while another row stays black; when the dashboard
            // is open, row 2 is checked instead of row 1.
            assertEquals(main.getResources().getColor(R.color.cyan), ((TextView) drawer.getChildAt(i + 1).findViewById(R.id.menu_item_text)).getCurrentTextColor());
            assertEquals(main.getResources().getColor(R.color.colorBlack), ((TextView) drawer.getChildAt(i == 0 ? 2 : 1).findViewById(R.id.menu_item_text)).getCurrentTextColor());
        }
        Fragment open = content(main);
        // Choosing the dashboard again while it is open keeps the same fragment instance.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        Screens.idle(300);
        assertSame(open, content(main));

        main.findViewById(R.id.drawer_header_image).performClick(); // banner: fragment 1 = NEWS
        Screens.idle(300);
        assertEquals(NewsFragment.class, content(main).getClass());
        // After the banner opens News, the dashboard row is no longer highlighted.
        assertEquals(main.getResources().getColor(R.color.colorBlack), ((TextView) drawer.getChildAt(1).findViewById(R.id.menu_item_text)).getCurrentTextColor());
    }

    @Test
    public void exitEntryLogsOutToLogin() throws Exception {
        MainActivity main = dashboard();
        ListView drawer = main.findViewById(R.id.navigation_view);
        // Row 9, after the eight screen entries, is Exit: it finishes the activity, clears the
        // user and starts LoginActivity.
        drawer.performItemClick(drawer.getChildAt(9), 9, 9);
        assertTrue(main.isFinishing());
        assertNull(ResourceLoader.getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overflowOpensLicenceAndAboutAndBackWarnsFirst() throws Exception {
        MainActivity main = dashboard();
        shadowOf(main).clickMenuItem(R.id.mnu_licence);
        Screens.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The licence dialog shows the licence title among its texts.
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.licence_title)));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(main).clickMenuItem(R.id.mnu_about);
        Screens.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        main.onBackPressed(); // once only: a second Back within 2.5 s calls System.exit
        assertEquals(main.getString(R.string.app_twice_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 3000 ms outlasts the Back window before the test ends.
        Screens.idle(3000);
    }

    /** Logs the seed subscriber in and waits for the dashboard's first tab to show its resources. */
    private static MainActivity dashboard() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain(PHONE, "secret");
        // The Bonus balance: label appears once the first tab shows its resources; a further 500
        // ms of idling follows before returning.
        Screens.waitFor(() -> Screens.texts(main.findViewById(R.id.content)).contains("Bonus balance:"));
        Screens.idle(500);
        return main;
    }

    private static Fragment content(MainActivity main) {
        // The fragment now in the content container, used to tell which screen a drawer entry
        // opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Presses the tariff's button on the tariff tab and waits for its details. */
    private static void select(MainActivity main, String tariff) throws Exception {
        TextView title = main.findViewById(R.id.tariff_title);
        // A non-empty title means the tab has shown its first tariff, so the list can be clicked.
        Screens.waitFor(() -> title.getText().length() > 0);
        Screens.find(main.findViewById(R.id.tariff_list), tariff).performClick();
        // Done when the title shows the chosen tariff.
        Screens.waitFor(() -> tariff.equals(title.getText().toString()));
    }

    /** Selects the tariff and presses change; returns once the dialog the payback check picks is up. */
    private static void changeTo(MainActivity main, String tariff) throws Exception {
        select(main, tariff);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tariff_change).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tariff_list_header).findViewById(R.id.tariff_reconnect).getVisibility());
        // The dialog open before the click is kept so the wait below passes only for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.tariff_change).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    private static String dialogText() {
        // The tariff change and reconnect dialogs put their message in order_trf_text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.order_trf_text)).getText().toString();
    }

    /** Presses the latest dialog's confirm button, drawn under the dialog's title, and waits for the toast. */
    private static void confirm(int button, String toast) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title must be among its visible texts and the button must have a laid-out
        // width, so a dialog with no room for them fails here.
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(shadowOf(dialog).getTitle().toString()));
        assertTrue(dialog.findViewById(button).getWidth() > 0);
        dialog.findViewById(button).performClick();
        // Waits for the exact toast first, then for the dialog to close.
        Screens.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        Screens.waitFor(() -> !dialog.isShowing());
    }

    /** The switch in the services list on the row titled title. */
    private static CompoundButton service(MainActivity main, String title) {
        for (TextView text : views(main.findViewById(R.id.content), TextView.class)) {
            // Matches the body title by id and exact text; the switch sits in the same parent.
            if (text.getId() == R.id.view_expandable_body_title && text.getText().toString().equals(title)) {
                return ((View) text.getParent()).findViewById(R.id.view_expandable_body_switcher);
            }
        }
        // Fails with the title when no row has it.
        throw new AssertionError(title);
    }

    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is checked even when hidden, but children of a non-visible ViewGroup are
        // skipped, so hidden subtrees add nothing.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The four text lines ResourceDrawer draws in a ring: title, end date, amount left, total. */
    private static List<String> ring(ResourceView view) throws Exception {
        // Reads the private resourceDrawer field and its getTextForLine method by name; renaming
        // either breaks this helper.
        Field field = ResourceView.class.getDeclaredField("resourceDrawer");
        field.setAccessible(true);
        Object drawer = field.get(view);
        Method line = drawer.getClass().getDeclaredMethod("getTextForLine", int.class);
        line.setAccessible(true);
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= 4; i++) lines.add((String) line.invoke(drawer, i));
        return lines;
    }
}
