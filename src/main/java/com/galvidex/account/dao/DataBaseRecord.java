/*
 * Contract for a storable row: converts to and from ContentValues and exposes its integer id.
 */
package com.galvidex.account.dao;

import android.content.ContentValues;

public interface DataBaseRecord {
	public ContentValues toContentValues();
	public void fromContentValues(ContentValues contentValues);
	public int getId();
}
