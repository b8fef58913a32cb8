/*
 * Stores each level as one row of a single SQLite table keyed by level id, holding best score,
 * locked flag, grid text, hint-grid text and swap flag. Levels parsed from a comma-separated asset
 * file by getLevelsFromAssets are inserted one row at a time through addLevels. Reads return every
 * row split by swap flag: getLevels gives swap 0 rows and getSwapLevels gives swap 1 rows.
 * swapLevel overwrites a chosen level's row with the grids of a random swap 1 row, and resetLevels
 * zeroes the scores of swap 0 rows. All calls share one writable database handle, opened in the
 * constructor and reached through getInstance.
 */
package com.dorlezo.crazylights.levels;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "LevelsDatabase";

    // Table Names
    private static final String TABLE_LEVELS = "Levels";

    // Common column names
    private static final String KEY_ID = "id";

    // Levels Table - column names
    private static final String KEY_BEST_SCORE = "best_score";
    private static final String KEY_LOCKED = "locked";
    /**
     * Holds 0 or 1 and decides which of getLevels and getSwapLevels returns a row.
     */
    private static final String KEY_SWAP = "swap";
    private static final String KEY_GRID = "grid";
    private static final String KEY_GRID_HINTS = "grid_hints";

    /**
     * Opened once in the constructor and used by every query and update below.
     */
    SQLiteDatabase mDb;
    /**
     * Set by the first getInstance call, so later callers get the helper built from the first
     * context passed in.
     */
    private static DatabaseHelper sInstance;
    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // On first open this creates the table through onCreate, so the table exists before any
        // query runs.
        mDb = getWritableDatabase();
        mContext = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mDb = db;
        // The column order here is the order that SELECT * returns, and getLevels and
        // getSwapLevels read columns by index 0 to 5 in this order.
        String CREATE_LEVELS_TABLE = "CREATE TABLE " +
                TABLE_LEVELS +
                "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_BEST_SCORE + " INTEGER," +
                KEY_LOCKED + " INTEGER," +
                KEY_GRID + " TEXT," +
                KEY_GRID_HINTS + " TEXT," +
                KEY_SWAP + " INTEGER" +
                ")";

        db.execSQL(CREATE_LEVELS_TABLE);
    }

    /**
     * An upgrade discards every stored score, lock state and grid, then recreates an empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEVELS);

        // create new tables
        onCreate(db);
    }

    /**
     * add new level
     */
    public void addLevel(Level level) {
        // Each level is inserted in its own transaction. insertOrThrow throws when the row is
        // rejected, for example on a duplicate primary key id. The transaction then ends without
        // being marked successful, and the exception reaches the caller.
        mDb.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(KEY_ID, level.getId());
        cv.put(KEY_BEST_SCORE, level.getScore());
        cv.put(KEY_LOCKED, level.getLocked());
        cv.put(KEY_GRID, level.getGrid());
        cv.put(KEY_GRID_HINTS, level.getHintGrid());
        cv.put(KEY_SWAP, level.getSwap());
        try {
            mDb.insertOrThrow(TABLE_LEVELS, null, cv);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * get level by id
     * @param id - the id of the level
     * @return the level associated with the id
     */
    public Level getLevel(int id) {
        // Reads the columns in the same order as the Level constructor's parameters, so indexes 0
        // to 5 map directly onto them.
        Cursor cursor = mDb.query(TABLE_LEVELS,
                new String[]{KEY_ID, KEY_BEST_SCORE, KEY_LOCKED, KEY_GRID, KEY_GRID_HINTS, KEY_SWAP},
                KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        Level level = new Level(cursor.getInt(0),
                cursor.getInt(1),
                cursor.getInt(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getInt(5));
        cursor.close();
        return level;
    }

    public ArrayList<Level> getLevels() {
        ArrayList<Level> levels = new ArrayList<Level>();
        // SELECT * is used, so the cursor indexes below depend on the column order in onCreate.
        String selectQuery = "SELECT  * FROM " + TABLE_LEVELS;
        if(mDb == null) return null;
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Only rows with swap 0 are kept. Swap 1 rows are left for getSwapLevels.
                if(cursor.getInt(5) == 0)
                levels.add(new Level(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return levels;
    }

    public ArrayList<Level> getSwapLevels() {
        ArrayList<Level> levels = new ArrayList<Level>();
        String selectQuery = "SELECT  * FROM " + TABLE_LEVELS;
        if(mDb == null) return null;
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Only rows with swap 1 are kept. This is the pool that swapLevel draws from.
                if(cursor.getInt(5) == 1)
                    levels.add(new Level(cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getInt(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getInt(5)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return levels;
    }

    /**
     * updating a level
     */
    public int updateLevel(Level level) {

        // Rewrites every column except id. Rows are matched by level id, and the method returns
        // the number of rows changed, which is 0 when no row has that id.
        ContentValues values = new ContentValues();
        values.put(KEY_BEST_SCORE, level.getScore());
        values.put(KEY_LOCKED, level.getLocked());
        values.put(KEY_GRID, level.getGrid());
        values.put(KEY_GRID_HINTS, level.getHintGrid());
        values.put(KEY_SWAP, level.getSwap());

// updating row
        return mDb.update(TABLE_LEVELS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(level.getId()) });
    }


    /**
     * Each asset line has the form id,grid,gridHints,locked,swap. For example, "3,G,H,1,0" gives
     * id 3, grid "G", hint grid "H", locked 1 and swap 0. The score stays 0 from the no-argument
     * constructor.
     */
    public static ArrayList<Level> getLevelsFromAssets(Context c) {
        String line;
        ArrayList<Level> levels = new ArrayList<>();
        // Try-with-resources closes both the reader and the asset stream, whether parsing ends
        // normally or early.
        try (InputStream in = c.getAssets().open("levels.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            line = reader.readLine();
            while(line != null) {
                String[] parts = line.split(",");
                // A non-numeric field or a line with fewer than five parts throws an unchecked
                // exception, which the IOException catch below does not handle.
                int id = Integer.parseInt(parts[0]);
                String grid = parts[1];
                String gridHints = parts[2];
                int locked = Integer.parseInt(parts[3]);
                int swap = Integer.parseInt(parts[4]);

                Level level = new Level();
                level.setId(id);
                level.setGrid(grid);
                level.setHintGrid(gridHints);
                level.setLocked(locked);
                level.setSwap(swap);
                levels.add(level);
                line = reader.readLine();
            }
        } catch (IOException e) {
            // An I/O failure discards the levels already parsed and returns null instead of a
            // partial list.
            return null;
        }
        return levels;
    }

    /**
     * Inserts run one transaction each, so if one insert throws, the rows inserted before it stay
     * in the table.
     */
    public void addLevels(ArrayList<Level> levels) {
        for(Level level : levels) {
            addLevel(level);
        }
    }

    /**
     * Returns the number of rows updated, or -1 when the swap 1 pool is empty or null. The chosen
     * pool row is left in place, so it can be picked again later.
     */
    public int swapLevel(Level level) {
        int rnd;
        ArrayList<Level> levels = getSwapLevels();
        if(levels == null || levels.isEmpty()) return -1;
        // Any pool entry may be chosen: with 5 entries, the index is 0..4.
        rnd = new Random().nextInt(levels.size());
        Level newLevel = levels.get(rnd);
        ContentValues values = new ContentValues();
        // The replacement is written unlocked, with score 0 and swap 0, so it shows up in
        // getLevels under the original level's id.
        values.put(KEY_BEST_SCORE, 0);
        values.put(KEY_LOCKED, 0);
        values.put(KEY_GRID, newLevel.getGrid());
        values.put(KEY_GRID_HINTS, newLevel.getHintGrid());
        values.put(KEY_SWAP, 0);
        // updating row
        return mDb.update(TABLE_LEVELS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(level.getId()) });
    }

    /**
     * Resets the best score of every non-swap level
     * @return the reset levels
     */
    public ArrayList<Level> resetLevels() {
        // Only swap 0 rows are covered. Lock state and grids are written back unchanged, and the
        // returned list carries the zeroed scores.
        ArrayList<Level> levels = getLevels();
        for (Level level : levels) {
            level.setScore(0);
            updateLevel(level);

        }
        return levels;
    }
}
