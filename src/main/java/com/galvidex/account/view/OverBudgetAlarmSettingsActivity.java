/*
 * Builds the over-budget alarm settings screen and keeps each control in step with shared
 * preferences. initContainer loads each stored value into its widget and attaches listeners, and
 * the listeners write changes straight back with commit. A main switch gates the rest of the
 * screen. The multiple-threshold and single-threshold items behave as a two-way radio through
 * CustomRadioGroup, and the checked one decides whether the four percentage pickers or the seek
 * bar and repeat switch are shown. The two updateView overloads run in that order because the
 * second reads the check state the first one set.
 */
package com.galvidex.account.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvidex.account.R;
import com.galvidex.account.globals.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class OverBudgetAlarmSettingsActivity extends Activity implements View.OnClickListener {

	private View alarmSwitchView;
	private View alarmModeView;
	/**
	 * Collapsible radio group for the ring and vibrate choice; it starts hidden and is toggled
	 * only by clicking alarmModeView.
	 */
	private ViewGroup alarmModeChildViews;
	private View multipleAlarmView;
	private View singleAlarmView;
	private View repeatAlarmView;
	
	private ViewGroup multipleThresholdChild;
	private ViewGroup singleThresholdChild;

	/**
	 * Keeps the multiple and single threshold items mutually exclusive; it is built in
	 * initContainer after both items have been found.
	 */
	private CustomRadioGroup thresholdSwitchGroup;
	
	private static final String[] alarmModeOptions = {"只响铃", "只振动", "响铃振动"};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the action bar content with a custom layout whose back button is routed to this
		// activity's onClick.
		super.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		super.getActionBar().setCustomView(R.layout.action_bar_alarm_setting);
		super.getActionBar().getCustomView().findViewById(R.id.back_button).setOnClickListener(this);
		((TextView) super.getActionBar().getCustomView().findViewById(R.id.title)).setText("超额提醒");
		
		super.setContentView(R.layout.activity_over_budget_alarm_settings);
		// initContainer needs the content view to be set first, because it looks up every control
		// under R.id.container.
		initContainer();
	}
	
	
	
	private void initContainer() {
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		OnClickBigItemListener bigItemListener = new OnClickBigItemListener();
		
		alarmSwitchView = container.findViewById(R.id.main_switch);
		((CheckItem) alarmSwitchView).setOnClickCheckItemListener(bigItemListener);
		((CheckItem) alarmSwitchView).setItemChecked(MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_SWITCH, false));

		alarmModeView = container.findViewById(R.id.alarm_method);
		((CheckItem) alarmModeView).setOnClickCheckItemListener(bigItemListener);
		
		alarmModeChildViews = (ViewGroup) container.findViewById(R.id.alarm_mode_radio_group);
		alarmModeChildViews.setVisibility(View.GONE);
		
		((RadioGroup) alarmModeChildViews.findViewById(R.id.alarm_mode_radio_group)).setOnCheckedChangeListener(new OnAlarmModeChangedListener());
	
		// The mode listener is attached before check, so restoring a value fires
		// OnAlarmModeChangedListener, which writes the same mask back. A stored value that matches
		// none of the three cases leaves no button checked.
		switch(MyApplication.getSharedPreferences().getInt(MyApplication.PREF_KEY_BUDGET_ALARM_MODE, 0)) {
			case MyApplication.ALARM_MODE_RING_MASK: {
				((RadioGroup) alarmModeChildViews.findViewById(R.id.alarm_mode_radio_group)).check(R.id.ring_only_button);
				break;
			}
			case MyApplication.ALARM_MODE_VIBRATE_MASK: {
				((RadioGroup) alarmModeChildViews.findViewById(R.id.alarm_mode_radio_group)).check(R.id.vibrate_only_button);
				break;
			}
			case MyApplication.ALARM_MODE_RING_MASK | MyApplication.ALARM_MODE_VIBRATE_MASK: {
				((RadioGroup) alarmModeChildViews.findViewById(R.id.alarm_mode_radio_group)).check(R.id.ring_vibrate_button);
				break;
			}
			default: {
				break;
			}
		}
		
		multipleAlarmView = container.findViewById(R.id.multiple_threshold_switch);
		((CheckItem) multipleAlarmView).setOnClickCheckItemListener(bigItemListener);
		
		multipleThresholdChild = (ViewGroup) container.findViewById(R.id.multiple_threshold_switch_thresholds_list);
		OnMultipleThresholdChangedListener multipleThresholdChangedListener = new OnMultipleThresholdChangedListener();
		// Picker index i shows i*10 percent and index 0 shows "--", so index 3 reads "30%" and
		// index 10 reads "100%".
		String[] displayValues = new String[11];
		displayValues[0] = "--";
		for(int i = 1; i < displayValues.length; ++i) {
			displayValues[i] = Integer.toString(i * 10) + '%';
		}
		// Pickers threshold_value_1 to threshold_value_4 are found by resource name, and each is
		// tied to the preference key formatted from the pattern with the same index, 1 to 4.
		for(int i = 1; i <= 4; ++i) {
			// The stored percentage is divided by 10 to choose the index: 70 gives 7, 35 gives 3,
			// and a missing key gives 0, which shows "--". FOCUS_BLOCK_DESCENDANTS keeps the
			// picker's inner text field from taking focus.
			int id = getResources().getIdentifier(String.format("threshold_value_%d", i), "id", getPackageName());
			((NumberPicker) multipleThresholdChild.findViewById(id)).setDisplayedValues(displayValues);
			((NumberPicker) multipleThresholdChild.findViewById(id)).setMaxValue(10);
			((NumberPicker) multipleThresholdChild.findViewById(id)).setMinValue(0);
			((NumberPicker) multipleThresholdChild.findViewById(id)).setValue(
					MyApplication.getSharedPreferences().getInt(String.format(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN, i), 0) / 10
					);
			((NumberPicker) multipleThresholdChild.findViewById(id)).setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			((NumberPicker) multipleThresholdChild.findViewById(id)).setOnValueChangedListener(multipleThresholdChangedListener);
		}

		singleAlarmView = container.findViewById(R.id.single_threshold_switch);
		((CheckItem) singleAlarmView).setOnClickCheckItemListener(bigItemListener);

		// The single threshold uses index 0 of the same key pattern and stores the raw seek bar
		// progress rather than tens. The listener is attached before setProgress so that the
		// percentage label shows the restored value.
		singleThresholdChild = (ViewGroup) container.findViewById(R.id.single_threshold_list);
		((SeekBar) singleThresholdChild.findViewById(R.id.seek_bar)).setOnSeekBarChangeListener(new OnSingleThresholdChangedListener());
		((SeekBar) singleThresholdChild.findViewById(R.id.seek_bar)).setProgress(
					MyApplication.getSharedPreferences().getInt(String.format(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN, 0), 0)
				);

		// List order matters: position 0 is the multiple item and position 1 is the single item,
		// for check(int) and for getCheckedItem.
		List<CheckItem> thresholdItems = new ArrayList<CheckItem>();
		thresholdItems.add((CheckItem) multipleAlarmView);
		thresholdItems.add((CheckItem) singleAlarmView);
		thresholdSwitchGroup = new CustomRadioGroup(thresholdItems);
		
		repeatAlarmView = container.findViewById(R.id.repeat_switch);
		((CheckItem) repeatAlarmView).setOnClickCheckItemListener(bigItemListener);
		((CheckItem) repeatAlarmView).setItemChecked(MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_REPEAT, false));
		
		// With the switch off, the first call unchecks both threshold items, so getCheckedItem
		// returns null and the second call hides all three threshold panels.
		updateView(((CheckItem) alarmSwitchView).isItemChecked());
		updateView(thresholdSwitchGroup.getCheckedItem());
	}
	
	
	/**
	 * When the switch is on, this restores the threshold choice from the multiple flag (single if
	 * the flag is absent) and enables both items. When it is off, it unchecks and disables them.
	 * In both cases the alarm mode item is unchecked and its radio group is collapsed.
	 */
	private void updateView(boolean isMainSwitchOn) {
		if(isMainSwitchOn) {
			if(MyApplication.getSharedPreferences().getBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_MULTIPLE, false)) {
				thresholdSwitchGroup.check((CheckItem)multipleAlarmView);
			}
			else {
				thresholdSwitchGroup.check((CheckItem)singleAlarmView);
			}
			((CheckItem) multipleAlarmView).setItemEnable(true);
			((CheckItem) singleAlarmView).setItemEnable(true);
			
			((CheckItem) alarmModeView).setItemChecked(false);
			((CheckItem) alarmModeView).setItemEnable(true);
			alarmModeChildViews.setVisibility(View.GONE);
		}
		else {
			((CheckItem) multipleAlarmView).setItemChecked(false);
			((CheckItem) multipleAlarmView).setItemEnable(false);
			((CheckItem) singleAlarmView).setItemChecked(false);
			((CheckItem) singleAlarmView).setItemEnable(false);

			((CheckItem) alarmModeView).setItemChecked(false);
			((CheckItem) alarmModeView).setItemEnable(false);
			alarmModeChildViews.setVisibility(View.GONE);

		}
	}
	
	
	/**
	 * Shows only the panel of the chosen item; the repeat switch appears only with the single
	 * threshold. Null or any other view unchecks both items and hides all three panels.
	 */
	private void updateView(View selectedThresholdMode) {
		if(selectedThresholdMode == multipleAlarmView) {
			thresholdSwitchGroup.check((CheckItem) multipleAlarmView);
			multipleThresholdChild.setVisibility(View.VISIBLE);
			singleThresholdChild.setVisibility(View.GONE);
			repeatAlarmView.setVisibility(View.GONE);
		}
		else if(selectedThresholdMode == singleAlarmView) {
			thresholdSwitchGroup.check((CheckItem) singleAlarmView);
			multipleThresholdChild.setVisibility(View.GONE);
			singleThresholdChild.setVisibility(View.VISIBLE);
			repeatAlarmView.setVisibility(View.VISIBLE);
		}
		else {
			thresholdSwitchGroup.check(null);
			multipleThresholdChild.setVisibility(View.GONE);
			singleThresholdChild.setVisibility(View.GONE);
			repeatAlarmView.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_button: {
			super.finish();
			break;
		}
		}
	}

	
	/**
	 * Gives radio behaviour to CheckItem objects that are not inside a RadioGroup, comparing items
	 * by identity.
	 */
	private class CustomRadioGroup {
		private List<CheckItem> itemList;
		
		public CustomRadioGroup(List<CheckItem> list) {
			itemList = list;
		}
		
		public void check(int position) {
			check(itemList.get(position));
		}
		
		/**
		 * Returns the first checked item in list order, or null if no item is checked.
		 */
		public CheckItem getCheckedItem() {
			CheckItem ret = null;
			for(int i = 0; i < itemList.size(); ++i) {
				if(itemList.get(i).isItemChecked()) {
					ret = itemList.get(i);
					break;
				}
			}
			return ret;
		}
		
		/**
		 * Passing an item that is not in the list, including null, leaves every item unchecked.
		 */
		public void check(CheckItem item) {
			for(int i = 0; i < itemList.size(); ++i) {
				if(itemList.get(i) == item) {
					itemList.get(i).setItemChecked(true);
				}
				else {
					itemList.get(i).setItemChecked(false);
				}
			}
		}
	}
	
	
	
	/**
	 * Sorts clicks from the big items by comparing the clicked view with the stored fields; any
	 * other view is ignored.
	 */
	private class OnClickBigItemListener implements OnClickCheckItemListener {

		@Override
		public void onClick(View v) {
			if(v == alarmModeView) {
				// Only toggles the visibility of the mode options; nothing is saved here.
				if(alarmModeChildViews.getVisibility() == View.VISIBLE) {
					alarmModeChildViews.setVisibility(View.GONE);
				}
				else {
					alarmModeChildViews.setVisibility(View.VISIBLE);
				}
			}
			else if(v == singleAlarmView || v == multipleAlarmView) {
				// Checks the clicked item and unchecks the other, then saves which one is active
				// and swaps the visible panel to match.
				thresholdSwitchGroup.check((CheckItem) v);
				
				SharedPreferences.Editor editor;
				if(v == singleAlarmView) {
					editor = MyApplication.getSharedPreferences().edit();
					editor.putBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_MULTIPLE, false);
					multipleThresholdChild.setVisibility(View.GONE);
					singleThresholdChild.setVisibility(View.VISIBLE);
					repeatAlarmView.setVisibility(View.VISIBLE);
				}
				else {
					editor = MyApplication.getSharedPreferences().edit();
					editor.putBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_MULTIPLE, true);
					multipleThresholdChild.setVisibility(View.VISIBLE);
					singleThresholdChild.setVisibility(View.GONE);
					repeatAlarmView.setVisibility(View.GONE);
				}
				editor.commit();
			}
			else if(v == repeatAlarmView) {
				SharedPreferences.Editor editor = MyApplication.getSharedPreferences().edit();
				// Saves the repeat flag from the item's checked state as it reads at click time.
				editor.putBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_REPEAT, ((CheckItem) v).isItemChecked());
				editor.commit();
			}
			else if(v == alarmSwitchView) {
				SharedPreferences.Editor editor = MyApplication.getSharedPreferences().edit();
				editor.putBoolean(MyApplication.PREF_KEY_BUDGET_ALARM_SWITCH, ((CheckItem) v).isItemChecked());
				editor.commit();
				// Refreshing both views keeps the threshold items' enabled state and their panels
				// consistent with the new switch value.
				updateView(((CheckItem) v).isItemChecked());
				updateView(thresholdSwitchGroup.getCheckedItem());
			}
		}
	}
	
	
	private class OnAlarmModeChangedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			SharedPreferences.Editor editor = MyApplication.getSharedPreferences().edit();
			// Stores ring only, vibrate only, or both as a combined bit mask; an unrecognised id
			// writes nothing, but the empty edit is still committed.
			switch (checkedId) {
			case R.id.ring_only_button: {
				editor.putInt(MyApplication.PREF_KEY_BUDGET_ALARM_MODE, MyApplication.ALARM_MODE_RING_MASK);
				break;
			}
			case R.id.vibrate_only_button: {
				editor.putInt(MyApplication.PREF_KEY_BUDGET_ALARM_MODE, MyApplication.ALARM_MODE_VIBRATE_MASK);
				break;
			}
			case R.id.ring_vibrate_button: {
				editor.putInt(MyApplication.PREF_KEY_BUDGET_ALARM_MODE, MyApplication.ALARM_MODE_RING_MASK | MyApplication.ALARM_MODE_VIBRATE_MASK);
				break;
			}
			}
			editor.commit();
		}
	}
	
	
	private class OnMultipleThresholdChangedListener implements NumberPicker.OnValueChangeListener {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Finds which picker fired by matching its id against threshold_value_1 to
			// threshold_value_4, then stores newVal times ten, so index 6 saves 60.
			int pickerNum = 0;
			for(int i = 1; i <= 4; ++i) {
				if(picker.getId() == getResources().getIdentifier(String.format("threshold_value_%d", i), "id", getPackageName())) {
					pickerNum = i;
				}
			}
			SharedPreferences.Editor editor = MyApplication.getSharedPreferences().edit();
			editor.putInt(String.format(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN, pickerNum), newVal * 10);
			editor.commit();
		}
	}
	
	/**
	 * The label follows the seek bar live, for example progress 45 shows "45%", while the
	 * preference is written only once the drag ends.
	 */
	private class OnSingleThresholdChangedListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			((TextView) singleThresholdChild.findViewById(R.id.threshold_value)).setText(String.format("%d%%", progress));
						
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			SharedPreferences.Editor editor = MyApplication.getSharedPreferences().edit();
			// Stores the raw progress under the index 0 key, which is the key initContainer reads
			// back into the seek bar.
			editor.putInt(String.format(MyApplication.PREF_KEY_BUDGET_ALARM_THRESHOLD_PATTERN, 0), seekBar.getProgress());
			editor.commit();
		}
		
	}
	
}
