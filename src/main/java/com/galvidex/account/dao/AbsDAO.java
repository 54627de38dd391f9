/*
 * Generic data-access contract for DataBaseRecord types; BillRecordDAO implements it over SQLite
 * with raw where-clause strings.
 */
package com.galvidex.account.dao;

import java.util.List;

public interface AbsDAO<T extends DataBaseRecord> {
	public void insert(T record);
	public void delete(T record);
	public void deleteAll();
	public void deleteWhere(String whereClause);
	public void update(T record);
	public T queryWhere(String whereClause);
	public List<T> queryAll(boolean desc);
}
