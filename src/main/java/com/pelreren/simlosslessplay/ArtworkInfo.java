package com.pelreren.simlosslessplay;

import android.graphics.Bitmap;

 /**
  * Plain holder for a track's artist, title and cover; any field may be null.
  */
 class ArtworkInfo {

		public String artist;
		public Bitmap cover;
		public String title;
		
	}
