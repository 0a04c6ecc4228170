package com.pelreren.simlosslessplay;

import android.content.Context;

/**
 * Adds nothing to DbTransaction beyond its own constructor.
 */
public class DbSession extends DbTransaction  {
	DbSession(Context context, boolean organizeMusicFolders, boolean needRepair) {
		super(context,organizeMusicFolders,needRepair);
	}
}
