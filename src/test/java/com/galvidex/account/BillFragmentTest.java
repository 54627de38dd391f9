/*
 * Drives the bill tab of the running app the way a user would. Each test inserts bills through the
 * DAO, starts the app through AppDriver, opens the bill list, then taps rows, buttons and dialogs.
 * Results are read back from the list's visible texts, its selected position, the total fields and
 * the DAO. Bills are placed in the current month with day and hour set, so the expected day
 * headers and row positions are the same whenever the test runs.
 */
package com.galvidex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.dao.BillRecordObserver;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.view.BillRecordDetailActivity;
import com.galvidex.account.view.CreateItemActivity;
import com.galvidex.account.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bill list, a bill's detail, editing and deleting a bill, date jump, search. */
public class BillFragmentTest extends AppDriver {

    /**
     * Gives the current month and year with the given day and hour; minutes, seconds and
     * milliseconds are zeroed so that a stored date can be compared to the millisecond, as the
     * edit test does.
     */
    private static Date day(int date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Builds the day header text the list is expected to show, for example 2024年3月10日 for day 10
     * in March 2024, with no zero padding.
     */
    private static String header(int date) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月" + date + "日";
    }

    /**
     * Unlike StartTest.bill, this helper also sets a note and a picture path, either of which may
     * be null.
     */
    private static void bill(float amount, String category, String type, Date date, String note, String picture) {
        BillRecord record = new BillRecord();
        record.setAmount(amount);
        record.setCategory(category);
        record.setType(type);
        record.setDate(date);
        record.setNote(note);
        record.setPicturePath(picture);
        MyApplication.getBillRecordDAO().insert(record);
    }

    /** Rows: 0 day 20, 1 交通, 2 day 10, 3 工资, 4 餐饮, 5 day 5, 6 购物, then bills added before. */
    private static MainActivity billList() {
        // The bills go in before open() starts the app, so the first load of the list already
        // contains them.
        StartTest.bill(1234.5f, "工资", CategoryItem.TYPE_INCOME, day(10, 18));
        bill(30f, "餐饮", CategoryItem.TYPE_EXPENSE, day(10, 9), "午饭", null);
        bill(20f, "交通", CategoryItem.TYPE_EXPENSE, day(20, 12), "聚餐打车", null);
        StartTest.bill(15.5f, "购物", CategoryItem.TYPE_EXPENSE, day(5, 12));
        return open();
    }

