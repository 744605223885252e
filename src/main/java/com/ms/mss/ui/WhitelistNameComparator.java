/*
 * Orders apps by name with a Collator for the default locale; it is used in mode 1 when no
 * whitelist has been saved.
 */
package com.ms.mss.ui;

import app.model.AppInfo;

import java.text.Collator;
import java.util.Comparator;

public final class WhitelistNameComparator implements Comparator<AppInfo> {

   public final Collator collator;

   public WhitelistNameComparator() {
      this.collator = Collator.getInstance();
   }

   @Override
   public int compare(AppInfo a, AppInfo b) {
      return this.collator.compare(a.getAppName(), b.getAppName());
   }
}
