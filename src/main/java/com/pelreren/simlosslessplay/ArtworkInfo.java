package com.pelreren.simlosslessplay;

import android.graphics.Bitmap;

 /**
  * Plain holder for a decoded cover and its cache keys: cacheKey for the track at the requested
  * size, coverKey for a shared cover file; any field may be null.
  */
 class ArtworkInfo {

		public String coverKey;
		public Bitmap cover;
		public String cacheKey;
		
	}
