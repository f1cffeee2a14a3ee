/*
 * Exercises LoginActivity against the stub server: form checks, the server's error codes shown as
 * toasts, password reset, remembered credentials in SecurePreference and the shortcut when a user
 * is already logged in. Screens drives the form and follows started activities, while toastAfter
 * ties each action to the toast it produces by counting toasts before and after. The seed numbers
 * play a normal subscriber, a blocked one and a number with no subscriber, as the responses
 * asserted here show.
 */
package com.lanvifen.app;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.application.SecurePreference;
import com.lanvifen.app.ui.main.activity.LoginActivity;
import com.lanvifen.app.ui.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.server.SelfCareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInOpensTheMainScreenWithThatUser() throws Exception {
        Screens.server();
        MainActivity main = Screens.loginToMain("7011234567", "secret");
        assertEquals("7011234567", ResourceLoader.getUser().getPhone());
        // The balance text appears only once the main screen has loaded the account, so it is
        // polled.
        Screens.waitFor(() -> Screens.texts(main.getWindow().getDecorView()).contains("2500.50 ₸"));
    }

    @Test
    public void loginRefusesBadInputWrongPasswordAndBlockedAccount() throws Exception {
        Screens.server();
        Activity login = Screens.start(LoginActivity.getLoginIntent(Screens.context()));
        // Nine digits fail the local number check.
        assertEquals(string(R.string.login_incorrect_number), toastAfter(() -> Screens.signIn(login, "701123456", "secret")));
        assertEquals(string(R.string.login_empty_password), toastAfter(() -> Screens.signIn(login, "7011234567", "")));
        assertNull("nothing sent", ShadowDialog.getLatestDialog());
        // A wrong password comes back from the server as srv_522.
        assertEquals(string(R.string.srv_522), toastAfter(() -> Screens.signIn(login, "7011234567", "wrong")));
        String blocked = toastAfter(() -> Screens.signIn(login, "7017654321", "secret"));
        // The lock message is formatted with the remaining minutes; both 15 and 14 are accepted,
        // so a minute passing during the run does not fail the check.
        assertTrue(blocked, blocked.equals(lockedFor(15)) || blocked.equals(lockedFor(14)));
        assertEquals(string(R.string.srv_523), toastAfter(() -> Screens.signIn(login, "7000000000", "secret")));
        assertFalse(login.isFinishing());
        // After every failure the form is still up and the last dialog has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_container).getVisibility());
    }

    @Test
    public void requestedPasswordReplacesTheOldOne() throws Exception {
        SelfCareServer server = Screens.server();
        Activity login = Screens.start(LoginActivity.getLoginIntent(Screens.context()));
        // Requesting a password applies the same number check as sign-in, with no dialog.
        assertEquals(string(R.string.login_incorrect_number), toastAfter(() -> requestPassword(login, "70112")));
        assertNull("nothing sent", ShadowDialog.getLatestDialog());
        // For an unknown number the server's own message text is shown, not a local string.
        assertEquals("This number is not a subscriber's.", toastAfter(() -> requestPassword(login, "7000000000")));
        requestPassword(login, "7011234567");
        // The dialog closing marks the request as done; the stub then holds a new password for the
        // number.
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        String password = server.getPassword("7011234567");
        assertFalse(password.equals("secret"));
        // The old password is refused once replaced.
        assertEquals(string(R.string.srv_522), toastAfter(() -> Screens.signIn(login, "7011234567", "secret")));
        Screens.signIn(login, "7011234567", password);
        Screens.waitFor(login::isFinishing);
        assertTrue(Screens.follow(login) instanceof MainActivity);
    }

    @Test
    public void rememberedCredentialsFillTheFormAndSignInOnFirstEntry() throws Exception {
        Screens.server();
        Screens.loginToMain("7011234567", "secret");
        // With remember on, the password is stored under usr_code.
        assertEquals("secret", prefs().getString("usr_code", null));
        ResourceLoader.dispose();
        Activity again = Screens.start(LoginActivity.getLoginIntent(Screens.context()));
        // The stored number is shown formatted, and the password field is refilled from the stored
        // value.
        assertEquals("(701) 123-45-67", text(again, R.id.login));
        assertEquals("secret", text(again, R.id.password));
        assertFalse("not the first entry: no automatic sign-in", again.isFinishing());

        Screens.server(); // a new process: first entry again
        Activity auto = Screens.start(LoginActivity.getLoginIntent(Screens.context()));
        Screens.waitFor(auto::isFinishing);
        assertTrue(Screens.follow(auto) instanceof MainActivity);
        // Automatic sign-in used the stored credentials, as the logged-in phone shows.
        assertEquals("7011234567", ResourceLoader.getUser().getPhone());
    }

    @Test
    public void chainedEditsAndStringSetsReadBackAsStored() {
        // Chained puts before one commit must all be stored, including a string set.
        prefs().edit().putBoolean("usr_choice", false).putString("usr_code", "other").putStringSet("usr_set", Collections.singleton("a")).commit();
        assertEquals("other", prefs().getString("usr_code", null));
        assertEquals(Collections.singleton("a"), prefs().getStringSet("usr_set", null));
    }

    @Test
    public void uncheckedRememberKeepsOnlyTheNumber() throws Exception {
        Screens.server();
        Activity login = Screens.start(LoginActivity.getLoginIntent(Screens.context()));
        ((CheckBox) login.findViewById(R.id.sign_remember)).setChecked(false);
        // With remember off, sign-in still succeeds but the password is not kept.
        Screens.signIn(login, "7011234567", "secret");
        Screens.waitFor(login::isFinishing);
        assertNull(prefs().getString("usr_code", null));

        Screens.server();
        Activity next = Screens.start(LoginActivity.getLoginIntent(Screens.context()));
        assertEquals("(701) 123-45-67", text(next, R.id.login));
        // On the next entry the number is filled but not the password, the box stays unchecked and
        // nothing signs in automatically even after a second.
        assertEquals("", text(next, R.id.password));
        assertFalse(((CheckBox) next.findViewById(R.id.sign_remember)).isChecked());
        Screens.idle(1000);
        assertFalse(next.isFinishing());
    }

    @Test
    public void alreadyLoggedInGoesStraightOn() throws Exception {
        Screens.server();
        Screens.loginToMain("7011234567", "secret");
        // With a user already logged in, the plain intent finishes at once and starts
        // MainActivity.
        Activity fromApp = Screens.start(LoginActivity.getLoginIntent(Screens.context()));
        assertTrue(fromApp.isFinishing());
        assertTrue(Screens.follow(fromApp) instanceof MainActivity);

        // With false as the second argument, the activity instead finishes with RESULT_OK for its
        // caller.
        Activity fromWidget = Screens.start(LoginActivity.getLoginIntent(Screens.context(), false));
        assertTrue(fromWidget.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fromWidget).getResultCode());
    }

    private static void requestPassword(Activity login, String msisdn) {
        ((EditText) login.findViewById(R.id.login)).setText(msisdn);
        login.findViewById(R.id.sign_get_password).performClick();
    }

    /** Runs the action and returns the text of the toast it leads to. */
    private static String toastAfter(Runnable action) throws Exception {
        // Counting toasts first means an earlier toast with the same text cannot satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        Screens.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String lockedFor(int minutes) {
        // Builds the expected srv_597 text with the minutes, a space and the unit_min string as
        // its argument.
        return Screens.context().getString(R.string.srv_597, minutes + " " + string(R.string.unit_min));
    }

    private static String string(int id) {
        return Screens.context().getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static SecurePreference prefs() {
        // A new instance on each call, with fixed name and key arguments; these must match the
        // app's own, since the tests read back what the login screen stored.
        return new SecurePreference(Screens.context(), "TeLe2ApP", "SECURE_PREFERENCE_SECRET_KEY", true);
    }
}
