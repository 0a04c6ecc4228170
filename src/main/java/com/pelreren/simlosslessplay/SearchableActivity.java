/*
 * Shows search results for the library and hands the chosen track back to the main activity. A
 * search intent records the query as a recent suggestion, clears the old results and starts a
 * FileScanTask on the lowercased query. A view intent from a suggestion that carries a data key
 * decodes a track straight away, posts a jump to the main activity and finishes. results and
 * resultIndices are cleared before each scan; onListItemClick maps list positions in rangeStart to
 * rangeEnd onto resultIndices. The adapter, handler and main activity reference are set in
 * onCreate before the first intent is handled.
 */
package com.pelreren.simlosslessplay;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class SearchableActivity extends BaseListActivity {
	TextView pathView;
	MainActivityV2 mainActivity;
	ProgressBar progressBar;
	final ArrayList<MusicInfo> results = new ArrayList();
	final ArrayList resultIndices = new ArrayList();
	int rangeStart = -1;
	int rangeEnd = -1;
	String query = null;
    FileScanTask searchTask = null;
	String emptyString = "";

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					"com.pelreren.simlosslessplay.MySuggestionProvider", 1);
			suggestions.saveRecentQuery(query, null);
		} else {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				query = intent.getStringExtra(SearchManager.QUERY);
			
				String dataKey = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
				String logMessage = "SearchableActivity EXTRA_DATA_KEY " + dataKey + " " + query;
				if (dataKey != null) {
					// The regex matches a backslash followed by a slash, so the fields are split
					// at each such pair. At least five fields are needed: 0 and 1 (empty means
					// null), two integers at 3 and 4, and the index at 2. When more than five are
					// present, fields 5 to 7 must also exist and hold rootName, fileSize and
					// modifiedTime.
					final String[] data = dataKey.split("\\\\/");
					MusicInfo mi = new MusicInfo(query, data[0], data[1].isEmpty() ? null : data[1], Integer.parseInt(data[3]), Integer.parseInt(data[4]), true);
					final int index = Integer.parseInt(data[2]);
					if (data.length > 5) {
						mi.rootName = data[5];
						mi.fileSize = Long.parseLong(data[6]);
						mi.modifiedTime = Long.parseLong(data[7]);
					}
					MainActivityV2 mainActivity = this.mainActivity;
					// Posting to the main activity's decor view runs the jump on its UI thread
					// after this activity has finished; the main activity from SimPlayApp must be
					// set.
					mainActivity.getWindow().getDecorView().post(new SearchResultGotoRunnable(this, index, mi, mainActivity));
					finish();
					return;
				}
			}
		}
		setTitle(query);
		// Cancelling the old scan and dropping pending handler messages keeps results from the
		// previous query out of the cleared lists.
		if (searchTask != null) {
			searchTask.requestCancel();
		}
		
		handler2.removeCallbacksAndMessages(null);
		results.clear();
		resultIndices.clear();
		SearchResultAdapter adapter = (SearchResultAdapter)(listView2.getAdapter());
		adapter.notifyDataSetChanged();

		// The query is lowercased with Locale.US before the scan starts, so the result does not
		// depend on the device locale.
		query = query.toLowerCase(Locale.US);

		searchTask = new FileScanTask(this, null);
		searchTask.execute();
	}
	
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
		final MainActivityV2 mainActivity = this.mainActivity;
		// Positions inside rangeStart to rangeEnd read resultIndices at position minus rangeStart;
		// for example, with rangeStart 2, position 4 reads entry 2. Any other position gives -1,
		// as does every position while both bounds are still -1.
		int index = position >= rangeStart 
				 && position <= rangeEnd ?
				 (Integer)resultIndices.get(position - rangeStart) :
				 -1;
		MusicInfo mi = (MusicInfo)results.get(position);
	    // A clone of the result is passed, so the posted task gets its own copy of the MusicInfo.
	    mainActivity.getWindow().getDecorView().post(new ListItemClickTask(this, index, mi.clone(), mainActivity));			
		
		finish();
	}

	ListView listView2;
	Handler handler2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView2 = getListView();
		pathView = (TextView)findViewById(R.id.tvPath);		
		mainActivity = SimPlayApp.getMainActivity();
		// The adapter must be set before handleIntent, which casts it and notifies it.
		setListAdapter(new SearchResultAdapter(this));

		progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        final ActionBar bar = getActionBar();
        bar.setCustomView(progressBar, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT));
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
		// The handler must exist before handleIntent, which clears its messages.
		handler2 = new SearchHandler(this);
		handleIntent(getIntent());
	}
	
	@Override
	protected void onDestroy() {
		if (searchTask != null) {
			searchTask.requestCancel();
		};
    	handler2.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Storing the new intent makes later getIntent calls return the newest search.
		setIntent(intent);
		handleIntent(intent);		
	}

	@Override
	protected void onStart() {
		SimPlayApp.markActivityStarted(SearchableActivity.class);
		super.onStart();
	}

	@Override
	protected void onStop() {
		SimPlayApp.markActivityStopped(SearchableActivity.class);
		super.onStop();
	}
}
