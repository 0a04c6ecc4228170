/*
 * Caches a suggestion row's views, each looked up once in the constructor: two text lines and an
 * icon by the platform's standard ids, plus a second icon and the edit_query image.
 */
package com.pelreren.simlosslessplay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class SuggestionViewHolder {
   public final TextView title;
   public final TextView subtitle;
   public final ImageView icon;
   public final ImageView secondIcon;
   public final ImageView editQuery;

   public SuggestionViewHolder(View view) {
      this.title = (TextView)view.findViewById(android.R.id.text1);
      this.subtitle = (TextView)view.findViewById(android.R.id.text2);
      this.icon = (ImageView)view.findViewById(android.R.id.icon1);
      this.secondIcon = (ImageView)view.findViewById(android.R.id.icon2);
      this.editQuery = (ImageView)view.findViewById(R.id.edit_query);
   }
}
