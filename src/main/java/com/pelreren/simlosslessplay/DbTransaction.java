/*
 * Holds one SQLiteDatabase session on the shared MusicDbHelper. The constructor acquires the
 * helper, opens a readable or writable database and may begin a transaction, and endSession closes
 * that session.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbTransaction {
    protected SQLiteDatabase database;
    protected boolean inTransaction;

    protected DbTransaction(Context context, boolean writable, boolean useTransaction) {
        SQLiteOpenHelper helper = MusicDbHelper.acquire(context);
        if(writable) {
            this.database = helper.getWritableDatabase();
        } else {
            this.database = helper.getReadableDatabase();
        }

        this.inTransaction = useTransaction;
        if(this.inTransaction) {
            this.database.beginTransaction();
        }

    }

    /**
     * Commits unless rollback is true, since endTransaction without setTransactionSuccessful rolls
     * the work back; release runs in every case, pairing with the constructor's acquire.
     */
    public void endSession(boolean rollback) {
        if(this.inTransaction) {
            if(!rollback) {
                this.database.setTransactionSuccessful();
            }

            this.database.endTransaction();
        }

        MusicDbHelper.release();
    }
}
