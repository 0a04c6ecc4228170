/*
 * Holds a list row's icon and title views; the constructor keeps nothing.
 */
package com.pelreren.simlosslessplay;

import android.widget.ImageView;
import android.widget.TextView;

class BaseViewHolder {
   ImageView icon;
   TextView title;

   BaseViewHolder(SearchResultAdapter adapter) {
   }
}
