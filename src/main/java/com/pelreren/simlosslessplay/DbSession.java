/*
 * Database session that passes its context, writable flag and transaction flag straight to
 * DbTransaction.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;

public class DbSession extends DbTransaction  {
	DbSession(Context context, boolean writable, boolean useTransaction) {
		super(context,writable,useTransaction);
	}
}
