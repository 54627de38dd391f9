/*
 * A horizontal row of a title and a checkbox that toggles as a whole when tapped. The item keeps
 * its own checked flag and pushes it into the CheckBox, then tells an optional
 * OnClickCheckItemListener. It can be built from XML, with the CheckItem styleable setting
 * background, title, text size, text color and checkbox drawable, or in code with a title and a
 * checkbox drawable resource. Disabling greys the title and suppresses toggling, and re-enabling
 * restores the remembered text color.
 */
package com.galvidex.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.account.R;

public class CheckItem extends LinearLayout implements View.OnClickListener {
	/**
	 * Source of truth for the checked state; the CheckBox only mirrors it.
	 */
	protected boolean isChecked = false;
	private OnClickCheckItemListener onClickCheckItemListener = null;
    /**
     * Remembered so setItemEnable(true) can restore the color after the grey used while disabled.
     */
    private int textColor;
	
	public CheckItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation (LinearLayout.HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.check_item, this, true);
		
		// Styleable indices in order: 0 background, 1 title text, 2 text size, 3 text color, 4
		// checkbox drawable.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckItem);
		
		if (ta.hasValue(0)) {
			this.setBackgroundDrawable(ta.getDrawable(0));
		} else {
			this.setBackgroundColor(0xffffffff);
		}
		if (ta.hasValue(1)) {
			((TextView)findViewById(R.id.title)).setText(ta.getText(1));
		}
		// getDimension returns pixels, and dividing by density turns them back into the unit
		// setTextSize expects: 20px at density 2 gives 10.
		if (ta.hasValue(2)) {
			((TextView)findViewById(R.id.title)).setTextSize(
                   ta.getDimension(2, 10) /
                       getResources().getDisplayMetrics().density);
		}
		if (ta.hasValue(3)) {
            textColor = ta.getColor(3, 0xff000000);
			((TextView)findViewById(R.id.title)).setTextColor(
                   ta.getColor(3, 0xff000000));
		}
		else  textColor = 0xff000000;
		if (ta.hasValue(4)) {
			((CheckBox)findViewById(R.id.checkbox)).setButtonDrawable(
					ta.getDrawable(4));
		}
		
		// Recycle only after every attribute has been read.
		ta.recycle();
		
		// In the XML form the whole row is the click target.
		this.setOnClickListener(this);
	}
	
	/**
	 * checkBoxSelector is a drawable resource id for the checkbox button; here the title and
	 * checkbox take the clicks, not the whole row.
	 */
	public CheckItem (Context context, String title, int checkBoxSelector) {
		super(context);
		setOrientation (LinearLayout.HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.check_item, this, true);

		((TextView)findViewById(R.id.title)).setText(title);
		textColor = 0xff000000;
		((CheckBox)findViewById(R.id.checkbox)).setButtonDrawable(
					checkBoxSelector);
		
		this.setBackgroundColor(0xffffffff);
		this.findViewById(R.id.title).setOnClickListener(this);
		this.findViewById(R.id.checkbox).setOnClickListener(this);
	}
	
	public boolean isItemChecked() {
		return isChecked;
	}
	
	/**
	 * Greying uses a fixed color, while enabling restores the color set from XML, or black.
	 */
	public void setItemEnable(boolean able) {
		if (able) {
			((TextView)findViewById(R.id.title)).setTextColor(
					textColor);
			this.setEnabled(true);
		} else {
			((TextView)findViewById(R.id.title)).setTextColor(
					0xff888888);
			this.setEnabled(false);
		}
	}
	
	/**
	 * Changes the state without notifying the listener, unlike a tap.
	 */
	public void setItemChecked(boolean checked) {
		isChecked = checked;
		
		CheckBox check = (CheckBox)this.findViewById(R.id.checkbox);
		check.setChecked(isChecked);
	}
	
	public void setOnClickCheckItemListener(OnClickCheckItemListener listener) {
		onClickCheckItemListener = listener;
	}

	@Override
	public void onClick(View v) {
		// A disabled item ignores taps on its title and checkbox too.
		if (!isEnabled()) {
			return;
		}
		isChecked = !isChecked;
		
		// Setting the checkbox explicitly overrides any toggle it made on its own tap, so it
		// always matches isChecked.
		CheckBox check = (CheckBox)findViewById(R.id.checkbox);
		check.setChecked(isChecked);
		
		// Called after the toggle, so isItemChecked already reports the new state.
		if (onClickCheckItemListener != null) {
			onClickCheckItemListener.onClick(this);
		}
	}
}
