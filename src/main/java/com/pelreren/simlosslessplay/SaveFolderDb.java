/*
 * Keeps saved folder paths in the savefolder table, running each statement on the database that
 * DbTransaction opened.
 */
package com.pelreren.simlosslessplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class SaveFolderDb extends DbTransaction {
    SaveFolderDb(Context context, boolean writable, boolean useTransaction) {
        super(context, writable, useTransaction);
    }

    public void clear() {
        database.execSQL("delete from savefolder;");
    }

    public void add(String path) {
        ContentValues values = new ContentValues();
        values.put("sf_filepath", path);
        database.insert("savefolder", null, values);
    }


    /**
     * Reads column index 1 of each row, the second column that select * returns. Without ORDER BY,
     * SQLite guarantees no row order.
     */
    public ArrayList getAll() {
        ArrayList results = new ArrayList();
        Cursor cursor = database.rawQuery("select * from savefolder", null);
        results.ensureCapacity(cursor.getCount());
        for (; cursor.moveToNext();) {
            results.add(cursor.getString(1));
        }
        cursor.close();
        return results;
    }
}
