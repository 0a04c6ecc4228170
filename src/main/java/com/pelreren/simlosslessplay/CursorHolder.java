/*
 * Drives the search bar's suggestion dropdown. runQueryOnBackgroundThread builds the provider URI
 * and returns a cursor. newView inflates a two-line row and attaches a holder whose refine button
 * reports back to this adapter, and bindView fills that row from the cursor. A refine click goes
 * through onClick to the OnIconRefineListener with the row position, and refine then copies that
 * row's text into the search box. The outsideDrawables map is passed in by the caller, so icons
 * cached here are shared with anyone else who holds the map.
 */
package com.pelreren.simlosslessplay;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.WeakHashMap;

/**
 * Suggestions adapter of the search bar. As the user types it queries the searchable's suggestion
 * provider and shows each row's suggest_text_1, suggest_text_2 and suggest_icon_1. Rows whose
 * suggest_flags has FLAG_QUERY_REFINEMENT (the recent queries) also show the refine icon.
 */
class CursorHolder extends ResourceCursorAdapter implements View.OnClickListener {
	private final SearchView searchView;
	private final SearchableInfo searchable;
	// Icons given as URIs, e.g. the system's recent-query icon, by URI text.
	private final WeakHashMap<String, Drawable.ConstantState> outsideDrawables;
	/**
	 * Null until setOnRefineListener is called; refine-icon clicks are ignored while it is null.
	 */
	private OnIconRefineListener refineListener;

	CursorHolder(Context context, SearchView searchView, SearchableInfo searchable,
			WeakHashMap<String, Drawable.ConstantState> outsideDrawables) {
		// Starts with no cursor, and flags 0 registers no content observer, so rows change only
		// when a new cursor is supplied.
		super(context, R.layout.abc_search_dropdown_item_icons_2line, null, 0);
		this.searchView = searchView;
		this.searchable = searchable;
		this.outsideDrawables = outsideDrawables;
	}

	void setOnRefineListener(OnIconRefineListener listener) {
		refineListener = listener;
	}

	/**
	 * Queries content://authority[/suggestPath]/search_suggest_query. With a suggestSelection the
	 * text goes in as its only argument, otherwise it is appended to the path.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		String query = constraint == null ? "" : constraint.toString();
		Uri.Builder builder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
				.authority(searchable.getSuggestAuthority());
		if (searchable.getSuggestPath() != null) {
			// appendEncodedPath keeps any slashes in the suggest path, while appendPath below
			// encodes the typed text as one segment.
			builder.appendEncodedPath(searchable.getSuggestPath());
		}
		builder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
		String selection = searchable.getSuggestSelection();
		String[] selectionArgs = null;
		if (selection != null) {
			selectionArgs = new String[]{query};
		} else {
			builder.appendPath(query);
		}
		// A null projection asks for all columns; ContentResolver.query may also return null.
		return mContext.getContentResolver().query(builder.build(), null, selection, selectionArgs, null);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		SuggestionViewHolder holder = new SuggestionViewHolder(view);
		holder.editQuery.setOnClickListener(this);
		// The holder is stored on the view so recycled rows reuse its lookups in bindView; the
		// refine click listener is set once per inflated row.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		SuggestionViewHolder holder = (SuggestionViewHolder) view.getTag();
		holder.title.setText(getString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
		String text2 = getString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_2);
		holder.subtitle.setText(text2);
		// Rows with no second line collapse to the title alone.
		holder.subtitle.setVisibility(TextUtils.isEmpty(text2) ? View.GONE : View.VISIBLE);
		Drawable icon = getIcon(getString(cursor, SearchManager.SUGGEST_COLUMN_ICON_1));
		holder.icon.setImageDrawable(icon);
		// INVISIBLE keeps the icon's space in the row, unlike GONE.
		holder.icon.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
		holder.secondIcon.setVisibility(View.GONE);
		int flags = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_FLAGS);
		// getColumnIndex gives -1 when the provider has no flags column, and such rows are never
		// refinable.
		boolean refinable = flags >= 0 && (cursor.getInt(flags) & SearchManager.FLAG_QUERY_REFINEMENT) != 0;
		holder.editQuery.setVisibility(refinable ? View.VISIBLE : View.GONE);
		// This is the position onClick reads back. It is reset on every bind because row views are
		// reused.
		holder.editQuery.setTag(cursor.getPosition());
	}

	/**
	 * The provider's rows give a drawable id of this app (0 for none); the recent queries give an
	 * android.resource URI, which is loaded once and kept in outsideDrawables.
	 */
	private Drawable getIcon(String value) {
		if (value == null || value.equals("0")) {
			return null;
		}
		// Digit strings are parsed as resource ids and loaded every time, without going through
		// the cache.
		if (TextUtils.isDigitsOnly(value)) {
			return ContextCompat.getDrawable(mContext, Integer.parseInt(value));
		}
		Drawable.ConstantState state = outsideDrawables.get(value);
		if (state != null) {
			// Each call gets a new Drawable from the shared ConstantState, so rows do not share
			// one drawable's bounds or state.
			return state.newDrawable();
		}
		Drawable drawable = null;
		try {
			InputStream stream = mContext.getContentResolver().openInputStream(Uri.parse(value));
			drawable = Drawable.createFromStream(stream, null);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a failed load nothing is cached, so the next bind tries the URI again.
		if (drawable != null) {
			outsideDrawables.put(value, drawable.getConstantState());
		}
		return drawable;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// A missing column yields null, which TextView shows as empty text.
		return index < 0 ? null : cursor.getString(index);
	}

	/**
	 * Text the SearchView shows while a row is selected with the keys: the row's query, or null
	 * (the typed text) for rows without one.
	 */
	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor == null ? null : getString(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
	}

	/**
	 * Click on a row's refine icon.
	 */
	@Override
	public void onClick(View view) {
		if (refineListener != null) {
			// The tag is the Integer stored by bindView.
			refineListener.onIconRefine(this, view, (Integer) view.getTag());
		}
	}

	/**
	 * Puts the text of the row at position into the search box without submitting it.
	 */
	void refine(long position) {
		Cursor cursor = getCursor();
		// The long position is narrowed to int; an out-of-range position or a missing cursor
		// leaves the query unchanged.
		if (cursor != null && cursor.moveToPosition((int) position)) {
			searchView.setQuery(getString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1), false);
		}
	}
}
