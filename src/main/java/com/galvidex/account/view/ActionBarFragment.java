/*
 * Contract for fragments that install their own action bar content.
 */
package com.galvidex.account.view;

import android.app.Activity;

public interface ActionBarFragment {

    public void setupActionBar(Activity activity);
}
