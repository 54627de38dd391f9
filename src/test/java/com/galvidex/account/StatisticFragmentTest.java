/*
 * Opens the statistics page, then checks the values of its five charts, the pager's place above
 * the bottom bar, and the three buttons that switch pages. openStatistics shows each of the three
 * pages in turn, because the pager holds only the pages beside the shown one. On each page
 * findCharts stores every chart in charts, keyed by class name plus the nearest chart_description
 * text. values reads a chart's first data set into a map sorted by x label, with values rounded to
 * two decimals, so each check compares one string.
 */
package com.galvidex.account;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvidex.account.bean.CategoryItem;
import com.galvidex.account.view.MainActivity;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The statistics pages, their charts and the three buttons that switch them. */
public class StatisticFragmentTest extends AppDriver {
    /**
     * Set by openStatistics; the tests read views from it afterwards.
     */
    private MainActivity activity;
    /**
     * Filled by findCharts across all pages; a chart found again under the same key replaces the
     * earlier entry.
     */
    private final Map<String, Chart<?>> charts = new HashMap<String, Chart<?>>();

    private ViewPager openStatistics() {
        activity = start().get();
        activity.findViewById(R.id.statisticBtn).performClick();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.statisticsViewPager);
        for (int page = 0; page < 3; page++) { // the pager holds only the pages beside the shown one
            // false sets the page at once, without a smooth scroll, so idle is enough to lay it
            // out.
            pager.setCurrentItem(page, false);
            idle();
            findCharts(pager, "");
        }
        return pager;
    }

    /** Charts by class and the description of their chart_container, e.g. "PieChart本月". */
    private void findCharts(View view, String description) {
        if (view instanceof Chart) {
            charts.put(view.getClass().getSimpleName() + description, (Chart<?>) view);
        } else if (view instanceof ViewGroup) {
            // findViewById searches this group and everything below it, so each child inherits the
            // description of the closest group that holds one, e.g. "本月".
            View text = view.findViewById(R.id.chart_description);
            String found = text == null ? description : ((TextView) text).getText().toString();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findCharts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The chart's values by x label, e.g. "{交通=10.0, 餐饮=30.0}". */
    private String values(String chart) {
        ChartData<?> data = charts.get(chart).getData();
        Map<String, Float> values = new TreeMap<String, Float>();
        for (Entry entry : data.getDataSets().get(0).getEntries()) {
            // Rounds to two decimals to hide float noise, e.g. 24.99998 gives Math.round(2499.998)
            // = 2500, which is 25.0.
            values.put(data.getXVals().get(entry.getXIndex()), Math.round(entry.getVal() * 100) / 100f);
        }
        return values.toString();
    }

    @Test
    public void chartsShowExpenseByCategoryAndMonthAndButtonsSwitchPages() {
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -1);
        StartTest.bill(30f, "餐饮", CategoryItem.TYPE_EXPENSE, new Date());
        StartTest.bill(10f, "交通", CategoryItem.TYPE_EXPENSE, new Date());
        StartTest.bill(60f, "餐饮", CategoryItem.TYPE_EXPENSE, earlier.getTime());
        StartTest.bill(500f, "收入", CategoryItem.TYPE_INCOME, new Date());

        ViewPager pager = openStatistics();
        int[] pagerAt = new int[2];
        int[] barAt = new int[2];
        pager.getLocationOnScreen(pagerAt);
        activity.findViewById(R.id.bottom_bar).getLocationOnScreen(barAt);
        assertTrue(pager.getHeight() > 0 && pagerAt[1] + pager.getHeight() <= barAt[1]);

        // Bar and pie charts for 本月 and for 全部, plus the one line chart.
        assertEquals(5, charts.size());
        // This month holds 30 for 餐饮 and 10 for 交通; 全部 adds last month's 60 to 餐饮, giving 90.
        // Income never appears.
        assertEquals("{交通=10.0, 餐饮=30.0}", values("BarChart本月"));
        assertEquals("{交通=10.0, 餐饮=90.0}", values("BarChart全部"));
        // Pies show percentages: this month 30/40 = 75 and 10/40 = 25; for 全部, 90/100 and 10/100.
        assertEquals("{交通=25.0, 餐饮=75.0}", values("PieChart本月"));
        assertEquals("{交通=10.0, 餐饮=90.0}", values("PieChart全部"));
        Calendar now = Calendar.getInstance();
        // One point for each month of this year up to now, e.g. three in March.
        float[] months = new float[now.get(Calendar.MONTH) + 1];
        months[now.get(Calendar.MONTH)] += 40f;
        // Last month's 60 counts only if it fell in this year. In January it falls in last
        // December, and the line holds just January's 40.
        if (earlier.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            months[earlier.get(Calendar.MONTH)] += 60f;
        }
        List<? extends Entry> line = charts.get("LineChart消费趋势").getData().getDataSets().get(0).getEntries();
        assertEquals(months.length, line.size());
        for (int i = 0; i < months.length; i++) {
            assertEquals(months[i], line.get(i).getVal(), 0.001f);
        }

        int[] buttons = {R.id.bar_chart_button, R.id.pie_chart_button, R.id.line_chart_button};
        for (int page : new int[] {1, 0, 2}) {
            activity.findViewById(buttons[page]).performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // After the pager moves, only the selected page's button takes #48B6E1; the others take
        // #9DA0A2.
        pager.setCurrentItem(1); // as a swipe selects a page
        idle();
        for (int i = 0; i < 3; i++) {
            assertEquals(Color.parseColor(i == 1 ? "#48B6E1" : "#9DA0A2"),
                    ((Button) activity.findViewById(buttons[i])).getCurrentTextColor());
        }
    }

    @Test
    public void withoutBillsBarsAndPiesHaveNoDataUntilABillArrives() {
        // With no bills the bar and pie charts get no data at all, not empty data.
        openStatistics();
        for (String chart : new String[] {"BarChart本月", "BarChart全部", "PieChart本月", "PieChart全部"}) {
            assertNull(chart, charts.get(chart).getData());
        }

        // A bill added while the page is open must show after idle, without reopening. Being the
        // only category, it fills 100 percent of the pie.
        StartTest.bill(20f, "购物", CategoryItem.TYPE_EXPENSE, new Date());
        idle();
        assertEquals("{购物=20.0}", values("BarChart本月"));
        assertEquals("{购物=100.0}", values("PieChart全部"));
    }
}
