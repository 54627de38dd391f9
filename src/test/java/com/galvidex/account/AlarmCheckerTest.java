package com.galvidex.account;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.globals.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import static com.galvidex.account.StartTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A bill that takes the month's spending over the set threshold brings a warning and a notification. */
public class AlarmCheckerTest extends AppDriver {

    /** The sound and vibration defaults of the last warning's notification. */
    private static int lastDefaults;

    /** Starts the app and forgets the first start's scan dialog. */
    private static SharedPreferences.Editor begin(boolean alarm) {
        start();
        ShadowDialog.reset();
        return MyApplication.getSharedPreferences().edit().putBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_SWITCH, alarm);
    }

    private static String threshold(int slot) {
        return String.format(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN, slot);
    }

    private static String spend(float amount) {
        return record(amount, CategoryItem.TYPE_EXPENSE, new Date());
    }

    /**
     * Inserts a bill and returns the warning's message, or null when neither a dialog nor a
     * notification came; checks that both come together and forgets them for the next one.
     */
    private static String record(float amount, String type, Date date) {
        bill(amount, "餐饮", type, date);
        idle();
        NotificationManager manager = (NotificationManager) MyApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Notification notification = shadowOf(manager).getNotification(1);
        if (dialog == null) {
            assertNull(notification);
            return null;
        }
        assertTrue(dialog.isShowing());
        assertNotNull(notification);
        assertTrue(notification.icon != 0); // a notification with no small icon is refused
        lastDefaults = notification.defaults;
        dialog.dismiss();
        ShadowDialog.reset();
        manager.cancelAll();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void crossingTheThresholdWarnsOnceAndRings() {
        begin(true).commit();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        bill(100f, "餐饮", CategoryItem.TYPE_EXPENSE, lastMonth.getTime());

        assertNull(spend(30f));
        // Neither an income nor a bill of another month adds to this month's spending of 30, then 45.
        assertNull(record(15f, CategoryItem.TYPE_INCOME, new Date()));
        assertEquals("你的消费总额已达到月限额的警告值", spend(15f));
        assertEquals(Notification.DEFAULT_SOUND, lastDefaults);
        assertNull(record(10f, CategoryItem.TYPE_EXPENSE, lastMonth.getTime()));
        assertNull(spend(5f));
    }

    @Test
    public void switchOffBringsNoWarning() {
        begin(false).commit();
        assertNull(spend(45f));
    }

    @Test
    public void repeatWarnsOnEveryBillOverTheThresholdAsTheModeSays() {
        begin(true).putBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_REPEAT, true)
                .putInt(MyApplication.PREF_KEY_BUDGET_ALARM_MODE, 2).commit();
        assertNull(spend(39f));
        assertNotNull(spend(1f));
        assertEquals(Notification.DEFAULT_VIBRATE, lastDefaults);
        MyApplication.getSharedPreferences().edit().putInt(MyApplication.PREF_KEY_BUDGET_ALARM_MODE, 3).commit();
        assertNotNull(spend(1f));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, lastDefaults);
    }

    @Test
    public void multipleThresholdsWarnAtEachWithSpentAmountAndPercent() {
        begin(true).putBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_MULTIPLE, true)
                .putInt(threshold(0), 10).putInt(threshold(1), 50).putInt(threshold(4), 100).commit();
        assertNull(spend(20f));
        assertEquals("你已消费30.00元，超过预算60.00%。", spend(10f));
        assertNull(spend(10f));
        assertEquals("你已消费55.00元，超过预算110.00%。", spend(15f));
        assertNull(spend(5f));
    }
}
