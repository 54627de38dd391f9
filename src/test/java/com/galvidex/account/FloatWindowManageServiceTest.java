/*
 * Checks that launching the app starts FloatWindowManageService and that the service's floating
 * button, added to the window manager on create, shows only while a home-screen activity is on top
 * and the float-window preference is on. inFront() rewrites the task list that the shadow
 * ActivityManager reports, and waitFor() lets real time pass so the service's own timer can
 * notice; each change of front activity or preference is therefore followed by a waitFor().
 * touch() feeds events straight to the button's listener: a drag moves the button, and a tap opens
 * CreateItemActivity, whose pad then stores a bill.
 */
package com.galvidex.account;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.service.FloatWindowManageService;
import com.galvidex.account.view.CreateItemActivity;
import com.galvidex.account.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating button over the home screen, and the bill that its tap adds. */
public class FloatWindowManageServiceTest extends AppDriver {
    /**
     * A component outside the app; it counts as a home screen only once the package manager is
     * given its intent filter below.
     */
    private static final ComponentName HOME = new ComponentName("org.example.launcher", "org.example.launcher.Home");
    private static final ComponentName APP = new ComponentName("com.galvidex.account", MainActivity.class.getName());

    /** Puts the activity in front, as the system's task list reports it. */
    private static void inFront(ComponentName activity) {
        // The whole task list is replaced by this single task, so only its top activity is
        // reported.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Lets the service's timer tick until the button shows as wanted, for up to ten seconds. */
    private static void waitFor(View button, int visibility) {
        // At most 200 rounds of a 50 ms real sleep and an idle, about ten seconds; the assertion
        // after the loop fails if the button never reached the wanted state.
        for (int i = 0; i < 200 && button.getVisibility() != visibility; i++) {
            sleep(50);
            idle();
        }
        assertEquals(visibility, button.getVisibility());
    }

    private static void touch(View button, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Calls the listener directly rather than dispatching, so no hit test is involved; the
        // event's down time and event time are both now.
        shadowOf(button).getOnTouchListener().onTouch(button, MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void setFloatWindowOn(boolean on) {
        // commit() writes at once, so the service's next tick reads the new value.
        MyApplication.getSharedPreferences().edit().putBoolean(MyApplication.PREF_KEY_FLOAT_WINDOW_ON, on).commit();
    }

    @Test
    public void buttonShowsOverHomeAndItsTapStoresABill() {
        start();
        Application app = RuntimeEnvironment.getApplication();
        // The intent MainActivity started is reused so that the service is built as the system
        // would start it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowManageService.class.getName(), service.getComponent().getClassName());

        // The filter a launcher declares: MAIN with the HOME and DEFAULT categories.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(HOME);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(HOME, home);
        inFront(HOME);
        ServiceController<FloatWindowManageService> controller =
                Robolectric.buildService(FloatWindowManageService.class, service).create();
        View button = null;
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        try {
            // Finds the window the service added by the logo view inside it.
            for (View view : windows.getViews()) {
                if (view.findViewById(R.id.logo_view) != null) {
                    button = view;
                }
            }
            assertEquals(View.VISIBLE, button.getVisibility());
            // The app's own screen comes in front of the launcher before the service's first check.
            inFront(APP);
            // After the start command the service's checks run, and with the app in front the
            // button hides.
            controller.startCommand(0, 1);
            waitFor(button, View.GONE);
            inFront(HOME);
            waitFor(button, View.VISIBLE);
            setFloatWindowOn(false);
            waitFor(button, View.GONE);
            setFloatWindowOn(true);
            waitFor(button, View.VISIBLE);

            // A drag moves the button and opens nothing.
            touch(button, MotionEvent.ACTION_DOWN, 10, 10);
            touch(button, MotionEvent.ACTION_MOVE, 60, 80);
            touch(button, MotionEvent.ACTION_UP, 60, 80);
            WindowManager.LayoutParams place = (WindowManager.LayoutParams) button.getLayoutParams();
            // The button follows the finger's travel: 60 − 10 = 50 across and 80 − 10 = 70 down.
            assertEquals(50, place.x);
            assertEquals(70, place.y);
            assertNull(shadowOf(app).getNextStartedActivity());

            // Down and up at one point with no move is a tap.
            touch(button, MotionEvent.ACTION_DOWN, 60, 80);
            touch(button, MotionEvent.ACTION_UP, 60, 80);
            Intent create = shadowOf(app).getNextStartedActivity();
            assertEquals(CreateItemActivity.class.getName(), create.getComponent().getClassName());
            // The intent comes from outside any activity, so it needs FLAG_ACTIVITY_NEW_TASK.
            assertTrue((create.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            CreateItemActivity activity = Robolectric.buildActivity(CreateItemActivity.class, create).setup().get();
            // Ids are looked up by name through the app's resources; 4, 2 and enter give 42.
            for (String key : new String[] {"number4Button", "number2Button", "enter_button"}) {
                activity.findViewById(activity.getResources().getIdentifier(key, "id", activity.getPackageName())).performClick();
            }
            idle();

            List<BillRecord> bills = MyApplication.getBillRecordDAO().queryAll(true);
            assertEquals(1, bills.size());
            assertEquals(42f, bills.get(0).getAmount(), 0f);
            // No category was chosen, so the bill takes the default 一般 as an expense.
            assertEquals("一般", bills.get(0).getCategory());
            assertEquals(CategoryItem.TYPE_EXPENSE, bills.get(0).getType());
            assertTrue(activity.isFinishing());
            // The finished screen opens MainActivity.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // destroy() runs even when an assertion fails, and the check after it shows that it
            // removed the button from the window manager.
            controller.destroy();
        }
        assertFalse(windows.getViews().contains(button));
    }
}
