/*
 * Stores saved meal plans in SQLite, one row per plan with its name, recipe name, code, date, time
 * and image URL. open() must run before hasPlan or addPlan, which both use the database it keeps.
 * hasPlan lets a caller refuse a name that matches a stored plan once apostrophes and commas are
 * removed.
 */
package com.garrivia.mexicanrecipes.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MealPlanStore extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    public MealPlanStore(Context context) {
        // Schema version 1; onUpgrade is empty, so raising the version would leave the existing
        // table as it is.
        super(context, "mealplans.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mealplans (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, recipe_name TEXT,"
                + " code TEXT, date TEXT, time TEXT, image_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Until this runs, db is null and hasPlan and addPlan fail.
        db = getWritableDatabase();
    }

    /** The name comes without ' and , (see MealPlannerFragment): stored names are compared the same way. */
    public boolean hasPlan(String name) {
        // In SQL, '''' is a one-character string holding a quote, so a stored "Mom's dinner, late"
        // becomes "Moms dinner late" and matches that argument; the argument itself is not
        // stripped here.
        Cursor cursor = db.rawQuery("SELECT 1 FROM mealplans WHERE REPLACE(REPLACE(name, '''', ''), ',', '') = ?",
                new String[]{name});
        try {
            // True when at least one row matches; the finally block closes the cursor either way.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public long addPlan(String name, String recipeName, String code, String date, String time, String imageUrl) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("recipe_name", recipeName);
        values.put("code", code);
        values.put("date", date);
        values.put("time", time);
        values.put("image_url", imageUrl);
        // Returns the new row id, or -1 if the insert fails; duplicates are not checked here, so
        // callers use hasPlan first.
        return db.insert("mealplans", null, values);
    }
}
