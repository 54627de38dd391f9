/*
 * Defines and creates the single SQLite table that stores bills; BILL_DATE holds epoch
 * milliseconds as an integer, which BillRecordDAO turns back into a Date.
 */
package com.galvidex.account.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "accountDatabase.db";
    public static final String DATABASE_TABLE = "Bills";
    public static final int DATABASE_VERSION = 1;
    public static final String KEY_ID = "id";
    public static final String KEY_BILL_AMOUNT = "BILL_AMOUNT";
    public static final String KEY_BILL_CATEGORY = "BILL_CATEGORY";
    public static final String KEY_BILL_DATE = "BILL_DATE";
    public static final String KEY_BILL_NOTE = "BILL_NOTE";
    public static final String KEY_BILL_TYPE = "BILL_TYPE";
    public static final String KEY_BILL_PIC_PATH = "BILL_PIC_PATH";
	
	/**
	 * Only the note and the picture path may be null; the id is assigned by SQLite, grows, and is
	 * never reused.
	 */
	private static final String DATABASE_CREATE = 
			"create table " + DATABASE_TABLE + " ("
			+ KEY_ID + " integer primary key autoincrement, "
			+ KEY_BILL_CATEGORY + " text not null, "
			+ KEY_BILL_AMOUNT + " real not null, "
			+ KEY_BILL_DATE + " integer not null, "
			+ KEY_BILL_TYPE + " text not null, "
			+ KEY_BILL_NOTE + " text, "
			+ KEY_BILL_PIC_PATH+ " text);";
	
	public AccountDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file does not yet exist.
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so raising DATABASE_VERSION
		// discards every stored bill.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		onCreate(db);
	}

}
