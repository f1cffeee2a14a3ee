/*
 * Robolectric UI tests that log in through the stub self-care server and open one drawer screen
 * each: roaming, call details, top-up and radio. They then check both what the screen shows and,
 * where the app orders something, the server's state. Each test calls Screens.server() first,
 * because it resets the server and clears the app's process-wide state, which must happen before
 * the login. The private helpers at the end drive the widgets: pickCountry, row, switcher and
 * confirm work the roaming list, while details, pickDate, dialog, tap, fling and touch work the
 * call-details screen. Every wait goes through Screens.waitFor, which keeps the main looper
 * running until its condition holds.
 */
package com.lanvifen.app;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanvifen.app.core.type.MenuItemType;
import com.lanvifen.app.ui.main.activity.MainActivity;
import com.lanvifen.app.ui.main.screen.radio.RadioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SelfCareServer;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Roaming, call details, top-up and radio, opened from the drawer or the banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RoamingDetailTest {

    @Test
    public void roamingShowsTheCountrysServicesPricesAndOldSimNotice() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain("7019998877", "start");
        // pickCountry types only "Ge" and fails unless the first suggestion is exactly "Germany",
        // so this also checks the filtering.
        ExpandableListView list = pickCountry(main, "Ge", "Germany");
        List<String> texts = Screens.texts(main.findViewById(R.id.content));
        // This account gets the old-SIM notice; the next test logs in as another number and
        // asserts that the notice is absent.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Germany", main.getString(R.string.roaming_old_sim),
                "Roaming", "Internet abroad 100 MB", "Calls", "Internet")));
        // The Roaming switch starts off for this account on the seed data.
        assertFalse(switcher(list, "Roaming").isChecked());
        View calls = row(list, "Calls");
        // Clicking the group row expands it, and the idle lets the list lay out the child rows so
        // their price texts exist as views.
        list.performItemClick(calls, list.getPositionForView(calls), 0);
        Screens.idle(100);
        assertTrue(Screens.texts(list).containsAll(Arrays.asList("Calls home, per minute", "250₸")));
    }

    @Test
    public void roamingServiceTurnsOnAndOffOnTheServer() throws Exception {
        SelfCareServer server = Screens.server();
        MainActivity main = Screens.loginToMain("7011234567", "secret");
        ExpandableListView list = pickCountry(main, "Tu", "Turkey");
        assertFalse(Screens.texts(main.findViewById(R.id.content)).contains(main.getString(R.string.roaming_old_sim)));
        confirm(list, "Internet abroad 100 MB", "Turn on");
        // The wait is on server state, not the UI: the service's id must appear in the number's
        // enabled set once the order request completes.
        Screens.waitFor(() -> server.getEnabledServices("7011234567").contains(302L));
        assertEquals(new BigDecimal("1000.50"), server.getBalance("7011234567"));
        // The switch follows only after the app has handled the response, so it gets its own wait
        // after the server check.
        Screens.waitFor(() -> switcher(list, "Internet abroad 100 MB").isChecked());
        confirm(list, "Internet abroad 100 MB", "Turn off");
        Screens.waitFor(() -> !server.getEnabledServices("7011234567").contains(302L));
        Screens.waitFor(() -> !switcher(list, "Internet abroad 100 MB").isChecked());
        // The latest toast comes from the removal, so it proves the turn-off path ended in
        // success.
        assertEquals(main.getString(R.string.service_rem_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callDetailsShowTheDayByTypeTabsFlingAndDatePicker() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain("7011234567", "secret");
        RecyclerView records = details(main);
        TabLayout tabs = main.findViewById(R.id.pager_header);
        // Selecting tab 1 reloads the list, and the seed answers with three records.
        Screens.tab(main, 1);
        Screens.waitFor(() -> records.getChildCount() == 3);
        assertTrue(Screens.texts(records).containsAll(Arrays.asList("77017654321", "77771112233", "77272501234", "02:05")));
        // A right-to-left fling over the list moves the pager to tab 2, which holds one record.
        fling(records);
        Screens.waitFor(() -> tabs.getSelectedTabPosition() == 2 && records.getChildCount() == 1);
        assertTrue(Screens.texts(records).contains("77019998877"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // Confirming yesterday reloads the list for that day; the label shows the day, the month
        // and the four-digit year joined by dots.
        pickDate(main, day).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> Screens.texts(records).contains("77017654321"));
        assertEquals(String.format("%1$td.%1$tm.%1$tY", day), ((TextView) main.findViewById(R.id.detalisation_date)).getText().toString());

        // Thirty-nine more days back puts the pick forty days before today, which is still inside
        // the four-month window tested below.
        day.add(Calendar.DATE, -39);
        pickDate(main, day);
        // The picker's fragment rebuilds the dialog in the new activity, so the dialog is looked
        // up again instead of reusing the old reference.
        main.recreate(); // the screen turns with the picker open
        Screens.idle(100);
        DatePickerDialog turned = (DatePickerDialog) ShadowDialog.getLatestDialog();
        turned.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new activity comes from the rebuilt dialog's owner, because main is the destroyed
        // instance after recreate.
        Screens.waitFor(() -> Screens.texts(turned.getOwnerActivity().findViewById(R.id.content)).contains("77771112233"));
    }

    @Test
    public void pickerKeepsToFourMonthsAndAnOlderDayIsRefusedUnsent() throws Exception {
        SelfCareServer server = Screens.server();
        MainActivity main = Screens.loginToMain("7011234567", "secret");
        RecyclerView records = details(main);
        Calendar old = Calendar.getInstance();
        // Five months back lies outside the four-month window the picker allows.
        old.add(Calendar.MONTH, -5);
        DatePickerDialog picker = pickDate(main, old);
        Calendar min = Calendar.getInstance();
        min.add(Calendar.MONTH, -4);
        // The minimum is midnight four months ago; the Calendar keeps the current milliseconds, so
        // both sides are compared in whole seconds.
        min.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DATE), 0, 0, 0);
        assertEquals(min.getTimeInMillis() / 1000, picker.getDatePicker().getMinDate() / 1000);
        // The maximum reaches at least now, so today can be picked.
        assertTrue(picker.getDatePicker().getMaxDate() >= System.currentTimeMillis());
        picker.dismiss();
        server.reset(); // the session ends: a request now would send the user back to login
        ((DatePickerDialog.OnDateSetListener) main.getSupportFragmentManager().findFragmentById(R.id.content))
                .onDateSet(null, old.get(Calendar.YEAR), old.get(Calendar.MONTH), old.get(Calendar.DATE));
        // The fragment's listener is called directly with the five-month-old date, past the
        // picker's minimum, and it answers with the restriction toast.
        assertEquals(main.getString(R.string.detal_restriction), ShadowToast.getTextOfLatestToast());
        // The sleep and the idle give a request time to fail. No started activity, which would be
        // the login, and the five first-day records still shown prove that nothing was sent.
        Thread.sleep(500);
        Screens.idle(100);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(5, records.getChildCount());
    }

    @Test
    public void aPastDayComesBackFromTheCache() throws Exception {
        SelfCareServer server = Screens.server();
        MainActivity main = Screens.loginToMain("7011234567", "secret");
        RecyclerView records = details(main);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        pickDate(main, day).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yesterday's records are loaded first, so the cache holds that day.
        Screens.waitFor(() -> records.getChildCount() == 3);
        Screens.tab(main, 1);
        Screens.waitFor(() -> records.getChildCount() == 1);
        server.reset(); // the session ends: only the cache can answer now
        Screens.tab(main, 0);
        // After the server reset, tab 0 shows three records again, and the next check finds no
        // login started, so the cache answered.
        Screens.waitFor(() -> records.getChildCount() == 3);
        Thread.sleep(500);
        Screens.idle(100);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void voiceRecordOffersToCallOrCopyTheNumber() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain("7011234567", "secret");
        RecyclerView records = details(main);
        Screens.tab(main, 1);
        Screens.waitFor(() -> records.getChildCount() == 3);
        // Tapping the first voice record opens the dialog tagged DETAL_DIALOG.
        tap(records, records.getChildAt(0));
        dialog(main, "DETAL_DIALOG").getDialog().findViewById(R.id.dialog_detalization_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // The call button starts a dial intent, and the number gains a leading "+" in both the
        // tel: URI and the clipboard.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+77017654321", dial.getDataString());
        // The dialog closed after the call, so the record is tapped again to reopen it for the
        // copy.
        tap(records, records.getChildAt(0));
        dialog(main, "DETAL_DIALOG").getDialog().findViewById(R.id.dialog_detalization_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+77017654321", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.detalization_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentLoadsTheTopUpPageAndRefreshReloadsIt() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain("7011234567", "secret");
        WebView page = Screens.open(main, MenuItemType.PAYMENT).findViewById(R.id.payment_view);
        Screens.idle(100);
        // The WebView loads the top-up page, and the toolbar's load item then reloads it exactly
        // once.
        assertEquals("https://www.payment.example/ru/customers/Topup_Step1.aspx", shadowOf(page).getLastLoadedUrl());
        shadowOf(main).clickMenuItem(R.id.menu_load);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void radioBannerOpensTheRadioScreen() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain("7015550011", "radio");
        // banner waits until the app has set a click listener on the drawer image before tapping
        // it.
        Screens.banner(main);
        Screens.idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof RadioFragment);
        assertTrue(Screens.texts(main.findViewById(R.id.content)).contains(main.getString(R.string.radio_off_air)));
    }


    /**
     * Opens call details and waits for the five records the first tab shows on the seed data;
     * several tests rely on that count.
     */
    private static RecyclerView details(MainActivity main) throws Exception {
        RecyclerView records = Screens.open(main, MenuItemType.DETALISATION).findViewById(R.id.list_recycle_list);
        Screens.waitFor(() -> records.getChildCount() == 5);
        return records;
    }

    /** Types the start of a name into the roaming field and picks the country from the drop-down. */
    private static ExpandableListView pickCountry(MainActivity main, String typed, String country) throws Exception {
        AutoCompleteTextView field = Screens.open(main, MenuItemType.ROAMING).findViewById(R.id.view_roaming_country_selector);
        // The country list is loaded in the background; typing before it arrives would filter an
        // empty adapter.
        Screens.waitFor(() -> field.getAdapter().getCount() > 0);
        field.setText(typed);
        // The idle gives the adapter's filter time to publish its results before the drop-down
        // opens.
        Screens.idle(500);
        field.showDropDown();
        Screens.idle(100);
        assertEquals(country, field.getAdapter().getItem(0).toString());
        // Selecting row 0 and then completing picks the first suggestion the way a tap on it
        // would.
        field.setListSelection(0);
        field.performCompletion();
        ExpandableListView list = main.findViewById(R.id.view_roaming_details_list);
        // The details list fills only after the chosen country's services load.
        Screens.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Only attached children are searched, so the title must be laid out on screen (the h1000dp
     * qualifier gives a tall screen). A missing title throws an AssertionError naming it.
     */
    private static View row(ExpandableListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError(title);
    }

    private static CompoundButton switcher(ExpandableListView list, String service) {
        return (CompoundButton) row(list, service).findViewById(R.id.view_expandable_body_switcher);
    }

    private static void confirm(ExpandableListView list, String service, String button) throws Exception {
        // The add panel opens the order dialog; checking the confirm button's label shows whether
        // the dialog offers to turn the service on or off.
        row(list, service).findViewById(R.id.srv_add_panel).performClick();
        Screens.idle(100);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.order_dialog_confirm);
        assertEquals(button, ((TextView) ok).getText().toString());
        ok.performClick();
    }

    private static DialogFragment dialog(MainActivity main, String tag) {
        // The idle first lets a just-shown DialogFragment commit. The result is null when no
        // fragment has that tag.
        Screens.idle(100);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static DatePickerDialog pickDate(MainActivity main, Calendar day) {
        main.findViewById(R.id.detalisation_date).performClick();
        // The picker opens from the date label, and the date is set but not confirmed, so callers
        // either click the positive button or leave it open.
        DatePickerDialog picker = (DatePickerDialog) dialog(main, "datePicker").getDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        return picker;
    }

    private static void tap(View view, View at) {
        // touch is called with millis 0, which sends down and up at one point and no move, so it
        // registers as a tap.
        Screens.idle(400);
        // The point lies 10 px inside the child's top-left corner, in the parent's coordinates,
        // which is what dispatchTouchEvent on the parent expects.
        touch(view, at.getLeft() + 10, at.getTop() + 10, at.getLeft() + 10, 0);
    }

    /** A right-to-left fling over the first row of the view. */
    private static void fling(View view) {
        // For a 480 px wide view the finger goes down at x 470, moves to 240 after 50 ms and lifts
        // at x 10 after 100 ms, all at y 100.
        touch(view, view.getWidth() - 10, 100, 10, 100);
    }

    private static void touch(View view, float x, float y, float toX, long millis) {
        // All events share the down time t, and the event time advances by millis so the gesture
        // has a duration and a speed.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The midway move is sent only for a timed gesture; without it a fling would have no
        // motion to measure.
        if (millis > 0) view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, y, 0));
        Screens.idle(100);
    }
}
