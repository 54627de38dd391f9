/*
 * Gives each bank scanner sample texts, wrapped in a MySmsLite with one fixed arrival time, and
 * checks the returned BillRecord field by field against a table of expected values. Any date field
 * that a text leaves out must come from the arrival time, so a text that gives only a day shows
 * the arrival's year and month. A second test checks that a text of an unknown shape gives null
 * from every scanner in the table.
 */
package com.galvidex.account;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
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

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Each bank's texts become bills with amount, type, category and date; others give null. */
public class BankMessageScannerTest {
    /** The texts arrive on 2021-07-15 at 20:45; the fields a text leaves out come from there. */
    private static final long ARRIVAL = new GregorianCalendar(2021, Calendar.JULY, 15, 20, 45).getTimeInMillis();
    /**
     * These short names keep each table row on one line; a scanned bill's type must equal one of
     * these two strings.
     */
    private static final String OUT = CategoryItem.TYPE_EXPENSE, IN = CategoryItem.TYPE_INCOME;

    /**
     * Every text gets the same arrival time, so the expected dates in the table are fixed and do
     * not depend on when the test runs.
     */
    private static BillRecord scan(BankMessageScanner scanner, String text) {
        return scanner.retrieveBillRecord(new MySmsLite(ARRIVAL, text));
    }

    /** Scanner, text, amount, type, category, then year, month (1-12), day, hour and minute. */
    private static final Object[][] CASES = {
        {new CMBMessageScanner(), "您账户1234于3月5日14:07发生快捷支付扣款，人民币1,234.56元", 1234.56f, OUT, "银行卡", 2021, 3, 5, 14, 7},
        {new CMBMessageScanner(), "您账户1234于3月6日9:30工资入账，人民币8,000.50元", 8000.5f, IN, "收入", 2021, 3, 6, 9, 30},
        {new CMBMessageScanner(), "您尾号1234的信用卡12日10:05网上交易，人民币2,345.60元", 2345.6f, OUT, "银行卡", 2021, 7, 12, 10, 5},
        {new ABCMessageScanner(), "【农行】您尾号1234的账户于4月8日13时25分完成一笔财付通转交易，金额为1,050.00元。", 1050f, OUT, "银行卡", 2021, 4, 8, 13, 25},
        {new BCMessageScanner(), "您尾号1234的卡于2019年11月3日21:05在交行奖金消费2,000.50元", 2000.5f, OUT, "银行卡", 2019, 11, 3, 21, 5},
        {new BOCMessageScanner(), "您的账户1234于200309取现人民币1,500.00元", 1500f, OUT, "银行卡", 2020, 3, 9, 20, 45},
        {new BOCMessageScanner(), "您的账户1234于200410存入人民币3,000.25元", 3000.25f, IN, "收入", 2020, 4, 10, 20, 45},
        {new BOCMessageScanner(), "您的账户1234于2020-05-20转入工资人民币12,345.67元", 12345.67f, IN, "收入", 2020, 5, 20, 20, 45},
        {new CCBMessageScanner(), "您尾号1234的建设银行卡12月1日8时5分取款支出人民币2,500.00元。【建设银行】", 2500f, OUT, "银行卡", 2021, 12, 1, 8, 5},
        {new CCBMessageScanner(), "您尾号1234的建设银行卡6月30日17时45分存款收入人民币1,000.10元。", 1000.1f, IN, "收入", 2021, 6, 30, 17, 45},
        {new CGBMessageScanner(), "您尾号1234广发信用卡于10日12时30分消费人民币1,999.00元。", 1999f, OUT, "一般", 2021, 7, 10, 12, 30},
        {new CMBCMessageScanner(), "账户*1234于2月14日19:20消费支出人民币5,200.00元", 5200f, OUT, "银行卡", 2021, 2, 14, 19, 20},
        {new CMBCMessageScanner(), "账户*1234于2月15日8:00存入人民币6,100.40元", 6100.4f, IN, "收入", 2021, 2, 15, 8, 0},
        // ICBC's creditPattern equals its deductionPattern, so its branch is never reached.
        {new ICBCMessageScanner(), "您尾号1234卡5日09:15支出(消费)1,012.50元，余额", 1012.5f, OUT, "银行卡", 2021, 7, 5, 9, 15},
        {new ICBCMessageScanner(), "您尾号1234卡16日10:00收入(工资)7,000.00元", 7000f, IN, "收入", 2021, 7, 16, 10, 0},
        {new SPDBMessageScanner(), "【浦发银行】您尾号1234卡在11:22消费人民币3,456.78元", 3456.78f, OUT, "银行卡", 2021, 7, 15, 11, 22},
    };

    @Test
    public void eachBanksTextsBecomeBills() {
        // Each row's text serves as the assertion message, so a failure names the text that was
        // scanned. For example, the third CMB row gives only day 12 and 10:05, so its expected
        // year 2021 and month 7 come from the arrival.
        for (Object[] c : CASES) {
            String text = (String) c[1];
            BillRecord bill = scan((BankMessageScanner) c[0], text);
            // A delta of 0 requires the exact float that the table's literal denotes, such as
            // 1234.56f for the text "1,234.56".
            assertEquals(text, (Float) c[2], bill.getAmount(), 0f);
            assertEquals(text, c[3], bill.getType());
            assertEquals(text, c[4], bill.getCategory());
            Calendar date = Calendar.getInstance();
            date.setTime(bill.getDate());
            int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
            for (int i = 0; i < fields.length; i++) {
                // Calendar.MONTH counts from 0, so 1 is added only for that field to match the
                // table's months 1 to 12. The BOC rows carry no time, so they expect hour 20 and
                // minute 45, which are the arrival's.
                assertEquals(text, (int) (Integer) c[5 + i], date.get(fields[i]) + (i == 1 ? 1 : 0));
            }
        }
    }

    @Test
    public void textsOfNoKnownShapeGiveNull() {
        for (Object[] c : CASES) {
            // Every row's scanner gets the same statement notice, so a scanner listed in several
            // rows is checked once per row.
            assertNull(scan((BankMessageScanner) c[0], "招商银行提醒您：尾号1234的账户本月账单已出"));
        }
        // A construction bank withdrawal counts only with its signature at the end.
        assertNull(scan(new CCBMessageScanner(), "您尾号1234的建设银行卡12月1日8时5分取款支出人民币2,500.00元。"));
    }
}
