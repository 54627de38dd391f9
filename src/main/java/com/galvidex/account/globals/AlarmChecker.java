/*
 * Watches bill changes and warns the user when this month's spending crosses a budget threshold.
 * As an observer of the DAO it gets each event after the write, recomputes the month's expense
 * total from all stored bills, and compares it with percentages of the month budget read from
 * shared preferences. When a threshold is crossed, alarm shows a system-level dialog and posts a
 * notification whose sound and vibration follow the alarm-mode bitmask.
 */
package com.galvidex.account.globals;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.galvidex.account.R;
import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.dao.BillRecordObserver;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AlarmChecker implements BillRecordObserver {

    /**
     * Created eagerly when the class loads; MyApplication.onCreate registers this single instance
     * with the DAO.
     */
    private static AlarmChecker ourInstance = new AlarmChecker();

    public static AlarmChecker getInstance() {
        return ourInstance;
    }

    private AlarmChecker() {

    }

    /**
     * Counts toward this month's spending, as OutlineFragment does: an expense whose year and month
     * in the default time zone are the current date's.
     */
    private static boolean isThisMonthExpense(BillRecord record) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(record.getDate());
        return calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                && CategoryItem.TYPE_EXPENSE.equals(record.getType());
    }

    /**
     * Only an INSERT of this month's expense with the alarm switch on can return true.
     */
    public boolean needAlarm(int eventType, BillRecord oldRecord, BillRecord newRecord) {
        boolean needAlarm = false;
        // Skips all work unless the event is an insert of an expense dated in the current month
        // and the alarm switch is on; updates and deletes never alarm.
        if (eventType == BillRecordObserver.Event.INSERT && isThisMonthExpense(newRecord) &&
                MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_SWITCH, false)) {

            float totalBillAmount = 0F;
            // The insert has already run when observers are told, so this total includes
            // newRecord.
            List<BillRecord> billRecordList = MyApplication.getBillRecordDAO().queryAll(true);
            for (int i = 0; i < billRecordList.size(); i++) {
                if (isThisMonthExpense(billRecordList.get(i))) { // 同一个月
                    totalBillAmount += billRecordList.get(i).getAmount();
                }
            }
            // The month total before this insert, despite the name: prior expenses of 35 plus a
            // new record of 10 give totalBillAmount 45 and 35 here.
            float totalBillAmount_oldRecordExcluded = totalBillAmount - newRecord.getAmount();

            if (MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_MULTIPLE, false))
            { // 多阈值警报已开启，
                // Keys 1 to 4 are checked in order, and the first one this insert crosses upward
                // triggers a single alarm; a percentage of 0 gives a threshold of 0, which fires
                // only if the earlier total was below zero.
                for (int i = 1; i <= 4; i++)
                { // 遍历每个阈值，判断此消费记录是否使消费总额从小于阈值变为大于等于阈值
                    float monthBudget = MyApplication.getSharedPreferences().getFloat(MyApplication.PREF_KEY_MONTH_BUDGET, 0F);
                    double threshold = MyApplication.getSharedPreferences()
                            .getInt(String.format(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN, i), 0) * 0.01F * monthBudget;
                    if (totalBillAmount_oldRecordExcluded < threshold && totalBillAmount >= threshold) {
                        needAlarm = true;
                        break;
                    }
                }
            }
            else
            { // 多阈值警报已关闭，仅判断default阈值
                float monthBudget = MyApplication.getSharedPreferences().getFloat(MyApplication.PREF_KEY_MONTH_BUDGET, 0F);
                // Uses key 0, which MyApplication seeds with 80; with the seeded budget of 50 this
                // gives 80 * 0.01 * 50 = 40.
                double threshold = MyApplication.getSharedPreferences().getInt(
                        String.format(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN, 0), 0) * 0.01F * monthBudget;
                if (MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_REPEAT, false))
                { // 重复警报已开启
                    // Repeat mode alarms on every qualifying insert while the total is at or above
                    // the threshold, so each new expense alarms once 40 is reached.
                    if (threshold <= totalBillAmount)
                        needAlarm = true;
                }
                else
                { // 重复警报已关闭，判断是否使消费总额从小于阈值变为大于等于阈值
                    // Without repeat, only the insert that moves the total from below to at or
                    // above the threshold fires: 35 before and 45 after crosses 40, but 45 to 50
                    // does not.
                    if (totalBillAmount_oldRecordExcluded < threshold && totalBillAmount >= threshold)
                        needAlarm = true;
                }
            }
        }
        return needAlarm;
    }

    public void alarm() {
        String msg;
        if (MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_MULTIPLE, false))
        { // 显示详细信息
            float totalBillAmount = 0F;
            // Recomputes the month total as needAlarm does; the percentage is of the whole budget,
            // so 45 spent of 50 reads 90.00.
            float monthBudget = MyApplication.getSharedPreferences().getFloat(MyApplication.PREF_KEY_MONTH_BUDGET, 100);
            List<BillRecord> billRecordList = MyApplication.getBillRecordDAO().queryAll(true);
            for (int j = 0; j < billRecordList.size(); j++) {
                if (isThisMonthExpense(billRecordList.get(j))) { // 同一个月
                    totalBillAmount += billRecordList.get(j).getAmount();
                }
            }
            // Two fixed decimals with thousands grouping: 1234.5 becomes 1,234.50.
            DecimalFormat format = new DecimalFormat("#,##0.00");
            msg = String.format("你已消费%s元，超过预算%s%%。", format.format(totalBillAmount),
                    format.format(totalBillAmount / monthBudget * 100F));
        }
        else
        { // 不显示详细信息
            msg = "你的消费总额已达到月限额的警告值";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getAppContext());
        builder.setTitle("消费总额警告");
        builder.setMessage(msg);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

            @Override
            // 知道了按钮
            public void onClick(DialogInterface dialog,
                                int which) {

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // The dialog is built on the application context, not an activity, so it needs a
        // system-alert window type before it can be shown.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();

        NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif = new Notification();
        notif.icon = R.mipmap.water_drop_full;
        notif.defaults = 0;
        // PREF_KEY_BUDGET_ALARM_MODE is a bitmask: 1 adds sound, 2 adds vibration, 3 adds both,
        // and 0 gives a silent notification.
        if ((MyApplication.getSharedPreferences().getInt(MyApplication.PREF_KEY_BUDGET_ALARM_MODE, 0) & MyApplication.ALARM_MODE_RING_MASK)
                != 0)
            notif.defaults |= Notification.DEFAULT_SOUND;
        if ((MyApplication.getSharedPreferences().getInt(MyApplication.PREF_KEY_BUDGET_ALARM_MODE, 0) & MyApplication.ALARM_MODE_VIBRATE_MASK)
                != 0)
            notif.defaults |= Notification.DEFAULT_VIBRATE;
        // The fixed id of 1 makes each new alarm replace the previous notification instead of
        // stacking.
        notificationManager.notify(1, notif);
    }

    @Override
    public void onBillRecordLoaded() {

    }

    @Override
    public void onBillRecordUpdated(int eventType, BillRecord oldRecord, BillRecord newRecord) {
        // Runs synchronously inside the DAO's updateObservers, so the dialog is raised on the
        // thread that performed the insert.
        if (needAlarm(eventType, oldRecord, newRecord))
            alarm();
    }
}
