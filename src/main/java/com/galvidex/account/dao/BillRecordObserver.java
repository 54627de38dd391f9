/*
 * Callback contract for bill changes. BillRecordDAO sends the Event codes below, and AlarmChecker
 * compares eventType against Event.INSERT to decide whether to check the budget.
 */
package com.galvidex.account.dao;

import com.galvidex.account.bean.BillRecord;

/**
 * 使用与BillRecordObservable相同的参数
 * 
 */
public interface BillRecordObserver {
	public static class Event {
		public static final int INSERT = 1;
		public static final int UPDATE = 2;
		public static final int DELETE = 3;
	}

	/**
	 * 通知Observer，来源Observable中所有的记录读取完毕
	 */
	public abstract void onBillRecordLoaded();

	/**
	 * 通知Observer，来源Observable中的一个BillRecord发生了更新
	 * 具体参见BillRecordObservable中的对应方法
	 */
	public abstract void onBillRecordUpdated(int eventType, BillRecord oldRecord, BillRecord newRecord);
}
