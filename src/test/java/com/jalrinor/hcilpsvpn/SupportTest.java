/*
 * Exercises the support, contact and about screens. It checks which page or intent each row and
 * link starts, how a feedback ticket is validated and sent to ApiServer, and how the update check
 * reacts to the release ApiServer offers. Navigation is checked on the started intent through
 * next() and assertWeb, and feedback through toast() after each action.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toolbar;

import com.google.gson.JsonObject;
import com.ms.mss.ui.AboutActivity;
import com.ms.mss.ui.ContactActivity;
import com.ms.mss.ui.LoginActivity;
import com.ms.mss.ui.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.core.AppConfig;
import server.ApiServer;

public class SupportTest extends AppTest {

    @Test
    public void supportListOpensItsPages() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = support.getFragmentManager().findFragmentById(R.id.support_fragment).getView().findViewById(android.R.id.list);
        // Rows are clicked by position with a null view. Positions 0 to 3 open the faqs page, the
        // support page, an external link through ACTION_VIEW, and the contact screen.
        list.performItemClick(null, 0, 0);
        assertWeb(next(support), "Document", "faqs");
        list.performItemClick(null, 1, 0);
        assertWeb(next(support), "Support", "support");
        list.performItemClick(null, 2, 0);
        Intent telegram = next(support);
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://t.me/example_channel/", telegram.getDataString());
        list.performItemClick(null, 3, 0);
        assertEquals(ContactActivity.class.getName(), next(support).getComponent().getClassName());
        tapBack(support, R.id.tbSupportBar);
        assertTrue(support.isFinishing());
    }

    @Test
    public void contactSendsTicket() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Sending while signed out toasts login_timeout and opens LoginActivity.
        send(contact);
        assertEquals(string(R.string.login_timeout), toast());
        assertEquals(LoginActivity.class.getName(), next(contact).getComponent().getClassName());
        ApiServer.addUser("c2@example.com", "secret123");
        signIn("c2@example.com", "secret123");
        ((EditText) contact.findViewById(R.id.etContent)).setText("  ");
        send(contact);
        assertEquals(string(R.string.content_empty), toast());
        ((EditText) contact.findViewById(R.id.etContent)).setText("\"");
        send(contact);
        assertTrue(idleUntil(() -> "The content is empty".equals(toast())));
        assertFalse(contact.isFinishing());
        // The count is taken before the valid send, so the new ticket is found at index before
        // even if the list already holds tickets.
        int before = ApiServer.received("ticket").size();
        ((EditText) contact.findViewById(R.id.etContent)).setText("It works");
        send(contact);
        assertTrue(idleUntil(contact::isFinishing));
        assertEquals(string(R.string.contact_msg), toast());
        List<JsonObject> tickets = ApiServer.received("ticket");
        assertEquals(before + 1, tickets.size());
        // The title is FeedBack, and the typed text is sent as the content.
        assertEquals("FeedBack", tickets.get(before).get("title").getAsString());
        assertEquals("It works", tickets.get(before).get("content").getAsString());
    }

    /**
     * Fires the toolbar menu's send item as a tap would.
     */
    static void send(ContactActivity contact) {
        ((Toolbar) contact.findViewById(R.id.tbContactBar)).getMenu().performIdentifierAction(R.id.send, 0);
    }

    @Test
    public void aboutShowsVersionAndLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("App Version: v1.2.7", text(about, R.id.tv_version));
        about.findViewById(R.id.ll_about).performClick();
        assertWeb(next(about), "About Us", "about");
        about.findViewById(R.id.ll_private).performClick();
        assertWeb(next(about), "Policy", "terms-policy");
        about.findViewById(R.id.tv_follow_us).performClick();
        // Follow-us opens a plain dialog. Its link starts a view intent and closes the dialog
        // without finishing the activity.
        Dialog follow = ShadowDialog.getLatestDialog();
        follow.findViewById(R.id.tvFollowTwitter).performClick();
        assertEquals("https://twitter.com/ExampleApp", next(about).getDataString());
        assertFalse(follow.isShowing());
        assertFalse(about.isFinishing());
        tapBack(about, R.id.tbAboutBar);
        assertTrue(about.isFinishing());
    }

    @Test
    public void checkUpdate() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A release at 1.2.7, the version the app shows, gives the is_the_latest_version toast.
        ApiServer.release(26, "1.2.7", false);
        about.findViewById(R.id.ll_check_update).performClick();
        assertTrue(idleUntil(() -> string(R.string.is_the_latest_version).equals(toast())));
        ApiServer.release(27, "1.2.8", true);
        // The forced 1.2.8 dialog cannot be cancelled and hides its positive (cancel) button.
        AlertDialog forced = checkForDialog(about);
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        ApiServer.release(27, "1.2.8", false);
        AlertDialog optional = checkForDialog(about);
        assertEquals("1.2.8", shadowOf(optional).getTitle().toString());
        assertTrue(shadowOf(optional).isCancelable());
        assertEquals(string(R.string.version_cancel_updata), optional.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button is the update action: it opens the store URL and finishes the about
        // screen.
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppConfig.storeUrl, next(about).getDataString());
        assertTrue(about.isFinishing());
    }

    /**
     * Remembers the latest dialog, taps check-update and waits for a different one, so each call
     * returns the dialog from its own check.
     */
    static AlertDialog checkForDialog(AboutActivity about) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        about.findViewById(R.id.ll_check_update).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
