package com.ms.mss.ui;

import vpn.client.app.model.AppItem;

import java.util.Comparator;

// Orders selected apps before unselected ones
public final class BlacklistFirstComparator<T> implements Comparator<AppItem> {

   public static final BlacklistFirstComparator INSTANCE = new BlacklistFirstComparator<>();

   /**
    * A higher selected state sorts first. Equal states compare as 0 and are not ordered by name.
    */
   @Override
   public final int compare(AppItem a, AppItem b) {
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
