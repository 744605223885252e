/*
 * Mirrors the Clash core's running state and node name on a Quick Settings tile, and lets a tap
 * start or stop the core. onCreate seeds the two shared fields from Broadcasts and the stored "NN"
 * preference. After that, the receiver updates them on start, stop and profile-load broadcasts.
 * Each update, and each onStartListening, ends in refreshStatus, which copies the fields onto the
 * tile. A tap only asks ClashController to act; the tile flips when the matching broadcast
 * arrives.
 */
package com.ms.mss.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;

import com.jalrinor.hcilpsvpn.R;
import com.ms.mss.remote.Broadcasts;

import app.core2.AppState;
import app.core2.ReceiverPermission;
import app.remote.ClashStatus;
import app.engine.clash.control.ClashController;

public final class TileService extends android.service.quicksettings.TileService {

    public boolean coreRunning;
    /**
     * Tile label; an empty string makes refreshStatus show the R.string.go text instead.
     */
    public String currentNode = "";

    public final BroadcastReceiver clashStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action skips the switch but still refreshes the tile.
            String action = intent != null ? intent.getAction() : null;
            if (action != null) {
                switch (action) {
                    case "com.jalrinor.common.intent.action.clash.STARTED":
                        coreRunning = true;
                        // Start and stop both clear the node, so the tile shows the default label
                        // until a profile load names one.
                        currentNode = "";
                        break;
                    case "com.jalrinor.common.intent.action.clash.STOPPED":
                        coreRunning = false;
                        currentNode = "";
                        break;
                    case "com.jalrinor.common.intent.action.profile.LOADED":
                        String name = ClashStatus.INSTANCE.getClashName(TileService.this);
                        currentNode = (name != null) ? name : "";
                        break;
                    default:
                        break;
                }
            }
            refreshStatus();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrinor.common.intent.action.clash.STARTED");
        intentFilter.addAction("com.jalrinor.common.intent.action.clash.STOPPED");
        intentFilter.addAction("com.jalrinor.common.intent.action.profile.LOADED");
        // Only senders holding the permission from ReceiverPermission reach this receiver; the
        // null handler means delivery on the main thread.
        registerReceiver(clashStatusReceiver, intentFilter, ReceiverPermission.INSTANCE.getReceiverPermission(), null);

        // Broadcasts tells whether the core is already running; the stored node name is its label
        String stringPreference = AppState.getPreferenceStore().getString("NN", null);
        boolean coreRunning = Broadcasts.INSTANCE.isClashRunning();

        this.coreRunning = coreRunning;
        currentNode = coreRunning ? stringPreference : "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(clashStatusReceiver);
    }

    @Override
    public void onStartListening() {
        refreshStatus();
    }

    @Override
    public void onClick() {
        // The state read here is the one refreshStatus last set from coreRunning;
        // STATE_UNAVAILABLE and any other state do nothing.
        switch (getQsTile().getState()) {
            case android.service.quicksettings.Tile.STATE_ACTIVE:
                ClashController.stopClash(this);
                break;

            case android.service.quicksettings.Tile.STATE_INACTIVE:
                ClashController.startClash(this);
                break;
            default:
                break;
        }
    }

    private final void refreshStatus() {
        // getQsTile returns null when the service holds no tile; the fields are kept and applied
        // at the next onStartListening.
        if (getQsTile() == null) {
            return;
        }

        getQsTile().setState(coreRunning ? android.service.quicksettings.Tile.STATE_ACTIVE : android.service.quicksettings.Tile.STATE_INACTIVE);
        getQsTile().setLabel(currentNode.length() == 0 ? getText(R.string.go) : currentNode);
        getQsTile().setIcon(Icon.createWithResource(this, R.drawable.ic_notification));
        // The setters only change the local tile object; updateTile sends them to the system UI.
        getQsTile().updateTile();
    }
}
