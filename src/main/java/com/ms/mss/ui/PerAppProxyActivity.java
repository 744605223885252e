/*
 * Lets the user pick a per-app proxy mode and shows the installed internet apps for it. The mode
 * is kept in the "pm" preference as 0, 1 or 2 and mirrored in the mode field, while two package
 * sets are kept under access_control_mode_blacklist and access_control_mode_whitelist. loadAppList
 * reads those sets, marks and sorts the apps on an IO thread, then builds a new AppListAdapter on
 * the main thread. The sets are written back from the adapter before a mode change and in onPause,
 * and onResume reloads the list, so each return to the screen rebuilds it from saved state.
 */
package com.ms.mss.ui;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.mss.commons.base.SettingBaseActivity;
import com.jalrinor.hcilpsvpn.R;

import app.vpn.core.ViewIds;
import app.model.AppInfo;
import app.speedtest.AppInfoLoader;
import app.bypass.ui.AppListAdapter;
import app.core2.AppState;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class PerAppProxyActivity extends SettingBaseActivity {

   /**
    * Null until the first load delivers; the radio listener and onPause check it before saving the
    * sets.
    */
   public AppListAdapter adapter;
   /**
    * Copy of the last sorted list; the adapter gets its own separate copy.
    */
   public ArrayList<AppInfo> appList;
   /**
    * Created lazily by getCachedView and keyed by the boxed view id.
    */
   public HashMap viewCache;
   /**
    * Read inside the loader's map step when that step runs, not when loadAppList is called.
    */
   public int mode;
   /**
    * Latest load only; onPause unsubscribes it.
    */
   public Subscription subscription;

   @Override
   public void initData() {
      androidx.appcompat.app.ActionBar supportActionBar = this.getSupportActionBar();
      if(supportActionBar != null) {
         supportActionBar.setDisplayHomeAsUpEnabled(true);
      }

      ((Toolbar)this.getCachedView(ViewIds.tbBypassBar)).setTitle(this.getString(R.string.title_settings));
      ((Toolbar)this.getCachedView(ViewIds.tbBypassBar)).setNavigationIcon(R.drawable.vector_backup_white);
      ((Toolbar)this.getCachedView(ViewIds.tbBypassBar)).setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            PerAppProxyActivity.this.finish();
         }
      });
      this.mode = AppState.getPreferenceStore().getInt("pm", 0);
      // Stored values other than 0, 1 and 2 leave the group unchecked. The check happens before
      // the change listener is attached, so restoring the saved mode neither saves the sets nor
      // reloads.
      switch(this.mode) {
      case 0:
         ((RadioGroup)this.getCachedView(ViewIds.radioByPase)).check(R.id.rbBypassAll);
         break;
      case 1:
         ((RadioGroup)this.getCachedView(ViewIds.radioByPase)).check(R.id.rbBypassOnlyAllow);
         break;
      case 2:
         ((RadioGroup)this.getCachedView(ViewIds.radioByPase)).check(R.id.rbBypassNotAllow);
      }

      ((SwipeRefreshLayout)this.getCachedView(ViewIds.srlListRefresh)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         // Pulling to refresh only hides the spinner; no reload is started.
         @Override
         public final void onRefresh() {
            ((SwipeRefreshLayout)PerAppProxyActivity.this.getCachedView(ViewIds.srlListRefresh)).setRefreshing(false);
         }
      });
      ((RadioGroup)this.getCachedView(ViewIds.radioByPase)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public final void onCheckedChanged(RadioGroup group, int checkedId) {
            // Persist the current selections before the mode changes
            AppListAdapter currentAdapter = PerAppProxyActivity.this.adapter;
            // Saved before the switch so that the reload for modes 1 and 2 reads the current picks
            // back from preferences.
            if (currentAdapter != null) {
               AppState.getPreferenceStore().putStringSet("access_control_mode_blacklist", currentAdapter.getSelectedPackages());
               AppState.getPreferenceStore().putStringSet("access_control_mode_whitelist", currentAdapter.getExcludedPackages());
            }

            switch(checkedId) {
            case R.id.rbBypassAll:
               PerAppProxyActivity.this.mode = 0;
               AppState.getPreferenceStore().putInt("pm", 0);
               // Mode 0 only updates the existing adapter; there is no reload, so order and
               // selected flags stay as they were.
               currentAdapter = PerAppProxyActivity.this.adapter;
               if (currentAdapter != null) {
                  currentAdapter.setMode(0);
               }
               break;
            // Modes 2 and 1 reload because marking and sorting depend on which saved set the mode
            // uses.
            case R.id.rbBypassNotAllow:
               PerAppProxyActivity.this.mode = 2;
               AppState.getPreferenceStore().putInt("pm", 2);
               PerAppProxyActivity.this.loadAppList();
               break;
            case R.id.rbBypassOnlyAllow:
               PerAppProxyActivity.this.mode = 1;
               AppState.getPreferenceStore().putInt("pm", 1);
               PerAppProxyActivity.this.loadAppList();
            }

         }
      });
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_bypass_list;
   }

   /**
    * Looks an id up once and memoizes the view. A null result is stored too, but a null hit counts
    * as a miss, so the view is searched again on the next call.
    */
   public View getCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(Integer.valueOf(id));
      View view = cached;
      if (cached == null) {
         cached = this.findViewById(id);
         view = cached;
         this.viewCache.put(Integer.valueOf(id), cached);
      }

      return view;
   }

   /**
    * Shows the spinner, then maps on an IO thread and delivers on the main thread. Both sets are
    * null when their key was never saved, and they are read once here, so later preference writes
    * don't change this load.
    */
   public final void loadAppList() {
      ((SwipeRefreshLayout)this.getCachedView(ViewIds.srlListRefresh)).setRefreshing(true);
      Set blacklist = AppState.getPreferenceStore().getStringSet("access_control_mode_blacklist", null);
      Set whitelist = AppState.getPreferenceStore().getStringSet("access_control_mode_whitelist", null);
      this.subscription = AppInfoLoader.getInternetAppsObservable(this).subscribeOn(Schedulers.io()).map(new Func1() {
         @Override
         public Object call(Object apps) {
            return this.call((ArrayList)apps);
         }

         public final List call(ArrayList appList) {
            Comparator comparator;
            // Example: mode 1 with whitelist {p} gives app p state 1 and every other app 0, and
            // WhitelistFirstComparator puts p first. With no saved set the states are left as
            // loaded and the list is sorted by name.
            if(PerAppProxyActivity.this.mode == 1) {
               if(whitelist != null) {
                  Iterator iterator = appList.iterator();

                  while(iterator.hasNext()) {
                     AppInfo app = (AppInfo)iterator.next();
                     if(whitelist.contains(app.getPackageName())) {
                        app.setSelectedState(1);
                     } else {
                        app.setSelectedState(0);
                     }
                  }

                  comparator = WhitelistFirstComparator.INSTANCE;
               } else {
                  comparator = new WhitelistNameComparator();
               }
            } else if(PerAppProxyActivity.this.mode == 2) {
               if(blacklist != null) {
                  Iterator iterator = appList.iterator();

                  while(iterator.hasNext()) {
                     AppInfo app = (AppInfo)iterator.next();
                     if(blacklist.contains(app.getPackageName())) {
                        app.setSelectedState(1);
                     } else {
                        app.setSelectedState(0);
                     }
                  }

                  comparator = BlacklistFirstComparator.INSTANCE;
               } else {
                  comparator = new BlacklistNameComparator();
               }
            } else {
               comparator = new NameComparator();
            }

            // sortedWith returns a new list and is stable, so apps with equal state keep the
            // loader's order.
            return CollectionsKt.sortedWith(appList, comparator);
         }
      }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
         @Override
         public void call(Object apps) {
            this.call((List)apps);
         }

         // Runs on the main thread; the adapter gets the same sets and mode that the sort used.
         public final void call(List apps) {
            ((SwipeRefreshLayout)PerAppProxyActivity.this.getCachedView(ViewIds.srlListRefresh)).setRefreshing(false);
            PerAppProxyActivity.this.appList = new ArrayList(apps);
            PerAppProxyActivity.this.adapter = new AppListAdapter(PerAppProxyActivity.this, new ArrayList(apps), blacklist, whitelist, PerAppProxyActivity.this.mode);
            ((RecyclerView)PerAppProxyActivity.this.getCachedView(ViewIds.recycler_view)).setAdapter(PerAppProxyActivity.this.adapter);
         }
      });
   }

   @Override
   public void onPause() {
      super.onPause();
      // A load still running is dropped; onResume starts a new one.
      if(this.subscription != null) {
         this.subscription.unsubscribe();
      }
      // Same writes as the radio listener, so the picks survive leaving the screen; skipped when
      // no load has delivered yet.
      if(this.adapter != null) {
         AppState.getPreferenceStore().putStringSet("access_control_mode_blacklist", this.adapter.getSelectedPackages());
         AppState.getPreferenceStore().putStringSet("access_control_mode_whitelist", this.adapter.getExcludedPackages());
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      // The list is built here rather than in initData, so every resume reloads it from
      // preferences.
      this.loadAppList();
   }
}
