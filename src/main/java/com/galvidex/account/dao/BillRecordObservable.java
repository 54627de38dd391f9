/*
 * Observer-registration contract implemented by BillRecordDAO. BillRecordDAO passes codes from
 * BillRecordObserver.Event as the event type, and those values, 1 to 3, differ from the 0 to 2
 * constants declared here.
 */
package com.galvidex.account.dao;

import com.galvidex.account.bean.BillRecord;

public interface BillRecordObservable {
	public static final int EVENT_INSERT = 0;
	public static final int EVENT_UPDATE = 1;
	public static final int EVENT_DELETE = 2;
	
	public abstract void addObserver(BillRecordObserver observer);
	public abstract void removeObserver(BillRecordObserver observer);
	
	/**
	 * 通知所有BillRecordObserver模型对象状态的更新
	 * 
	 * 若为插入事件，则oldRecord==null
	 * 若为删除事件，则newRecord==null
	 * 若为更新事件，则oldRecord和newRecord都不为null
	 * 
	 * @param eventType BillRecordObserver.Event中定义的更新类型
	 * @param oldRecord 更新前的BillRecord
	 * @param newRecord 更新后的BillRecord
	 */
	public abstract void updateObservers(int eventType, BillRecord oldRecord, BillRecord newRecord);
}
