/*
 * Activity base that owns one ListView from the search layout. The layout is inflated lazily the
 * first time the list or the adapter is needed. onContentChanged binds the list and its click
 * delegate and posts a focus task, and onDestroy removes that task.
 */
package com.pelreren.simlosslessplay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class BaseListActivity extends Activity {
	private Handler handler = new Handler();
	private boolean contentReady = false;
	protected ListAdapter adapter;
	
	private Runnable showListRunnable = new FocusListTask(this);
	protected ListView listView;
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickDelegate(this);

	/**
	 * Inflates only while no list is bound, and setContentView triggers onContentChanged, which
	 * sets listView, so later calls do nothing.
	 */
	private void ensureContent() {
		if (listView==null) {
			setContentView(R.layout.activity_search);
		}
	}
	
	public ListView getListView() {
		ensureContent();
		return listView;
	}
	
	public void setListAdapter(ListAdapter adp) {
		synchronized (this) {
			ensureContent();
			this.adapter = adp; 
			listView.setAdapter(adp);
		}
	}
	
	// Subclasses that handle item clicks override this.
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		throw null;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		listView = (ListView)findViewById(R.id.listView);
		if (listView==null) {
			throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
		}
		listView.setOnItemClickListener(itemClickListener);
		// On a later content change the new list view gets the adapter kept from before. On the
		// first change contentReady is still false, so nothing is reattached.
		if (contentReady) {
			setListAdapter(adapter);
		}
		handler.post(showListRunnable);
		contentReady = true;
	}

	@Override
	protected void onDestroy() {
		// Removing the pending focus task stops it from running after the activity is gone.
		handler.removeCallbacks(showListRunnable);
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		ensureContent();
		super.onRestoreInstanceState(state);
	}
	
	
}
