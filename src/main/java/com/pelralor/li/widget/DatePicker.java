/*
 * Shows year, month and day wheels bounded by a school term and reports the picked date.
 * setUpViews runs from the constructor. It reads the term start from stored course info, or uses
 * today when that is empty, and derives the term end 24 weeks later. The year wheel is limited to
 * the years between start and end, while month and day start at today. Each wheel change updates
 * the day limit when needed and passes a Calendar to the listener, so setOnDateChangeListener must
 * be called before the user turns a wheel.
 */
package com.pelralor.li.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ai.android.picker.NumberPicker;
import com.ixrazo.nis.njust.R;
import com.pelralor.li.model.CourseOverallInfo;
import com.pelralor.li.preference.CourseOverallInfoPrefUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.utils.TimeUtil;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class DatePicker extends FrameLayout implements NumberPicker.OnValueChangeListener {

	private NumberPicker yearPicker, monthPicker, dayPicker;
	
	/**
	 * Each formatter reuses one builder, Formatter and argument array, and the builder is cleared
	 * before every call, so the returned string holds only the current value; 7 becomes "   7年",
	 * padded to width 4.
	 */
	public static final NumberPicker.Formatter YEAR_FORMATTER = new NumberPicker.Formatter() {
        final StringBuilder mBuilder = new StringBuilder();
        final Formatter mFmt = new Formatter(mBuilder, Locale.US);
        final Object[] mArgs = new Object[1];
        public String format(int value) {
            mArgs[0] = value;
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("%4d年", mArgs);
            return mFmt.toString();
        }
    };
    
	public static final NumberPicker.Formatter MONTH_FORMATTER = new NumberPicker.Formatter() {
        final StringBuilder mBuilder = new StringBuilder();
        final Formatter mFmt = new Formatter(mBuilder, Locale.US);
        final Object[] mArgs = new Object[1];
        public String format(int value) {
            mArgs[0] = value;
            mBuilder.delete(0, mBuilder.length());
            // Space-padded to width 2: 3 becomes " 3月".
            mFmt.format("%2d月", mArgs);
            return mFmt.toString();
        }
    };
    
    public static final NumberPicker.Formatter DAY_FORMATTER = new NumberPicker.Formatter() {
        final StringBuilder mBuilder = new StringBuilder();
        final Formatter mFmt = new Formatter(mBuilder, Locale.US);
        final Object[] mArgs = new Object[1];
        public String format(int value) {
            mArgs[0] = value;
            mBuilder.delete(0, mBuilder.length());
            // Zero-padded, unlike the month: 3 becomes "03日".
            mFmt.format("%02d日", mArgs);
            return mFmt.toString();
        }
    };
    
    public interface OnDateChangeListener {
    	public void onDateChangeListener(Calendar calendar);
    }
    private OnDateChangeListener listener;
    private Context context;
    private int termStartYear, termStartMonth, termStartDay; //学期开始年、月、日
    private int termEndYear, termEndMonth, termEndDay; //学期结束年、月、日

    public DatePicker(Context context) {
    	this(context, null);
    }
    
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The wheels must be inflated into this layout before setUpViews can find them by id.
		LayoutInflater.from(context).inflate(R.layout.li_picker_date, this, true);
		setUpViews();
	}
	
	private void setUpViews() {
		Calendar today = Calendar.getInstance();
		CourseOverallInfo courseOverallInfo = CourseOverallInfoPrefUtil.retrieveCourseOverallInfo(context);
		String termStartDateStr = courseOverallInfo.getTermStartTime();
		//如果没有数据，则初始化课程开始时间为今天
		if(termStartDateStr.equals("")){
			termStartYear = today.get(Calendar.YEAR);
			termStartMonth = today.get(Calendar.MONTH) + 1;
			termStartDay = today.get(Calendar.DAY_OF_MONTH);
		}else{
			//初始化课程开始时间
			String[] termStartTimeArray = termStartDateStr.split("-");
			termStartYear = Integer.valueOf(termStartTimeArray[0]);
			termStartMonth = Integer.valueOf(termStartTimeArray[1]);
			termStartDay = Integer.valueOf(termStartTimeArray[2]);
		}			
		
		//初始化课程结束时间
		String[] termEndTimeArray = TimeUtil.getAfterNDay(termStartYear, termStartMonth, termStartDay, 24*7).replace('&', '-').split("-");
		termEndYear = Integer.valueOf(termEndTimeArray[0]);
		termEndMonth = Integer.valueOf(termEndTimeArray[1]);
		termEndDay = Integer.valueOf(termEndTimeArray[2]);
		System.out.println("DatePicker.setUpViews()"+termStartYear+"-"+termStartMonth+"-"+termStartDay + ";"+
        					termEndYear+"-"+termEndMonth+"-"+termEndDay);
		yearPicker = (NumberPicker) findViewById(R.id.year);
		monthPicker = (NumberPicker) findViewById(R.id.month);
		dayPicker = (NumberPicker) findViewById(R.id.day);
		
		int todayYear = today.get(Calendar.YEAR);
		// Only the year wheel is bounded by the term; month and day cover the whole year.
		yearPicker.setMinValue(termStartYear);
		yearPicker.setMaxValue(termEndYear);
		yearPicker.setValue(todayYear);
		yearPicker.setFormatter(YEAR_FORMATTER);
		yearPicker.setOnValueChangedListener(this);
        
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// Calendar months run 0-11 and the wheel runs 1-12, hence the +1 here and the -1 when
		// building a Calendar.
		monthPicker.setValue(today.get(Calendar.MONTH) + 1);	// 0-11
		monthPicker.setFormatter(MONTH_FORMATTER);
		monthPicker.setOnValueChangedListener(this);
        
		dayPicker.setMinValue(1);
		// The day limit is computed from the wheels' current month and year, so it matches the
		// month shown at start.
		dayPicker.setMaxValue(Utility.get_days_of_month(monthPicker.getValue(), yearPicker.getValue()));
		dayPicker.setValue(today.get(Calendar.DAY_OF_MONTH));
		dayPicker.setFormatter(DAY_FORMATTER);
		dayPicker.setOnValueChangedListener(this);
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		
        // Only a year or month change can alter the month length. Picking a day leaves the day
        // maximum as it is, set for the shown month from the start.
        if (picker != dayPicker) { // update dayPicker
            int maxDays = Utility.get_days_of_month(monthPicker.getValue(), yearPicker.getValue());
            dayPicker.setMaxValue(maxDays);
        }
		Calendar selectCalendar = Calendar.getInstance();
		// getInstance keeps the current time of day, and only year, month and day are replaced.
		// The listener is called with no null check, so it must be set before any wheel changes.
		selectCalendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        listener.onDateChangeListener(selectCalendar);
	}
	
	/**
	 * Builds the same Calendar as onValueChange, for callers that read the date on demand rather
	 * than through the listener.
	 */
	public Calendar getSelectCalendar(){
		System.out.println("DatePicker.getSelectCalendar()"+ yearPicker.getValue() + "-" + monthPicker.getValue() + "-" + dayPicker.getValue());
		Calendar selectCalendar = Calendar.getInstance();
		selectCalendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
		return selectCalendar;
	}
	
	public void setOnDateChangeListener(OnDateChangeListener listener) {
		this.listener = listener;
	}
}
