/*
 * Keeps one shared SQLite helper for a prebuilt database that ships as an asset and is copied into
 * the app's database directory instead of being created by SQL. The first construction checks
 * whether the file exists and whether the version saved in default shared preferences matches
 * DATABASE_VERSION. A missing file is copied in, and an out-of-date file is deleted and then
 * copied again. Callers then run raw SQL through getQuery and close the helper when they are done.
 */
package com.sellalix.srttracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Helper class for database related stuff
 */

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = Constants.DATABASE_NAME;
    private static final int DATABASE_VERSION = Constants.DATABASE_VERSION;
    private static final String DATABASE_VERSION_TAG = Constants.DATABASE_VERSION_TAG;

    // singleton class
    private static DatabaseHelper sInstance;
    /**
     * Reassigned by each getQuery call; cursors read through this connection, so close() must wait
     * until the cursor is finished.
     */
    private SQLiteDatabase db;
    private int sourceDbVersion;
    private Context context;

    /**
     * Synchronized so that two threads cannot both construct the helper, which would run the file
     * check and copy twice.
     */
    public static synchronized DatabaseHelper getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    /**
     * The existence and version check runs only here, once per process, because the instance is a
     * static singleton. If the old file cannot be deleted, a toast is shown and the existing file
     * stays in use.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        if (isDbExisted()) {
            if (!isDbUpdated()) {
                File db = context.getDatabasePath(DATABASE_NAME);
                if (db.delete()) {
                    importDatabase();
                } else {
                    Toast.makeText(context, "There is problem when updating database. Please contact developer.", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            importDatabase();
        }
    }

    private boolean isDbUpdated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int dbVer = prefs.getInt(DATABASE_VERSION_TAG, 0);
        // A missing key reads as 0 and counts as not updated. For example, a stored 3 against
        // DATABASE_VERSION 4 returns false and triggers the delete and copy.
        return (dbVer != 0 && dbVer == DATABASE_VERSION);
    }

    private boolean isDbExisted() {
        File file = context.getDatabasePath(DATABASE_NAME);
        return file.exists();
    }

    /**
     * Copies the bundled asset byte for byte over the database path, then records DATABASE_VERSION
     * in preferences.
     */
    private void importDatabase() {
        // must load database first.
        getReadableDatabase();

        try {
            InputStream inStream = context.getResources().getAssets().open(DATABASE_NAME);
            String outString = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
            // The getReadableDatabase call above has created the file and its directory, so this
            // opens an existing path and truncates it before writing.
            OutputStream outStream = new FileOutputStream(outString);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
            outStream.close();
            inStream.close();

            // update database version logged.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Saved only once the copy is complete, so a failed copy is made again next time.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(DATABASE_VERSION_TAG, DATABASE_VERSION);
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // closing
        close();


    }

    /**
     * Runs the SQL with no bind arguments, so any values must already be inside the string. The
     * caller owns the returned cursor and must close it before closing the helper.
     */
    public Cursor getQuery(String SqlQuery) {
        db = getReadableDatabase();
        return this.db.rawQuery(SqlQuery, null);
    }


    /**
     * Reads the last row of dbconfig and formats it as version(release_date); for example, version
     * 4 gives "4(" followed by the date text and ")". Returns an empty string when the table has
     * no rows and "ERROR" on any exception. The finally block always closes the helper.
     */
    public String getFullVersion() {
        String output = "";
        try {
            String SqlQuery = "SELECT version, release_date FROM dbconfig";
            Cursor dbconfig = getQuery(SqlQuery);
            if (dbconfig.moveToLast()) {
                output = String.format(Locale.ENGLISH, "%d(%s)", dbconfig.getInt(0), dbconfig.getString(1));
            }
            dbconfig.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        } finally {
            close();
        }

        return output;
    }

    /**
     * Uses the same last-row read as getFullVersion but returns only the version column. Returns 0
     * when the table is empty or the query throws.
     */
    public int getVersion() {
        int output = 0;
        try {
            String SqlQuery = "SELECT version FROM dbconfig";
            Cursor dbconfig = getQuery(SqlQuery);
            if (dbconfig.moveToLast()) {
                output = dbconfig.getInt(0);
            }
            dbconfig.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return output;
    }

    /**
     * Both callbacks are empty because the schema comes from the copied asset and version changes
     * are handled by the delete-and-copy in the constructor.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
