package com.solsatra.android.GloftSMIM;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider {
   private static final UriMatcher uriMatcher;
   private DatabaseHelper dbHelper;

   public KeyProvider() {
   }

   static {
      Uri.parse("content://com.solsatra.android.GloftSMIM.KeyProvider/key");
      uriMatcher = new UriMatcher(-1);
      uriMatcher.addURI("com.solsatra.android.GloftSMIM.KeyProvider", "key", 1);
   }

   public int delete(Uri uri, String selection, String[] selectionArgs) {
      int match = uriMatcher.match(uri);
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();
      if(1 != match) {
         throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
      } else {
         int count = db.delete("glshare", selection, selectionArgs);
         this.getContext().getContentResolver().notifyChange(uri, null);
         return count;
      }
   }

   public String getType(Uri uri) {
      String type;
      switch(uriMatcher.match(uri)) {
      case 1:
         type = "vnd.android.cursor.dir/mt-key";
         break;
      default:
         type = null;
      }

      return type;
   }

   public Uri insert(Uri uri, ContentValues values) {
      if(uriMatcher.match(uri) != 1) {
         throw new IllegalArgumentException("Invalid URI for insert");
      } else {
         long rowId = this.dbHelper.getWritableDatabase().insert("glshare", (String)null, values);
         if(rowId > 0L) {
            Uri rowUri = ContentUris.withAppendedId(uri, rowId);
            this.getContext().getContentResolver().notifyChange(uri, null);
            return rowUri;
         } else {
            throw new SQLException("Failed to insert row into " + uri);
         }
      }
   }

   public boolean onCreate() {
      this.dbHelper = new DatabaseHelper(this.getContext());
      return true;
   }

   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
      builder.setTables("glshare");
      if(1 != uriMatcher.match(uri)) {
         throw new IllegalArgumentException("Unknown URI");
      } else {
         SQLiteDatabase db = this.dbHelper.getReadableDatabase();
         Cursor cursor = builder.query(db, projection, selection, selectionArgs, (String)null, (String)null, sortOrder);
         cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
         return cursor;
      }
   }

   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      int match = uriMatcher.match(uri);
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();
      if(1 != match) {
         throw new IllegalArgumentException("Unknown URI");
      } else {
         int count = db.update("glshare", values, selection, selectionArgs);
         this.getContext().getContentResolver().notifyChange(uri, null);
         return count;
      }
   }
}
