/*
 * Comparator ordering MusicInfo by track index, then by title through comparePaths, then by file
 * size; the numeric keys are compared by CueSheet.compareSerials.
 */
package com.pelreren.simlosslessplay;

import java.util.Comparator;

class MusicInfoComparator implements Comparator {
   public int compare(Object first, Object second) {
      MusicInfo info = (MusicInfo)first;
      MusicInfo otherInfo = (MusicInfo)second;
      int trackIndex = info.trackIndex;
      Number value;
      Number otherValue;
      if(trackIndex == otherInfo.trackIndex) {
         // Same track and title, e.g. two entries that are both track 3 with one title, fall
         // through to comparing file size.
         if(!info.title.equals(otherInfo.title)) {
            return MainActivityV2.comparePaths(info.title, otherInfo.title);
         }

         value = info.fileSize;
         otherValue = otherInfo.fileSize;
      } else {
         value = trackIndex;
         otherValue = otherInfo.trackIndex;
      }

      return CueSheet.compareSerials(value, otherValue);
   }

   MusicInfoComparator(ArtistCategory category) {
   }
}
