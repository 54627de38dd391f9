/*
 * Converts one SMS into a BillRecord; implementations here return null otherwise.
 */
package com.galvidex.account.smsScan;

import com.galvidex.account.bean.BillRecord;

public interface BankMessageScanner {
    public BillRecord retrieveBillRecord(MySmsLite message);
}
