// Stand-in for the DatePicker class of the cn.aigestudio.datepicker date picker library, written
// for this app: shows one month as a title between arrows to the month before and after, a weekday
// header and week rows of day cells, and reports a tapped day as "yyyy-M-d" (month and day
// unpadded).
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.aigestudio.datepicker.bizs.themes.DPBaseTheme;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends LinearLayout {
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final DPBaseTheme theme;
    private DPMode mode = DPMode.SINGLE;
    private OnDatePickedListener listener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        theme = DPTManager.getInstance().theme();
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /** Shows the given month; month runs from 1 to 12. */
    public void setDate(final int year, final int month) {
        removeAllViews();
        LinearLayout title = row();
        title.setBackgroundColor(theme.colorTitleBG());
        title.addView(arrow("<", year, month - 1));
        title.addView(cell(year + "年" + month + "月", theme.colorF()), weight());
        title.addView(arrow(">", year, month + 1));
        addView(title);

        LinearLayout header = row();
        header.setBackgroundColor(theme.colorTitleBG());
        for (int i = 0; i < 7; i++) {
            boolean weekend = i == 0 || i == 6;
            header.addView(cell(WEEKDAYS[i], weekend ? theme.colorHoliday() : theme.colorF()),
                    weight());
        }
        addView(header);

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        int blanks = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int i = 0; i < blanks + days || i % 7 != 0; i++) {
            if (i % 7 == 0) {
                week = row();
                addView(week);
            }
            int day = i - blanks + 1;
            if (day < 1 || day > days) {
                week.addView(cell("", Color.DKGRAY), weight());
                continue;
            }
            final String date = year + "-" + month + "-" + day;
            TextView dayCell = cell(String.valueOf(day), Color.DKGRAY);
            dayCell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == DPMode.SINGLE && listener != null) {
                        listener.onDatePicked(date);
                    }
                }
            });
            week.addView(dayCell, weight());
        }
    }

    /** A tappable arrow beside the title that shows the given month; 0 and 13 pass into the next year. */
    private TextView arrow(String text, int year, int month) {
        final int shownYear = year + Math.floorDiv(month - 1, 12);
        final int shownMonth = Math.floorMod(month - 1, 12) + 1;
        TextView arrow = cell(text, theme.colorF());
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(shownYear, shownMonth);
            }
        });
        return arrow;
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private LayoutParams weight() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }

    private TextView cell(String text, int color) {
        TextView view = new TextView(getContext());
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }
}
