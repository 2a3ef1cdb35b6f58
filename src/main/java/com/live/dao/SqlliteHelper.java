/*
 * Opens the app's SQLite file mydb.db at version 1 through ORMLite's open helper. getInstance
 * lazily builds one shared helper, and DAOs ask it for Dao objects.
 */
package com.live.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class SqlliteHelper extends OrmLiteSqliteOpenHelper {
    private static SqlliteHelper instance;
    public static synchronized SqlliteHelper getInstance(Context context){

        if (instance==null){
            synchronized (SqlliteHelper.class){
                if (instance==null){
                    instance = new SqlliteHelper(context);
                }
            }
        }

        return instance;
    }

    // 构造方法
    private SqlliteHelper(Context context) {
        // A null factory selects the default cursor factory, and version 1 is the number compared
        // with the stored version to decide whether onUpgrade runs.
        super(context, DATABASE_NAME, null, 1);
    }

    public static final String DATABASE_NAME = "mydb.db";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        // Runs only when the database file is first created, and the table comes from raw SQL.
        // Files that already exist keep their old schema, because onUpgrade does nothing.
        final String temperatureRecord = "create table " +
                "temperatureRecord(\n" +
                "\tid INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "\tday TEXT,\n" +
                "\trecordTime INTEGER,\n" +
                "\tinnerTemp decimal(5,2),\n" +
                "\touterTemp decimal(5,2)\n" +
                ")\n";
        sqLiteDatabase.execSQL(temperatureRecord);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
