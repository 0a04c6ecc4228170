/*
 * Runs the search bar row: a SearchView plus folder, volume and sleep icons that share the row.
 * The constructor links the SearchView to the searchable settings of SearchableActivity and to a
 * CursorHolder suggestions adapter, then makes this object the listener for the view and the three
 * icons. setSearchExpanded switches between a compact row, showing the album image and the icons
 * the activity enables, and a widened search view with a home icon. Submitting a query or clicking
 * a suggestion collapses the row; the sleep icon opens a settings dialog.
 */
package com.pelreren.simlosslessplay;

import android.support.v7.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.SearchRecentSuggestions;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.WeakHashMap;

class SearchBarController implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, View.OnFocusChangeListener,
        SearchView.OnSuggestionListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * True only while the widened layout is applied; setSearchExpanded tests it, so a repeated
     * call with the same value does nothing.
     */
    private boolean expanded;
    final MainActivityV2 activity;
    private OnIconRefineListener suggestionListener;
    private SearchView searchView;
    private ImageView homeIcon;
    private ImageView folderIcon;
    private ImageView volumeIcon;
    private ImageView sleepIcon;
    /**
     * Shared with CursorReleaseRunnable and read by onSuggestionClick to look up the clicked row.
     */
    private CursorHolder suggestionsAdapter;

    public SearchBarController(MainActivityV2 activity) {
        this.activity = activity;
        this.expanded = false;
        this.suggestionListener = new SearchViewListener(this);
        this.searchView = (SearchView)activity.findViewById(R.id.searchView1);
        this.homeIcon = (ImageView)activity.findViewById(R.id.ivSearchHome);
        this.folderIcon = (ImageView)activity.findViewById(R.id.ivMusicFolder);
        this.volumeIcon = (ImageView)activity.findViewById(R.id.ivVolume);
        this.sleepIcon = (ImageView)activity.findViewById(R.id.ivSleepCat);
        // Starts folded to its icon, matching the compact row that expanded false describes.
        this.searchView.onActionViewCollapsed();
        this.searchView.setIconified(true);
        this.searchView.setSubmitButtonEnabled(true);
        SearchManager searchInfo = (SearchManager)activity.getSystemService(Context.SEARCH_SERVICE);
        // Looks up the searchable settings declared for SearchableActivity in this package; the
        // same SearchableInfo feeds both the adapter and the view.
        SearchableInfo cursorHolder = searchInfo.getSearchableInfo(new ComponentName(activity.getPackageName(), SearchableActivity.class.getName()));
        WeakHashMap outsideDrawablesCache = new WeakHashMap();
        this.suggestionsAdapter = new CursorHolder(activity, this.searchView, cursorHolder, outsideDrawablesCache);
        this.suggestionsAdapter.setOnRefineListener(this.suggestionListener);
        SearchView view = this.searchView;
        String message = "updateReleaseCursorRunnable " + view;
        CursorReleaseRunnable releaseRunnable = new CursorReleaseRunnable(this, this.suggestionsAdapter);
        // Replace the SearchView's private cursor-release runnable with our own
        try {
            // getDeclaredField searches only the runtime class itself, so for a subclass of
            // SearchView the lookup throws, the stack trace is printed and the view keeps its own
            // runnable.
            Field declaredField = view.getClass().getDeclaredField("mReleaseCursorRunnable");
            declaredField.setAccessible(true);
            declaredField.set(view, releaseRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setSearchableInfo comes first because it can install a default suggestions adapter;
        // setting CursorHolder afterwards keeps ours in place.
        this.searchView.setSearchableInfo(cursorHolder);
        this.searchView.setSuggestionsAdapter(this.suggestionsAdapter);
        this.searchView.setOnCloseListener(this);
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setOnQueryTextFocusChangeListener(this);
        this.searchView.setOnSuggestionListener(this);
        this.searchView.setOnSearchClickListener(this);
        this.folderIcon.setOnClickListener(this);
        this.folderIcon.setOnLongClickListener(this);
        this.volumeIcon.setOnClickListener(this);
        this.volumeIcon.setOnLongClickListener(this);
        this.sleepIcon.setOnClickListener(this);
        this.sleepIcon.setOnLongClickListener(this);
        // Initial icon visibility follows the activity's three display flags; setSearchExpanded
        // restores the same flags on collapse.
        this.setFolderVisible(activity.mIsShowShowNowPlayingButton);
        this.setVolumeVisible(activity.mIsShowVolumeButton);
        this.setSleepVisible(activity.mIsShowSleepCatButton);
        // The home icon, shown only while expanded, reports its clicks to the activity rather than
        // to this controller.
        this.homeIcon.setOnClickListener(activity);
    }

    public void setSearchExpanded(boolean expand) {
        // Assumes the SearchView sits in a LinearLayout; the cast fails otherwise.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.searchView.getLayoutParams();
        // Collapses only from the expanded state; an open search field is emptied without
        // submitting (false) and folded back to its icon.
        if(!expand && this.expanded) {
            if(!this.searchView.isIconified()) {
                this.searchView.setQuery("", false);
                this.searchView.setIconified(true);
            }

            this.activity.albumImage2.setVisibility(View.VISIBLE);
            this.homeIcon.setVisibility(View.GONE);
            this.activity.updateViewVisibility(true);
            // Icons return according to the activity flags, so an icon the user hid stays hidden
            // after collapse.
            this.setFolderVisible(this.activity.mIsShowShowNowPlayingButton);
            this.setVolumeVisible(this.activity.mIsShowVolumeButton);
            this.setSleepVisible(this.activity.mIsShowSleepCatButton);
            // Weight 0 with width -2 (WRAP_CONTENT) shrinks the view to its content; the expand
            // branch uses weight 1 and -1 (MATCH_PARENT) to fill the row.
            layoutParams.weight = 0.0F;
            layoutParams.width = -2;
            this.searchView.setLayoutParams(layoutParams);
            this.expanded = false;
        } else if(expand && !this.expanded) {
            this.activity.albumImage2.setVisibility(View.GONE);
            this.homeIcon.setVisibility(View.VISIBLE);
            this.activity.updateViewVisibility(false);
            this.setFolderVisible(false);
            this.setVolumeVisible(false);
            this.setSleepVisible(false);
            layoutParams.weight = 1.0F;
            layoutParams.width = -1;
            this.searchView.setLayoutParams(layoutParams);
            this.expanded = true;
        }

    }

    /**
     * Returning false lets the SearchView run its default close handling.
     */
    public boolean onClose() {
        return false;
    }

    public boolean onSuggestionSelect(int position) {
        String message = "SearchViewListener onSuggestionSelect " + position;
        return false;
    }

    /**
     * Collapses the row, then returns false so the SearchView still performs its default submit
     * for the query.
     */
    public boolean onQueryTextSubmit(String query) {
        String message = "SearchViewListener onQueryTextSubmit " + query;
        this.setSearchExpanded(false);
        return false;
    }

    /**
     * Gives an empty string when the view reports a null query.
     */
    public String getQueryText() {
        String query = "";
        if(this.searchView.getQuery() != null) {
            query = this.searchView.getQuery().toString();
        }

        return query;
    }

    public void setFolderVisible(boolean visible) {
        this.folderIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean onSuggestionClick(int position) {
        String message = "SearchViewListener onSuggestionClick " + position;
        // Starts true, so a missing cursor, an out-of-range position or a thrown exception all
        // consume the click with no default action.
        boolean handled = true;

        try {
            Cursor cursor = this.suggestionsAdapter.getCursor();
            if(cursor != null && cursor.moveToPosition(position)) {
                // A row with a suggest_intent_query value returns false so the SearchView launches
                // it normally; a row without one clears the recent-search history of the
                // suggestion provider instead.
                if(cursor.getString(cursor.getColumnIndexOrThrow("suggest_intent_query")) != null) {
                    handled = false;
                } else {
                    SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this.activity.getApplicationContext(), "com.pelreren.simlosslessplay.MySuggestionProvider", 1);
                    suggestions.clearHistory();
                }
            }
        } catch (Exception e) {
            // getColumnIndexOrThrow throws when the cursor lacks that column; the error is only
            // printed and the click still counts as handled.
            e.printStackTrace();
        }

        // Collapses in every case, including after an error.
        this.setSearchExpanded(false);
        return handled;
    }

    public boolean onQueryTextChange(String newText) {
        String message = "SearchViewListener onQueryTextChange " + newText;
        return false;
    }

    public void setSleepVisible(boolean visible) {
        this.sleepIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setVolumeVisible(boolean visible) {
        this.volumeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Besides the three icons, this controller is registered through setOnSearchClickListener, so
     * the final branch expands the row when the search button opens the field.
     */
    public void onClick(View view) {
        if(view == this.folderIcon) {
            // The folder click posts an UpdateRunnable to the activity handler, so the work runs
            // later on that handler's thread rather than inside this callback.
            this.activity.handler.post(new UpdateRunnable(this));
        } else {
            // Setting the music stream to its current level changes nothing, and these flags bring
            // up the system volume panel.
            if(view == this.volumeIcon) {
                AudioManager audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return;
            }

            if(view == this.sleepIcon) {
                LayoutInflater inflater = LayoutInflater.from(this.activity);
                View dialogView = inflater.inflate(R.layout.dialog_sleepcat, null);
                View llCloseScreenPlayTimes = dialogView.findViewById(R.id.llCloseScreenPlayTimes);
                TextView tvCloseScreenPlayTimes = (TextView)dialogView.findViewById(R.id.tvCloseScreenPlayTimes);
                SwitchCompat swSleepModeOnlySettingThisTime = (SwitchCompat)dialogView.findViewById(R.id.swSleepModeOnlySettingThisTime);
                // Pending sleep settings, seeded from the preferences and the activity's
                // this-time-only flag; the row and switch listeners edit this map and the OK
                // listener receives it.
                HashMap hashMap = new HashMap();
                int closeScreenPlayTimes = activity.getPrefs().getInt("CloseScreenPlayTimes", 0);
                String[] arrCloseScreenPlayTimesPrefValues = activity.getResources().getStringArray(R.array.CloseScreenPlayTimesPrefValues);
                // The string setting falls back to the first entry of
                // CloseScreenPlayTimesPrefValues.
                String closeScreenPlayStringTimes = activity.getPrefs().getString("CloseScreenPlayStringTimes", arrCloseScreenPlayTimesPrefValues[0]);
                hashMap.put("CloseScreenPlayTimes", closeScreenPlayTimes);
                hashMap.put("CloseScreenPlayStringTimes", closeScreenPlayStringTimes);
                hashMap.put("SleepModeOnlySettingThisTime", activity.mSleepModeOnlySettingThisTime);
                // Zero or below shows the not-set label; otherwise the minute count, e.g. 30, is
                // shown followed by the minutes word.
                tvCloseScreenPlayTimes.setText(closeScreenPlayTimes <= 0?"Не установлено":(closeScreenPlayTimes + "минут"));
                swSleepModeOnlySettingThisTime.setChecked(activity.mSleepModeOnlySettingThisTime);
                llCloseScreenPlayTimes.setOnClickListener(new SleepTimerClickListener(this, arrCloseScreenPlayTimesPrefValues, hashMap, tvCloseScreenPlayTimes));
                swSleepModeOnlySettingThisTime.setOnCheckedChangeListener(new SleepModeOnlyCheckListener(this, hashMap));
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.strSettingsSleepCat);
                builder.setView(dialogView);
                builder.setPositiveButton(android.R.string.ok, new SleepModeClickListener(this, hashMap));
                builder.setNegativeButton(android.R.string.cancel, new SettingsCancelClickListener(this));
                builder.show();
            } else {
                this.setSearchExpanded(true);
            }
        }

    }

    public void onFocusChange(View v, boolean hasFocus) {
        String message = "SearchViewListener onFocusChange " + hasFocus;
    }

    /**
     * Shows a short toast naming the long-pressed icon; any other id returns without a toast, and
     * every path returns true so the long press is consumed.
     */
    public boolean onLongClick(View view) {
        Context context;
        int textId;
        switch(view.getId()) {
            case R.id.ivVolume:
                context = this.activity.getBaseContext();
                textId = R.string.menu_volume;
                break;
            case R.id.ivMusicFolder:
                context = this.activity.getBaseContext();
                textId = R.string.menu_nowplayinglocation;
                break;
            case R.id.ivSleepCat:
                context = this.activity.getBaseContext();
                textId = R.string.strSettingsShowSleepCat;
                break;
            default:
                return true;
        }

        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
        return true;
    }
}
