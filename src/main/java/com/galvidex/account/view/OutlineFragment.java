/*
 * Shows this month's budget summary: budget from shared preferences, money spent on expenses in
 * the current month, days left in the month, and a water-drop gauge of the budget still unused. It
 * registers with the bill DAO as an observer, recomputes everything from a full query on each
 * load, update or resume, and unregisters on destroy. MainActivity calls setupActionBar to install
 * the action bar, whose icon opens the settings screen.
 */
package com.galvidex.account.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.account.R;
import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.dao.BillRecordObserver;
import com.galvidex.account.globals.MyApplication;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class OutlineFragment extends Fragment implements BillRecordObserver,
        View.OnClickListener, ActionBarFragment {
    /**
     * No grouping and two decimals: 1234.5 becomes "1234.50".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("########0.00");
    private View rootView;
    /**
     * Saved so setupActionBar can reset its bottom margin; null until onCreateView runs.
     */
    private ViewGroup container;

    @Override
    public void onResume() {
        super.onResume();
        // rootView is null before the first onCreateView; after that, every resume refreshes the
        // figures.
        if (rootView != null) {
            onBillRecordLoaded();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the registration made in onCreateView.
        MyApplication.getBillRecordDAO().removeObserver(this);
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = container;
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_outline,
                null, false);
        MyApplication.getBillRecordDAO().addObserver(this);
        // setMargin casts the container's layout params to RelativeLayout.LayoutParams, so the
        // container must sit inside a RelativeLayout.
        setMargin(container, 0);
        return rootView;
    }

    private float getMonthBudget() {
        // 0 when no budget has been saved.
        return MyApplication.getSharedPreferences().getFloat(MyApplication.PREF_KEY_MONTH_BUDGET, 0);
    }

    /**
     * Adds up expense amounts dated in the current calendar year and month: expenses of 30 and 20
     * plus an income of 100 this month give 50.
     */
    private float getMonthUsedBudget(List<BillRecord> billRecords) {
        float ret = 0;
        Calendar testCalendar = new GregorianCalendar();
        for (int i = 0; i < billRecords.size(); ++i) {
            testCalendar.setTime(billRecords.get(i).getDate());
            if (testCalendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                    && testCalendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                    && billRecords.get(i).getType().equals(CategoryItem.TYPE_EXPENSE)) {
                ret += billRecords.get(i).getAmount();
            }
        }
        return ret;
    }

    /**
     * Days left are the month's last day minus today, so the 10th of a 31-day month shows 21. The
     * font is loaded from assets on each refresh.
     */
    private void updateTextViews() {
        List<BillRecord> billRecords = MyApplication.getBillRecordDAO().queryAll(true);

        ((TextView) rootView.findViewById(R.id.month_budget_text))
                .setText(String.format("%s", moneyFormat.format(getMonthBudget())));
        ((TextView) rootView.findViewById(R.id.month_expense_text))
                .setText(String.format("%s", moneyFormat.format(getMonthUsedBudget(billRecords))));
        ((TextView) rootView.findViewById(R.id.month_settle_day_text))
                .setText(String.format("%d", Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
                                - Calendar.getInstance().get(Calendar.DATE)));

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica-neue-thin.ttf");
        ((TextView) rootView.findViewById(R.id.month_budget_text)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.month_expense_text)).setTypeface(tf);
        ((TextView) rootView.findViewById(R.id.month_settle_day_text)).setTypeface(tf);
    }

    /**
     * The gauge shows the unused share of the budget: with 1000 budget and 250 spent it gets (1 -
     * 0.25) * 100 = 75, overspending is floored at 0, and with no budget (0) the division gives
     * infinity or NaN, which also ends as 0.
     */
    public void onBillRecordLoaded() {
        List<BillRecord> billRecords = MyApplication.getBillRecordDAO().queryAll(true);

        ((CustomProgressBar) rootView.findViewById(R.id.month_budget_usage_progress)).setProgress(
                (int) (Math.max(1 - (getMonthUsedBudget(billRecords) / getMonthBudget()), 0) * 100));
        updateTextViews();
    }

    /**
     * Which record changed is ignored; the whole summary is recomputed.
     */
    public void onBillRecordUpdated(int eventType, BillRecord oldRecord,
                                    BillRecord newRecord) {
        List<BillRecord> billRecords = MyApplication.getBillRecordDAO().queryAll(true);
        ((CustomProgressBar) rootView.findViewById(R.id.month_budget_usage_progress)).setProgress(
                (int) (Math.max(1 - (getMonthUsedBudget(billRecords) / getMonthBudget()), 0) * 100));
        updateTextViews();
    }

    public void onClick(View v) {
        // Only the action bar icon is handled; setupActionBar registers this listener on it.
        if (v.getId() == R.id.icon) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_push_left_in, R.anim.activity_null_anim);
        }
    }

    /**
     * Requires the view's layout params to be RelativeLayout.LayoutParams.
     */
    private void setMargin(View view, int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = margin;
        view.setLayoutParams(params);
    }

    /**
     * MainActivity calls this right after committing the transaction, possibly before onCreateView
     * has stored the container.
     */
    public void setupActionBar(Activity activity) {
        activity.getActionBar().setCustomView(R.layout.action_bar_main);
        activity.getActionBar().getCustomView().findViewById(R.id.icon).setOnClickListener(this);
        // Skipped while the container is unknown; onCreateView applies the same margin itself.
        if (container != null) {
            setMargin(container, 0);
        }
    }
}
