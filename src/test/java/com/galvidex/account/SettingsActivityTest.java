/*
 * Drives the settings screen, reached from the icon in MainActivity's action bar, and the
 * over-budget alarm screen it opens. It checks that every control writes its SharedPreferences key
 * and what the screens show afterwards. next() builds whichever activity was started last and
 * fails if it is of another class, while click() and confirm() call idle() after a tap before the
 * checks. The first test covers the budget dialog, both switches, clearing bills, the about screen
 * and exit. The second sets each alarm control, then rebuilds the alarm screen from the same
 * intent to check that it reads the values back.
 */
package com.galvidex.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.view.AboutActivity;
import com.galvidex.account.view.CheckItem;
import com.galvidex.account.view.MainActivity;
import com.galvidex.account.view.OverBudgetAlarmSettingsActivity;
import com.galvidex.account.view.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the over-budget alarm settings. */
public class SettingsActivityTest extends AppDriver {
    /**
     * Set by openSettings(); tests stop and restart it to match whether settings covers it.
     */
    private ActivityController<MainActivity> main;

    /** Builds the activity that from started last, of the given class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, so each launch is checked once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private SettingsActivity openSettings() {
        main = start();
        // The settings entry is the icon in the action bar's custom view.
        main.get().getActionBar().getCustomView().findViewById(R.id.icon).performClick();
        SettingsActivity settings = next(main.get(), SettingsActivity.class);
        main.pause().stop(); // covered by the settings screen
        return settings;
    }

    private static SharedPreferences prefs() {
        return MyApplication.getSharedPreferences();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckItem) activity.findViewById(id)).isItemChecked();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void confirm() {
        // The dialog shown last must be an AlertDialog, since it is cast here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void settingsSaveBudgetAndSwitchesClearBillsShowAboutAndExit() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.month_budget_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Empty, malformed and negative input is refused: the dialog stays open and the stored
        // budget stays 50. Only 1234.5 is stored, and it closes the dialog.
        for (String input : new String[] {"", "1.2.3", "-1", "1234.5"}) {
            assertTrue(input, dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.edit)).setText(input);
            dialog.findViewById(R.id.confirm_button).performClick();
            assertEquals(input.equals("1234.5") ? 1234.5f : 50f, prefs().getFloat("month_budget", 0f), 0f);
        }
        assertFalse(dialog.isShowing());
        // Settings shows the budget with the currency sign and two decimals.
        assertEquals("￥1234.50", ((TextView) settings.findViewById(R.id.month_budget_output_text)).getText().toString());
        // MainActivity reads the budget again when it comes back.
        main.restart().resume(); // back on the outline, as when settings finishes
        assertEquals("1234.50", ((TextView) main.get().findViewById(R.id.month_budget_text)).getText().toString());
        main.pause().stop();

        // Both switches start on, so one tap each turns float_window_on and sms_scanner_on off.
        click(settings, R.id.floating_window_button);
        click(settings, R.id.scan_sms_button);
        assertFalse(prefs().getBoolean("float_window_on", true));
        assertFalse(prefs().getBoolean("sms_scanner_on", true));

        StartTest.bill(12f, "餐饮", CategoryItem.TYPE_EXPENSE, new Date());
        // Clear asks first; the bill stays until the dialog's positive button is pressed.
        click(settings, R.id.clear_bills_button);
        assertEquals(1, MyApplication.getBillRecordDAO().queryAll(true).size());
        confirm();
        assertEquals(0, MyApplication.getBillRecordDAO().queryAll(true).size());

        click(settings, R.id.about_button);
        next(settings, AboutActivity.class);

        click(settings, R.id.exit_button);
        confirm();
        Intent exit = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        // CLEAR_TOP brings back the existing MainActivity, which finishes itself when handed this
        // intent.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(main.get().isFinishing());
        main.newIntent(exit).restart().resume(); // as CLEAR_TOP brings it back with the intent
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void alarmSettingsAreSavedAndShownOnReopening() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings, R.id.over_used_alarm_button);
        OverBudgetAlarmSettingsActivity alarm = next(settings, OverBudgetAlarmSettingsActivity.class);
        // Turning the alarm on also checks the single-threshold switch and shows its list.
        click(alarm, R.id.main_switch);
        assertTrue(prefs().getBoolean("budget_alarm_switch", false));
        assertTrue(checked(alarm, R.id.single_threshold_switch) && shown(alarm, R.id.single_threshold_list));
        click(alarm, R.id.alarm_method);
        int[] modes = {R.id.ring_vibrate_button, R.id.ring_only_button, R.id.vibrate_only_button};
        for (int i = 0; i < 3; i++) {
            click(alarm, modes[i]);
            // Modes are stored as ring and vibrate 3, ring only 1 and vibrate only 2, which is (i
            // + 2) % 3 + 1 for i = 0, 1, 2.
            assertEquals((i + 2) % 3 + 1, prefs().getInt("budget_alarm_mode", 0));
        }

        SeekBar seekBar = (SeekBar) alarm.findViewById(R.id.seek_bar);
        // x lies 35% of the way across the track, between the paddings.
        float x = seekBar.getPaddingLeft() + 0.35f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        long time = SystemClock.uptimeMillis(); // a tap at 35%: the bar tracks it and stops as after a drag
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 5f, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 5f, 0));
        // The single threshold lands in budget_alarm_threshold_0 as the bar's progress.
        assertEquals(35, prefs().getInt("budget_alarm_threshold_0", 0));
        click(alarm, R.id.repeat_switch);
        assertTrue(prefs().getBoolean("budget_alarm_repeat", false));

        click(alarm, R.id.multiple_threshold_switch);
        assertTrue(prefs().getBoolean("budget_alarm_threshold_multiple", false));
        // Multiple thresholds turn the single one off and hide its list.
        assertFalse(checked(alarm, R.id.single_threshold_switch) || shown(alarm, R.id.single_threshold_list));
        int[] pickers = {R.id.threshold_value_1, R.id.threshold_value_2, R.id.threshold_value_3, R.id.threshold_value_4};
        // the step a scroll of the wheel ends with
        Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);
        for (int i = 0; i < 4; i++) {
            scroll.invoke(alarm.findViewById(pickers[i]), 2 * i + 3, true);
            // Each picker value is stored times ten: 3, 5, 7 and 9 give 30, 50, 70 and 90 in keys
            // 1 to 4.
            assertEquals(20 * i + 30, prefs().getInt("budget_alarm_threshold_" + (i + 1), 0));
        }

        // A fresh screen from the same intent can show only what it reads from the preferences.
        alarm = Robolectric.buildActivity(OverBudgetAlarmSettingsActivity.class, alarm.getIntent()).setup().get();
        assertTrue(checked(alarm, R.id.main_switch) && checked(alarm, R.id.repeat_switch));
        // Vibrate only was the last mode tapped.
        assertEquals(R.id.vibrate_only_button, ((RadioGroup) alarm.findViewById(R.id.alarm_mode_radio_group)).getCheckedRadioButtonId());
        assertEquals(35, ((SeekBar) alarm.findViewById(R.id.seek_bar)).getProgress());
        assertEquals("35%", ((TextView) alarm.findViewById(R.id.threshold_value)).getText().toString());
        for (int i = 0; i < 4; i++) {
            assertEquals(2 * i + 3, ((NumberPicker) alarm.findViewById(pickers[i])).getValue());
        }
        assertTrue(checked(alarm, R.id.multiple_threshold_switch) && shown(alarm, R.id.multiple_threshold_switch_thresholds_list));
        assertFalse(checked(alarm, R.id.single_threshold_switch) || shown(alarm, R.id.single_threshold_list));

        // Turning the alarm off unchecks and hides the multiple thresholds and disables the
        // single-threshold switch.
        click(alarm, R.id.main_switch);
        assertFalse(prefs().getBoolean("budget_alarm_switch", true));
        assertFalse(checked(alarm, R.id.multiple_threshold_switch) || shown(alarm, R.id.multiple_threshold_switch_thresholds_list));
        assertFalse(alarm.findViewById(R.id.single_threshold_switch).isEnabled());

        // An item built from a title and a selector: disabled, a tap on its title does nothing;
        // enabled again, the title shows.
        CheckItem item = new CheckItem(alarm, "重复警报", R.drawable.checker_icon);
        item.setItemEnable(false);
        item.findViewById(R.id.title).performClick();
        assertFalse(item.isItemChecked());
        item.setItemEnable(true);
        // Once re-enabled, the title's text colour is fully opaque again.
        assertEquals(0xff, Color.alpha(((TextView) item.findViewById(R.id.title)).getCurrentTextColor()));
    }
}
