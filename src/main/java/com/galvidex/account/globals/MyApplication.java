/*
 * Holds process-wide state as statics: the application context, one lazily built BillRecordDAO
 * over a writable database, and the default shared preferences, seeded with defaults on first use.
 * onCreate stores the context before anything else so the lazy getters can use it. It then
 * registers AlarmChecker with the DAO and starts the float-window service.
 */
package com.galvidex.account.globals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.galvidex.account.dao.AccountDBOpenHelper;
import com.galvidex.account.dao.BillRecordDAO;
import com.galvidex.account.service.FloatWindowManageService;

public class MyApplication extends Application {
	private static MyApplication mContext;
	private static BillRecordDAO billRecordDao = null;
	private static SharedPreferences sharedPreferences = null;

	public static final String PREF_KEY_BUDGET_ALARM_SWITCH = "budget_alarm_switch";
	public static final String PREF_KEY_BUDGET_ALARM_MODE = "budget_alarm_mode";
	public static final String PREF_KEY_BUDGET_ALARM_THRESHOLD_MULTIPLE = "budget_alarm_threshold_multiple";
	public static final String PREF_KEY_BUDGET_ALARM_THRESHOLD_COUNT = "budget_alarm_threshold_count";
	public static final String PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN = "budget_alarm_threshold_%d";
	public static final String PREF_KEY_BUDGET_ALARM_REPEAT = "budget_alarm_repeat";
	public static final String PREF_KEY_MONTH_BUDGET = "month_budget";
	public static final String PREF_KEY_SMS_SCANNER_ON = "sms_scanner_on";
	public static final String PREF_KEY_FIRST_LAUNCH = "first_launch";
	public static final String PREF_KEY_HAS_SCANNED_SMS = "has_scanned_sms";
	public static final String PREF_KEY_FLOAT_WINDOW_ON = "float_window_on";
	public static final String PREF_KEY_HAS_INIT = "has_initialized";

	public static final int ALARM_MODE_RING_MASK = 0x01;
	public static final int ALARM_MODE_VIBRATE_MASK = 0x02;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first: getBillRecordDAO and getSharedPreferences both build from mContext and
		// would get null if called earlier.
		mContext = this;

		getBillRecordDAO().addObserver(AlarmChecker.getInstance());
		startService(new Intent(this, FloatWindowManageService.class));
	}

	public static Context getAppContext() {
		return mContext;
	}

	public static Resources getAppResources() {
		return getAppContext().getResources();
	}

	public static BillRecordDAO getBillRecordDAO() {
		// Built on the first call and reused after that; every caller shares one DAO, so observers
		// registered once see every write made through it.
		if (billRecordDao == null) {
			AccountDBOpenHelper dbopenhelper = new AccountDBOpenHelper(mContext);
			billRecordDao = new BillRecordDAO(dbopenhelper.getWritableDatabase());
		}
		return billRecordDao;
	}

	public static SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		// Checked on every call: until PREF_KEY_HAS_INIT is true, all defaults are written in one
		// commit, which runs synchronously, so a first call returns preferences that are already
		// filled.
		if (!sharedPreferences.getBoolean(PREF_KEY_HAS_INIT, false)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(PREF_KEY_HAS_INIT, true);
			editor.putBoolean(PREF_KEY_BUDGET_ALARM_SWITCH, false);
			// Ring only by default.
			editor.putInt(PREF_KEY_BUDGET_ALARM_MODE, ALARM_MODE_RING_MASK);
			editor.putBoolean(PREF_KEY_BUDGET_ALARM_THRESHOLD_MULTIPLE, false);
			editor.putInt(PREF_KEY_BUDGET_ALARM_THRESHOLD_COUNT, 1);
			// The single default threshold is 80 percent, the four multiple-threshold slots start
			// at 0, and the month budget starts at 50, which puts the first alarm at 40.
			editor.putInt(String.format(PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN, 0), 80);
			for (int i = 1; i <= 4; i++)
			{
				editor.putInt(String.format(PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN, i), 0);
			}
			editor.putBoolean(PREF_KEY_BUDGET_ALARM_REPEAT, false);
			editor.putFloat(PREF_KEY_MONTH_BUDGET, 50F);
			editor.putBoolean(PREF_KEY_SMS_SCANNER_ON, true);
			editor.putBoolean(PREF_KEY_FLOAT_WINDOW_ON, true);
			editor.putBoolean(PREF_KEY_FIRST_LAUNCH, true);
			editor.putBoolean(PREF_KEY_HAS_SCANNED_SMS, false);
			editor.commit();
		}
		return sharedPreferences;
	}
	
}
