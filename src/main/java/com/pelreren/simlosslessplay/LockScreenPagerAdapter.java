/*
 * Pages the lock screen between two views: an empty View first and the activity's mainView second,
 * listening to its own page changes. instantiateItem and destroyItem add and remove the same
 * stored view, so isViewFromObject matches by identity, with the view itself used as the page key.
 * Selecting page 0 schedules a FinishRunnable 200 ms later on the activity's handler.
 */
package com.pelreren.simlosslessplay;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class LockScreenPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
   final LockScreenActivity activity;
   List pageViews = new ArrayList();

   /**
    * The lock screen runnable argument is not kept; page 1 is whatever mainView holds when the
    * adapter is built.
    */
   LockScreenPagerAdapter(LockScreenActivity activity, FinishLockScreenRunnable lockScreenRunnable) {
      this.activity = activity;
      this.pageViews.add(new View(this.activity));
      this.pageViews.add(this.activity.mainView);
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      View view = (View)this.pageViews.get(position);
      container.addView((View)this.pageViews.get(position));
      return view;
   }

   @Override
   public void onPageSelected(int position) {
      // Swiping to the empty first page closes the lock screen.
      if (position == 0) {
         this.activity.handler.postDelayed(new FinishRunnable(this), 200L);
      }

   }

   @Override
   public void onPageScrolled(int position, float offset, int offsetPixels) {
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View)this.pageViews.get(position));
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      return view == object;
   }

   @Override
   public int getCount() {
      return this.pageViews.size();
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }
}
