package com.galvidex.account;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.telephony.SmsInboxProvider;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.view.MainActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the start and the tests: the SMS inbox, the launcher's intent, and
 * the main looper's turns while the first start's scan runs on its worker thread. Tests extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    private static SmsInboxProvider inbox;

    /**
     * Each test is a new start of the app's process, so the app's singletons begin empty, and so
     * does Picasso's, whose dispatcher thread belongs to the old application.
     */
    @After
    public void endProcess() throws Exception {
        for (String name : new String[] {"billRecordDao", "sharedPreferences"}) {
            Field field = MyApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        inbox = null;
    }

    /** Registers a new, empty SMS inbox; each test's application gets its own. */
    public static SmsInboxProvider inbox() {
        inbox = Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
        return inbox;
    }

    public static void addSms(String address, long date, String body) {
        if (inbox == null) {
            inbox();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("date", date);
        values.put("body", body);
        inbox.insert(Uri.parse("content://sms/inbox"), values);
    }

    /** Starts the app from the launcher, as a phone would, and waits for the first-start scan. */
    public static ActivityController<MainActivity> start() {
        if (inbox == null) {
            inbox();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Dialog scan = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && scan != null && scan.isShowing(); i++) {
            idle();
            sleep(10);
        }
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the shown views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
