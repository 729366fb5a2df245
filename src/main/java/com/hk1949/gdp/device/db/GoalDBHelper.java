/*
 * Creates the goal database on first open with a single blood-pressure goal table whose columns
 * are named in GoalDBField. BPGoalDBManager opens it for writing through the single-argument
 * constructor.
 */
package com.hk1949.gdp.device.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoalDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this value triggers onUpgrade, which does nothing, so existing tables keep their old
     * layout.
     */
    private static final int DB_VERSION = 1;
    private Context mContext;

    public GoalDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    public GoalDBHelper(Context context) {
        // Fixes the file name to GoalDBField.DB_NAME and uses the default cursor factory.
        this(context, GoalDBField.DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets the statement run without error if the table is already there; the
        // value columns have NUMERIC affinity, and the id autoincrements.
        String sql = "CREATE TABLE IF NOT EXISTS " + GoalDBField.BP_GOAL_TABLE + "("
                + GoalDBField.BP_GOAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + GoalDBField.PERSON_ID + " NUMERIC, "
                + GoalDBField.BP_GOAL_BPM + " NUMERIC, "
                + GoalDBField.BP_GOAL_DBP + " NUMERIC, "
                + GoalDBField.BP_GOAL_PEROID + " NUMERIC, "
                + GoalDBField.BP_GOAL_SBP + " NUMERIC)";
        db.execSQL(sql);
    }

    /**
     * Left empty, so a version bump neither migrates nor drops the goal table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
