/*
 * Recolours the player screen when a palette finishes generating. The dominant colour, or the
 * album background colour as fallback, goes through generateColor. Dividers are refreshed first,
 * then that colour and a blend with its transparent variant are stored as tags on the background
 * view. After that, the cursor and background are updated, pending play and hide callbacks are
 * dropped, and both file lists are redrawn.
 */
package com.pelreren.simlosslessplay;

import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

class PaletteColorListener  implements  Palette.PaletteAsyncListener {
		final MainActivityV2 activity;

		PaletteColorListener(MainActivityV2 activity) {
			this.activity=activity;
		}

		@Override
		public void onGenerated(Palette palette) {
			// Derives the colour from palette.getDominantColor with R.color.background_album1, then a blended
			// button colour.
			final int colorTo=MainActivityV2.generateColor(palette.getDominantColor(ContextCompat.getColor(activity, R.color.background_album1)));
			
			activity.updateDividers();
			
			int colorToButton= MainActivityV2.blendColors(colorTo,MainActivityV2.getTransparentColor(colorTo));

			String.format("gencolor color: %x %x",colorTo,colorToButton);
			activity.backgroundView.setTag(R.id.GenerateColor,colorTo);
			activity.backgroundView.setTag(R.id.GenerateWithMarkColor,colorToButton);
			activity.controlPanel.refreshCursor();
			activity.updateBackground();
			 activity.handler.removeCallbacks(activity.onPlayRunnable);
			 activity.handler.removeCallbacks(activity.hideControlsRunnable);
			((FileListAdapter2)activity.listView.getAdapter()).notifyDataSetChanged();
			((FileListAdapter2)activity.queueListView.getSrcAdapter()).notifyDataSetChanged();
		}

		}
