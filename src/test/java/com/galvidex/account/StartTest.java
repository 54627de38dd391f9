/*
 * Drives MainActivity under Robolectric through AppDriver and checks three things: the outline's
 * figures for this month, the first start's scan of the SMS inbox into bills, and the two steps of
 * the back key. bill writes records straight through the DAO before the activity starts, and
 * StatisticFragmentTest reuses it. The scan test queues the scan's AsyncTask on a paused executor,
 * so the activity can be recreated while the scan is still pending. It then runs the scan and
 * drains the looper with idle before reading the result.
 */
package com.galvidex.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.view.BillFragment;
import com.galvidex.account.view.MainActivity;
import com.galvidex.account.view.OutlineFragment;
import com.galvidex.account.view.VerticalChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start on the outline, the first start's SMS scan and the back key. */
public class StartTest extends AppDriver {

    /**
     * Inserts the record at once and returns it. Its date decides the month it counts in, so
     * callers pass either now or a date one month back.
     */
    static BillRecord bill(float amount, String category, String type, Date date) {
        BillRecord record = new BillRecord();
        record.setAmount(amount);
        record.setCategory(category);
        record.setType(type);
        record.setDate(date);
        MyApplication.getBillRecordDAO().insert(record);
        return record;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void outlineShowsThisMonthsBudgetSpendingAndDaysLeft() {
        // Stored before the start, so the outline must show this budget as "200.00".
        MyApplication.getSharedPreferences().edit().putFloat(MyApplication.PREF_KEY_MONTH_BUDGET, 200f).commit();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        bill(30f, "餐饮", CategoryItem.TYPE_EXPENSE, new Date());
        bill(100f, "收入", CategoryItem.TYPE_INCOME, new Date());
        // Only this month's expense counts toward month_expense_text: the income of 100 and last
        // month's 20 are left out, which leaves "30.00".
        bill(20f, "交通", CategoryItem.TYPE_EXPENSE, lastMonth.getTime());

        MainActivity activity = start().get();

        assertEquals("200.00", text(activity, R.id.month_budget_text));
        assertEquals("30.00", text(activity, R.id.month_expense_text));
        Calendar now = Calendar.getInstance();
        // The days left are the month's last day minus today, e.g. on the 10th of a 31-day month,
        // 21.
        assertEquals(String.valueOf(now.getActualMaximum(Calendar.DAY_OF_MONTH) - now.get(Calendar.DATE)),
                text(activity, R.id.month_settle_day_text));
    }

    @Test
    public void firstStartScansBankTextsOnlyOnce() {
        Calendar now = Calendar.getInstance();
        // Written as month and day unpadded, e.g. "3月7日", to match the date inside the bank text.
        String day = (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日";
        // Of these three texts the test expects only this one to become a bill, with "1,234.56"
        // read as 1234.56. The second comes from another sender and the third holds no amount.
        addSms("95555", now.getTimeInMillis(), "您账户1234于" + day + "08:05发生快捷支付扣款，人民币1,234.56元");
        addSms("10086", now.getTimeInMillis(), "您账户1234于" + day + "08:05发生快捷支付扣款，人民币99.00元");
        addSms("95555", now.getTimeInMillis(), "招商银行提醒您：本月账单已出");

        // Tasks wait on this executor until runAll, which leaves time to recreate the activity
        // while the scan is pending.
        PausedExecutorService scanner = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(scanner);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // This is the dialog that setup left showing, which is the scan's dialog.
        Dialog scan = ShadowDialog.getLatestDialog();
        // The phone turns before the scan runs: the dialog goes with the old screen, the scan goes on.
        MainActivity activity = first.recreate().get();
        assertFalse(scan.isShowing());
        scanner.runAll();
        // Runs the main looper so the scan's result reaches the recreated activity's outline.
        idle();

        List<BillRecord> bills = MyApplication.getBillRecordDAO().queryAll(true);
        assertEquals(1, bills.size());
        assertEquals(1234.56f, bills.get(0).getAmount(), 0.001f);
        assertEquals("银行卡", bills.get(0).getCategory());
        assertEquals(CategoryItem.TYPE_EXPENSE, bills.get(0).getType());
        assertEquals("1234.56", text(activity, R.id.month_expense_text));

        // This text arrives after the first scan. The next start must show no dialog and add no
        // bill, which proves the scan runs only on the first start.
        addSms("95555", now.getTimeInMillis(), "您账户1234于" + day + "09:05发生快捷支付扣款，人民币5.00元");
        // Clears the recorded dialogs, so a null below means the second start showed none.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, MyApplication.getBillRecordDAO().queryAll(true).size());
    }

    @Test
    public void backReturnsToOutlineThenAsksBeforeLeaving() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.billBtn).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof BillFragment);

        // The first back press leaves the bill page for the outline, unchecks the bill button and
        // keeps the activity open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof OutlineFragment);
        assertFalse(((VerticalChecker) activity.findViewById(R.id.billBtn)).isItemChecked());
        assertFalse(activity.isFinishing());
        // Built without attributes, so no checked or unchecked colours are set.
        VerticalChecker plain = new VerticalChecker(activity, Robolectric.buildAttributeSet().build());
        plain.setItemChecked(false); // no colours set: the label still shows
        assertEquals(0xff, Color.alpha(((TextView) plain.getChildAt(1)).getCurrentTextColor()));

        // The second back press asks before leaving, and its positive button finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
