/*
 * Walks the bill-entry screen under Robolectric along the path a user takes. open() taps the main
 * screen's create button, builds CreateItemActivity from the intent MainActivity started for a
 * result, and stops MainActivity beneath it. saved() hands the finished screen's result back and
 * reads the one stored bill. The fields main, request, screen and create are set only by open(),
 * so every other helper needs open() to have run first. In between, type() drives the amount pad,
 * dialog() and menu() open the screen's dialogs, and shown() waits for images decoded off the main
 * thread. Media and picture() answer the media-store lookups and write the image files that the
 * camera and gallery tests need.
 */
package com.galvidex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.view.BillFragment;
import com.galvidex.account.view.BillRecordDetailActivity;
import com.galvidex.account.view.CreateItemActivity;
import com.galvidex.account.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new bill from the + button, its amount pad, date, note and picture. */
public class CreateItemActivityTest extends AppDriver {
    /**
     * Ordered to match the string "0123456789.+-DC=" in type(), so a key's index in that string is
     * its button's index here: 'D' at 13 is delete_button and '=' at 15 is enter_button.
     */
    private static final int[] KEYS = {R.id.number0Button, R.id.number1Button, R.id.number2Button, R.id.number3Button,
            R.id.number4Button, R.id.number5Button, R.id.number6Button, R.id.number7Button, R.id.number8Button,
            R.id.number9Button, R.id.point_button, R.id.plus_button, R.id.minus_button, R.id.delete_button,
            R.id.clear_button, R.id.enter_button};

    private ActivityController<MainActivity> main;
    /**
     * Kept so that saved() can return the result against the same intent MainActivity started,
     * which receiveResult matches to its request.
     */
    private Intent request;
    private ActivityController<CreateItemActivity> screen;
    /**
     * The activity held by screen; the camera test replaces it after recreating the screen, so
     * helpers always reach the live instance.
     */
    private CreateItemActivity create;

    /** Opens the app and taps +, as a user would; MainActivity stops under the new screen. */
    private void open() {
        main = start();
        main.get().findViewById(R.id.createItemBtn).performClick();
        // The intent MainActivity passed to startActivityForResult when + was tapped; the new
        // screen is then built from it.
        request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Follows the lifecycle of a real start: the caller pauses before setup() creates and
        // resumes the new activity, and stops only once that activity is showing.
        main.pause();
        screen = Robolectric.buildActivity(CreateItemActivity.class, request).setup();
        create = screen.get();
        main.stop();
    }

