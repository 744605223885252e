/*
 * Robolectric tests drive the node list screen opened from the home screen. It has a Free tab and
 * a Premium tab, each a list with three header rows (a title, the recent node, a second title)
 * followed by one row per node. The tests cover the order of rows, search, pull to refresh,
 * choosing a node, favourites, ping results, binding a reused row again, and the Retry dialog
 * shown when the server cannot be reached. home() waits until a node name appears in the header,
 * and nodeList() opens the list from the intent the home screen started. Server data that a test
 * changes is put back in a finally block.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.ui.MainActivity;
import com.ms.mss.ui.NodeListActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.bypass.ui.NodeListAdapter;
import app.core2.AppState;
import app.session.LoginInfoStore;
import server.ApiServer;

public class NodeListTest extends AppTest {
    /**
     * Expected row texts for nodes 1 to 3 and 4 to 6, in server order.
     */
    private static final List<String> FREE = Arrays.asList("United States -Los Angeles- Normal", "Japan -Tokyo- Video", "Germany -Frankfurt- Download");
    private static final List<String> PREMIUM = Arrays.asList("Singapore -Singapore- Game", "United Kingdom -London- Video", "France -Paris- Normal");

    private MainActivity home(boolean premium) {
        MainActivity a = launch(MainActivity.class, mainIntent(premium)).get();
        TextView header = a.findViewById(R.id.tvHomeNodeName);
        // A loaded node name contains " -", so this waits until the header shows the chosen node.
        assertTrue(idleUntil(() -> header.getText().toString().contains(" -")));
        return a;
    }

    private ActivityController<NodeListActivity> nodeList(MainActivity main) {
        main.findViewById(R.id.cvHomeSelectNode).performClick();
        return launch(NodeListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static View row(Activity a, int list, int index) {
        return ((ViewGroup) a.findViewById(list)).getChildAt(index);
    }

    /**
     * Reads the text of every row laid out: rows 0 and 2 are section titles, the others show a
     * node name, and a row with neither text view gives "".
     */
    private static List<String> rows(Activity a, int list) {
        List<String> texts = new ArrayList<>();
        ViewGroup rv = a.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(i == 0 || i == 2 ? R.id.tvNodeTitle : R.id.tvLocalName);
            texts.add(t == null ? "" : t.getText().toString());
        }
        return texts;
    }

    private static void tab(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.tlNodeType)).getChildAt(index).performClick();
    }

    /**
     * Sends down, move and up with the same timestamp, dragging from y 0 to y 600 at x 10, far
     * enough to start a refresh.
     */
    private static void pull(View refresh) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 600, 0));
        }
    }

    @Test
    public void tabsListNodesWithRecentLocationFirstAndBackCloses() {
        NodeListActivity list = nodeList(home(false)).get();
        List<String> free = rows(list, R.id.rvNodeList);
        // Row 1, under the Recent location title, shows the node that is chosen right now.
        assertEquals(Arrays.asList("Recent location", free.get(1), "Select node"), free.subList(0, 3));
        assertEquals(FREE, free.subList(3, 6));
        // Free node id n is FREE entry n - 1.
        assertEquals(FREE.get(AppState.getNodeId() - 1), free.get(1));
        assertEquals("PREMIUM", ((TextView) ((ViewGroup) list.findViewById(R.id.tlNodeType)).getChildAt(1)).getText().toString());
        tab(list, 1);
        // The visible page is the parent of the premium refresh layout.
        assertEquals(View.VISIBLE, ((View) list.findViewById(R.id.premiumRefresh).getParent()).getVisibility());
        assertEquals(PREMIUM, rows(list, R.id.premiumRecycle).subList(3, 6));
        // Back on Free, the premium rows keep their own flags.
        tab(list, 0);
        assertEquals("https://flags.example/flag/SG.png", ((SimpleDraweeView) row(list, R.id.premiumRecycle, 3)
                .findViewById(R.id.ivLocalCountry)).getImageUri().toString());
        tapBack(list, R.id.tbMainChildBar);
        assertTrue(list.isFinishing());
    }

    @Test
    public void remarkWithoutSeparatorStillListsEveryNode() {
        // Entry 5 is the Paris node, id 6. Its remark loses every separator, so the row shows an
        // empty city as "France -- Normal"; the finally block restores the remark.
        Object paris = ReflectionHelpers.<List<?>>getStaticField(ApiServer.class, "nodes").get(5);
        ReflectionHelpers.setField(paris, "remark", "FR");
        try {
            NodeListActivity list = nodeList(home(false)).get();
            assertEquals(Arrays.asList(PREMIUM.get(0), PREMIUM.get(1), "France -- Normal"),
                    rows(list, R.id.premiumRecycle).subList(3, 6));
        } finally {
            ReflectionHelpers.setField(paris, "remark", "FR|Paris|N");
        }
    }

    @Test
    public void searchFiltersByCountryAndClearingRestores() {
        NodeListActivity list = nodeList(home(false)).get();
        EditText search = list.findViewById(R.id.et_search);
        search.setText("Fr");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "Fr" matches Frankfurt in the free tab and France in the premium tab, so the match is
        // against the whole node name. One match plus the three header rows gives 4 rows.
        assertEquals(Arrays.asList("Germany -Frankfurt- Download"), rows(list, R.id.rvNodeList).subList(3, 4));
        assertEquals(4, rows(list, R.id.rvNodeList).size());
        assertEquals(Arrays.asList("France -Paris- Normal"), rows(list, R.id.premiumRecycle).subList(3, 4));
        // Clearing the text restores both lists without another search action.
        search.setText("");
        assertEquals(FREE, rows(list, R.id.rvNodeList).subList(3, 6));
        assertEquals(PREMIUM, rows(list, R.id.premiumRecycle).subList(3, 6));
    }

    @Test
    public void pullToRefreshRefetchesAlsoAfterComingBack() {
        ActivityController<NodeListActivity> c = nodeList(home(false));
        // The lifecycle is cycled first, so the pull must still trigger a refresh after the screen
        // comes back.
        c.pause().stop().restart().start().resume();
        NodeListActivity list = c.get();
        SwipeRefreshLayout free = list.findViewById(R.id.srlNodeRefresh);
        pull(free);
        assertTrue(free.isRefreshing());
        assertTrue(idleUntil(() -> !free.isRefreshing()));
        tab(list, 1);
        SwipeRefreshLayout premium = list.findViewById(R.id.premiumRefresh);
        pull(premium);
        assertTrue(premium.isRefreshing());
        assertTrue(idleUntil(() -> !premium.isRefreshing()));
    }

    @Test
    public void tapFreeNodeChoosesItLogsAndCloses() {
        NodeListActivity list = nodeList(home(false)).get();
        // Picks another free node (1 gives 2, 2 gives 3, 3 gives 1); node n sits at row n + 2,
        // after the three header rows.
        int other = AppState.getNodeId() % 3 + 1;
        row(list, R.id.rvNodeList, other + 2).performClick();
        assertEquals(other, AppState.getNodeId());
        assertEquals(AppState.getNodeManager().getNodeByNodeId(other).getName(), AppState.getNodeName());
        assertFalse(logged("change_node").isEmpty());
        assertTrue(list.isFinishing());
    }

    @Test
    public void premiumNodeNeedsClassElsePricing() {
        MainActivity main = home(false);
        int chosen = AppState.getNodeId();
        NodeListActivity list = nodeList(main).get();
        tab(list, 1);
        // Premium row 3 is node 4. A non-premium user is sent to the pricing page, keeps the
        // chosen node, and the list stays open.
        row(list, R.id.premiumRecycle, 3).performClick();
        assertWeb(shadowOf(list).getNextStartedActivity(), "Pricing", "pricing/0");
        assertEquals(chosen, AppState.getNodeId());
        assertFalse(list.isFinishing());
        ApiServer.makePremium(LoginInfoStore.INSTANCE.getUserInfo().getToken());
        // After the server marks the user premium, the same tap chooses node 4 and closes the
        // list.
        splash();
        list = nodeList(main).get();
        row(list, R.id.premiumRecycle, 3).performClick();
        assertEquals(4, AppState.getNodeId());
        assertTrue(list.isFinishing());
    }

    // Premium users open on PREMIUM without the promo
    @Test
    public void heartTogglesFavourite() {
        NodeListActivity list = nodeList(home(true)).get();
        // A premium user opens on tab 1 with the promo hidden.
        assertEquals(1, ((ViewPager) list.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.GONE, list.findViewById(R.id.ic_promote).getVisibility());
        // Premium row 4 is node 5; the heart sets its user order to 0, and a second tap sets it to
        // 1.
        View heart = row(list, R.id.premiumRecycle, 4).findViewById(R.id.ivNodeItemOper);
        heart.performClick();
        assertEquals(0, AppState.getNodeManager().getFavoriteByNodeId(5).getUserOrder());
        heart.performClick();
        assertEquals(1, AppState.getNodeManager().getFavoriteByNodeId(5).getUserOrder());
    }

    @Test
    public void rowsShowPingOrTimeout() {
        NodeListActivity list = nodeList(home(false)).get();
        // Free row 3 is node 1 and must show a ping such as 42ms; premium row 5 is node 6 and must
        // show the timeout view with an empty ping text.
        TextView ping = row(list, R.id.rvNodeList, 3).findViewById(R.id.tv_ping);
        View timeout = row(list, R.id.premiumRecycle, 5).findViewById(R.id.tv_timeout);
        assertTrue(idleUntil(() -> ping.getText().toString().matches("\\d+ms") && timeout.getVisibility() == View.VISIBLE));
        assertEquals("", ((TextView) row(list, R.id.premiumRecycle, 5).findViewById(R.id.tv_ping)).getText().toString());
    }

    // A row the list binds again to another node, as a phone's list reuses its rows
    @Test
    public void reboundRowMeasuresAndActsForItsNewNodeOnly() {
        NodeListActivity list = nodeList(home(true)).get();
        RecyclerView premium = list.findViewById(R.id.premiumRecycle);
        NodeListAdapter adapter = (NodeListAdapter) premium.getAdapter();
        // A holder made directly with view type 1 is first bound to position 3, node 4, and after
        // updateNodes it is bound again to position 5.
        NodeListAdapter.NodeViewHolder holder = adapter.onCreateViewHolder(premium, 1);
        TextView ping = holder.itemView.findViewById(R.id.tv_ping);
        adapter.onBindViewHolder(holder, 3);
        assertTrue(idleUntil(() -> ping.getText().toString().matches("\\d+ms")));
        adapter.updateNodes(AppState.getNodeManager().getPremiumNodes(), "Free");
        adapter.onBindViewHolder(holder, 5);
        holder.itemView.findViewById(R.id.ivNodeItemOper).performClick();
        // Tapping the heart after the rebind must not favourite node 4, the node the row showed
        // before.
        assertNull(AppState.getNodeManager().getFavoriteByNodeId(4));
        assertTrue(idleUntil(() -> holder.itemView.findViewById(R.id.tv_timeout).getVisibility() == View.VISIBLE));
        // The ping for the old node must not write into the row; only the new node's timeout
        // shows.
        assertEquals("", ping.getText().toString());
    }

    /**
     * Collects the AlertDialogs that are showing and whose positive button reads Retry.
     */
    private static List<AlertDialog> reconnectDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View retry = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            if (d.isShowing() && retry instanceof TextView && "Retry".contentEquals(((TextView) retry).getText())) found.add((AlertDialog) d);
        }
        return found;
    }

    @Test
    public void reconnectDialogRetryRefetchesCancelFinishesAll() {
        Intent intent = mainIntent(false);
        MSSApplication app = MSSApplication.Companion.getInstance();
        // Turning retries off and pointing every API host at a name in .invalid, which never
        // resolves, makes each fetch fail at once and show a Retry dialog.
        noRetries();
        app.setActiveDomain("nohost.invalid");
        app.setApiHosts(Collections.singletonList("nohost.invalid"));
        MainActivity main = launch(MainActivity.class, intent).get();
        assertTrue(idleUntil(() -> reconnectDialogs().size() == 1));
        NodeListActivity list = nodeList(main).get();
        pull(list.findViewById(R.id.srlNodeRefresh));
        // The home screen shows one dialog, and a pull on the list adds a second.
        assertTrue(idleUntil(() -> reconnectDialogs().size() == 2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Counts api_start events before Retry; Retry must start a new fetch, and because that
        // fetch fails too, the dialog stays showing.
        int fetches = logged("api_start").size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> dialog.isShowing() && logged("api_start").size() > fetches));
        // Cancel must finish both the home screen and the node list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(idleUntil(() -> main.isFinishing() && list.isFinishing()));
    }
}
