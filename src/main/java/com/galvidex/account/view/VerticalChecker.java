/*
 * Stacks an icon button above a text label and shows the checked state by selecting both views and
 * switching the label between two colours read from XML attributes. The button is made
 * non-clickable, so it does not consume clicks meant for this layout.
 */
package com.galvidex.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.account.R;

public class VerticalChecker extends LinearLayout {

	private ImageButton button;
	private TextView textView;
	private int selectedColor;
	private int unselectedColor;

	public VerticalChecker(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOrientation(LinearLayout.VERTICAL);
		super.setGravity(Gravity.CENTER_HORIZONTAL);
		
		button = new ImageButton(context);
		textView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		textView.setLayoutParams(params);
		
		super.addView(button);
		super.addView(textView);
		
		// attribute indices: 0 text, 1 text size, 2 text color, 3 selected text color, 4 icon
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalChecker);
		if(ta.hasValue(0))
			textView.setText(ta.getText(0));
		// getDimension returns pixels and setTextSize takes scaled units, so the value is divided
		// by density: 24px at density 2 gives 12.
		if(ta.hasValue(1))
			textView.setTextSize(ta.getDimension(1, 10f)
					/ getResources().getDisplayMetrics().density);
		if(ta.hasValue(2)){
			unselectedColor = ta.getColor(2, Color.BLACK);
			textView.setTextColor(ta.getColor(2, Color.BLACK));
		}
		else
			unselectedColor = Color.BLACK;
		if(ta.hasValue(3))
			selectedColor = ta.getColor(3, Color.BLACK);
		else
			selectedColor = Color.BLACK;
		if(ta.hasValue(4))
			button.setImageDrawable(ta.getDrawable(4));
		ta.recycle();
		button.setClickable(false);
		button.setBackgroundColor(Color.TRANSPARENT);
		super.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public boolean isItemChecked() {
		return button.isSelected();
	}
	
	/**
	 * Selecting both views lets any selector drawables on them follow the checked state.
	 */
	public void setItemChecked(boolean checked) {
		button.setSelected(checked);
		textView.setSelected(checked);
		if(checked) {
			textView.setTextColor(selectedColor);
		}
		else {
			textView.setTextColor(unselectedColor);
		}
	}

}
