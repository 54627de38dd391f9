/*
 * Reads the device SMS inbox on a background thread, newest first, and hands each message to a
 * bank-specific parser chosen by its sender address. Every BillRecord a parser returns is
 * published, then delivered on the UI thread to the registered ProgressListener. When the scan
 * ends, the number of records found goes to the same listener's onPostExecute. The listener should
 * be set before execute(), because progress and results that arrive while it is null are dropped.
 */
package com.galvidex.account.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.smsScan.ABCMessageScanner;
import com.galvidex.account.smsScan.BCMessageScanner;
import com.galvidex.account.smsScan.BOCMessageScanner;
import com.galvidex.account.smsScan.BankMessageScanner;
import com.galvidex.account.smsScan.CCBMessageScanner;
import com.galvidex.account.smsScan.CGBMessageScanner;
import com.galvidex.account.smsScan.CMBCMessageScanner;
import com.galvidex.account.smsScan.CMBMessageScanner;
import com.galvidex.account.smsScan.ICBCMessageScanner;
import com.galvidex.account.smsScan.MySmsLite;
import com.galvidex.account.smsScan.SPDBMessageScanner;

/**
 * exclusively for scanning sms.
 */
public class MessageScannerAsyncTask extends AsyncTask<Void, BillRecord, Integer> {
    private ProgressListener<BillRecord, Integer> listener = null;

    public void setProgressListener(ProgressListener<BillRecord, Integer> listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... v) {
        // read SMS messages.
        int counter = 0;
        Cursor cur = null;
        try {
            ContentResolver cr = MyApplication.getAppContext().getContentResolver();
            String[] projection = {"_id", "address", "person", "body", "date", "type"};
            Uri uri = Uri.parse("content://sms/inbox");
            cur = cr.query(uri, projection, null, null, "date desc");
            while (cur.moveToNext()) {
                int pnIndex = cur.getColumnIndex("address");
                int sbIndex = cur.getColumnIndex("body");
                int dIndex = cur.getColumnIndex("date");
                String phoneNumber = cur.getString(pnIndex);
                String smsbody = cur.getString(sbIndex);
                // The date column is read as text and parsed to epoch milliseconds for MySmsLite.
                long date = Long.parseLong(cur.getString(dIndex));

                // Messages from senders without a parser are skipped and not counted.
                BankMessageScanner scanner = getScannerForOriginAddress(phoneNumber);
                if (scanner != null) {
                    MySmsLite smsLite = new MySmsLite(date, smsbody);
                    BillRecord billRecord = scanner.retrieveBillRecord(smsLite);
                    if (billRecord != null) {
                        counter++;
                        // publishProgress queues the record for onProgressUpdate on the UI thread;
                        // the 50 ms pause after each found record spaces those deliveries out.
                        publishProgress(billRecord);
                        Thread.sleep(50);
                    }
                }
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ie) {
            // An interrupt during the pause ends the loop, and the count gathered so far is still
            // returned.
            ie.printStackTrace();
        } finally {
            // The cursor is closed whether the loop finished or failed.
            if (cur != null)
                cur.close();
        }
        return counter;
    }

    /**
     * Only an exact match of the whole sender string selects a parser, so a number with any prefix
     * or suffix returns null; a fresh parser is made for each message.
     */
    private BankMessageScanner getScannerForOriginAddress(String address) {
        BankMessageScanner scanner = null;
        if (address.equals("95555")) {
            scanner = new CMBMessageScanner();
        } else if (address.equals("95599")) {
            scanner = new ABCMessageScanner();
        } else if (address.equals("95533")) {
            scanner = new CCBMessageScanner();
        } else if (address.equals("95508")) {
            scanner = new CGBMessageScanner();
        } else if (address.equals("95588")) {
            scanner = new ICBCMessageScanner();
        } else if (address.equals("95566")) {
            scanner = new BOCMessageScanner();
        } else if (address.equals("95559")) {
            scanner = new BCMessageScanner();
        } else if (address.equals("95528")) {
            scanner = new SPDBMessageScanner();
        } else if (address.equals("95568")) {
            scanner = new CMBCMessageScanner();
        }
        return scanner;
    }

    @Override
    protected void onProgressUpdate(BillRecord... values) {
        if (listener != null)
            listener.onProgressUpdated(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null)
            listener.onPostExecute(result);
    }
}
