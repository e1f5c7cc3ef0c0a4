/*
 * A SQLite store holding one table of maker and model names with their codes. Callers must call
 * open() before inserting or querying through the db field and call close() afterwards, as
 * Common._insertvaluedb does. An upgrade drops and recreates the table, which discards its rows.
 */
package mark.wheelsdealers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "wheelsDealers";
	// 	The currentversion
	private static final int DATABASE_VERSION = 1;
	// 	Here the table name variable
	private static final String TABLE_NAME = "MYWHEELS";
	SQLiteDatabase db;
	 public DB(Context ctx) 
	 {
	super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// The table is dropped before it is created, so onUpgrade can reuse onCreate to rebuild it
		// from scratch.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		 // creating required columns
		String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
				 + "MAKER VARCHAR(20),"
				 + "MODEL VARCHAR(20),"
				 + "MAKERCODE VARCHAR(20),"
				 + "MODELCODE VARCHAR(20))";
		 db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		onCreate(db);

	}

	
	// ---opens the database---
	public DB open() throws SQLException {
		// The first call creates or upgrades the database file through onCreate or onUpgrade.
		db = this.getWritableDatabase();
		return this;
	}
	// Closing the DB function        
	public void close() {
	// Closes only the handle obtained by open(); without a prior open() the field is null and this
	// call throws NullPointerException.
	db.close();
	}

	public void insertMakerBodyModel(String makercode, String maker, String modelcode, String model) {
		ContentValues values = new ContentValues();
		values.put("MAKER",maker);
		values.put("MODEL",model);
		values.put("MAKERCODE",makercode);
		values.put("MODELCODE",modelcode);
		db.insert(TABLE_NAME, null, values);
	}
		
	public Cursor getMaker() {
		// DISTINCT collapses a maker listed with many models into one row per maker and code.
		String query = "SELECT DISTINCT MAKER,MAKERCODE FROM " + TABLE_NAME;
		return db.rawQuery(query, null);
	}
	
	public Cursor getModel(String maker) {
		String selection = "MAKER = ?";
		String query = "SELECT DISTINCT MODEL FROM " + TABLE_NAME + " WHERE " + selection;
		// The maker is passed as a bound argument, and a null maker is turned into the text
		// "null".
		return db.rawQuery(query, new String[] { String.valueOf(maker) });
	}
	
	public Cursor getModelandCode(String maker) {
		String selection = "MAKER = ?";
		String query = "SELECT DISTINCT MODEL,MODELCODE FROM " + TABLE_NAME + " WHERE " + selection;
		return db.rawQuery(query, new String[] { String.valueOf(maker) });
	}
	
	public Cursor getBody() {
		// Opens its own writable handle, so this query does not depend on open() having been
		// called.
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT BODY FROM " + TABLE_NAME;
		return db.rawQuery(query, null);
	}
}
