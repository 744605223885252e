/*
 * Sorts apps by selected state, higher first: a state of 1 against 0 returns -1, so the selected
 * app comes first, and equal states return 0.
 */
package com.ms.mss.ui;

import app.model.AppInfo;

import java.util.Comparator;

// Orders selected apps before unselected ones
public final class WhitelistFirstComparator<T> implements Comparator<AppInfo> {

   public static final WhitelistFirstComparator INSTANCE = new WhitelistFirstComparator<>();

   @Override
   public final int compare(AppInfo a, AppInfo b) {
      short result;
      if(a.getSelectedState() > b.getSelectedState()) {
         result = -1;
      } else if(a.getSelectedState() == b.getSelectedState()) {
         result = 0;
      } else {
         result = 1;
      }

      return result;
   }
}
