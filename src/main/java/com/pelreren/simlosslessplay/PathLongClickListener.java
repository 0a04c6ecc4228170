/*
 * Long-click handler bound to one path; it passes that path to the activity's onGroupSelected and
 * returns true, so the long click counts as handled.
 */
package com.pelreren.simlosslessplay;

import android.view.View;

class PathLongClickListener implements View.OnLongClickListener { 
      final MainActivityV2 activity;
      final String path;

      PathLongClickListener(MainActivityV2 activity, String path) {
        this.activity = activity;
        this.path = path; 
      }

      @Override
      public boolean onLongClick(View view) {
        activity.onGroupSelected(path);
        return true;
      }
    }
