/*
 * One SQLiteOpenHelper shared by the whole process. The first caller's context builds it, later
 * callers get the same object, and table creation on first open is handed to ScheduledShow.
 */
package ro.ixvibex.mobile.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseService extends SQLiteOpenHelper {
	private static DatabaseService instance = null;
	
	public static final String DATABASE_NAME = "ixvibex";
	public static final int DATABASE_VERSION = 1;
	
	private DatabaseService(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one helper. After that, the context
	 * argument is ignored and the existing instance is returned.
	 */
	public static synchronized DatabaseService getInstance(Context context) {
		if(instance == null) {
			Log.d("DatabaseService", "Instance created.");
			instance = new DatabaseService(context);
		}
		
		Log.d("DatabaseService", "getInstance() from Thread: "+Thread.currentThread().getName());
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DatabaseService", "onCreate()");
		ScheduledShow.createTables(db);
	}
	
	/**
	 * Does nothing but log, so raising DATABASE_VERSION leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DatabaseService", "onUpgrade(): "+oldVersion+" -> "+newVersion);
	}
	
}
