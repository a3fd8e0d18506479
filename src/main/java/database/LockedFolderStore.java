package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import models.VideoItem;

/**
 * Playback history in SQLite: one row per video path with the last position (ms) and the played
 * percent. Row ids start at 1, so id 0 means "no history". Values always go in as parameters.
 * Each call opens the database and closes it again, because screens make a new store each time.
 */
public class LockedFolderStore extends SQLiteOpenHelper {

    /**
     * Changing the file name starts with an empty history.
     */
    private static final String DATABASE_NAME = "video_history.db";
    /**
     * Raising the version runs onUpgrade, which drops all stored history.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "history";
    private static final String COL_ID = "id";
    private static final String COL_PATH = "path";
    private static final String COL_POSITION = "position";
    private static final String COL_PERCENT = "percent";

    public LockedFolderStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Ids are never reused. Paths aren't unique, so insert can add a second row for a path.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_PATH + " TEXT, " + COL_POSITION + " INTEGER, " + COL_PERCENT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all rows instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * All rows, oldest first.
     */
    public ArrayList<VideoItem> getVideos() {
        ArrayList<VideoItem> videos = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordered by id, which is insertion order.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, COL_ID);
        try {
            while (cursor.moveToNext()) {
                videos.add(readRow(cursor));
            }
        } finally {
            cursor.close();
            // This closes the helper's shared connection, so calls on one store must not overlap.
            db.close();
        }
        return videos;
    }

    /**
     * The row with this id, or an empty item (id 0, position 0, percent 0) when there is none.
     */
    public VideoItem getVideo(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, COL_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return readRow(cursor);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return new VideoItem();
    }

    /**
     * Updates the row of this path; a path with no row yet is inserted.
     */
    public void updateVideo(String path, long position, int percent) {
        ContentValues values = new ContentValues();
        values.put(COL_POSITION, position);
        values.put(COL_PERCENT, percent);
        SQLiteDatabase db = getWritableDatabase();
        // Matches the path exactly and updates every row with that path.
        int updated = db.update(TABLE, values, COL_PATH + " = ?", new String[]{path});
        // Closed before insert, because insert opens the database itself.
        db.close();
        if (updated == 0) {
            insert(path, position, percent);
        }
    }

    /**
     * Writes path, position and percent of the item into the row with the item's id.
     */
    public void update(VideoItem video) {
        ContentValues values = new ContentValues();
        values.put(COL_PATH, video.getPath());
        values.put(COL_POSITION, video.getPosition());
        values.put(COL_PERCENT, video.getPlayedPercent());
        SQLiteDatabase db = getWritableDatabase();
        // Id 0, as in the empty item from getVideo, matches no row, so nothing changes.
        db.update(TABLE, values, COL_ID + " = ?", new String[]{String.valueOf(video.getId())});
        db.close();
    }

    public void insert(String path, long position, int percent) {
        ContentValues values = new ContentValues();
        values.put(COL_PATH, path);
        values.put(COL_POSITION, position);
        values.put(COL_PERCENT, percent);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * Deletes by id; only the id of the item is read.
     */
    public void deleteVideo(VideoItem video) {
        SQLiteDatabase db = getWritableDatabase();
        // Id 0 matches no row, so nothing is deleted.
        db.delete(TABLE, COL_ID + " = ?", new String[]{String.valueOf(video.getId())});
        db.close();
    }

    /**
     * The path also goes into the title (name), because the private list matches rows by name.
     */
    private VideoItem readRow(Cursor cursor) {
        VideoItem video = new VideoItem();
        video.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID)));
        video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(COL_PATH)));
        video.setTitle(video.getPath());
        video.setPosition(cursor.getLong(cursor.getColumnIndexOrThrow(COL_POSITION)));
        video.setPlayedPercent(cursor.getInt(cursor.getColumnIndexOrThrow(COL_PERCENT)));
        return video;
    }
}
