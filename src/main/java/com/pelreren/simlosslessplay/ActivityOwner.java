package com.pelreren.simlosslessplay;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-page pager with a blank page at 0 and the lock screen's mainView at 1.
 */
class ActivityOwner extends android.support.v4.view.w implements android.support.v4.view.z0 {
   final LockScreenActivity activity;
   List pageViews = new ArrayList();

   ActivityOwner(LockScreenActivity activity, FinishLockScreenRunnable lockScreenRunnable) {
      this.activity = activity;
      this.pageViews.add(new View(this.activity));
      this.pageViews.add(this.activity.mainView);
   }

   @Override
   public Object a(ViewGroup container, int position) {
      // The pages are built once, and the view itself is returned as the page key, matching the
      // view == object check below.
      View view = (View)this.pageViews.get(position);
      container.addView((View)this.pageViews.get(position));
      return view;
   }

   @Override
   public void a(int position) {
      // Swiping to the empty first page closes the lock screen.
      if (position == 0) {
         // Finishing is delayed by 200 ms instead of running inside the page-change callback.
         this.activity.handler.postDelayed(new FinishRunnable(this), 200L);
      }

   }

   @Override
   public void a(int position, float offset, int offsetPixels) {
   }

   @Override
   public void a(ViewGroup container, int position, Object object) {
      container.removeView((View)this.pageViews.get(position));
   }

   @Override
   public boolean a(View view, Object object) {
      return view == object;
   }

   @Override
   public int b() {
      return this.pageViews.size();
   }

   @Override
   public void b(int state) {
   }
}
