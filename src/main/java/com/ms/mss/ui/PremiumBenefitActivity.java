/*
 * Shows the premium benefit layout with a toolbar whose navigation icon closes the screen. Views
 * are looked up through getCachedView, which memoizes findViewById results in a lazily created
 * map.
 */
package com.ms.mss.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ms.mss.commons.base.BaseActivity;
import com.jalrinor.hcilpsvpn.R;

import app.vpn.core.ViewIds;

import java.util.HashMap;

public final class PremiumBenefitActivity extends BaseActivity {

   public HashMap viewCache;

   @Override
   public void initData() {
      Toolbar toolbar = (Toolbar)this.getCachedView(ViewIds.tbBenefitBar);
      toolbar.setNavigationIcon(R.drawable.vector_backup_black);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            PremiumBenefitActivity.this.finish();
         }
      });
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_premium_benefit;
   }

   /**
    * A null lookup is stored, but a null hit counts as a miss, so the view is searched again on
    * the next call.
    */
   public View getCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(Integer.valueOf(id));
      View view = cached;
      if(cached == null) {
         cached = this.findViewById(id);
         view = cached;
         this.viewCache.put(Integer.valueOf(id), cached);
      }

      return view;
   }
}
