/*
 * Checks the app's storage and model layers directly, without going through the screens. The
 * preference store is written with every value type and read both through its own getters and raw
 * from the content provider another process would query. The login store's precedence between user
 * and tourist logins is tested, along with how server user data merges in. The node database is
 * checked for premium splitting, searches, updates and favourites, and core models are written to
 * one Parcel and read back.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Parcel;

import com.google.gson.Gson;
import com.jalrinor.common.db.Favorite;
import com.jalrinor.common.db.Node;
import com.jalrinor.common.db.NodeManager;
import com.jalrinor.common.dpreference.PreferenceProvider;
import com.jalrinor.core.event.LogEvent;
import com.jalrinor.core.model.General;
import com.jalrinor.core.model.ProxyGroup;
import com.ms.mss.app.MSSApplication;
import com.ms.mss.network.model.UserResponse;

import kotlinx.serialization.json.Json;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.core2.AppState;
import app.parcel.ParcelCodec;
import app.prefs.PreferenceStore;
import app.session.LoginInfoStore;

public class CoreTest extends AppTest {

    /** What another process reads for the key, straight from the provider (null: no row). */
    private static String elsewhere(PreferenceStore prefs, String key, int type) {
        // Builds the provider URI from the store's name, the key and a type code, and returns the
        // first column as a string; an empty or null cursor gives null.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PreferenceProvider.buildUri(prefs.name, key, type), null, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void preferencesOfEveryTypeGoThroughTheProvider() {
        PreferenceStore prefs = MSSApplication.Companion.getInstance().getPrefs();
        Set<String> set = new HashSet<>(Arrays.asList("a", "b"));
        prefs.putBoolean("b", false);
        prefs.putInt("i", -7);
        prefs.putLong("l", 1L << 40);
        // The value holds both quote kinds, to check that the provider stores them literally.
        prefs.putString("s", "x'y\"z");
        prefs.putStringSet("set", set);
        assertFalse(prefs.getBoolean("b", true));
        assertEquals(-7, prefs.getInt("i", 0));
        assertEquals(1L << 40, prefs.getLong("l", 0));
        assertEquals("x'y\"z", prefs.getString("s", null));
        assertEquals(set, prefs.getStringSet("set", null));
        // Missing keys return the caller's default.
        assertTrue(prefs.getBoolean("none", true));
        assertEquals(5, prefs.getInt("none", 5));
        // Raw provider values: a boolean comes back as 0, a long as its decimal digits (1L << 40
        // is 1099511627776), a set as a JSON array, and a missing key as null. Type codes 1, 3, 4,
        // 2 and 5 match boolean, int, long, string and set in the order queried.
        assertEquals(Arrays.asList("0", "-7", "1099511627776", "x'y\"z", "[\"a\",\"b\"]", null),
                Arrays.asList(elsewhere(prefs, "b", 1), elsewhere(prefs, "i", 3), elsewhere(prefs, "l", 4),
                        elsewhere(prefs, "s", 2), elsewhere(prefs, "set", 5), elsewhere(prefs, "none", 2)));
        // AppState's store is a separate store: writing s there leaves this store's s unchanged,
        // while AppState.getInstance reads the new value.
        AppState.getPreferenceStore().putString("s", "other");
        assertEquals("x'y\"z", prefs.getString("s", null));
        assertEquals("other", AppState.getInstance().getString("s", ""));
    }

    @Test
    public void loginStorePrefersUserClearsAndMerges() {
        LoginInfoStore store = LoginInfoStore.INSTANCE;
        UserResponse.DataBean data = new Gson().fromJson(
                "{\"email\":\"new@x.y\",\"classType\":\"1\",\"deviceNum\":3}", UserResponse.DataBean.class);
        store.saveUserResponse(data);
        // User data saved with no login stored yet is not kept, so the email stays null.
        assertNull(store.getUserInfo().getEmail());
        store.saveTouristLogin("{\"token\":\"t1\"}");
        store.saveUserLogin("{\"token\":\"u1\",\"email\":\"old@x.y\"}");
        // A blank user login is ignored and u1 stays stored.
        store.saveUserLogin(" ");
        store.saveUserResponse(data);
        // Merging takes the token from the stored login and the email, class type and device count
        // from the response.
        assertEquals("u1 new@x.y 1 3", store.getUserInfo().getToken() + " " + store.getUserInfo().getEmail()
                + " " + store.getUserInfo().getClassType() + " " + store.getUserInfo().getDeviceNum());
        store.clearTouristLogin();
        assertEquals("u1", store.getUserInfo().getToken());
        store.saveTouristLogin("{\"token\":\"t1\"}");
        store.clearUserLogin();
        // With the user login cleared, the tourist token shows through, without the user's email.
        assertEquals("t1 null", store.getUserInfo().getToken() + " " + store.getUserInfo().getEmail());
        store.saveUserResponse(data);
        // User data also merges onto a tourist login.
        assertEquals("t1 new@x.y", store.getUserInfo().getToken() + " " + store.getUserInfo().getEmail());
        store.clearLogin();
        assertNull(store.getUserInfo().getToken());
    }

    private static Node node(int id, String country, String premium, String host) {
        Node node = new Node();
        node.setNodeId(id);
        node.setCountryName(country);
        node.setPremium(premium);
        node.setHost(host);
        return node;
    }

    private static List<Integer> ids(List<Node> nodes) {
        return nodes.stream().map(Node::getNodeId).collect(Collectors.toList());
    }

    @Test
    public void nodeStoreSplitsSearchesUpdatesAndKeepsFavourites() {
        NodeManager nodes = AppState.getNodeManager();
        nodes.createNewNodeOrUpdate(node(1, "United States", "N", "h1"));
        nodes.createNewNodeOrUpdate(node(2, "Japan", "Y", "h2"));
        nodes.createNewNodeOrUpdate(node(3, "Cote d'Ivoire \"100%\"", "N", "h3"));
        nodes.createNewNodeOrUpdate(node(4, "Hong Kong", "Y", "h4"));
        // Saving id 2 again updates its row instead of adding a second one, so its host becomes
        // h2b.
        nodes.createNewNodeOrUpdate(node(2, "Japan", "Y", "h2b"));
        // Premium Y and N split the nodes, each list in ascending id order.
        assertEquals(Arrays.asList(1, 3), ids(nodes.getNormalNodes()));
        assertEquals(Arrays.asList(2, 4), ids(nodes.getPremiumNodes()));
        assertEquals("h2b", nodes.getNodeByNodeId(2).getHost());
        // Country search is a case-insensitive substring match.
        assertEquals(Arrays.asList(1), ids(nodes.selectAllByCountryName("united")));
        // Quotes and the percent sign in the search are matched as literal characters.
        assertEquals(Arrays.asList(3), ids(nodes.selectAllByCountryName("d'ivoire \"100%")));
        assertEquals(Arrays.asList(2), ids(nodes.selectPremiumByCountryName("jap")));
        // Premium search never returns normal nodes, even when the country matches.
        assertEquals(Collections.emptyList(), ids(nodes.selectPremiumByCountryName("united")));
        Node japan = nodes.getNodeByNodeId(2);
        japan.setDownloadSpeed(9);
        nodes.updateNode(japan);
        assertEquals(9, nodes.getNodeByNodeId(2).getDownloadSpeed());
        Favorite favorite = new Favorite();
        favorite.setNodeId(2);
        favorite.setUserOrder(0);
        nodes.createOrUpdateFavorite(favorite);
        assertEquals(0, nodes.getFavoriteByNodeId(2).getUserOrder());
        favorite.setUserOrder(1);
        // Favourites are keyed by node id, so saving again updates the order instead of adding a
        // row.
        nodes.createOrUpdateFavorite(favorite);
        assertEquals(1, nodes.getFavoriteByNodeId(2).getUserOrder());
        // A node without a favourite gives null.
        assertNull(nodes.getFavoriteByNodeId(4));
        nodes.delAll(nodes.getAllNodes());
        assertTrue(nodes.getAllNodes().isEmpty());
    }

    @Test
    public void coreModelsGoThroughParcelWithOneStringTable() {
        LogEvent event = new LogEvent("warning:disk: full");
        // The level is taken from the text before the first colon and the rest becomes the
        // message, keeping its own colon.
        assertEquals(LogEvent.Level.WARN + " disk: full", event.getLevel() + " " + event.getMessage());
        General general = new General("Rule", 7890, 7891, 0, 7892);
        ProxyGroup group = (ProxyGroup) Json.Default.parse(ProxyGroup.ProxyGroupSerializer.INSTANCE,
                "{\"name\":\"Proxy\",\"type\":\"SELECTOR\",\"current\":\"a\",\"proxies\":[{\"name\":\"a\",\"type\":\"SHADOWSOCKS\"},"
                + "{\"name\":\"b\",\"type\":\"DIRECT\"},{\"name\":\"a\",\"type\":\"VMESS\"}]}");
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        general.writeToParcel(parcel, 0);
        // All three objects share one Parcel, so they have to be read back in the same order they
        // were written.
        ParcelCodec.INSTANCE.write(ProxyGroup.ProxyGroupSerializer.INSTANCE, group, parcel);
        parcel.setDataPosition(0);
        assertEquals(event, LogEvent.CREATOR.createFromParcel(parcel));
        assertEquals(general, General.CREATOR.createFromParcel(parcel));
        int start = parcel.dataPosition();
        // The codec writes a string table first, holding each distinct name once (Proxy, a, b), so
        // the repeated a is stored a single time.
        assertEquals(Arrays.asList("Proxy", "a", "b"), parcel.createStringArrayList());
        // Rewinds to the table so the codec reads it itself.
        parcel.setDataPosition(start);
        assertEquals(group, ParcelCodec.INSTANCE.read(ProxyGroup.ProxyGroupSerializer.INSTANCE, parcel));
        // Reading consumed every byte written, which means nothing was left behind in the Parcel.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }
}
