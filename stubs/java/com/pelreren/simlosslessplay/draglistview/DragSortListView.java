/*
 * Stand-in for the third-party drag-sort ListView the app embeds, written from the app's calls.
 */
package com.pelreren.simlosslessplay.draglistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can be reordered by touch. A long press on a row starts a drag (after the
 * row's own long-click listener has run), moving the finger tracks the row under it, and lifting
 * the finger reports dragItemChange(from, to) to the drop listener. The adapter it is given is
 * wrapped; getSrcAdapter() returns the original.
 */
public class DragSortListView extends ListView {
	private ItemMoveListener dropListener;
	private DragEventListener dragListener;
	private ListAdapter srcAdapter;
	private boolean dragging;
	private int dragFrom;
	private int dragTo;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(ItemMoveListener listener) {
		dropListener = listener;
	}

	public void setDragActionListener(DragEventListener listener) {
		dragListener = listener;
	}

	public ListAdapter getSrcAdapter() {
		return srcAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		srcAdapter = adapter;
		super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean handled = listener != null && listener.onItemLongClick(parent, view, position, id);
				startDragAt(position);
				return handled;
			}
		});
	}

	private void startDragAt(int position) {
		dragging = true;
		dragFrom = dragTo = position;
		if (dragListener != null) {
			dragListener.onDragStart();
			dragListener.startDrag(position);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE: {
			int y = (int) ev.getY();
			int position = pointToPosition((int) ev.getX(), y);
			if (position != INVALID_POSITION) {
				dragTo = position;
			}
			// Scrolls while the finger is near the top or bottom edge.
			int edge = getHeight() / 8;
			if (y < edge) {
				smoothScrollBy(-edge / 4, 0);
			} else if (y > getHeight() - edge) {
				smoothScrollBy(edge / 4, 0);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			endDrag(ev);
			if (dropListener != null) {
				dropListener.dragItemChange(dragFrom, dragTo);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(ev);
			if (dragListener != null) {
				dragListener.onDragCancelled();
			}
			break;
		}
		return true;
	}

	// Ends the drag and lets the ListView drop its own pending touch state.
	private void endDrag(MotionEvent ev) {
		dragging = false;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * Passes everything through to the wrapped adapter, whose change notifications reach the list
	 * directly.
	 */
	private static class AdapterWrapper extends BaseAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		AdapterWrapper(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return adapter.getView(position, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}
	}
}
