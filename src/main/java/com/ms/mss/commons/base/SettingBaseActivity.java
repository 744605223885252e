package com.ms.mss.commons.base;

import android.view.MenuItem;

import app.core.ActivityTracker;

/**
 * Unregisters itself from ActivityTracker on destroy and treats the toolbar home button as back.
 */
public abstract class SettingBaseActivity extends BaseActivity {
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed here. Every other item goes to the parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
