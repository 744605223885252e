/*
 * Builds a permission string from the Application package name in AppState plus a fixed suffix, so
 * AppState.init must run first.
 */
package app.core2;

public final class ReceiverPermission {
    public static final ReceiverPermission INSTANCE = new ReceiverPermission();

    public final String getReceiverPermission() {
        return AppState.instance.getApplication().getPackageName() + ".permission.RECEIVE_BROADCASTS";
    }
}
