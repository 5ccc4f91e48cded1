/*
 * Creates and opens the actionDV.db SQLite database, which holds one table, medio, for photo and
 * video records.
 */
package com.lorrinia.sport.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaDbHelper extends SQLiteOpenHelper {
    public MediaDbHelper(Context context){
        // The version is 1; SQLiteOpenHelper calls onUpgrade only when this number is raised.
        super(context,"actionDV.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements, and MediaDao fills one of photopath or videopath per row, plus time.
        String sql = "CREATE TABLE medio(_id integer primary key autoincrement," +
                "photopath text,videopath text,time long)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
