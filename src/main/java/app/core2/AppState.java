/*
 * Keeps process-wide state in static fields: the Application, a PreferenceStore and a NodeManager
 * built on a DBHelper, all created together by init. Their getters throw NullPointerException
 * until init has stored them, so init must run before anything reaches them. getNode combines the
 * node id read from preferences with a NodeManager lookup.
 */
package app.core2;

import android.app.Application;
import android.content.Intent;

import app.prefs.PreferenceStore;

import com.jalrinor.common.db.DBHelper;
import com.jalrinor.common.db.Node;
import com.jalrinor.common.db.NodeManager;

import kotlin.jvm.functions.Function0;

public final class AppState {
    public static Application application;
    public static NodeManager nodeManager;
    public static PreferenceStore preferences;
    public static boolean ready;
    public static final AppState instance = new AppState();
    /**
     * Starts as DefaultIntentFactory.INSTANCE and can be replaced by assigning this public field.
     */
    public static Function0<? extends Intent> intentFactory = DefaultIntentFactory.INSTANCE;

    public final Application getApplication() {
        Application application = AppState.application;
        if (application != null) {
            return application;
        }
        throw new NullPointerException();
    }

    public static NodeManager getNodeManager() {
        NodeManager nodeManager = AppState.nodeManager;
        if (nodeManager != null) {
            return nodeManager;
        }
        throw new NullPointerException();
    }

    public final Function0<Intent> getIntentFactory() {
        return (Function0<Intent>) intentFactory;
    }

    public static PreferenceStore getPreferenceStore() {
        PreferenceStore preferenceStore = preferences;
        if (preferenceStore != null) {
            return preferenceStore;
        }
        throw new NullPointerException();
    }

    public final boolean isReady() {
        return ready;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    /**
     * Calling init again replaces all three objects; the same Application context feeds both the
     * preference store and the database helper.
     */
    public static void init(Application app) {
        application = app;
        preferences = new PreferenceStore(app, "hclipsvpn_preferences");
        nodeManager = new NodeManager(new DBHelper(app));
    }

    public static String getNodeName() {
        return getPreferenceStore().getString("NN", "unknown");
    }

    public static void setNodeName(String value) {
        // No-op; the stored value is left unchanged.
    }

    public static int getNodeId() {
        return getPreferenceStore().getInt("NI", -1);
    }

    public static void setNodeId(int value) {
        // No-op; the stored value is left unchanged.
    }

    /**
     * When no id is stored, getNodeId returns -1 and that value is passed to the lookup unchanged.
     */
    public final Node getNode() {
        return getNodeManager().getNodeByNodeId(getNodeId());
    }

    public static AppState getInstance() {
        return instance;
    }

    public final String getString(String key, String defValue) {
        return getPreferenceStore().getString(key, defValue);
    }
}
