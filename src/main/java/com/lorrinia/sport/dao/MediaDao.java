/*
 * Static helpers that store, remove and look up photo and video paths, with a time, in the medio
 * table of MediaDbHelper's database. A caller first gets a helper from openHelper and passes it to
 * each call. Each insert and delete opens the writable database, does one operation and closes it.
 * A photo and a video are separate rows: each insert fills one path column and leaves the other
 * null.
 */
package com.lorrinia.sport.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrinia.sport.database.MediaDbHelper;
import com.lorrinia.sport.model.MediaEntry;

/**
 * 描述：MediaDbHelper的工具类
 */
public class MediaDao {
    /**
     * Opening the writable database once here makes SQLiteOpenHelper create the file and run
     * onCreate, so the table exists before the first insert or query.
     */
    public static MediaDbHelper openHelper(Context context){

        MediaDbHelper helper = new MediaDbHelper(context);
        helper.getWritableDatabase();
        return helper;

    }

    public static void insertPhoto(MediaDbHelper helper, String photoPath) {
        // The stored time is the moment of the insert in milliseconds since the epoch, not a time
        // taken from the file.
        long time = System.currentTimeMillis();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("photopath",photoPath);
        values.put("time",time);
        db.insert("medio",null,values);
        db.close();
    }

    public static void insertVideo(MediaDbHelper helper, String videoPath) {
        long time = System.currentTimeMillis();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("videopath",videoPath);
        values.put("time",time);
        db.insert("medio",null,values);
        db.close();
    }

    public static void deletePhoto(MediaDbHelper helper, String photoPath) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row whose photopath equals the argument; zero matches is not an error.
        db.delete("medio","photopath=?",new String[]{photoPath});
        db.close();
    }

    public static void deleteVideo(MediaDbHelper helper, String videoPath) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("medio","videopath=?",new String[]{videoPath});
        db.close();
    }

    /**
     * 以图片path为key在medio表中查找记录。
     * @return MediaEntry   记录中的路径（有照片路径时为照片路径，否则为视频路径）与时间，找不到时为null
     */
    public static MediaEntry findMedia(MediaDbHelper helper,String photoPath){
        SQLiteDatabase db = helper.getReadableDatabase();
        String  foundPath =null;
        String photoPathTemp = null;
        // Passing null columns fetches all of them. The query has no ordering, so rows come in
        // whatever order SQLite returns.
        Cursor cursor = db.query("medio",null,"photopath=?",new String[]{photoPath},null,null,null);
        long time = 0;
        if(db.isOpen()){
            // Each matching row overwrites the previous values, so the last row read supplies both
            // the path and the time. With no rows, foundPath stays null and the method returns
            // null.
            while (cursor.moveToNext()){
                time = cursor.getLong(cursor.getColumnIndex("time"));
                photoPathTemp = cursor.getString(cursor.getColumnIndex("photopath"));
                foundPath = cursor.getString(cursor.getColumnIndex("videopath"));
                //有照片路径时以照片路径为准
                if (photoPathTemp!=null)foundPath = photoPathTemp;
            }
            cursor.close();
            db.close();
        }
        MediaEntry result  = null;
        // A matched row whose chosen path is empty also yields null, because result is only built
        // for a non-empty path.
        if (foundPath!= null && !foundPath.isEmpty()){
            result = new MediaEntry(foundPath,time);
        }
        if (foundPath !=null){
            return result;
        }
        return null;
    }

}
