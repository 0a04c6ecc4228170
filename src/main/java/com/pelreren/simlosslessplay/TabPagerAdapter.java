/*
 * Drives the main ViewPager and its tab labels. Each tab view's LabelHolder has its controller
 * bound to the tab's index, so a page position maps back to a ViewMode. With three or more tabs
 * the pager reports a large page count and reduces positions modulo the tab count, reusing the
 * same views. Page selection updates label colours, the activity's viewMode2, menus, background
 * and bottom bar, while label clicks and scrolling move the pager and cursor.
 */
package com.pelreren.simlosslessplay;

import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collection;
import java.util.Map;

class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {

		private final Map tabHolderMap;
		private final ScllorTabView tabCursorView;
		private final TextView[] tabTextViews;
		private View[] tabViews;
		final MainActivityV2 activity;

		public TabPagerAdapter(MainActivityV2 activity,View[] views) {
			this.activity = activity;
			tabHolderMap = new TabViewMap(this);
			tabCursorView = (ScllorTabView)activity.findViewById(R.id.vierpagercursor);
			tabViews = views;
			
			tabTextViews = new TextView[views.length];
			// After the reset, each holder's controller is bound to its tab position i. a(int)
			// later maps a position back with ViewMode.fromValue.
			ViewMode.resetValues();
			for(int  i = 0; i < views.length; ++i) {
				// Every passed view needs a holder in tabHolderMap; each one found is marked
				// selected, so the next loop shows those labels and hides any other holder's
				// label.
				LabelHolder holder = (LabelHolder) tabHolderMap.get(views[i]);
				tabTextViews[i] = holder.label;
				ViewMode.setValue(holder.controller, i);
				tabTextViews[i].setOnClickListener(this);
				holder.selected = true;
			}
			for(LabelHolder holder:(Collection<LabelHolder>) tabHolderMap.values()){
				holder.label.setVisibility(holder.selected?View.VISIBLE:View.GONE );
			}
			tabCursorView.setTotalTabNum(views.length);
			this.updateTabColors(0);
			
		}

		private void updateTabColors(int selected) {
			int selectedColor = ContextCompat.getColor(activity, R.color.normalfontcolor);
			// same color with a lower alpha for the tabs that are not selected
			int unselectedColor = 0x8affffff & selectedColor;
			for (int i=0; i < tabTextViews.length; i++) {
				tabTextViews[i].setTextColor((selected == i)?selectedColor:unselectedColor);
			}
			
		}

		@Override
		public int getCount() {
			// with 3 or more tabs the pages repeat, so the pager can be scrolled around
			return tabViews.length >= 3?(65534):tabViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// One view serves every position with the same remainder: with three tabs, positions 4
			// and 7 both get tabViews[1].
			View tabView = tabViews[position % tabViews.length];
			String.format("onTabSelected instantiateItem add %d %d", position,container.getChildCount());
			// With three children already attached, the view is detached before being added again,
			// since Android refuses to add a view that already has a parent.
			if (tabViews.length >= 3 && container.getChildCount() == 3) {
				container.removeView(tabView);
			}
			container.addView(tabView);
			return tabView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			String.format("onTabSelected destroyItem %d", position);
			// With three or more tabs no view is removed here; views are only moved by
			// instantiateItem.
			if (tabViews.length < 3) {
				container.removeView(tabViews[position % tabViews.length]);
			}
		}
		public void selectTab(int index) {
			if (tabViews.length >= 3) {
				int oldIndex = activity.viewPager.getCurrentItem();
				int newIndex = oldIndex;
				// Steps one page left or right to the neighbour whose remainder modulo 3 equals
				// index, otherwise stays put. Example: current item 3000 and index 2 give 2999.
				if (((oldIndex - 1) % 3) == (index % 3)) {
					newIndex = oldIndex - 1;
				} else if (((oldIndex + 1) % 3) == (index % 3)) {
					newIndex = oldIndex + 1;
				}
				String.format("onTabSelected setCurrentItem %d %d %d", index, activity.viewPager.getCurrentItem(), newIndex);
				activity.viewPager.setCurrentItem(newIndex);
			} else {
				activity.viewPager.setCurrentItem(index);
			}
		}
		/**
		 * Page selected. While pageTypeOverride is set to a different tab, only
		 * TabReselectRunnable is posted and no state changes.
		 */
		@Override
		public void onPageSelected(int position) {
			new StringBuilder("onTabSelected onPageSelected 0 ").append(activity.viewMode2.getValue()).append(" ").append(position).append(" ").append(position % 3).toString();
			// Same reduction as instantiateItem, so pos is a tab index that ViewMode.fromValue
			// turns back into the mode bound in the constructor.
			int pos = position % tabViews.length;
			if (activity.pageTypeOverride !=  ViewMode.NONE && activity.pageTypeOverride.getValue() != pos) {
				 activity.handler.post(new TabReselectRunnable(this));
				 return;
			}
			updateTabColors(pos);
			activity.viewMode2 =  ViewMode.fromValue(pos);
			new StringBuilder("onTabSelected 1 ").append(activity.viewMode2.getValue()).toString();

			activity.invalidateOptionsMenu();
			activity.refreshEditMenu(false);
			activity.handler.post(new BackgroundUpdateRunnable(this));
			int ordinal = activity.viewMode2.ordinal();
			// Modes with ordinal 1 or 2 make the bottom bar inert, while any other mode routes
			// click and long click to the activity; ordinals follow ViewMode's declaration order.
			if (ordinal != 1 && ordinal != 2) {
				activity.bottomBar.setClickable(true);
				activity.bottomBar.setOnClickListener(activity);
				activity.bottomBar.setOnLongClickListener(activity);
				// The theme's selectable background is applied only when none is set, so later
				// selections keep the existing drawable.
				if (activity.bottomBar.getBackground() == null) {
				 TypedValue value = new TypedValue();
				    // The drawable is read from the theme's attribute. The TypedArray must be
				    // recycled after use.
				    activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);

				    int[] attrs = new int[] {
				            android.R.attr.selectableItemBackground,
				    };
				    TypedArray typedArray = activity.getTheme()
				                                     .obtainStyledAttributes(attrs);

				    ViewCompat.setBackground(activity.bottomBar, typedArray.getDrawable(0));
				    typedArray.recycle();
				}
			} else {
				activity.bottomBar.setClickable(false);
				activity.bottomBar.setOnClickListener(null);
				activity.bottomBar.setOnLongClickListener(null);
				ViewCompat.setBackground(activity.bottomBar, null);
			}
		}
	
		/**
		 * Uses the current mode's value as the cursor's tab index, with a zero scroll offset.
		 */
		public void refreshCursor() {
			tabCursorView.updateScrollState( activity.getTagColor(), activity.viewMode2.getValue(), 0);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			new StringBuilder("onPageScrolled ").append(position).append(" ").append(position % tabViews.length).append(" ").append(positionOffset).append(" ").append(positionOffsetPixels).toString();
			// Reducing the position keeps the cursor within the real tab count while the pager
			// scrolls across its repeated pages.
			tabCursorView.setScrollPosition(position % tabViews.length, positionOffset);
		}
		@Override
		public void onClick(View v) {
			// Matches by view id, so labels need distinct ids; the first match wins and an
			// unmatched view is ignored.
			for(int i = 0; i < tabTextViews.length; ++i) {
				if(tabTextViews[i].getId() == v.getId()) {
			        selectTab(i);
					break;
				}
			}
			
		}
	}
