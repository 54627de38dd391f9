/*
 * Maps a bill between its Java fields and a ContentValues row keyed by AccountDBOpenHelper's
 * column names. toContentValues builds the values that are written on insert or update, and
 * fromContentValues fills the fields back from a row that was read. The date travels as its epoch
 * milliseconds in a long column, so it reads back as the same instant.
 */
package com.galvidex.account.bean;

import android.content.ContentValues;

import com.galvidex.account.dao.AccountDBOpenHelper;
import com.galvidex.account.dao.DataBaseRecord;

import java.util.Date;

/**
 * One bill, stored as a row of the Bills table. The id is left out of toContentValues, so that
 * the table's autoincrement key assigns it on insert.
 */
public class BillRecord implements DataBaseRecord {
	private int id;
	private float amount;
	private String category;
	private String type;
	private Date date;
	private String note;
	private String picturePath;

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(AccountDBOpenHelper.KEY_BILL_AMOUNT, amount);
		values.put(AccountDBOpenHelper.KEY_BILL_CATEGORY, category);
		values.put(AccountDBOpenHelper.KEY_BILL_TYPE, type);
		// The date must be set before this call, because getTime on a null date throws a
		// NullPointerException.
		values.put(AccountDBOpenHelper.KEY_BILL_DATE, date.getTime());
		values.put(AccountDBOpenHelper.KEY_BILL_NOTE, note);
		values.put(AccountDBOpenHelper.KEY_BILL_PIC_PATH, picturePath);
		return values;
	}

	@Override
	public void fromContentValues(ContentValues contentValues) {
		// The id key is optional so that values built by toContentValues, which carry no id, can
		// still be read back. In that case id keeps its previous value, which is 0 on a new
		// record.
		if (contentValues.containsKey(AccountDBOpenHelper.KEY_ID)) {
			id = contentValues.getAsInteger(AccountDBOpenHelper.KEY_ID);
		}
		// The amount and date columns must be present and convertible: getAsFloat and getAsLong
		// return null otherwise, and unboxing that null throws.
		amount = contentValues.getAsFloat(AccountDBOpenHelper.KEY_BILL_AMOUNT);
		category = contentValues.getAsString(AccountDBOpenHelper.KEY_BILL_CATEGORY);
		type = contentValues.getAsString(AccountDBOpenHelper.KEY_BILL_TYPE);
		date = new Date(contentValues.getAsLong(AccountDBOpenHelper.KEY_BILL_DATE));
		note = contentValues.getAsString(AccountDBOpenHelper.KEY_BILL_NOTE);
		picturePath = contentValues.getAsString(AccountDBOpenHelper.KEY_BILL_PIC_PATH);
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}
}
