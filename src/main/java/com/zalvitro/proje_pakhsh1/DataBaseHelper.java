/*
 * Keeps a menu tree in one SQLite table whose rows point to their parent by id. insertList
 * replaces the whole table with parsed rows, getData returns one level of children in the order
 * they were stored, and hasChild tells whether any row names an id as its parent. COLUMNS fixes
 * the field order for both writing and reading.
 */
package com.zalvitro.proje_pakhsh1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Field order for both directions: insertList puts a row's element j into COLUMNS[j], and
     * getData reads the cursor by these same indexes.
     */
    private static final String[] COLUMNS = {"id", "parent", "url", "icon", "type", "title"};

    public DataBaseHelper(Context context) {
        super(context, "menu.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key, so repeated ids are kept as separate rows.
        db.execSQL("CREATE TABLE list (id INTEGER, parent INTEGER, url TEXT, icon TEXT, type INTEGER, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // the stored menu becomes exactly the given rows, each a Vector of the 6 fields of config.txt
    public void insertList(Vector rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete runs inside the transaction, so the replacement is all-or-nothing. If any
            // row throws, for instance one with fewer than six elements, endTransaction rolls back
            // and the old menu stays.
            db.delete("list", null, null);
            for (int i = 0; i < rows.size(); i++) {
                Vector row = (Vector) rows.elementAt(i);
                ContentValues values = new ContentValues();
                for (int j = 0; j < COLUMNS.length; j++) {
                    // Every value is stored as trimmed text. The INTEGER columns' affinity turns
                    // numeric text such as "5" into an integer.
                    values.put(COLUMNS[j], ("" + row.elementAt(j)).trim());
                }
                db.insert("list", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // the items under parent, in the order of config.txt: [id, parent, url, icon, type, title]
    public Vector getData(int parent) {
        Vector data = new Vector();
        // Ordering by rowid returns rows in insertion order, which is the order insertList
        // received them.
        Cursor c = getReadableDatabase().query("list", COLUMNS, "parent=?", new String[]{"" + parent}, null, null, "rowid");
        while (c.moveToNext()) {
            Vector row = new Vector();
            row.add(c.getInt(0));
            row.add(c.getInt(1));
            row.add(c.getString(2));
            row.add(c.getString(3));
            row.add(c.getInt(4));
            row.add(c.getString(5));
            data.add(row);
        }
        c.close();
        return data;
    }

    public boolean hasChild(int id) {
        Cursor c = getReadableDatabase().query("list", new String[]{"id"}, "parent=?", new String[]{"" + id}, null, null, null);
        boolean has = c.getCount() > 0;
        c.close();
        return has;
    }
}
