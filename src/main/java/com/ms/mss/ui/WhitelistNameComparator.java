package com.ms.mss.ui;

import vpn.client.app.model.AppItem;

import java.text.Collator;
import java.util.Comparator;

public final class WhitelistNameComparator implements Comparator<AppItem> {

   public final Collator collator;

   /**
    * Collator follows the default locale's rules, not plain char order.
    */
   public WhitelistNameComparator() {
      this.collator = Collator.getInstance();
   }

   @Override
   public int compare(AppItem a, AppItem b) {
      return this.collator.compare(a.getAppName(), b.getAppName());
   }
}
