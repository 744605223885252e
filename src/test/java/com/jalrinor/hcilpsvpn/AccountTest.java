/*
 * Robolectric tests of the account screens against the fake ApiServer. They cover sign-in with its
 * field checks, guest login, the user page for email and guest accounts, sign-out, and password
 * change. Each test drives activities by clicking views, then waits with idleUntil for the
 * asynchronous server reply. After that it checks toasts, field errors, the next activity started,
 * and what LoginInfoStore and the prefs hold. error and fill, defined here, read a field's error
 * text and submit the password form.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.ui.LoginActivity;
import com.ms.mss.ui.PasswordActivity;
import com.ms.mss.ui.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.session.LoginInfoStore;
import server.ApiServer;

public class AccountTest extends AppTest {

    /**
     * Returns the TextInputLayout's error as a String, or null when none is shown, so it can be
     * compared with resource strings or passed to assertNull.
     */
    static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    // Email user
    @Test
    public void accountShowsStoredLoginThenServerData() {
        ApiServer.addUser("u1@example.com", "secret123");
        // Signing in under two ANDROID_ID values registers two devices for the account, which the
        // page later shows as "Devices: 2". The second sign-in leaves that device's session
        // stored.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        signIn("u1@example.com", "secret123");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        signIn("u1@example.com", "secret123");
        // The upgrade happens after sign-in, so the stored login still holds the old class, and
        // the checks below show the page refreshing from the server.
        ApiServer.makePremium("u1@example.com");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("u1@example.com", text(user, R.id.tvUserTag));
        assertEquals("Devices: 2", text(user, R.id.tvUserDeviceNum));
        assertEquals(View.VISIBLE, user.findViewById(R.id.btUserSignout).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.btUserBind).getVisibility());
        assertEquals(1, ((ViewGroup) user.findViewById(R.id.ivUserAdView)).getChildCount());
        // The wait is needed because the expire tag hides only once the server's user data has
        // arrived.
        assertTrue(idleUntil(() -> user.findViewById(R.id.tv_expire_tag).getVisibility() == View.GONE));
        assertFalse(text(user, R.id.tvDuration).isEmpty());
        // The stored user info is also rewritten from the server's answer, so it now holds the
        // class after makePremium.
        assertEquals("1", LoginInfoStore.INSTANCE.getUserInfo().getClassType());
        user.findViewById(R.id.btUserUpdatapw).performClick();
        // The change-password button opens PasswordActivity.
        assertEquals(PasswordActivity.class.getName(), next(user).getComponent().getClassName());
    }

    // Guest
    @Test
    public void guestAccountOffersBindAndUpgrade() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Guest login finishes the login screen only after the server answers, hence the wait.
        login.findViewById(R.id.tourist_login).performClick();
        assertTrue(idleUntil(login::isFinishing));
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The guest's uid stands in as the page's tag, and the sign-out and change-password
        // buttons are hidden.
        assertEquals(LoginInfoStore.INSTANCE.getUserInfo().getUid(), text(user, R.id.tvUserTag));
        assertEquals(View.GONE, user.findViewById(R.id.btUserSignout).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.btUserUpdatapw).getVisibility());
        // Binding an email opens the login screen.
        user.findViewById(R.id.btUserBind).performClick();
        assertEquals(LoginActivity.class.getName(), next(user).getComponent().getClassName());
        user.findViewById(R.id.btUserUpgrade).performClick();
        assertWeb(next(user), "Pricing", "pricing/0");
        tapBack(user, R.id.tbUserBar);
        // Back navigation from the toolbar finishes the page.
        assertTrue(user.isFinishing());
    }

    @Test
    public void signOutEndsSession() {
        ApiServer.addUser("u3@example.com", "secret123");
        signIn("u3@example.com", "secret123");
        // Keeps the stored login JSON so it can be put back after sign-out.
        String stored = MSSApplication.Companion.getInstance().getPrefs().getString("user_login_info", "");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.btUserSignout).performClick();
        assertEquals(LoginActivity.class.getName(), next(user).getComponent().getClassName());
        assertEquals(string(R.string.logout_success), toast());
        // Sign-out clears the stored login to the empty string.
        assertEquals("", MSSApplication.Companion.getInstance().getPrefs().getString("user_login_info", ""));
        // Putting the old login back and opening the page again shows that the server no longer
        // accepts that token: the page clears it, which leaves a null token.
        LoginInfoStore.INSTANCE.saveUserLogin(stored);
        Robolectric.buildActivity(UserActivity.class).setup();
        assertTrue(idleUntil(() -> LoginInfoStore.INSTANCE.getUserInfo().getToken() == null));
    }

    @Test
    public void loginChecksFormThenServer() {
        // The password ends in one backslash (the Java literal has two), so a successful login
        // below shows it reached the server unaltered.
        ApiServer.addUser("l1@example.com", "secret123\\");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each submit shows only the first failing check. An empty email is reported before the
        // password, and a malformed email before an empty password.
        submit(login, "", "");
        assertEquals(string(R.string.email_empty), error(login, R.id.tilLoginUsername));
        submit(login, "l1-example.com", "");
        assertEquals(string(R.string.email_error), error(login, R.id.tilLoginUsername));
        submit(login, "l1@example.com", "");
        assertEquals(string(R.string.password_empty), error(login, R.id.tilLoginPassword));
        // The form checks pass here, so the toast carries the server's own message and the screen
        // stays open.
        submit(login, "l1@example.com", "wrong");
        assertTrue(idleUntil(() -> "Incorrect email or password".equals(toast())));
        assertFalse(login.isFinishing());
        // The right password finishes the screen and stores the user's email in LoginInfoStore.
        submit(login, "l1@example.com", "secret123\\");
        assertTrue(idleUntil(login::isFinishing));
        assertEquals(string(R.string.login_success), toast());
        assertEquals("l1@example.com", LoginInfoStore.INSTANCE.getUserInfo().getEmail());
    }

    // Failure
    @Test
    public void loginFailureShowsSystemError() throws Exception {
        // With a closed port as the only API host, every request fails at connect, and noRetries
        // keeps it to one attempt.
        MSSApplication.Companion.getInstance().setApiHosts(Collections.singletonList("localhost:" + closedPort()));
        noRetries();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "l1@example.com", "secret123");
        assertTrue(idleUntil(() -> string(R.string.system_error).equals(toast())));
        assertFalse(login.isFinishing());
        // The failure is also recorded as an analytics event whose type param is "dmerr"; the
        // test's FirebaseAnalytics exposes the events it recorded.
        assertTrue(FirebaseAnalytics.getInstance(login).events.stream().anyMatch(e -> "dmerr".equals(e.params.getString("type"))));
    }

    @Test
    public void loginLinks() {
        // An email extra prefills the username field.
        Intent withEmail = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("email", "l2@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, withEmail).setup().get();
        assertEquals("l2@example.com", text(login, R.id.tieLoginUsername));
        login.findViewById(R.id.tvLoginForget).performClick();
        assertWeb(next(login), "Reset Password", "forgot");
        login.findViewById(R.id.tvLoginRegister).performClick();
        assertWeb(next(login), "Pricing", "pricing/0");
        // Guest login is offered only while no login is stored. After the guest sign-in, a new
        // login screen hides the option.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tourist_login).getVisibility());
        login.findViewById(R.id.tourist_login).performClick();
        assertTrue(idleUntil(login::isFinishing));
        assertFalse(LoginInfoStore.INSTANCE.getUserInfo().getToken().isEmpty());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tourist_login).getVisibility());
        // Clicking tlLoginReg finishes the screen at once, with no server call to wait for.
        again.findViewById(R.id.tlLoginReg).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void changePasswordChecksFormThenServer() {
        ApiServer.addUser("p1@example.com", "secret123");
        signIn("p1@example.com", "secret123");
        PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // Checks run in order: old, new and repeat for emptiness, then strength, then match.
        // "short1" fails as too weak even when the repeat matches, and a strong new password with
        // a different repeat fails on the repeat field.
        fill(pw, "", "", "");
        assertEquals(string(R.string.password_empty), error(pw, R.id.tilPasswordOld));
        fill(pw, "secret123", "", "");
        assertEquals(string(R.string.password_empty), error(pw, R.id.tilPasswordNew));
        fill(pw, "secret123", "newsecret1", "");
        assertEquals(string(R.string.repeat_password_empty), error(pw, R.id.tilPasswordRe));
        fill(pw, "secret123", "short1", "short1");
        assertEquals(string(R.string.password_easy), error(pw, R.id.tilPasswordNew));
        fill(pw, "secret123", "newsecret1", "newsecret2");
        assertEquals(string(R.string.repeat_password_error), error(pw, R.id.tilPasswordRe));
        // A wrong old password passes the form and is rejected by the server.
        fill(pw, "wrongold1", "newsecret1", "newsecret1");
        assertTrue(idleUntil(() -> "The old password is incorrect".equals(toast())));
        fill(pw, "secret123", "newsecret1", "newsecret1");
        assertTrue(idleUntil(pw::isFinishing));
        assertEquals(string(R.string.updata_success), toast());
        // A successful change opens the login screen and clears the stored login; signing in with
        // the new password then proves the server accepted it.
        assertEquals(LoginActivity.class.getName(), next(pw).getComponent().getClassName());
        assertEquals("", MSSApplication.Companion.getInstance().getPrefs().getString("user_login_info", ""));
        signIn("p1@example.com", "newsecret1");
    }

    /**
     * Sets all three fields before clicking, so each call starts from the values given, not from
     * the previous call's.
     */
    static void fill(PasswordActivity pw, String old, String pwd, String repeat) {
        ((EditText) pw.findViewById(R.id.tiePasswordOld)).setText(old);
        ((EditText) pw.findViewById(R.id.tiePasswordNew)).setText(pwd);
        ((EditText) pw.findViewById(R.id.tiePasswordRe)).setText(repeat);
        pw.findViewById(R.id.btUpdata).performClick();
    }

    @Test
    public void typingClearsFieldError() {
        PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        pw.findViewById(R.id.btUpdata).performClick();
        // Only the setText below happens before the check, with no second click, so the error must
        // clear on the text change alone.
        assertEquals(string(R.string.password_empty), error(pw, R.id.tilPasswordOld));
        ((EditText) pw.findViewById(R.id.tiePasswordOld)).setText("a");
        assertNull(error(pw, R.id.tilPasswordOld));
    }
}
