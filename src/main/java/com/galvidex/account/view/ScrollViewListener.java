/*
 * Callback that receives an ObservableScrollView's new and previous scroll offsets.
 */
package com.galvidex.account.view;

public interface ScrollViewListener {
	public void onScrollChanged(ObservableScrollView sv, int x, int y, int oldx, int oldy);
}