    /**
     * The bill list is shown only after the bill tab button is clicked and the main looper has
     * run.
     */
    private static MainActivity open() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.billBtn).performClick();
        idle();
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.billListView);
    }

    /**
     * Rows are found by an Integer tag equal to their list position, so only rows the ListView has
     * laid out can be found.
     */
    private static ViewGroup row(Activity activity, int position) {
        return (ViewGroup) list(activity).findViewWithTag(Integer.valueOf(position));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row's icon and returns the button with the tag that it shows. */
    private static View expand(Activity activity, int position, String button) {
        // Tapping the row's central icon shows its action buttons, which are then found by their
        // string tags.
        row(activity, position).findViewById(R.id.central_view).performClick();
        View shown = row(activity, position).findViewWithTag(button);
        assertNotNull(shown);
        return shown;
    }

    /**
     * The search and date buttons live in the action bar's custom view; the dialog each one opens
     * is the latest shown dialog.
     */
    private static Dialog click(Activity activity, int id) {
        activity.getActionBar().getCustomView().findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void listShowsBillsNewestFirstUnderDayHeadersWithTotals() {
        MainActivity activity = billList();

        // Day 20 comes first, and within day 10 the 18:00 income comes before the 9:00 meal. An
        // amount shows a thousands separator and two decimals. The expense total is 20 + 30 + 15.5
        // = 65.50.
        assertEquals(Arrays.asList(header(20), "交通", "20.00", "聚餐打车", header(10), "工资", "1,234.50",
                "餐饮", "30.00", "午饭", header(5), "购物", "15.50"), texts(list(activity)));
        assertEquals("1,234.50", text(activity, R.id.totalIncome));
        assertEquals("65.50", text(activity, R.id.totalExpense));
    }

    @Test
    public void tappingRowTextOpensThatBillsDetail() {
        MainActivity activity = billList();
        // Row 4 is the 30.00 meal bill, so its detail must show that bill's date, amount and note.
        row(activity, 4).findViewById(R.id.category_text).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(BillRecordDetailActivity.class, intent).setup().get();
        assertEquals(header(10), text(detail, R.id.date_text));
        assertEquals("餐饮  30.00", text(detail, R.id.content_text));
        assertEquals("午饭", text(detail, R.id.note_text));
        assertNotNull(((ImageView) detail.findViewById(R.id.category_image)).getDrawable());
    }

    @Test
    public void editFillsCreateScreenAndEnterUpdatesTheBill() {
        MainActivity activity = billList();
        expand(activity, 4, "editButton").performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE_EDIT_ITEM, started.requestCode);
        CreateItemActivity create = Robolectric.buildActivity(CreateItemActivity.class, started.intent).setup().get();
        assertEquals("￥30.00", text(create, R.id.output_text));
        // Clear, then 4 and 5, turns 30.00 into 45; enter finishes the create screen with a
        // result. That result is then handed to the main activity by hand.
        for (int id : new int[] {R.id.clear_button, R.id.number4Button, R.id.number5Button, R.id.enter_button}) {
            create.findViewById(id).performClick();
        }
        assertTrue(create.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        idle();

        List<BillRecord> bills = MyApplication.getBillRecordDAO().queryAll(true);
        assertEquals(4, bills.size());
        BillRecord edited = bills.get(2);
        assertEquals(45f, edited.getAmount(), 0.001f);
        assertEquals("餐饮", edited.getCategory());
        assertEquals("午饭", edited.getNote());
        // Editing keeps the bill's category, note and original date and changes only its amount.
        assertEquals(day(10, 9).getTime(), edited.getDate().getTime());
        // The new expense total is 20 + 45 + 15.5 = 80.50.
        assertEquals("80.50", text(activity, R.id.totalExpense));
    }

    @Test
    public void deleteRemovesTheBillAndItsPicture() throws Exception {
        File picture = File.createTempFile("bill", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {1, 2, 3});
        }
        StartTest.bill(20f, "交通", CategoryItem.TYPE_EXPENSE, day(20, 12));
        bill(30f, "餐饮", CategoryItem.TYPE_EXPENSE, day(10, 9), null, picture.getPath());
        MainActivity activity = open();

        // Row 3 is the meal bill: header day 20, its bill, header day 10, then the meal.
        expand(activity, 3, "deleteButton").performClick();
        idle();

        // Deleting a bill also deletes the file named by its picture path.
        assertFalse(picture.exists());
        List<BillRecord> bills = MyApplication.getBillRecordDAO().queryAll(true);
        assertEquals(1, bills.size());
        assertEquals("交通", bills.get(0).getCategory());
        assertEquals(Arrays.asList(header(20), "交通", "20.00"), texts(list(activity)));
        assertEquals("20.00", text(activity, R.id.totalExpense));

        // Deleting through the DAO tells each observer once; a missing id deletes nothing.
        final List<Integer> events = new ArrayList<Integer>();
        // The observer is added after the delete done through the UI, so it counts only the DAO
        // calls below.
        MyApplication.getBillRecordDAO().addObserver(new BillRecordObserver() {
            public void onBillRecordLoaded() {
            }

            public void onBillRecordUpdated(int eventType, BillRecord oldRecord, BillRecord newRecord) {
                events.add(eventType);
            }
        });
        MyApplication.getBillRecordDAO().delete(bills.get(0));
        assertEquals(Arrays.asList(BillRecordObserver.Event.DELETE), events);
        // deleteWhere is given the clause with its WHERE keyword, while queryWhere below takes the
        // condition alone.
        MyApplication.getBillRecordDAO().deleteWhere("WHERE id=" + bills.get(0).getId());
        idle();
        // queryWhere gives null when no row matches, and the list is empty once the looper has
        // run.
        assertNull(MyApplication.getBillRecordDAO().queryWhere("id=" + bills.get(0).getId()));
        assertTrue(texts(list(activity)).isEmpty());
    }

    @Test
    public void pickedDaySelectsItsHeaderOrTheClosestEarlierOne() {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.setTime(day(15, 12));
        lastMonth.add(Calendar.MONTH, -1);
        StartTest.bill(8f, "交通", CategoryItem.TYPE_EXPENSE, lastMonth.getTime());
        MainActivity activity = billList();
        // With last month's bill, the rows end with 7 for last month's header. Day 7 has no
        // header, so the closest earlier one, day 5 at row 5, is selected. Day 3 falls back to
        // last month's 15th at row 7. Last month's 3rd has no earlier header and selects row 0.
        int[][] picks = {{10, 2}, {7, 5}, {3, 7}, {25, 0}, {-3, 0}, {-15, 7}}; // -15: the 15th of last month
        for (int[] pick : picks) {
            // Each pick reopens the date dialog, because picking a day closes it.
            Dialog dialog = click(activity, R.id.pick_date_button);
            if (pick[0] < 0) {
                // Negative picks first step the calendar back one month with its "<" cell.
                dayCell(dialog.getWindow().getDecorView(), "<").performClick();
            }
            dayCell(dialog.getWindow().getDecorView(), String.valueOf(Math.abs(pick[0]))).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertEquals("day " + pick[0], pick[1], list(activity).getSelectedItemPosition());
        }
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals day, or null
     * when none matches.
     */
    private static View dayCell(View view, String day) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(day)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchStepsThroughCategoryAndNoteMatchesAndWraps() {
        MainActivity activity = billList();
        Dialog dialog = click(activity, R.id.search_button);
        EditText keyword = (EditText) dialog.findViewById(R.id.keyword_edit);
        // The keyword matches the 餐饮 category of row 4 and the note 聚餐打车 of row 1.
        keyword.setText("餐");
        // Each confirm moves to the next match below the current one and wraps to the top after
        // the last: 1, 4, then 1 again.
        for (int expected : new int[] {1, 4, 1}) {
            dialog.findViewById(R.id.confirm_button).performClick();
            idle();
            assertEquals(expected, list(activity).getSelectedItemPosition());
        }
        keyword.setText("");
        dialog.findViewById(R.id.confirm_button).performClick();
        idle();
        // After an empty keyword is confirmed, the selection is still row 1.
        assertEquals(1, list(activity).getSelectedItemPosition());
    }
}
