/*
 * Drives the News, FAQ, Offers and Contacts screens of a logged-in app against the SelfCareServer
 * stub, with Screens starting the server, logging in, opening drawer entries and tabs, and polling
 * conditions. Each test calls Screens.server() and logs in first, so per-number server state such
 * as message statuses and sessions starts from the stub's seed data. Assertions read visible text
 * through texts() and poll with waitFor, because loading and picture fetches finish
 * asynchronously. The private helpers find the RecyclerView row around a view, read the drawer's
 * News badge and send a left swipe as touch events.
 */
package com.lanvifen.app;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvifen.app.core.model.MenuOption;
import com.lanvifen.app.core.type.MenuItemType;
import com.lanvifen.app.ui.main.activity.LoginActivity;
import com.lanvifen.app.ui.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import connection.cache.CacheHolder;
import stubs.server.SelfCareServer;

import static com.lanvifen.app.Screens.texts;
import static com.lanvifen.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * The seed subscriber most tests log in as; the message tests also query the server's
     * per-number state with it, so it must be the number used for login.
     */
    private static final String A = "7011234567";

    @Test
    public void newsCardsOpenOnTapAndTheNewsBannerOpensItsItem() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain(A, "secret");
        View banner = main.findViewById(R.id.drawer_header_image);
        waitFor(banner::hasOnClickListeners); // the banner's target comes with the dashboard's resources
        View content = Screens.open(main, MenuItemType.NEWS);
        waitFor(() -> texts(content).contains("Night internet"));
        // Cards start collapsed: the Night internet title is listed but its body text is not.
        assertFalse(texts(content).contains("Unlimited internet at night for 25 tenge a day."));
        ((View) Screens.find(content, "Tariff Max").getParent()).performClick();
        // Clicking the title row's parent expanded the Tariff Max card, so its body is now
        // findable; the row holding it also carries the news picture, which arrives later.
        TextView text = Screens.find(content, "20 GB and 1000 minutes a month. Details: 611");
        ImageView picture = (ImageView) row(text).findViewById(R.id.view_news_image);
        waitFor(() -> picture.getDrawable() != null);
        // The phone number in the body becomes a tel: link span; the first URLSpan over the whole
        // text must point at 611.
        assertEquals("tel:611", ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());
        ((View) Screens.find(content, "Tariff Max").getParent()).performClick();
        // A second click on the same title collapses the card and removes its body from the
        // visible texts.
        assertFalse(texts(content).contains(text.getText().toString()));

        // The banner targets the Night internet item: clicking it shows that card's body, hidden
        // at the start.
        banner.performClick();
        waitFor(() -> texts(content).contains("Unlimited internet at night for 25 tenge a day."));
    }

    @Test
    public void shownMessagesAreReadAndReadOnesCanBeRemoved() throws Exception {
        SelfCareServer server = Screens.server();
        MainActivity main = Screens.loginToMain(A, "secret");
        // The News badge starts at 2 for this subscriber.
        waitFor(() -> "2".equals(badge(main)));
        View content = Screens.open(main, MenuItemType.NEWS);
        waitFor(() -> texts(content).contains("Tariff Max"));
        // Tab 1 is the message list; a shown message gets status 1 on the server, and the badge
        // drops by one for it.
        Screens.tab(main, 1);
        waitFor(() -> server.getMessageStatus(A, 2) == 1);
        assertEquals("1", badge(main));
        // The RecyclerView is reached through the Welcome row; scrolling to position 2 brings the
        // third message on screen, which marks it too and empties the badge (badge returns "" when
        // the count view is hidden).
        RecyclerView list = (RecyclerView) row(Screens.find(content, "Welcome")).getParent();
        list.smoothScrollToPosition(2);
        waitFor(() -> server.getMessageStatus(A, 3) == 1);
        waitFor(() -> "".equals(badge(main)));

        // The same row is closed twice and then swiped; the test only requires that message 1 ends
        // with status 2 and its row is gone, so repeated triggers on a row already being removed
        // must not fail.
        View welcome = row(Screens.find(content, "Welcome"));
        welcome.findViewById(R.id.view_message_close).performClick();
        welcome.findViewById(R.id.view_message_close).performClick(); // before the rows move up
        swipeLeft(welcome); // while it is being removed
        waitFor(() -> server.getMessageStatus(A, 1) == 2);
        // Gives the removal animation time to finish before checking the row is gone.
        Screens.idle(1000);
        assertFalse(texts(content).contains("Welcome"));
        // Bonus credited is message 2, as the status check below shows; swiping it removes it on
        // the server.
        swipeLeft(Screens.find(content, "Bonus credited"));
        waitFor(() -> server.getMessageStatus(A, 2) == 2);

        // Reopening News and the message tab loads the list again; removed messages must not come
        // back.
        Screens.open(main, MenuItemType.NEWS);
        Screens.tab(main, 1);
        waitFor(() -> texts(content).contains("Packages renew soon"));
        List<String> shown = texts(content);
        assertFalse(shown.contains("Welcome") || shown.contains("Bonus credited"));
    }

    @Test
    public void messagesWithTheSessionGoneReturnToLogin() throws Exception {
        SelfCareServer server = Screens.server();
        MainActivity main = Screens.loginToMain(A, "secret");
        View content = Screens.open(main, MenuItemType.NEWS);
        waitFor(() -> texts(content).contains("Tariff Max"));
        // reset() drops the server's sessions, so the request made by opening tab 1 fails; the app
        // shows a toast and starts LoginActivity.
        server.reset();
        Screens.tab(main, 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void faqSearchKeepsMatchingQuestionsAndShowsTheAnswer() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain(A, "secret");
        View content = Screens.open(main, MenuItemType.FAQ);
        waitFor(() -> texts(content).containsAll(Arrays.asList("Account", "Internet")));
        // Puts an empty FAQ list into the app's cache under the FAQ request URL for language 1;
        // the check after the refresh still requires both groups, despite that cached empty list.
        CacheHolder.getInstance().put(SelfCareServer.start().getBaseUrl() + "/faq?lang=1", new ArrayList<>());
        shadowOf(main).clickMenuItem(R.id.menu_load);
        // The refresh item carries an action view only while loading; null means the reload
        // finished.
        waitFor(() -> shadowOf(main).getOptionsMenu().findItem(R.id.menu_load).getActionView() == null);
        assertTrue(texts(content).containsAll(Arrays.asList("Account", "Internet")));
        ExpandableListView list = (ExpandableListView) content.findViewById(R.id.list);
        // Expands the second group (flat position 1) before searching.
        list.performItemClick(list.getChildAt(1), 1, 0);
        EditText search = (EditText) content.findViewById(R.id.find);
        // Searching for Terminal filters the groups, so Internet disappears.
        search.setText("Terminal");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle(100);
        assertFalse(texts(content).contains("Internet"));
        shadowOf(main).clickMenuItem(R.id.menu_load); // the open group is no longer in the list
        waitFor(() -> shadowOf(main).getOptionsMenu().findItem(R.id.menu_load).getActionView() == null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.idle(100);
        assertEquals(Arrays.asList("Terminal", "Account", "How do I top up?"), texts(content));
        // Expands the question at flat position 1 and waits for its answer text.
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor(() -> texts(content).contains("Use Top-up in the menu, or any payment terminal."));

    }

    @Test
    public void theFaqBannerOpensOneAnswer() throws Exception {
        Screens.server();
        // Another seed subscriber, whose banner opens the FAQ screen with one question and its
        // answer already shown.
        MainActivity other = Screens.loginToMain("7019998877", "start");
        Screens.banner(other);
        waitFor(() -> texts(other.findViewById(R.id.content)).containsAll(Arrays.asList(
                "How do I set up mobile internet?", "Settings come by SMS. Call 611 to have them sent again.")));
    }

    @Test
    public void offersGridOpensDetails() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain(A, "secret");
        View content = Screens.open(main, MenuItemType.OFFERS);
        waitFor(() -> texts(content).containsAll(Arrays.asList("Double internet", "Bring a friend")));
        GridView grid = (GridView) content.findViewById(R.id.offers_grid);
        // Clicking the first grid cell replaces the grid with that offer's details; the exact list
        // fixes their order: title, description, two detail lines, then how to join.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> texts(content).contains("Twice the internet for a month."));
        assertEquals(Arrays.asList("Double internet", "Twice the internet for a month.", "10 GB instead of 5 GB", "30 days",
                "Dial *100# to join."), texts(content));
        ImageView header = (ImageView) content.findViewById(R.id.view_offer_header_image);
        // The header picture loads asynchronously, so it is polled.
        waitFor(() -> header.getDrawable() != null);
    }

    @Test
    public void theOffersBannerOpensOneOffer() throws Exception {
        Screens.server();
        MainActivity other = Screens.loginToMain("7015550123", "secret");
        Screens.banner(other);
        View details = other.findViewById(R.id.content);
        waitFor(() -> texts(details).contains("Bring a friend"));
        assertEquals(Arrays.asList("Bring a friend", "500 tenge for each friend who joins.", "500 tenge bonus",
                "The bonus comes after the friend's first top-up."), texts(details));
        // This offer has no footer picture, and its footer view is hidden rather than left empty.
        assertEquals(View.GONE, details.findViewById(R.id.view_offer_footer_image).getVisibility());
    }

    @Test
    public void contactCardsAndBranchesByCityCallAndShowOnTheMap() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain(A, "secret");
        View content = Screens.open(main, MenuItemType.CONTACTS);
        waitFor(() -> texts(content).containsAll(Arrays.asList("Call centre", "Online", "care@example.com")));
        TextView phone = Screens.find(content, "611, free from your phone");
        // The phone line's number becomes a tel: link to 611.
        assertEquals("tel:611", ((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class)[0].getURL());
        ImageView icon = (ImageView) ((View) phone.getParent()).findViewById(R.id.view_contact_card_item_img);
        // The icon beside the phone line comes from the local ic_contact_phone resource, compared
        // by the id the drawable was made from; the next card's picture is fetched and arrives
        // later.
        assertEquals(R.drawable.ic_contact_phone, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ImageView picture = (ImageView) ((View) Screens.find(content, "+7 727 250 06 11 from other phones").getParent()).findViewById(R.id.view_contact_card_item_img);
        waitFor(() -> picture.getDrawable() != null);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.pager_header);
        tabs.getTabAt(1).select();
        // Tab 1 lists branches; every city's branches are shown until a city is picked.
        waitFor(() -> texts(content).containsAll(Arrays.asList("Central office", "Mega branch", "Left bank")));
        Spinner cities = (Spinner) content.findViewById(R.id.view_branch_city_selector);
        // Spinner position 2 is the city holding Left bank; picking it filters Central office out.
        cities.setSelection(2);
        Screens.idle(100);
        assertFalse(texts(content).contains("Central office"));
        View card = row(Screens.find(content, "Left bank"));
        // The branch card is expanded through its title before its call and navigate buttons are
        // pressed.
        card.findViewById(R.id.view_group_title).performClick();
        card.findViewById(R.id.view_branch_call).performClick();
        // Call starts an activity whose data is a tel: URI with the branch number.
        assertEquals("tel:7172500611", shadowOf(main).getNextStartedActivity().getDataString());
        card.findViewById(R.id.view_branch_navigate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Navigate moves the pager to tab 2 and shows a dialog whose first text is the branch name
        // and whose second holds its phone and address.
        assertEquals(2, tabs.getSelectedTabPosition());
        List<String> popup = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("Left bank", popup.get(0));
        assertTrue(popup.get(1).contains("7172500611") && popup.get(1).contains("Kabanbay Batyr Ave 21"));
    }


    /** The count the drawer shows on the News entry ("" when none). */
    private static String badge(MainActivity main) {
        // Rows before getHeaderViewsCount are header views, not MenuOption items, so the scan
        // starts after them.
        ListView menu = (ListView) main.findViewById(R.id.navigation_view);
        for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++) {
            if (((MenuOption) menu.getItemAtPosition(i)).getType() == MenuItemType.NEWS) {
                // Asks the adapter for a fresh row view for position i rather than the on-screen
                // child, so the result follows the adapter's current data.
                TextView count = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menu_item_count);
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
            }
        }
        // null, unlike "", means the drawer has no News entry at all.
        return null;
    }

    /** The list row holding the view. */
    private static View row(View inRow) {
        while (!(inRow.getParent() instanceof RecyclerView)) inRow = (View) inRow.getParent();
        // Reached when the loop stops at the direct child of a RecyclerView; the view must sit
        // inside one, or the climb runs past the views and the cast fails.
        return inRow;
    }

    /** Drags the list row holding the view to the left, as a finger would. */
    private static void swipeLeft(View inRow) {
        View row = row(inRow);
        RecyclerView list = (RecyclerView) row.getParent();
        // The swipe runs along the row's vertical centre and starts at 90% of its width.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each 8% of the width further left: for a 400 px row x goes 360,
        // 328, ... 40, and ACTION_UP is sent at 40 (10% of the width) at t+120 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        // Lets the removal animation and any request the swipe starts run before the caller
        // checks.
        Screens.idle(1000);
    }
}
