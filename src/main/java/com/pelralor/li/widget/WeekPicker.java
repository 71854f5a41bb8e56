/*
 * Lets the user choose a teaching week and a weekday, using a layout inflated with two number
 * pickers. On construction it works out today's position in the term from the stored term start
 * date and preselects it. getDelta turns the chosen pair back into a day offset from the term
 * start.
 */
package com.pelralor.li.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ai.android.picker.NumberPicker;
import com.ixrazo.nis.njust.R;
import com.pelralor.li.preference.CourseOverallInfoPrefUtil;
import com.pelralor.li.utility.Utility;

import java.util.Calendar;
import java.util.Locale;

public class WeekPicker extends FrameLayout {

    /**
     * Indexes 0 to 6 run from Monday to Sunday, matching the day picker's range.
     */
    public static final String[] DAY_DISPLAY_VALUE = {
            "星期一", "星期二", "星期三", "星期四",
            "星期五", "星期六", "星期日"};

    /**
     * One instance is shared by every picker. The builder is cleared before each call so the
     * formatter's text holds only the newest value; for example, 3 becomes 第03周.
     */
    public static final NumberPicker.Formatter WEEK_FORMATTER = new NumberPicker.Formatter() {
        final StringBuilder mBuilder = new StringBuilder();
        final java.util.Formatter mFmt = new java.util.Formatter(mBuilder, Locale.US);
        final Object[] mArgs = new Object[1];

        public String format(int week) {
            mArgs[0] = week;
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("第%02d周", mArgs);
            return mFmt.toString();
        }
    };

    private NumberPicker weekPicker;
    private NumberPicker dayPicker;

    private Context context;

    public WeekPicker(Context context) {

        this(context, null);
    }

    public WeekPicker(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.li_picker_week, this, true);
        setUpViews();
    }

    private void setUpViews() {

        weekPicker = (NumberPicker) findViewById(R.id.week);
        dayPicker = (NumberPicker) findViewById(R.id.day);

        // 计算今天的周数和星期
        Calendar today = Calendar.getInstance();
        String termStartTime = CourseOverallInfoPrefUtil.retrieveCourseOverallInfo(context).getTermStartTime();
        int week, day;
        int termStartYear, termStartMonth, termStartDay;
        // An empty stored start falls back to today, which gives week 1, day 0. Otherwise the text
        // is split on dashes into year, month and day.
        if (termStartTime.equals("")) {
            termStartYear = today.get(Calendar.YEAR);
            termStartMonth = today.get(Calendar.MONTH) + 1;
            termStartDay = today.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] timeArray = termStartTime.split("-");
            termStartYear = Integer.valueOf(timeArray[0]);
            termStartMonth = Integer.valueOf(timeArray[1]);
            termStartDay = Integer.valueOf(timeArray[2]);
        }

        int diffDay = Utility.dateInterval(termStartYear, termStartMonth, termStartDay,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // A negative interval is clamped to the first day of the first week.
        if (diffDay < 0) {
            week = 1;
            day = 0;
        } else {
            // Example: diffDay 9 gives week 2, day 2, and diffDay 7 week 2, day 0.
            week = diffDay / 7 + 1;
            day = diffDay % 7;
        }

        weekPicker.setMinValue(1);
        weekPicker.setMaxValue(24);
        weekPicker.setValue(week);
        weekPicker.setFormatter(WEEK_FORMATTER);

        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(6);
        dayPicker.setValue(day);
        dayPicker.setDisplayedValues(DAY_DISPLAY_VALUE);
    }

    public int getDelta() {
        // Reverses the derivation in setUpViews, so the preselected pair returns the day interval
        // it came from whenever that interval is non-negative.
        int delta = (weekPicker.getValue() - 1) * 7 + dayPicker.getValue();
        return delta;
    }
}
