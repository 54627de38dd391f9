/*
 * Callback fired by CheckItem after a tap toggles its state.
 */
package com.galvidex.account.view;

import android.view.View;

public interface OnClickCheckItemListener {
	public void onClick(View checkItem);
}
