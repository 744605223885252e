/*
 * Shows a single switch for the kill-switch setting. The switch starts from the "kill_switch"
 * preference, false when unset, and each tap writes its new checked state back.
 */
package com.ms.mss.ui;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.mss.app.MSSApplication;
import com.ms.mss.commons.base.BaseActivity;
import com.jalrinor.hcilpsvpn.R;

import app.vpn.core.ViewIds;

import java.util.HashMap;

public final class KillSwitchActivity extends BaseActivity {

    public HashMap viewCache;

    @Override
    public void initData() {
        ((Toolbar) getCachedView(ViewIds.tbKillBar)).setNavigationIcon(R.drawable.vector_backup_white);
        ((Toolbar) getCachedView(ViewIds.tbKillBar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                KillSwitchActivity.this.finish();
            }
        });
        ((TextView) getCachedView(ViewIds.tv_title)).setText(R.string.kill_switch);

        ((Switch) getCachedView(ViewIds.switchKill)).setChecked(MSSApplication.Companion.getInstance().getPrefs().getBoolean("kill_switch", false));

        ((Switch) getCachedView(ViewIds.switchKill)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // CompoundButton toggles before calling the click listener, so isChecked already
                // holds the new value being saved.
                MSSApplication.Companion
                        .getInstance()
                        .getPrefs()
                        .putBoolean("kill_switch", ((Switch) getCachedView(ViewIds.switchKill)).isChecked());
            }
        });
    }

    @Override
    public int getLayoutId() {
        // This screen uses the activity_list layout, which must contain tbKillBar, tv_title and
        // switchKill for the casts in initData to find them.
        return R.layout.activity_list;
    }

    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A missing view is cached as null and searched again on the next call.
        View viewCache = (View) this.viewCache.get(i);
        if (viewCache == null) {
            viewCache = findViewById(i);
            this.viewCache.put(i, viewCache);
        }
        return viewCache;
    }
}
