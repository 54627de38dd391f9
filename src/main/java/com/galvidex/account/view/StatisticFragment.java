/*
 * Builds a statistics screen of expense charts from the records in the bill-record store and
 * redraws them whenever that store reports a load or an update. An outer horizontal pager holds
 * three pages, bar, pie and trend line, and three menu buttons mirror the current page. The bar
 * and pie pages are each a vertical pager with a current-month chart and an all-time chart. The
 * private adapter creates all five charts once, keeps them in a fixed order in one list, and on
 * each update queries every record again, sums expense amounts per category or per month, and sets
 * or clears each chart.
 */
package com.galvidex.account.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.galvidex.account.R;
import com.galvidex.account.bean.BillRecord;
import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.dao.BillRecordObserver;
import com.galvidex.account.globals.MyApplication;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the record store when constructed and unregisters in onDestroy, so store
 * events can arrive before onCreateView has built the adapter.
 */
public class StatisticFragment extends Fragment implements BillRecordObserver, ViewPager.OnPageChangeListener,
		View.OnClickListener, ActionBarFragment {
	/**
	 * Outer pager; its page indices 0, 1 and 2 line up with the menu buttons at the same indices.
	 */
	ViewPager viewPager;
	View rootView;
	StatisticAdapter viewPagerAdapter;
	/**
	 * Menu buttons in page order: bar, pie, line. onClick and onPageSelected both rely on this
	 * order.
	 */
	Button[] secondaryMenuButtons;
	/**
	 * Parent view passed to onCreateView, kept so setupActionBar can adjust its margin again
	 * later; it stays null until the view is created.
	 */
	View container;

	public StatisticFragment() {
		MyApplication.getBillRecordDAO().addObserver(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters the observer so the store stops calling this fragment after it is destroyed.
		MyApplication.getBillRecordDAO().removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sets only the bottom margin; the cast means the view must be laid out inside a
	 * RelativeLayout.
	 */
	private void setMargin(View view, int margin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		params.bottomMargin = margin;
		view.setLayoutParams(params);
	}

	/**
	 * Measures the pie menu button with no size limits and returns 1.2 times its height; a button
	 * measured at 50 px gives 60.
	 */
	private int getGap() {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		View buttonView = rootView.findViewById(R.id.pie_chart_button); // measure a menu button
		buttonView.measure(widthSpec, heightSpec);
		return (int) (buttonView.getMeasuredHeight() * 1.2);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so the same negative margin can be applied again from setupActionBar.
		this.container = container;
		rootView = inflater.inflate(R.layout.fragment_statistic, container,
				false);
		secondaryMenuButtons = new Button[3];
		secondaryMenuButtons[0] = (Button) rootView
				.findViewById(R.id.bar_chart_button);
		secondaryMenuButtons[1] = (Button) rootView
				.findViewById(R.id.pie_chart_button);
		secondaryMenuButtons[2] = (Button) rootView
				.findViewById(R.id.line_chart_button);
		// Marks the bar button as current, matching the pager's first page.
		setButtonSelected(0);
		for (int i = 0; i < secondaryMenuButtons.length; i++) {
			secondaryMenuButtons[i].setOnClickListener(this);
		}
		viewPager = (ViewPager) rootView.findViewById(R.id.statisticsViewPager);
		// The transformer is a separate class; the first argument asks the pager to draw its pages
		// in reverse order.
		viewPager.setPageTransformer(true, new RotateDownPageTransformer());
		// Building the adapter builds every chart and loads data at once, so this must happen
		// after the fragment has an activity.
		viewPagerAdapter = new StatisticAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.addOnPageChangeListener(this);
		// Pulls the parent's bottom edge down by the measured gap; a 60 px gap gives a bottom
		// margin of -60.
		setMargin(container, -getGap());
		return rootView;
	}

	/**
	 * Gives the button at the position the selected colour and every other button the unselected
	 * colour; a position outside 0 to 2 leaves all three unselected.
	 */
	private void setButtonSelected(int position) {
		for (int i = 0; i < secondaryMenuButtons.length; i++) {
			if (i != position) {
				secondaryMenuButtons[i].setTextColor(Color.parseColor("#9DA0A2"));
			} else {

				secondaryMenuButtons[i].setTextColor(Color.parseColor("#48B6E1"));
			}
		}
	}

	@Override
	public void onBillRecordLoaded() {
		// The adapter exists only after onCreateView, so events that arrive earlier are ignored
		// here.
		if (viewPagerAdapter != null) {
			viewPagerAdapter.updateChartViews();
		}
	}

	@Override
	public void onBillRecordUpdated(int eventType, BillRecord oldRecord,
			BillRecord newRecord) {
		// Every kind of change, whatever the event type or records, leads to a full rebuild from a
		// new query.
		if (viewPagerAdapter != null) {
			viewPagerAdapter.updateChartViews();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the menu highlight in step when the user swipes between pages.
		setButtonSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View view) {
		// The icon lives in the action bar view set up in setupActionBar, so a click on it opens
		// settings with a slide-in transition.
		if (view.getId() == R.id.icon) {
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.activity_push_left_in, R.anim.activity_null_anim);
		} else {
			// Matches the clicked button by identity and moves the pager to the page with the same
			// index.
			for (int i = 0; i < secondaryMenuButtons.length; i++) {
				if (secondaryMenuButtons[i] == view) {
					setButtonSelected(i);
					viewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}

	@Override
	public void setupActionBar(Activity activity) {
		// Each call replaces the custom action bar view and wires its icon to this fragment's
		// click handler.
		activity.getActionBar().setCustomView(R.layout.action_bar_main);
		activity.getActionBar().getCustomView().findViewById(R.id.icon)
				.setOnClickListener(this);
		// Container is null until onCreateView runs, so the margin is only applied once a view
		// exists.
		if (container != null) {
			setMargin(container, -getGap());
		}
	}

	/**
	 * Owns all chart views for the outer pager; pages and charts are filled once in initChartView
	 * and reused on each update.
	 */
	private class StatisticAdapter extends PagerAdapter {
		/**
		 * Outer pages: bar pager, pie pager, line chart container, in button order.
		 */
		private List<View> pages;
		/**
		 * Charts by fixed index: 0 bar this month, 1 bar all, 2 pie this month, 3 pie all, 4 line.
		 * updateChartViews casts by these indices, so adding or reordering charts must keep them
		 * in step.
		 */
		private List<View> charts;

		public StatisticAdapter() {
			initChartView();
		}

		/**
		 * Each chart is put into its own inflated chart_container, which holds a frame for the
		 * chart and a caption text.
		 */
		public void initChartView() {
			pages = new ArrayList<>();
			charts = new ArrayList<>();
			// Bar chart view
			VerticalViewPager barChartsView = new VerticalViewPager(getActivity());
			// Final because the anonymous adapter below reads it; index 0 is this month and index
			// 1 is all time.
			final List<View> barChartsList = new ArrayList<>();

			BarChart barChartThisMonth = new BarChart(getActivity());
			// Inflated without a parent because the inner pager adds and removes it itself.
			ViewGroup container = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.chart_container, null);
			barChartThisMonth.setDrawBarShadow(false);
			barChartThisMonth.setDrawGridBackground(false);
			barChartThisMonth.setDrawValueAboveBar(false);
			barChartThisMonth.getLegend().setEnabled(false);
			barChartThisMonth.getAxisRight().setEnabled(false);
			barChartThisMonth.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
			barChartThisMonth.getXAxis().setSpaceBetweenLabels(0);
			barChartThisMonth.getXAxis().setDrawGridLines(false);
			barChartThisMonth.setScaleEnabled(false);
			barChartThisMonth.setDescription("");
			barChartThisMonth.setNoDataText("没有记录");
			// Added before the all-time bar chart so it sits at index 0.
			charts.add(barChartThisMonth);
			barChartThisMonth.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			((ViewGroup)container.findViewById(R.id.view_container)).addView(barChartThisMonth);
			((TextView)container.findViewById(R.id.chart_description)).setText("本月");
			barChartsList.add(container);

			BarChart barChartAll = new BarChart(getActivity());

			ViewGroup container2 = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.chart_container, null);
			barChartAll.setDrawBarShadow(false);
			barChartAll.setDrawGridBackground(false);
			barChartAll.setDrawValueAboveBar(false);
			barChartAll.getLegend().setEnabled(false);
			barChartAll.getAxisRight().setEnabled(false);
			barChartAll.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
			barChartAll.getXAxis().setSpaceBetweenLabels(0);
			barChartAll.getXAxis().setDrawGridLines(false);
			barChartAll.setScaleEnabled(false);
			barChartAll.setDescription("");
			barChartAll.setNoDataText("没有记录");
			charts.add(barChartAll);
			barChartAll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			((ViewGroup)container2.findViewById(R.id.view_container)).addView(barChartAll);
			((TextView)container2.findViewById(R.id.chart_description)).setText("全部");
			barChartsList.add(container2);

			// Serves the two prebuilt containers without creating new views; each view is also its
			// own key object.
			barChartsView.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return barChartsList.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// Adds the prebuilt view and returns that same view, which isViewFromObject
					// then matches by identity.
					container.addView(barChartsList.get(position));
					return barChartsList.get(position);
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(barChartsList.get(position));
				}
			});

			// First outer page, matching the bar button at index 0.
			pages.add(barChartsView);

			// Pie chart view

			VerticalViewPager pieChartsView = new VerticalViewPager(getActivity());
			final List<View> pieChartsList = new ArrayList<>();

			PieChart pieChartViewThisMonth = new PieChart(getActivity());
			ViewGroup container3 = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.chart_container, null);
			pieChartViewThisMonth.setDescription("");
			pieChartViewThisMonth.setUsePercentValues(false);
			pieChartViewThisMonth
					.setDragDecelerationFrictionCoef(0.95f);
			pieChartViewThisMonth.setHoleRadius(50f);
			pieChartViewThisMonth.setDrawHoleEnabled(false);
			pieChartViewThisMonth.setRotationEnabled(false);
			pieChartViewThisMonth.getLegend().setEnabled(false);
			pieChartViewThisMonth.setNoDataText("没有记录");


			// Takes index 2, after both bar charts.
			charts.add(pieChartViewThisMonth);
			pieChartViewThisMonth.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			((ViewGroup)container3.findViewById(R.id.view_container)).addView(pieChartViewThisMonth);
			((TextView)container3.findViewById(R.id.chart_description)).setText("本月");
			pieChartsList.add(container3);

			PieChart pieChartViewAll = new PieChart(getActivity());

			ViewGroup container4 = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.chart_container, null);
			pieChartViewAll.setUsePercentValues(false);
			pieChartViewAll.setDescription("");
			pieChartViewAll
					.setDragDecelerationFrictionCoef(0.95f);
			pieChartViewAll.setHoleRadius(50f);
			pieChartViewAll.setDrawHoleEnabled(false);
			pieChartViewAll.setRotationEnabled(false);
			pieChartViewAll.getLegend().setEnabled(false);
			pieChartViewAll.setNoDataText("没有记录");

			// Takes index 3.
			charts.add(pieChartViewAll);
			pieChartViewAll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			((ViewGroup)container4.findViewById(R.id.view_container)).addView(pieChartViewAll);
			((TextView)container4.findViewById(R.id.chart_description)).setText("全部");
			pieChartsList.add(container4);

			// Same reuse pattern as the bar pager, over the two pie containers.
			pieChartsView.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return pieChartsList.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(pieChartsList.get(position));
					return pieChartsList.get(position);
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(pieChartsList.get(position));
				}
			});

			// Second outer page, matching the pie button.
			pages.add(pieChartsView);


			LineChart lineChart = new LineChart(getActivity());
			ViewGroup container5 = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.chart_container, null);
			lineChart.setNoDataText("没有记录");

			lineChart.setDrawGridBackground(false);
			lineChart.setScaleEnabled(false);
			lineChart.setDescription("");
			lineChart.getLegend().setEnabled(false);
			lineChart.getAxisRight().setEnabled(false);
			lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
			lineChart.getXAxis().setSpaceBetweenLabels(0);
			lineChart.getXAxis().setDrawGridLines(false);
			lineChart.getAxisLeft().setDrawGridLines(false);
			// Takes index 4, the last chart.
			charts.add(lineChart);
			((ViewGroup)container5.findViewById(R.id.view_container)).addView(lineChart);
			((TextView)container5.findViewById(R.id.chart_description)).setText("消费趋势");
			// The line chart has no inner pager; its container is the third outer page directly.
			pages.add(container5);

			// Fills every chart straight away so the first pages shown already hold data.
			updateChartViews();
		}

		/**
		 * Rebuilds all five charts from one full query. For each period the bar data decides both
		 * charts: if it has no entries, the bar and pie charts for that period are cleared so they
		 * show their no-data text.
		 */
		public void updateChartViews() {
			List<BillRecord> billRecords = MyApplication.getBillRecordDAO()
					.queryAll(false);
			// Bar chart
			BarData barData = makeBarChartDataThisMonth(billRecords);
			// Both this-month builders filter and sum the same way, so bar entries exist exactly
			// when pie slices exist and one check covers both.
			if (barData.getYValCount() > 0) {
				((BarChart) charts.get(0))
						.setData(makeBarChartDataThisMonth(billRecords));
				((BarChart) charts.get(0)).animateY(1500);
				// Pie chart
				((PieChart) charts.get(2))
						.setData(makePieChartDataThisMonth(billRecords));
				((PieChart) charts.get(2)).animateY(1500);
			} else {
				((BarChart) charts.get(0)).clear();
				((PieChart) charts.get(2)).clear();
			}
			// Same decision for the all-time pair at indices 1 and 3.
			barData = makeBarChartDataAll(billRecords);
			if (barData.getYValCount() > 0) {
				((BarChart) charts.get(1))
						.setData(makeBarChartDataAll(billRecords));
				((BarChart) charts.get(1)).animateY(1500);
				// Pie chart
				((PieChart) charts.get(3))
						.setData(makePieChartDataAll(billRecords));
				((PieChart) charts.get(3)).animateY(1500);
			} else {
				((BarChart) charts.get(1)).clear();
				((PieChart) charts.get(3)).clear();
			}
			// Line Chart
			LineData lineData = makeLineChartData(billRecords);
			// The line data always has one entry per month up to now, so this count is at least
			// one and the chart is never cleared on this path.
			if (lineData.getYValCount() > 0) {
				((LineChart) charts.get(4))
						.setData(makeLineChartData(billRecords));
				((LineChart) charts.get(4)).animateY(1500);
			} else {
				((LineChart) charts.get(4)).clear();
			}

			// Invalidate
			for (int i = 0; i < charts.size(); i++) {
				// Redraws every chart, including the ones just cleared.
				charts.get(i).invalidate();
			}
		}

		/**
		 * Sums expense amounts per category over all records, keeps at most ten categories and
		 * builds one bar per category coloured by its category item. Records of other types are
		 * skipped.
		 */
		private BarData makeBarChartDataAll(List<BillRecord> billRecords) {
			Map<String, Float> expenses = new HashMap<>();
			for (int i = 0; i < billRecords.size(); i++) {
				if (billRecords.get(i).getType()
						.equals(CategoryItem.TYPE_EXPENSE)) {
					// Starts a category at zero so the sum below can add to it; food records of
					// 12.5 and 7.5 give 20.
					if (!expenses.containsKey(billRecords.get(i).getCategory())) {
						expenses.put(billRecords.get(i).getCategory(), 0.0f);
					}
					expenses.put(
							billRecords.get(i).getCategory(),
							expenses.get(billRecords.get(i).getCategory())
									+ billRecords.get(i).getAmount());
				}
			}


			// Category names in the map's own iteration order.
			String[] keys = new String[expenses.keySet().size()];
			expenses.keySet().toArray(keys);
			// Orders by descending total: a larger sum returns -1 and moves forward.
			Comparator<String> comparator = new Comparator<String>() {
				@Override
				public int compare(String s0, String s1) {
					float dist = expenses.get(s0) - expenses.get(s1);
					if (dist > 0)
						return -1;
					else if (dist < 0) {
						return 1;
					} else
						return 0;
				}
			};
			// Only sorts when there are more than ten categories, so the ten largest are kept;
			// with ten or fewer the HashMap order is used as is.
			if(keys.length > 10)
				Arrays.sort(keys, comparator);

			ArrayList<BarEntry> yVals1 = new ArrayList<>();
			// Bar i, its colour and its label all use index i of the same key order.
			int[] colors = new int[keys.length];
			for (int i = 0; i < 10; i++) {
				if(i<keys.length) {
					String key = keys[i];
					yVals1.add(new BarEntry(expenses.get(key), i));
					colors[i] = CategoryItem.getCategoryItemByCategory(key).getColor();
				}
			}
			ArrayList<String> xVals = new ArrayList<>();
			// Always makes ten label slots, padding with empty strings; three categories give
			// three names and seven blanks.
			for (int i = 0; i < 10; i++) {
				if(i<keys.length) {
					xVals.add(keys[i]);
				}
				else
					xVals.add("");
					}
			// One more blank label, so the x axis always has eleven slots whatever the number of
			// bars.
			xVals.add("");

			BarDataSet set1 = new BarDataSet(yVals1, "");
			set1.setColors(colors);
			set1.setDrawValues(true);

			ArrayList<BarDataSet> dataSets = new ArrayList<>();
			dataSets.add(set1);
			BarData data = new BarData(xVals, dataSets);
			// Values are drawn in white, which with setDrawValueAboveBar(false) puts them inside
			// the bars.
			data.setValueTextColor(Color.WHITE);
			return data;
		}

		/**
		 * Same as the all-time bar builder, except that only expenses dated in the current year
		 * and month are summed.
		 */
		private BarData makeBarChartDataThisMonth(List<BillRecord> billRecords) {
			Map<String, Float> expenses = new HashMap<>();
			// Current year and month are read once, so every record is compared with the same
			// month.
			int year = Calendar.getInstance().get(Calendar.YEAR);
			int month = Calendar.getInstance().get(Calendar.MONTH);
			GregorianCalendar calendar = new GregorianCalendar();

			for (int i = 0; i < billRecords.size(); i++) {
				if (billRecords.get(i).getType()
						.equals(CategoryItem.TYPE_EXPENSE)) {
					// One calendar is reused for each record; both year and month must match, so
					// the same month of last year is left out.
					calendar.setTime(billRecords.get(i).getDate());
					if (calendar.get(Calendar.YEAR) == year
							&& calendar.get(Calendar.MONTH) == month) {
						if (!expenses.containsKey(billRecords.get(i)
								.getCategory())) {
							expenses.put(billRecords.get(i).getCategory(), 0.0f);
						}
						expenses.put(
								billRecords.get(i).getCategory(),
								expenses.get(billRecords.get(i).getCategory())
										+ billRecords.get(i).getAmount());
					}
				}
			}

			String[] keys = new String[expenses.keySet().size()];
			expenses.keySet().toArray(keys);
			Comparator<String> comparator = new Comparator<String>() {
				@Override
				public int compare(String s0, String s1) {
					float dist = expenses.get(s0) - expenses.get(s1);
					if (dist > 0)
						return -1;
					else if (dist < 0) {
						return 1;
					} else
						return 0;
				}
			};
			if(keys.length > 10)
				Arrays.sort(keys, comparator);

			ArrayList<BarEntry> yVals1 = new ArrayList<>();
			int[] colors = new int[keys.length];
			for (int i = 0; i < 10; i++) {
				if(i<keys.length) {
					String key = keys[i];
					yVals1.add(new BarEntry(expenses.get(key), i));
					colors[i] = CategoryItem.getCategoryItemByCategory(key).getColor();
				}
			}
			ArrayList<String> xVals = new ArrayList<>();
			for (int i = 0; i < 10; i++) {
				if(i<keys.length) {
					xVals.add(keys[i]);
				}
				else
					xVals.add("");
			}
			xVals.add("");

			BarDataSet set1 = new BarDataSet(yVals1, "");
			set1.setColors(colors);
			set1.setDrawValues(true);

			ArrayList<BarDataSet> dataSets = new ArrayList<>();
			dataSets.add(set1);
			BarData data = new BarData(xVals, dataSets);
			data.setValueTextColor(Color.WHITE);
			return data;
		}


		/**
		 * Turns each category's share of all-time expenses into a percentage slice; every category
		 * is kept, in map order.
		 */
		private PieData makePieChartDataAll(List<BillRecord> billRecords) {
			Map<String, Float> expenses = new HashMap<>();
			for (int i = 0; i < billRecords.size(); i++) {
				if (billRecords.get(i).getType()
						.equals(CategoryItem.TYPE_EXPENSE)) {
					if (!expenses.containsKey(billRecords.get(i).getCategory())) {
						expenses.put(billRecords.get(i).getCategory(), 0.0f);
					}
					expenses.put(
							billRecords.get(i).getCategory(),
							expenses.get(billRecords.get(i).getCategory())
									+ billRecords.get(i).getAmount());
				}
			}
			// Sum of all category totals, used as the divisor for each slice.
			float totalValue = 0;
			String[] keys = new String[expenses.keySet().size()];
			expenses.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				totalValue += expenses.get(keys[i]);
			}
			ArrayList<Entry> yVals1 = new ArrayList<>();
			for (int i = 0; i < keys.length; i++) {
				// Stores percentages, not amounts: totals of 30 and 10 give 75 and 25.
				yVals1.add(new Entry(expenses.get(keys[i]) / totalValue * 100,
						i));
			}
			ArrayList<String> xVals = new ArrayList<>();
			ArrayList<Integer> colors = new ArrayList<>();
			for (int i = 0; i < keys.length; i++) {
				xVals.add(keys[i]);
				colors.add(CategoryItem.getCategoryItemByCategory(keys[i])
						.getColor());

			}
			PieDataSet dataSet = new PieDataSet(yVals1, "");
			dataSet.setSelectionShift(5f);
			dataSet.setColors(colors);
			PieData data = new PieData(xVals, dataSet);
			data.setValueTextSize(11f);
			data.setValueTextColor(Color.WHITE);
			// The values are already percentages and percent mode is off on the chart, so the
			// formatter only shows them with a percent sign.
			data.setValueFormatter(new PercentFormatter());
			return data;
		}

		/**
		 * Same percentage slices as the all-time pie, limited to expenses in the current year and
		 * month by the same filter as the bar chart.
		 */
		private PieData makePieChartDataThisMonth(List<BillRecord> billRecords) {
			Map<String, Float> expenses = new HashMap<>();
			GregorianCalendar calendar = new GregorianCalendar();
			int year = Calendar.getInstance().get(Calendar.YEAR);
			int month = Calendar.getInstance().get(Calendar.MONTH);
			for (int i = 0; i < billRecords.size(); i++) {
				if (billRecords.get(i).getType()
						.equals(CategoryItem.TYPE_EXPENSE)) {
					calendar.setTime(billRecords.get(i).getDate());
					if (calendar.get(Calendar.YEAR) == year
							&& calendar.get(Calendar.MONTH) == month) {
						if (!expenses.containsKey(billRecords.get(i)
								.getCategory())) {
							expenses.put(billRecords.get(i).getCategory(), 0.0f);
						}
						expenses.put(
								billRecords.get(i).getCategory(),
								expenses.get(billRecords.get(i).getCategory())
										+ billRecords.get(i).getAmount());
					}
				}
			}

			float totalValue = 0;
			String[] keys = new String[expenses.keySet().size()];
			expenses.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				totalValue += expenses.get(keys[i]);
			}
			ArrayList<Entry> yVals1 = new ArrayList<>();
			for (int i = 0; i < keys.length; i++) {
				yVals1.add(new Entry(expenses.get(keys[i]) / totalValue * 100,
						i));
			}
			ArrayList<String> xVals = new ArrayList<>();
			ArrayList<Integer> colors = new ArrayList<>();
			for (int i = 0; i < keys.length; i++) {
				xVals.add(keys[i]);
				colors.add(CategoryItem.getCategoryItemByCategory(keys[i])
						.getColor());

			}
			PieDataSet dataSet = new PieDataSet(yVals1, "");
			dataSet.setSelectionShift(5f);
			dataSet.setColors(colors);
			PieData data = new PieData(xVals, dataSet);
			data.setValueTextSize(11f);
			data.setValueTextColor(Color.WHITE);
			data.setValueFormatter(new PercentFormatter());
			return data;
		}

		/**
		 * Sums this year's expenses by calendar month from January through the current month.
		 */
		private LineData makeLineChartData(List<BillRecord> billRecords) {
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
			// Calendar months start at 0, so in April thisMonth is 3 and the array holds four
			// months.
			float[] list = new float[thisMonth + 1];

			ArrayList<String> xVals = new ArrayList<>();
			// Labels cover all twelve months even though entries stop at the current one.
			for (int i = 1; i <= 12; i++) {
				xVals.add(i + "月");
			}

			for (int i = 0; i < billRecords.size(); i++) {
				if (billRecords.get(i).getType()
						.equals(CategoryItem.TYPE_EXPENSE)) {
					GregorianCalendar calendar = new GregorianCalendar();
					calendar.setTime(billRecords.get(i).getDate());
					// Records from other years are skipped before the month index is used.
					if (thisYear == calendar.get(Calendar.YEAR)) {
						int index = calendar.get(Calendar.MONTH);
						// only months up to the current one are charted
						if (index < list.length) {
							list[index] += billRecords.get(i).getAmount();
						}
					}
				}
			}

			// One entry per month so far, including months with no spending, which stay at zero.
			ArrayList<Entry> yVals1 = new ArrayList<>();
			for (int i = 0; i < list.length; i++) {
				yVals1.add(new Entry(list[i], i));
			}

			LineDataSet set1 = new LineDataSet(yVals1, "");
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setColor(ColorTemplate.getHoloBlue());
			set1.setCircleColor(ColorTemplate.getHoloBlue());
			set1.setLineWidth(2f);
			set1.setCircleSize(3f);
			set1.setFillAlpha(65);
			set1.setFillColor(ColorTemplate.getHoloBlue());
			set1.setHighLightColor(Color.rgb(244, 117, 117));
			set1.setDrawCircleHole(false);

			ArrayList<LineDataSet> dataSets = new ArrayList<>();
			dataSets.add(set1);

			// Twelve labels with fewer entries leaves the later months of the axis empty.
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextColor(Color.BLACK);
			data.setValueTextSize(9f);

			return data;
		}

		/**
		 * Always three outer pages once initChartView has run.
		 */
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Like the inner pagers, it adds the prebuilt page and returns that same view as its key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}
	}
}