    /** Hands the closed screen's result back to MainActivity, which resumes; returns the one bill. */
    private BillRecord saved() {
        // The result is read only from a screen that closed itself; an enter that did not save
        // leaves the screen open and fails here.
        assertTrue(create.isFinishing());
        // Follows the order of a return: the closing screen pauses, MainActivity restarts and gets
        // the result before it resumes, and only then is the old screen stopped and destroyed.
        screen.pause();
        main.restart();
        shadowOf(main.get()).receiveResult(request, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        main.resume();
        screen.stop().destroy();
        idle();
        List<BillRecord> bills = MyApplication.getBillRecordDAO().queryAll(true);
        // Exactly one bill must be stored, so a second save or a missing save fails here.
        assertEquals(1, bills.size());
        return bills.get(0);
    }

    /** Taps the pad's keys: digits, point, plus, minus, D for delete, C for clear, = for enter. */
    private String type(String keys) {
        for (char key : keys.toCharArray()) {
            // Any character outside the key string gives index -1 and an
            // ArrayIndexOutOfBoundsException; "12.5+" taps 1, 2, point, 5 and plus.
            create.findViewById(KEYS["0123456789.+-DC=".indexOf(key)]).performClick();
        }
        // Returns the display after the last key, with its currency sign and the locale's decimal
        // mark, such as "￥14,50" under de-DE.
        return ((TextView) create.findViewById(R.id.output_text)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one; returns
     * null when none does.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        // A view that is not a group ends the loop at once, so leaves are checked only by the test
        // above.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picasso decodes on its own threads and hands its results over in 200 ms batches. */
    private static Drawable shown(ImageView image) {
        // Runs up to 500 rounds. Each advances the paused main looper by 50 ms so that batched
        // posts come due, then sleeps 10 ms of real time for the decoding threads, about 5 s of
        // real waiting at most. Returns null if no drawable was set by then.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        return image.getDrawable();
    }

    /** Plays the camera or the gallery app: writes a real picture of the given size. */
    private static void picture(OutputStream out, int width, int height) throws Exception {
        // PNG ignores the quality argument; the stream is closed here, so each call needs a fresh
        // one.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Taps a button of the screen and returns the dialog that it opens. */
    private Dialog dialog(int button) {
        create.findViewById(button).performClick();
        // The most recently shown dialog; if the button opens none, this is an older dialog or
        // null.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the given choice of the camera button's menu and tells whether the menu offered delete. */
    private boolean menu(int choice) {
        Dialog menu = dialog(R.id.camera_button);
        menu.findViewById(choice).performClick();
        // Visibility is read from the menu just tapped, so it reports whether the screen held a
        // picture when that menu opened.
        return menu.findViewById(R.id.delete_picture_button).getVisibility() == View.VISIBLE;
    }

    /** Plays the phone's media store: scans files into content Uris, answers their _data. */
    public static class Media extends ContentProvider {
        /**
         * A path's index in this list is the id of the Uri that call() returned for it, so file()
         * can map back.
         */
        private final List<String> paths = new ArrayList<String>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Each call records one path and gets the next id: the first path gives
            // .../images/media/0 and the second .../1; the same path scanned twice gets two ids.
            paths.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always answers one row holding only the _data column, whatever projection, selection
            // or order was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file(uri).getPath()});
            return cursor;
        }

        /** The file that a scanned Uri stands for, where the camera writes. */
        File file(Uri uri) {
            // Only Uris from call() resolve; any other id makes the list throw
            // IndexOutOfBoundsException.
            return new File(paths.get((int) ContentUris.parseId(uri)));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: insert, update and delete change nothing and report null or zero
            // rows.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    @Config(qualifiers = "de-rDE") // a language whose decimal mark is a comma
    public void addsBillOfChosenCategoryWithSummedAmountAndShowsList() {
        open();
        ((View) find(create.findViewById(R.id.item_category_table), "工资").getParent().getParent()).performClick();
        assertEquals("工资", ((TextView) create.findViewById(R.id.selectedCategoryName)).getText().toString());
        // 12.5 + 3 − 1 = 14.5, shown with the comma of de-DE and two decimals.
        assertEquals("￥14,50", type("12.5+3-1="));
        // The first enter only computes the chain; the screen stays open until a second enter on a
        // plain amount.
        assertFalse(create.isFinishing());
        type("=");

        BillRecord bill = saved();
        // The stored amount is the number 14.5, whatever mark the display used.
        assertEquals(14.5f, bill.getAmount(), 0.001f);
        assertEquals("工资", bill.getCategory());
        // Choosing 工资 makes the bill income rather than expense.
        assertEquals(CategoryItem.TYPE_INCOME, bill.getType());
        // Back on MainActivity, the bill fragment fills the main content and lists the new bill's
        // category.
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof BillFragment);
        assertTrue(texts(main.get().findViewById(R.id.mainContent)).contains("工资"));
    }

    @Test
    public void padKeepsTwoDecimalsDropsPointWithDigitChainsAndClears() {
        open();
        // The default category's picture arrives through Picasso before any key is typed.
        assertNotNull(shown((ImageView) create.findViewById(R.id.selectedCategoryImage))); // the default category's
        // Enter on an empty pad saves nothing and leaves the default result code, RESULT_CANCELED.
        type("=");
        assertFalse(create.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(create).getResultCode());
        // A third decimal is ignored: 3.456 stays 3.45.
        assertEquals("￥3.45", type("3.456"));
        // Clear, then 12., then delete: a delete right after the point drops the point and the
        // digit before it, leaving 1.
        assertEquals("￥1.00", type("C12.D"));
        // 5 + 3 + 2 − 4 is computed on enter, giving 6.
        assertEquals("￥6.00", type("C5+3+2-4="));
        assertEquals("￥0.00", type("C3-5=D")); // -2 less its digit
        assertEquals("￥7.00", type("7"));
        // Clear also drops the pending 7 +, so enter saves 2 rather than computing 9.
        type("+C2=");
        assertEquals(2f, saved().getAmount(), 0.001f);
    }

    @Test
    public void pickedDateAndNoteOfUpToFiftyCharactersGoIntoTheBill() {
        open();
        // Tapping day 1 in the calendar dialog picks the first of the shown month and closes the
        // dialog.
        Dialog calendar = dialog(R.id.calendar_button);
        find(calendar.getWindow().getDecorView(), "1").performClick();
        assertFalse(calendar.isShowing());

        // 51 characters, 36 ASCII and 15 Chinese, one more than the note takes.
        String text = "0123456789abcdefghijklmnopqrstuvwxyz零一二三四五六七八九十百千万亿";
        // The note dialog is opened twice, cancelled first and confirmed second, so the second
        // opening shows whether the cancelled text was kept.
        for (int button : new int[] {R.id.cancel_button, R.id.confirm_button}) {
            Dialog note = dialog(R.id.write_note_button);
            TextView counter = (TextView) note.findViewById(R.id.text_length_limit_text);
            assertEquals("0/50", counter.getText().toString()); // a cancelled note is not kept
            ((EditText) note.findViewById(R.id.note_editor)).setText(text);
            // The editor keeps only 50 characters, and the counter follows each change.
            assertEquals("50/50", counter.getText().toString());
            note.findViewById(button).performClick();
        }
        // A non-zero amount, so that enter saves.
        type("8=");

        BillRecord bill = saved();
        Calendar first = Calendar.getInstance();
        // Midnight local time on day 1 of the current month; set() keeps the milliseconds of now,
        // so they are cleared below before the Dates are compared.
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        first.set(Calendar.MILLISECOND, 0);
        assertEquals(first.getTime(), bill.getDate());
        // The 51st character, 亿, is the one cut.
        assertEquals(text.substring(0, 50), bill.getNote());
    }

    @Test
    public void cameraPictureIsCopiedPrivatelyAndShownInListAndDetail() throws Exception {
        // Registered under the authority "media", which MediaStore Uris and MediaStore.scanFile
        // use, so those calls reach this Media instance.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        open();
        // There is no picture yet, so the menu offers no delete.
        assertFalse(menu(R.id.take_picture_button));
        Intent capture = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output Uri is one that Media handed out; writing a 1536×1024 PNG to its file plays
        // the camera's part.
        picture(new FileOutputStream(media.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 1536, 1024);
        // A new instance is built, so create is reassigned for type() and saved() to reach it.
        create = screen.recreate().get(); // the system ended the screen behind the camera
        // Camera results carry no data when EXTRA_OUTPUT is set, so the new instance must find the
        // picture from what it kept across recreation.
        shadowOf(create).callOnActivityResult(CreateItemActivity.TAKE_PICTURE, Activity.RESULT_OK, null);
        type("5=");

        // The camera file is copied into the app's private files directory and scaled: 1536×1024
        // at a height of 512 keeps 3:2, so the width becomes 768, as the detail screen shows
        // below.
        File copy = new File(saved().getPicturePath());
        assertEquals(create.getFilesDir(), copy.getParentFile());
        assertEquals(512, BitmapFactory.decodeFile(copy.getPath()).getHeight());

        // The bill's row is child 1 of the list; its picture must show below the amount.
        View row = ((ListView) main.get().findViewById(R.id.billListView)).getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.picture).getVisibility());
        assertTrue(row.findViewById(R.id.picture).getTop() >= row.findViewById(R.id.money_text).getBottom());
        // Tapping the row's category text opens the bill's detail screen.
        row.findViewById(R.id.category_text).performClick();
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        ImageView image = (ImageView) Robolectric.buildActivity(BillRecordDetailActivity.class, detail).setup()
                .get().findViewById(R.id.picture_image);
        assertEquals(768, ((BitmapDrawable) shown(image)).getBitmap().getWidth());
    }

    @Test
    public void galleryPickKeepsItsPathAndDeleteDropsTheChoice() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // A 300×200 PNG in DCIM on external storage, the file the gallery returns.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png");
        photo.getParentFile().mkdirs();
        picture(new FileOutputStream(photo), 300, 200);
        open();
        // scanFile goes through Media.call, so this Uri's _data is the photo's path.
        Intent picked = new Intent().setData(MediaStore.scanFile(create.getContentResolver(), photo));

        assertFalse(menu(R.id.select_picture_button));
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, picked);
        // With a picture chosen, the menu offers delete; tapping it drops the picture, so the next
        // menu offers none.
        assertTrue(menu(R.id.delete_picture_button));
        assertFalse(menu(R.id.select_picture_button));
        // Picks the same photo again so that the bill has a picture to save.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        type("5=");
        // A gallery picture is stored under its own path, not copied as the camera picture is.
        assertEquals(photo.getPath(), saved().getPicturePath());
    }
}
