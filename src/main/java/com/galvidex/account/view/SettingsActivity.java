/*
 * Shows the main settings screen and reads or writes each setting through the shared preferences
 * held by MyApplication. The monthly budget row opens an input dialog, and the confirmed value is
 * saved and then shown as a currency amount. The two check items save their state on click. The
 * other rows open the alarm settings or the about screen, or show a dialog that deletes every bill
 * record, or a dialog that sends the exit request to MainActivity.
 */
package com.galvidex.account.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.account.R;
import com.galvidex.account.globals.MyApplication;

import java.text.DecimalFormat;

public class SettingsActivity extends FragmentActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_settings);
		
		// An alpha of 00 makes the action bar background fully transparent; the custom layout then
		// replaces its content.
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		super.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		super.getActionBar().setCustomView(R.layout.action_bar_settings);
		super.getActionBar().getCustomView().findViewById(R.id.back_button).setOnClickListener(this);
		
		super.findViewById(R.id.month_budget_button).setOnClickListener(this);
		
		super.findViewById(R.id.over_used_alarm_button).setEnabled(true);
		super.findViewById(R.id.over_used_alarm_button).setOnClickListener(this);
		
		super.findViewById(R.id.clear_bills_button).setOnClickListener(this);
		super.findViewById(R.id.about_button).setEnabled(true);
		super.findViewById(R.id.about_button).setOnClickListener(this);
		super.findViewById(R.id.exit_button).setOnClickListener(this);
		
		// Prints at least one integer digit and always two decimals after the currency sign, so
		// 1234.5 shows as ￥1234.50 and a missing budget shows as ￥0.00.
		DecimalFormat shownFormat=new DecimalFormat("￥########0.00");
		((TextView) ((ViewGroup) super.findViewById(R.id.month_budget_button)).
				findViewById(R.id.month_budget_output_text)).
				setText(shownFormat.format(MyApplication.getSharedPreferences().getFloat(MyApplication.PREF_KEY_MONTH_BUDGET, 0f)));
		
		// Both check items default to on when their keys are absent, and their state is restored
		// before the listeners are attached.
		OnClickCheckItemListener checkItemListener = new MyCheckItemListener();
		
		((CheckItem) super.findViewById(R.id.floating_window_button)).setItemChecked(
				MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_FLOAT_WINDOW_ON, true));
		((CheckItem) super.findViewById(R.id.scan_sms_button)).setItemChecked(
				MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_SMS_SCANNER_ON, true));
		
		((CheckItem) super.findViewById(R.id.floating_window_button)).setOnClickCheckItemListener(checkItemListener);
		((CheckItem) super.findViewById(R.id.scan_sms_button)).setOnClickCheckItemListener(checkItemListener);
	}

	/**
	 * Every finish call, including the one from the back button, plays this activity's own exit
	 * transition.
	 */
	@Override
	public void finish() {
		super.finish();
		super.overridePendingTransition(R.anim.activity_null_anim, R.anim.activity_push_left_out);
	}
	
	/**
	 * The dialog uses its own cancel and confirm buttons instead of builder buttons, so confirm
	 * can keep it open when the input is rejected.
	 */
	private void setMonthBudgetInputState() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = getLayoutInflater().inflate(R.layout.dialog_edit_month_budget, null);
		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		
		View cancel = layout.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		View confirm = layout.findViewById(R.id.confirm_button);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float number;
				try {
					number = Float.valueOf(((EditText) dialog.findViewById(R.id.edit)).getText().toString());
				} catch (NumberFormatException e) {
					// empty or malformed input: keep the dialog open
					return;
				}
				// A negative number is ignored and the dialog stays open, while 0 is accepted and
				// saved.
				if(number >= 0f) {
					dialog.dismiss();
					setMonthBudgetOutputState(number);
				}			
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Commits the budget first and then shows the value read back from preferences, so the label
	 * matches what was stored.
	 */
	private void setMonthBudgetOutputState(float number) {
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.month_budget_button);
		DecimalFormat shownFormat=new DecimalFormat("￥########0.00");
		SharedPreferences.Editor editor = MyApplication.getSharedPreferences().edit();
		editor.putFloat(MyApplication.PREF_KEY_MONTH_BUDGET, number);
		editor.commit();
		((TextView) viewGroup.
				findViewById(R.id.month_budget_output_text)).
				setText(shownFormat.format(MyApplication.getSharedPreferences().getFloat(MyApplication.PREF_KEY_MONTH_BUDGET, 0f)));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.back_button:
			{
				finish();
				break;
			}
			case R.id.month_budget_button:
			{
				setMonthBudgetInputState();
				break;
			}
			case R.id.over_used_alarm_button:
			{
				Intent intent = new Intent(SettingsActivity.this, OverBudgetAlarmSettingsActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.clear_bills_button: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("警告");
				builder.setMessage("此操作将会删除你有所的账单记录，你确定要这么做吗？");
				// Records are deleted only on the positive button; either button closes the
				// dialog.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.getBillRecordDAO().deleteAll();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			}
			case R.id.about_button:{
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.exit_button: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("退出");
				builder.setMessage("是否要退出点滴记账？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// FLAG_ACTIVITY_CLEAR_TOP removes the activities above MainActivity if it
						// is already in the task, and the EXIT extra carries the request to it.
						Intent intent = new Intent(getApplicationContext(),MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXIT", true);
						startActivity(intent);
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

		}

	}

	private class MyCheckItemListener implements OnClickCheckItemListener {

		@Override
		public void onClick(View view) {
			// Each item saves its own checked state, read at click time, under its own key.
			switch(view.getId()) {
				case R.id.floating_window_button: {
					SharedPreferences.Editor editor = MyApplication.getSharedPreferences().edit();
					editor.putBoolean(MyApplication.PREF_KEY_FLOAT_WINDOW_ON, ((CheckItem) view).isItemChecked());
					editor.commit();
					break;
				}
				case R.id.scan_sms_button: {
					SharedPreferences.Editor editor = MyApplication.getSharedPreferences().edit();
					editor.putBoolean(MyApplication.PREF_KEY_SMS_SCANNER_ON, ((CheckItem) view).isItemChecked());
					editor.commit();
					break;
				}
			}

		}
	}

}
