/*
 * Shows a small draggable overlay window only while a launcher app is in front and the
 * float-window preference is on, which defaults to true. onCreate builds the window parameters,
 * inflates the view with its first visibility, registers the service as a bill-record observer and
 * adds the view. onStartCommand then starts a timer whose RefreshTask checks the foreground app
 * every 500 ms and posts show or hide changes to the main-thread handler. Dragging moves the
 * window, a tap opens CreateItemActivity, and onDestroy removes the observer, the view and the
 * timer.
 */
package com.galvidex.account.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galvidex.account.R;
import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.dao.BillRecordObserver;
import com.galvidex.account.globals.MyApplication;
import com.galvidex.account.view.CreateItemActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowManageService extends Service implements BillRecordObserver {
    private WindowManager mWindowManager;
    private View mFloatView;
    private WindowManager.LayoutParams mLayout;
    private Timer timer;
    /**
     * Built with the service, so posted work runs on the main thread; RefreshTask runs on the
     * Timer's own thread and changes the view only through this handler.
     */
    private Handler handler = new Handler();
    // An inflated view starts visible; createFloatView hides it where it must not show.
    private boolean isShowing = true;

    private DecimalFormat moneyFormat = new DecimalFormat("￥#######0.00");

    public FloatWindowManageService() {
    }

    @Override
    public void onDestroy() {
        MyApplication.getBillRecordDAO().removeObserver(this);
        // Matches the addView call in onCreate.
        mWindowManager.removeView(mFloatView);
        // Stops further RefreshTask runs, since each run may touch mFloatView after it has left
        // the window.
        timer.cancel();
        timer = null;
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        createWindowManager();
        createFloatView();

        MyApplication.getBillRecordDAO().addObserver(this);

        // The view already has the visibility chosen in createFloatView, so it appears at once
        // only if a launcher is in front and the preference is on.
        mWindowManager.addView(mFloatView,mLayout);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call; the null check keeps one timer, which
        // first runs with no delay and then every 500 ms at a fixed rate.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isHome() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the single most recent task; its top activity's package is taken as the
        // foreground app and looked up among the launcher packages.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        return getHomes().contains(rti.get(0).topActivity.getPackageName());
    }

    /**
     * Collects the package of each activity that resolves a main intent in the home category, i.e.
     * the installed launchers; RefreshTask repeats this query on every run through isHome.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    private void createFloatView(){

        mFloatView = ((LayoutInflater)getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.float_window,null,false);

        if (!isHome() ||  !MyApplication.getSharedPreferences().getBoolean(
                                                    MyApplication.PREF_KEY_FLOAT_WINDOW_ON,true)) {
            mFloatView.setVisibility(View.GONE);
            isShowing = false;
        }

        mFloatView.findViewById(R.id.logo_view).setEnabled(false);

        // Returning true consumes ACTION_DOWN, which is needed for the MOVE and UP events of the
        // same gesture to arrive here.
        mFloatView.setOnTouchListener(new View.OnTouchListener() {

            private float mTouchStartX;
            private float mTouchStartY;
            private float startRawX;
            private float startRawY;
            private boolean isClick;
            private float eps = 10;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float currentX = event.getRawX();
                float currentY = event.getRawY();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        startRawX = currentX;
                        startRawY = currentY;
                        isClick = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Subtracting the finger's offset inside the view keeps the same point of
                        // the view under it: down at offset (20, 30), then raw (300, 500), puts
                        // the window's top-left at (280, 470).
                        mLayout.x = (int)(currentX - mTouchStartX);
                        mLayout.y = (int)(currentY - mTouchStartY);
                        mWindowManager.updateViewLayout(v, mLayout);
                        //check if enough to cancel clicking
                        PointF point = new PointF(currentX - startRawX, currentY - startRawY);
                        // Once the finger has moved more than 10 px from where it went down, the
                        // gesture stays a drag even if it returns; a move of (6, 8) has length
                        // exactly 10 and still counts as a click.
                        if (point.length() > eps)
                            isClick = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isClick) {
                            Intent intent = new Intent(getApplicationContext(), CreateItemActivity.class);
                            // The service is not an activity, so it needs a new task to start one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        mTouchStartY = mTouchStartX = 0;
                        break;
                }
                return true;
            }
        });
    }

    private void createWindowManager() {
        mWindowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        //init Layout params
        mLayout = new WindowManager.LayoutParams();
        // A system-alert window draws above other apps; FLAG_NOT_FOCUSABLE leaves key input with
        // the window behind, and RGBA_8888 gives the window an alpha channel.
        mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayout.format = PixelFormat.RGBA_8888;
        // With left-top gravity, the x and y written while dragging are offsets from the screen's
        // top-left corner.
        mLayout.gravity = Gravity.LEFT| Gravity.TOP;
        mLayout.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onBillRecordLoaded() {

    }

    @Override
    public void onBillRecordUpdated(int eventType, BillRecord oldRecord, BillRecord newRecord) {
    }

    /**
     * Runs on the Timer thread; the isShowing checks post a change only when the wanted state
     * differs from the last one applied, so steady runs post nothing.
     */
    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // 当前界面是桌面，悬浮窗已开启且未显示，则显示悬浮窗。
            if (isHome() && !isShowing && MyApplication.getSharedPreferences().getBoolean(
                                                        MyApplication.PREF_KEY_FLOAT_WINDOW_ON,true)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFloatView.setVisibility(View.VISIBLE);
                        isShowing = true;
                    }
                });
            }
            // 当前界面不是桌面或悬浮窗已关闭，且悬浮窗正在显示，则隐藏悬浮窗。
            else if ((!isHome() || !MyApplication.getSharedPreferences().getBoolean(
                                                        MyApplication.PREF_KEY_FLOAT_WINDOW_ON,true))
                                                        && isShowing) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFloatView.setVisibility(View.GONE);
                        isShowing = false;
                    }
                });
            }
        }
    }
}
