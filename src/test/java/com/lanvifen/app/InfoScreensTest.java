package com.lanvifen.app;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvifen.app.core.model.MenuOption;
import com.lanvifen.app.core.type.MenuItemType;
import com.lanvifen.app.ui.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.SelfCareServer;

import static com.lanvifen.app.Screens.texts;
import static com.lanvifen.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private static final String A = "7011234567";

    @Test
    public void newsCardsOpenOnTapAndTheNewsBannerOpensItsItem() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain(A, "secret");
        View content = main.findViewById(R.id.content);
        open(main, MenuItemType.NEWS);
        waitFor(() -> texts(content).contains("Night internet"));
        assertFalse(texts(content).contains("Unlimited internet at night for 25 tenge a day."));
        ((View) find(content, "Tariff Max").getParent()).performClick();
        TextView text = find(content, "20 GB and 1000 minutes a month. Details: 611");
        assertEquals("tel:611", ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());
        ((View) find(content, "Tariff Max").getParent()).performClick();
        assertFalse(texts(content).contains(text.getText().toString()));

        View banner = main.findViewById(R.id.drawer_header_image);
        waitFor(banner::hasOnClickListeners);
        banner.performClick();
        waitFor(() -> texts(content).contains("Unlimited internet at night for 25 tenge a day."));
    }

    @Test
    public void shownMessagesAreReadAndReadOnesCanBeRemoved() throws Exception {
        SelfCareServer server = Screens.server();
        MainActivity main = Screens.loginToMain(A, "secret");
        waitFor(() -> "2".equals(badge(main)));
        open(main, MenuItemType.NEWS);
        View content = main.findViewById(R.id.content);
        waitFor(() -> texts(content).contains("Tariff Max"));
        ((TabLayout) main.findViewById(R.id.pager_header)).getTabAt(1).select();
        waitFor(() -> server.getMessageStatus(A, 2) == 1);
        assertEquals("1", badge(main));
        RecyclerView list = (RecyclerView) row(find(content, "Welcome")).getParent();
        list.smoothScrollToPosition(2);
        waitFor(() -> server.getMessageStatus(A, 3) == 1);
        waitFor(() -> "".equals(badge(main)));

        ((ViewGroup) find(content, "Welcome").getParent().getParent()).findViewById(R.id.view_message_close).performClick();
        waitFor(() -> server.getMessageStatus(A, 1) == 2);
        assertFalse(texts(content).contains("Welcome"));
        swipeLeft(find(content, "Bonus credited"));
        waitFor(() -> server.getMessageStatus(A, 2) == 2);

        open(main, MenuItemType.NEWS);
        ((TabLayout) main.findViewById(R.id.pager_header)).getTabAt(1).select();
        waitFor(() -> texts(content).contains("Packages renew soon"));
        List<String> shown = texts(content);
        assertFalse(shown.contains("Welcome") || shown.contains("Bonus credited"));
    }

    private static void open(MainActivity main, MenuItemType type) {
        ListView menu = (ListView) main.findViewById(R.id.navigation_view);
        for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++) {
            if (((MenuOption) menu.getItemAtPosition(i)).getType() == type) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                Screens.idle(100);
                return;
            }
        }
        throw new AssertionError(type + " not in the drawer");
    }

    /** The count the drawer shows on the News entry ("" when none). */
    private static String badge(MainActivity main) {
        ListView menu = (ListView) main.findViewById(R.id.navigation_view);
        for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++) {
            if (((MenuOption) menu.getItemAtPosition(i)).getType() == MenuItemType.NEWS) {
                TextView count = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menu_item_count);
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Drags the list row holding the view to the left, as a finger would. */
    private static View row(View inRow) {
        while (!(inRow.getParent() instanceof RecyclerView)) inRow = (View) inRow.getParent();
        return inRow;
    }

    private static void swipeLeft(View inRow) {
        View row = row(inRow);
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        Screens.idle(1000);
    }
}
