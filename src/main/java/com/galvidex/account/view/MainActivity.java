/*
 * Hosts the app's three sections, outline, bill list and statistics, as fragments swapped into
 * mainContent, tracking the shown one in state and mirroring it on the two VerticalChecker tab
 * buttons. On the first start it runs a one-time message scan whose progress listener inserts each
 * found record into the bill DAO while a blocking dialog counts them. Results of the create and
 * edit requests come back through onActivityResult; saving a new record also queues a switch to
 * the bill section, which onResume performs. Back returns to the outline section before offering
 * to exit.
 */
package com.galvidex.account.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.galvidex.account.R;
import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.utils.MessageScannerAsyncTask;
import com.galvidex.account.utils.ProgressListener;

import java.util.GregorianCalendar;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Section ids held in state and presetState, where -1 means none.
     */
    public final static int OUTLINE_STATE = 1;
    public final static int BILL_STATE = 2;
    public final static int STATISTIC_STATE = 3;
    
    /**
     * Tell the two item results apart in onActivityResult.
     */
    public final static int REQUEST_CODE_NEW_ITEM = 1;
    public final static int REQUEST_CODE_EDIT_ITEM = 2;

    /**
     * Section currently shown; -1 until initViewForState adds the first fragment.
     */
    private int state = -1;
    /**
     * Section to switch to on the next onResume, set after a new record is saved.
     */
    private int presetState = -1;
    /**
     * The first start's scan dialog, dismissed with this activity while the scan goes on.
     */
    private ProgressDialog scanDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the layout inflates with this theme.
        this.setTheme(R.style.AppTheme);

        // Only the custom view is shown; each section fragment installs its own through
        // setupActionBar.
        this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        setContentView(R.layout.activity_main);

        // Must follow setContentView, because it needs mainContent and the tab buttons. With state
        // still -1 it adds rather than replaces the fragment.
        initViewForState(OUTLINE_STATE);
        findViewById(R.id.statisticBtn).setOnClickListener(this);
        findViewById(R.id.billBtn).setOnClickListener(this);
        findViewById(R.id.createItemBtn).setOnClickListener(this);
    }

    /**
     * Skipping super keeps the fragment manager from saving its fragments, so a recreated activity
     * starts from the outline fragment added in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Do not save state
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences preferences = MyApplication.getSharedPreferences();
        // The flag is committed right after the task starts, not when it finishes, so a scan cut
        // short is not run again on a later start.
        if (!preferences.getBoolean(MyApplication.PREF_KEY_HAS_SCANNED_SMS, false)) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(String.format("自动扫描消费短信\n已扫描%d条", 0));
            // The dialog cannot be cancelled, so it stays until the task reports its result or this
            // activity is destroyed.
            dialog.setCancelable(false);
            dialog.show();
            // Kept so onDestroy can dismiss the dialog if the activity goes away mid-scan.
            scanDialog = dialog;

            // Each progress update carries one found record, stored at once and counted; the final
            // result replaces the count before the dialog closes.
            ProgressListener<BillRecord, Integer> progressListener = new ProgressListener<BillRecord, Integer>() {
                private int counter = 0;

                @Override
                public void onProgressUpdated(BillRecord... progress) {
                    // Only the first record of each update is inserted.
                    MyApplication.getBillRecordDAO().insert(progress[0]);
                    dialog.setMessage(String.format("自动扫描消费短信\n已扫描%d条", ++counter));
                }

                @Override
                public void onPostExecute(Integer result) {
                    dialog.setMessage(String.format("自动扫描消费短信\n已扫描%d条", result));
                    dialog.dismiss();
                }
            };

            MessageScannerAsyncTask asyncTask = new MessageScannerAsyncTask();
            asyncTask.setProgressListener(progressListener);
            asyncTask.execute();
            SharedPreferences.Editor editor = MyApplication.getSharedPreferences().edit();
            editor.putBoolean(MyApplication.PREF_KEY_HAS_SCANNED_SMS, true);
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing scan dialog from outliving its window.
        if (scanDialog != null)
            scanDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onResume see an EXIT extra from a relaunch of this activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any intent carrying an EXIT extra finishes the activity once it resumes.
        if (getIntent().hasExtra("EXIT")) {
            finish();
        }
        // The switch queued by onActivityResult is performed here, and presetState is then
        // cleared.
        if (presetState != -1 && state != presetState) {
            switchViewForState(presetState);
            presetState = -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NEW_ITEM:
                    // Builds a record from the returned extras; a missing amount becomes 0 and a
                    // missing date becomes now.
                    BillRecord item = new BillRecord();

                    item.setAmount(intent.getFloatExtra("amount", 0));
                    item.setCategory(intent.getStringExtra("selectedCategory"));
                    item.setType(intent.getStringExtra("type"));

                    GregorianCalendar calendar = new GregorianCalendar();
                    if (!intent.hasExtra("date")) {
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        item.setDate(calendar.getTime());
                    } else {
                        calendar.setTimeInMillis(intent.getLongExtra("date", System.currentTimeMillis()));
                        item.setDate(calendar.getTime());
                    }

                    if (intent.hasExtra("note")) {
                        item.setNote(intent.getStringExtra("note"));
                    }
                    if (intent.hasExtra("picturePath")) {
                        item.setPicturePath(intent.getStringExtra("picturePath"));
                    }

                    MyApplication.getBillRecordDAO().insert(item);
                    // Saving a new record shows the bill section on the next resume.
                    presetState = BILL_STATE;
                    break;

                case REQUEST_CODE_EDIT_ITEM:
                    item = new BillRecord();

                    // The edited record keeps its id, default 1, so update replaces that row;
                    // editing does not change the section.
                    item.setId(intent.getIntExtra("id", 1));
                    item.setAmount(intent.getFloatExtra("amount", 0));
                    item.setCategory(intent.getStringExtra("selectedCategory"));
                    item.setType(intent.getStringExtra("type"));

                    calendar = new GregorianCalendar();
                    if (!intent.hasExtra("date")) {
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        item.setDate(calendar.getTime());
                    } else {
                        calendar.setTimeInMillis(intent.getLongExtra("date", System.currentTimeMillis()));
                        item.setDate(calendar.getTime());
                    }

                    if (intent.hasExtra("note")) {
                        item.setNote(intent.getStringExtra("note"));
                    }
                    if (intent.hasExtra("picturePath")) {
                        item.setPicturePath(intent.getStringExtra("picturePath"));
                    }

                    Log.i("EDIT RESULT", "id = " + item.getId());
                    MyApplication.getBillRecordDAO().update(item);
                    break;
            }
        }
    }

    /**
     * Does nothing if the section is already shown. Otherwise the new fragment replaces the old
     * one. setupActionBar is called right after commit, which runs later, so the fragment may not
     * have its view yet.
     */
    private void switchViewForState(int state) {
        if (state != this.state) {
            Fragment fragment = null;
            switch (state) {
                case OUTLINE_STATE:
                    fragment = new OutlineFragment();
                    break;
                case BILL_STATE:
                    fragment = new BillFragment();
                    break;
                case STATISTIC_STATE:
                    fragment = new StatisticFragment();
                    break;
            }
            FragmentManager fm = this.getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.mainContent, fragment).commit();
            ((ActionBarFragment) fragment).setupActionBar(this);
            this.state = state;

            // Only bill and statistics have tab buttons; the outline section unchecks both.
            if (state == STATISTIC_STATE) {
                ((VerticalChecker) findViewById(R.id.statisticBtn)).setItemChecked(true);
                ((VerticalChecker) findViewById(R.id.billBtn)).setItemChecked(false);
            } else if (state == BILL_STATE) {
                ((VerticalChecker) findViewById(R.id.statisticBtn)).setItemChecked(false);
                ((VerticalChecker) findViewById(R.id.billBtn)).setItemChecked(true);
            } else {
                ((VerticalChecker) findViewById(R.id.statisticBtn)).setItemChecked(false);
                ((VerticalChecker) findViewById(R.id.billBtn)).setItemChecked(false);
            }
        }
    }

    /**
     * Used from onCreate: the first fragment is added because mainContent is still empty, while
     * later calls fall through to switchViewForState.
     */
    private void initViewForState(int state) {
        if (this.state == -1) {
            Fragment fragment = null;
            switch (state) {
                case OUTLINE_STATE:
                    fragment = new OutlineFragment();
                    break;
                case BILL_STATE:
                    fragment = new BillFragment();
                    break;
                case STATISTIC_STATE:
                    fragment = new StatisticFragment();
                    break;
            }
            FragmentManager fm = this.getSupportFragmentManager();
            fm.beginTransaction().add(R.id.mainContent, fragment).commit();
            ((ActionBarFragment) fragment).setupActionBar(this);
            this.state = state;

            if (state == STATISTIC_STATE) {
                ((VerticalChecker) findViewById(R.id.statisticBtn)).setItemChecked(true);
                ((VerticalChecker) findViewById(R.id.billBtn)).setItemChecked(false);
            } else if (state == BILL_STATE) {
                ((VerticalChecker) findViewById(R.id.statisticBtn)).setItemChecked(false);
                ((VerticalChecker) findViewById(R.id.billBtn)).setItemChecked(true);
            } else {
                ((VerticalChecker) findViewById(R.id.statisticBtn)).setItemChecked(false);
                ((VerticalChecker) findViewById(R.id.billBtn)).setItemChecked(false);
            }
        } else {
            switchViewForState(state);
        }
    }

    @Override
    public void onClick(View v) {
        // The create button starts CreateItemActivity for a result handled in onActivityResult
        // under REQUEST_CODE_NEW_ITEM.
        if (v.getId() == R.id.billBtn) {
            switchViewForState(BILL_STATE);
        } else if (v.getId() == R.id.statisticBtn) {
            switchViewForState(STATISTIC_STATE);
        } else if (v.getId() == R.id.createItemBtn) {
            Intent intent = new Intent(this, CreateItemActivity.class);
            startActivityForResult(intent, REQUEST_CODE_NEW_ITEM);
            // Called straight after starting the activity so the new screen slides in from the
            // bottom.
            this.overridePendingTransition(R.anim.activity_push_bottom_in, R.anim.activity_null_anim);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only the first back press is handled here, and consumed: from any other section it
        // returns to the outline, and on the outline it asks before exiting. Repeats and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (state != OUTLINE_STATE) {
                switchViewForState(OUTLINE_STATE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("退出");
                builder.setMessage("是否要退出点滴记账？");
                // Confirming finishes the activity; declining only closes the dialog.
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
}
