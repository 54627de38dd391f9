/*
 * Turns incoming SMS broadcasts into bill records. When the SMS scanner preference is on (default
 * true), each PDU in the intent is parsed into a message, and the sender number selects a parser.
 * Any record the parser returns is inserted through the shared BillRecordDAO. That insert notifies
 * the DAO's observers, so AlarmChecker, registered in MyApplication.onCreate, may raise a budget
 * alert from within this receiver. Messages from unrecognised senders are dropped.
 */
package com.galvidex.account.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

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
 * 接收到银行短信广播的接收器
 */
public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_SMS_SCANNER_ON, true) && bundle != null) {
            // Each entry of the "pdus" extra is one raw PDU; a long message split into several
            // parts yields several messages here, and each part is parsed and scanned on its own,
            // not joined.
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            for (SmsMessage msg : msgs) {
                BankMessageScanner scanner = getScannerForMessage(msg);
                if (scanner != null) {
                    BillRecord br = scanner.retrieveBillRecord(new MySmsLite(msg.getTimestampMillis(),
                            msg.getMessageBody()));
                    // A null record means the parser found no bill in the text, so nothing is
                    // stored.
                    if (br != null)
                        MyApplication.getBillRecordDAO().insert(br);
                }
            }
        }
    }

    /**
     * Matches the sender number exactly, with no prefix or country-code handling, and builds a new
     * parser for each message; any other sender gives null.
     */
    private BankMessageScanner getScannerForMessage(SmsMessage msg) {
        BankMessageScanner scanner = null;
        if (msg.getOriginatingAddress().equals("95555")) // 招行
        {
            scanner = new CMBMessageScanner();
        } else if (msg.getOriginatingAddress().equals("95599")) // 农行
        {
            scanner = new ABCMessageScanner();
        } else if (msg.getOriginatingAddress().equals("95533")) // 建行
        {
            scanner = new CCBMessageScanner();
        } else if (msg.getOriginatingAddress().equals("95508")) // 广发
        {
            scanner = new CGBMessageScanner();
        } else if (msg.getOriginatingAddress().equals("95588")) // 工商
        {
            scanner = new ICBCMessageScanner();
        } else if (msg.getOriginatingAddress().equals("95566")) // 中国银行
        {
            scanner = new BOCMessageScanner();
        } else if (msg.getOriginatingAddress().equals("95559")) // 交行
        {
            scanner = new BCMessageScanner();
        } else if (msg.getOriginatingAddress().equals("95528")) // 浦发
        {
            scanner = new SPDBMessageScanner();
        } else if (msg.getOriginatingAddress().equals("95568")) // 民生
        {
            scanner = new CMBCMessageScanner();
        }
        return scanner;
    }

}
