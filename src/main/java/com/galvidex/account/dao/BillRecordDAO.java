/*
 * Stores and reads bills in the Bills table and broadcasts every change to registered observers.
 * Each write runs its SQL first and then calls updateObservers with the event kind from
 * BillRecordObserver.Event plus the row before and after, so observers that query the table see
 * the new state. Deletes and updates first read the old row through queryWhere, because it cannot
 * be read back once the statement has run. Rows are mapped to BillRecord objects by column name in
 * getBillRecord.
 */
package com.galvidex.account.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvidex.account.bean.BillRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillRecordDAO implements AbsDAO<BillRecord>,BillRecordObservable {

	private SQLiteDatabase database;
	/**
	 * Notified in registration order; the same observer added twice is notified twice.
	 */
	private List<BillRecordObserver> observers;
	
	public BillRecordDAO(SQLiteDatabase database) {
		observers = new ArrayList<BillRecordObserver>();
		this.database = database;
	}
	
	@Override
	public void insert(BillRecord record) {
		// The new row id returned by insert is not stored back, so observers receive the record
		// with whatever id it already carried.
		database.insert(AccountDBOpenHelper.DATABASE_TABLE, null, record.toContentValues());
		updateObservers(BillRecordObserver.Event.INSERT, null, record);
	}

    @Override
	public void delete(BillRecord record) {
		// The "WHERE " prefix is required because deleteWhere strips it before it queries.
		// deleteWhere tells the observers, once.
		deleteWhere("WHERE id = "+record.getId());
	}

    @Override
    public void deleteAll() {
        database.execSQL("DELETE FROM Bills");
        updateObservers(BillRecordObserver.Event.DELETE, null, null);
    }

    @Override
	public void deleteWhere(String whereClause) {
        // whereClause must begin with exactly the six characters "WHERE ", and the rest goes to
        // queryWhere; for "WHERE id = 5" the lookup uses "id = 5". Observers get only the first
        // matching row as the old record, even when several rows are deleted.
        BillRecord oldRecord = queryWhere(whereClause.substring("WHERE ".length())); // DELETE命令执行完成后将无法获得oldRecord
        database.execSQL("DELETE FROM "+AccountDBOpenHelper.DATABASE_TABLE + " " + whereClause);
        updateObservers(BillRecordObserver.Event.DELETE, oldRecord, null);
    }

    @Override
    public void update(BillRecord record) {
        // Snapshot of the stored row before the change, found by the record's id; null if no row
        // has that id.
        BillRecord oldRecord = queryWhere("id="+record.getId());
        database.update(AccountDBOpenHelper.DATABASE_TABLE, record.toContentValues(), "id=?", new String[]{Integer.toString(record.getId())});
        updateObservers(BillRecordObserver.Event.UPDATE, oldRecord, record);
    }


	@Override
	public BillRecord queryWhere(String whereClause) {

		String[] resultColumns = new String[] {
				AccountDBOpenHelper.KEY_ID, 
				AccountDBOpenHelper.KEY_BILL_AMOUNT,
				AccountDBOpenHelper.KEY_BILL_CATEGORY,
				AccountDBOpenHelper.KEY_BILL_TYPE,
				AccountDBOpenHelper.KEY_BILL_DATE,
				AccountDBOpenHelper.KEY_BILL_NOTE,
				AccountDBOpenHelper.KEY_BILL_PIC_PATH
		};
        Cursor cursor = database.query(AccountDBOpenHelper.DATABASE_TABLE, resultColumns, whereClause, null, null, null, null);
        // Only the first row is read, even when the clause matches several rows; no row gives null.
        BillRecord billRecord = cursor.moveToNext() ? getBillRecord(cursor) : null; // 定位到第一条结果
        cursor.close();
        return billRecord;
	}

    @Override
    public List<BillRecord> queryAll(boolean descendingDateOrder) {

        String[] resultColumns = new String[] {
                AccountDBOpenHelper.KEY_ID,
                AccountDBOpenHelper.KEY_BILL_AMOUNT,
                AccountDBOpenHelper.KEY_BILL_CATEGORY,
                AccountDBOpenHelper.KEY_BILL_TYPE,
                AccountDBOpenHelper.KEY_BILL_DATE,
                AccountDBOpenHelper.KEY_BILL_NOTE,
                AccountDBOpenHelper.KEY_BILL_PIC_PATH
        };
        // Sorted by BILL_DATE only, so bills with the same timestamp come back in an order SQLite
        // does not fix; an empty table gives an empty list.
        Cursor cursor = database.query(
                AccountDBOpenHelper.DATABASE_TABLE,
                resultColumns,
                null,
                null,
                null,
                null,
                descendingDateOrder ? AccountDBOpenHelper.KEY_BILL_DATE + " desc" : AccountDBOpenHelper.KEY_BILL_DATE + " asc");
        List<BillRecord> billRecords = new ArrayList<BillRecord>();
        while (cursor.moveToNext()) {
            billRecords.add(getBillRecord(cursor));
        }
        cursor.close();
        return billRecords;
    }
	
	/**
	 * Looks each column up by name, so the order in resultColumns does not matter; the cursor must
	 * already be positioned on a row.
	 */
	private BillRecord getBillRecord(Cursor cursor) {
		BillRecord billRecord = new BillRecord();
        billRecord.setId(cursor.getInt(cursor.getColumnIndex(AccountDBOpenHelper.KEY_ID)));
        billRecord.setAmount(cursor.getFloat(cursor.getColumnIndex(AccountDBOpenHelper.KEY_BILL_AMOUNT)));
        billRecord.setCategory(cursor.getString(cursor.getColumnIndex(AccountDBOpenHelper.KEY_BILL_CATEGORY)));
        billRecord.setType(cursor.getString(cursor.getColumnIndex(AccountDBOpenHelper.KEY_BILL_TYPE)));
        billRecord.setDate(new Date(cursor.getLong(cursor.getColumnIndex(AccountDBOpenHelper.KEY_BILL_DATE))));
        billRecord.setNote(cursor.getString(cursor.getColumnIndex(AccountDBOpenHelper.KEY_BILL_NOTE)));
        billRecord.setPicturePath(cursor.getString(cursor.getColumnIndex(AccountDBOpenHelper.KEY_BILL_PIC_PATH)));
        return billRecord;
	}
	
	@Override
	public void addObserver(BillRecordObserver observer) {
		observers.add(observer);
		// onBillRecordLoaded fires immediately on registration; queries here are synchronous, so
		// there is no separate loading phase to wait for.
		observer.onBillRecordLoaded();
	}

	@Override
	public void removeObserver(BillRecordObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void updateObservers(int event, BillRecord oldRecord, BillRecord newRecord) {
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onBillRecordUpdated(event, oldRecord, newRecord);
		}
	}

}
