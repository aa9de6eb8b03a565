package ro.ixvibex.mobile.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ro.ixvibex.mobile.utils.TimeUtils;

/**
 * A TV show with an alarm set, one row of the shows table. Times are minutes since the epoch; the
 * notification is due notificationOffsetMinutes before the show starts.
 */
public class ScheduledShow implements AndroidPersistable {

	public static final String SHOW_TABLE_NAME = "scheduled_shows";

	/**
	 * The column names, also used as the Intent extra keys of the add and remove alarm broadcasts.
	 */
	public static final String[] SHOW_TABLE_COLUMNS = new String[] {
		"_id",
		"uid",
		"timestamp",
		"title",
		"station",
		"url",
		"picture_url",
		"show_cast",
		"year",
		"country",
		"genre",
		"notification_offset"
	};

	// notification time in minutes, for the queries
	private static final String NOTIFICATION_TIME = SHOW_TABLE_COLUMNS[2] + " - " + SHOW_TABLE_COLUMNS[11];

	public int uid;
	public int timestampInMinutes;
	public String title;
	public String station;
	public String url;
	public String pictureUrl;
	public String cast;
	public String year;
	public String country;
	public String genre;
	public int notificationOffsetMinutes;

	public ScheduledShow(int uid, int timestampInMinutes, String title, String station, String url, String pictureUrl, String cast, String year,
			String country, String genre, int notificationOffsetMinutes) {
		this.uid = uid;
		this.timestampInMinutes = timestampInMinutes;
		this.title = title;
		this.station = station;
		this.url = url;
		this.pictureUrl = pictureUrl;
		this.cast = cast;
		this.year = year;
		this.country = country;
		this.genre = genre;
		this.notificationOffsetMinutes = notificationOffsetMinutes;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(SHOW_TABLE_COLUMNS[1], uid);
		values.put(SHOW_TABLE_COLUMNS[2], timestampInMinutes);
		values.put(SHOW_TABLE_COLUMNS[3], title);
		values.put(SHOW_TABLE_COLUMNS[4], station);
		values.put(SHOW_TABLE_COLUMNS[5], url);
		values.put(SHOW_TABLE_COLUMNS[6], pictureUrl);
		values.put(SHOW_TABLE_COLUMNS[7], cast);
		values.put(SHOW_TABLE_COLUMNS[8], year);
		values.put(SHOW_TABLE_COLUMNS[9], country);
		values.put(SHOW_TABLE_COLUMNS[10], genre);
		values.put(SHOW_TABLE_COLUMNS[11], notificationOffsetMinutes);
		return values;
	}

	public static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + SHOW_TABLE_NAME + " ("
				+ SHOW_TABLE_COLUMNS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SHOW_TABLE_COLUMNS[1] + " INTEGER NOT NULL UNIQUE, "
				+ SHOW_TABLE_COLUMNS[2] + " INTEGER NOT NULL, "
				+ SHOW_TABLE_COLUMNS[3] + " TEXT, "
				+ SHOW_TABLE_COLUMNS[4] + " TEXT, "
				+ SHOW_TABLE_COLUMNS[5] + " TEXT, "
				+ SHOW_TABLE_COLUMNS[6] + " TEXT, "
				+ SHOW_TABLE_COLUMNS[7] + " TEXT, "
				+ SHOW_TABLE_COLUMNS[8] + " TEXT, "
				+ SHOW_TABLE_COLUMNS[9] + " TEXT, "
				+ SHOW_TABLE_COLUMNS[10] + " TEXT, "
				+ SHOW_TABLE_COLUMNS[11] + " INTEGER NOT NULL)");
	}

	/**
	 * Saving a show whose uid is already stored replaces the stored one.
	 */
	public static void save(SQLiteDatabase db, ScheduledShow show) {
		db.insertWithOnConflict(SHOW_TABLE_NAME, null, show.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void deleteScheduledShow(SQLiteDatabase db, int uid) {
		db.delete(SHOW_TABLE_NAME, SHOW_TABLE_COLUMNS[1] + " = ?", new String[] { String.valueOf(uid) });
	}

	/**
	 * Deletes the shows whose uids are in the comma separated list (as made by getAlarmsIds, a
	 * trailing comma is allowed). A null or empty list deletes nothing.
	 */
	public static void deleteShows(SQLiteDatabase db, String showsIds) {
		if (showsIds == null) {
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		for (String id : showsIds.split(",")) {
			id = id.trim();
			if (id.length() > 0) {
				placeholders.append(ids.isEmpty() ? "?" : ",?");
				ids.add(id);
			}
		}
		if (ids.isEmpty()) {
			return;
		}
		db.delete(SHOW_TABLE_NAME, SHOW_TABLE_COLUMNS[1] + " IN (" + placeholders + ")", ids.toArray(new String[ids.size()]));
	}

	/**
	 * Deletes the shows that have already started and returns how many were deleted.
	 */
	public static int deleteOldShows(SQLiteDatabase db) {
		return db.delete(SHOW_TABLE_NAME, SHOW_TABLE_COLUMNS[2] + " < ?", nowArgs());
	}

	/**
	 * The show whose notification comes next, strictly after the current minute, or null.
	 */
	public static ScheduledShow getNextScheduledShow(SQLiteDatabase db) {
		ArrayList<ScheduledShow> shows = query(db, NOTIFICATION_TIME + " > CAST(? AS INTEGER)", nowArgs(), NOTIFICATION_TIME + ", " + SHOW_TABLE_COLUMNS[2], "1");
		return shows.isEmpty() ? null : shows.get(0);
	}

	/**
	 * The shows whose notification time has come, by start time.
	 */
	public static ArrayList<ScheduledShow> getNowScheduledShows(SQLiteDatabase db) {
		return query(db, NOTIFICATION_TIME + " <= CAST(? AS INTEGER)", nowArgs(), SHOW_TABLE_COLUMNS[2], null);
	}

	/**
	 * The shows that have not started yet, by start time. Never null.
	 */
	public static ArrayList<ScheduledShow> getFolowingScheduledShows(SQLiteDatabase db) {
		return query(db, SHOW_TABLE_COLUMNS[2] + " >= ?", nowArgs(), SHOW_TABLE_COLUMNS[2], null);
	}

	/**
	 * Every stored show, by start time.
	 */
	public static ArrayList<ScheduledShow> getScheduledShows(SQLiteDatabase db) {
		return query(db, null, null, SHOW_TABLE_COLUMNS[2], null);
	}

	/**
	 * The uids of the shows joined with commas, e.g. "12,34".
	 */
	public static String getAlarmsIds(ArrayList<ScheduledShow> shows) {
		StringBuilder ids = new StringBuilder();
		for (ScheduledShow show : shows) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(show.uid);
		}
		return ids.toString();
	}

	private static String[] nowArgs() {
		return new String[] { String.valueOf(TimeUtils.currentTimeInMinutes()) };
	}

	private static ArrayList<ScheduledShow> query(SQLiteDatabase db, String selection, String[] selectionArgs, String orderBy, String limit) {
		ArrayList<ScheduledShow> shows = new ArrayList<ScheduledShow>();
		Cursor cursor = db.query(SHOW_TABLE_NAME, SHOW_TABLE_COLUMNS, selection, selectionArgs, null, null, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				shows.add(new ScheduledShow(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11)));
			}
		} finally {
			cursor.close();
		}
		return shows;
	}
}
