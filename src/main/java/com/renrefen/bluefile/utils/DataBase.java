/*
 * SQLite helper for the file BlueFile.db at schema version 1. On first open it creates a single
 * contacts table with text columns nick and tlf. get runs a raw read query, and mod runs a
 * statement that returns nothing.
 */
package com.renrefen.bluefile.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "BlueFile.db";



    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table contacts (nick text,tlf text);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    public Cursor get(String sql){
        // The caller must close the returned cursor.
        return getReadableDatabase().rawQuery(sql,null);
    }
    public void mod(String sql){
        getWritableDatabase().execSQL(sql);
    }
}
