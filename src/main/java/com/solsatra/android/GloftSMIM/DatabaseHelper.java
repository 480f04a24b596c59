/*
 * Opens glshare.db at schema version 1. On first creation it makes one table, glshare, of
 * autoincrement ids and text keys, and an upgrade leaves the schema as it is.
 */
package com.solsatra.android.GloftSMIM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
   public DatabaseHelper(Context context) {
      super(context, "glshare.db", null, 1);
   }

   public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE glshare (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT)");
   }

   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }
}
