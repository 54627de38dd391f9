/*
 * Turns text messages into raw SMS-DELIVER PDUs, broadcasts them as SMS_RECEIVED through the app
 * context, and checks which ones become bills. pdu() encodes the sender as swapped decimal digits
 * and the body as UCS2, and today() writes today's date the way the bank text does.
 */
package com.galvidex.account;

import android.content.Intent;
import android.widget.TextView;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.view.MainActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An incoming bank text becomes a bill, unless SMS scanning is off or the sender is no bank. */
public class SMSReceiverTest extends AppDriver {

    private static String today() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at zero, hence the + 1; March 7 gives 3月7日.
        return (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日";
    }

    /** A GSM SMS-DELIVER PDU with no SMSC, the sender, the time now and a UCS2 body. */
    private static byte[] pdu(String address, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // SMSC length 0, then first octet 0x04: an SMS-DELIVER with no more messages waiting.
        out.write(0x00);
        out.write(0x04);
        // The sender length counts digits, not octets; 0x81 is the type-of-address octet.
        out.write(address.length());
        out.write(0x81);
        // Digits go two per octet, low nibble first, with F padding an odd count: 95555 becomes
        // 95555F, written as the octets 0x59, 0x55 and 0xF5.
        String digits = address.length() % 2 == 0 ? address : address + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding scheme 0x08 for UCS2.
        out.write(0x00);
        out.write(0x08);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int[] fields = {utc.get(Calendar.YEAR) % 100, utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DATE),
                utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND), 0};
        for (int field : fields) {
            // Each timestamp field is two swapped decimal digits, so 25 is written 0x52; the last
            // field is a zero time zone.
            out.write(field % 10 << 4 | field / 10);
        }
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The user data length is the body's byte count, two per character here, and must fit in
        // one octet.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private static void receive(String address, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The "pdus" extra carries one PDU per message part.
        intent.putExtra("pdus", new Object[] {pdu(address, body)});
        MyApplication.getAppContext().sendBroadcast(intent);
        idle();
    }

    @Test
    public void bankTextBecomesBill() {
        MainActivity activity = start().get();

        // A text from 95555 with an amount and today's date is stored as one card bill, and the
        // outline's month expense shows it.
        receive("95555", "您账户1234于" + today() + "08:05发生快捷支付扣款，人民币123.45元");

        List<BillRecord> bills = MyApplication.getBillRecordDAO().queryAll(true);
        assertEquals(1, bills.size());
        assertEquals(123.45f, bills.get(0).getAmount(), 0.001f);
        assertEquals("银行卡", bills.get(0).getCategory());
        assertEquals("123.45", ((TextView) activity.findViewById(R.id.month_expense_text)).getText().toString());
    }

    @Test
    public void otherSenderUnreadTextOrScanningOffStoresNothing() {
        start();
        String text = "您账户1234于" + today() + "08:05发生快捷支付扣款，人民币123.45元";
        // A sender other than 95555, a text with no amount, and any text once scanning is off are
        // all dropped.
        receive("10086", text);
        receive("95555", "招商银行提醒您：本月账单已出");
        MyApplication.getSharedPreferences().edit().putBoolean(MyApplication.PREF_KEY_SMS_SCANNER_ON, false).commit();
        receive("95555", text);
        assertTrue(MyApplication.getBillRecordDAO().queryAll(true).isEmpty());
    }
}
