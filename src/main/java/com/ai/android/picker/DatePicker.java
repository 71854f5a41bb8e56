/*
 * A year/month/day picker made of three NumberPickers inflated from a layout, with one Calendar,
 * mToday, holding the selection. Each picker's change listener writes its field into mToday and
 * calls updateDate. updateDate pushes mToday back into all three pickers, recomputes the valid day
 * range and notifies the optional DatePickerChangerListenter. The getters read mToday, except
 * getDate, which reads the pickers.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixrazo.nis.njust.R;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class DatePicker extends FrameLayout {
	
	private NumberPicker mDayPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mYearPicker;
	/**
	 * Holds the selected date, not only today: every picker change mutates it, and setCalendar
	 * replaces it with the caller's own instance.
	 */
	private Calendar mToday;
	private Context mContext;
	private String[] mMonthDisplay;
	DatePickerChangerListenter onDatePickerChangerListenter;
	
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mToday = Calendar.getInstance();
		initMonthDisplay();  //初始化每月显示的格式.
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.date_picker, this, true);
	
		mDayPicker = (NumberPicker) findViewById(R.id.date_day);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
	
		// These bounds and the value 20 are only initial; the updateDate call at the end of the
		// constructor replaces them with the real bounds and day of mToday's month.
		mDayPicker.setMinValue(1);
		mDayPicker.setMaxValue(31);
		mDayPicker.setValue(20);
		mDayPicker.setFormatter(DAY_FORMATTER);
		
		mMonthPicker.setMinValue(1);
		mMonthPicker.setMaxValue(12);
		mMonthPicker.setValue(mToday.get(Calendar.MONTH)+1);
		mMonthPicker.setFormatter(MONTH_FORMATTER);
		
		int month =(mToday.get(Calendar.MONTH)+1);		
		int year = mToday.get(Calendar.YEAR);
		// 8月之前从上一年开始
		if (month < 8)year--;
		//设置参数
		mYearPicker.setMinValue(year);
		// The range is always two years wide: in month 3 of year Y it is Y-1..Y, and in month 9 it
		// is Y..Y+1, so the current year set next lies inside it.
		mYearPicker.setMaxValue(year+1);
		mYearPicker.setValue(mToday.get(Calendar.YEAR));
		mYearPicker.setFormatter(YEAR_FORMATTER);
	
		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Calendar months are 0-based, hence newVal-1. The default lenient Calendar rolls
				// an invalid day forward: with January 31 selected, choosing month 2 normalises to
				// early March, and updateDate then moves the month picker to 3.
				mToday.set(Calendar.MONTH, newVal-1);
				updateDate();
			}
		});
		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mToday.set(Calendar.DAY_OF_MONTH, newVal);
				updateDate();
			}
		});
		
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mToday.set(Calendar.YEAR, newVal);
				updateDate();
			}
		});
		updateDate();
	}
	
	private void initMonthDisplay(){
		mMonthDisplay = new String[12];
		// Single-digit months carry a leading space so all twelve labels have the same width;
		// index 0 is January.
		mMonthDisplay[0] = " 1月";
		mMonthDisplay[1] = " 2月";
		mMonthDisplay[2] = " 3月";
		mMonthDisplay[3] = " 4月";
		mMonthDisplay[4] = " 5月";
		mMonthDisplay[5] = " 6月";
		mMonthDisplay[6] = " 7月";
		mMonthDisplay[7] = " 8月";
		mMonthDisplay[8] = " 9月";
		mMonthDisplay[9] = "10月";
		mMonthDisplay[10] = "11月";
		mMonthDisplay[11] = "12月";
	}
	
	public static final NumberPicker.Formatter YEAR_FORMATTER = new NumberPicker.Formatter() {
        // The builder, Formatter and argument array are reused on every call by every picker
        // sharing this static instance; clearing the builder first makes toString return only the
        // current value, e.g. 987 gives " 987年".
        final StringBuilder mBuilder = new StringBuilder();
        final Formatter mFmt = new Formatter(mBuilder, Locale.US);
        final Object[] mArgs = new Object[1];

        @Override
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

        @Override
        public String format(int value) {
            mArgs[0] = value;
            mBuilder.delete(0, mBuilder.length());
            // Width 2 pads with a space, so 5 becomes " 5月".
            mFmt.format("%2d月", mArgs);
            return mFmt.toString();
        }
	};
	
	public static final NumberPicker.Formatter DAY_FORMATTER = new NumberPicker.Formatter() {
        final StringBuilder mBuilder = new StringBuilder();
        final Formatter mFmt = new Formatter(mBuilder, Locale.US);
        final Object[] mArgs = new Object[1];

        @Override
        public String format(int value) {
            mArgs[0] = value;
            mBuilder.delete(0, mBuilder.length());
            // %02d pads with a zero instead, so 5 becomes "05日".
            mFmt.format("%02d日", mArgs);
            return mFmt.toString();
        }
	};
	
	private void updateDate(){
		System.out.println("Month: " + mToday.get(Calendar.MONTH)  + " Max: " + mToday.getActualMaximum(Calendar.DATE));
		// The day bounds follow mToday's month and year, e.g. February gives 1..28 in a common
		// year and 1..29 in a leap year.
		mDayPicker.setMinValue(mToday.getActualMinimum(Calendar.DATE));
		mDayPicker.setMaxValue(mToday.getActualMaximum(Calendar.DATE));
		mDayPicker.setValue(mToday.get(Calendar.DAY_OF_MONTH));
		mMonthPicker.setValue(mToday.get(Calendar.MONTH)+1);
		mYearPicker.setValue(mToday.get(Calendar.YEAR));
		if(onDatePickerChangerListenter!=null){
			// Calendar numbers weekdays Sunday=1..Saturday=7; this remaps them to
			// Monday=1..Sunday=7, so Sunday 1 becomes 7 and Monday 2 becomes 1.
			int week =mToday.get(Calendar.DAY_OF_WEEK);
			if(week==1) week=7;
			else week--;
			onDatePickerChangerListenter.change(mToday.get(Calendar.YEAR), mToday.get(Calendar.MONTH)+1, mToday.get(Calendar.DAY_OF_MONTH),week);
		}
	}
	
	public DatePicker(Context context){
		this(context, null);
	}
	
	public String getDate(){
		// Reads the pickers rather than mToday and does not zero-pad, so month 3, day 5 of year Y
		// gives "Y-3-5".
		String date = "" + mYearPicker.getValue() + "-" + mMonthPicker.getValue() + "-" + mDayPicker.getValue();
		return date;
	}
	
	public int getDay(){
		return mToday.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getMonth(){
		return mToday.get(Calendar.MONTH)+1;
	}
	
	public int getYear(){
		return mToday.get(Calendar.YEAR);
	}
	
	/**
	 * Uses the same Monday=1..Sunday=7 mapping as the listener callback in updateDate.
	 */
	public int getWeek(){
		int week =mToday.get(Calendar.DAY_OF_WEEK);
		if(week==1) week=7;
		else week--;
		return week;
	}
	
	/**
	 * Keeps the given instance, not a copy, so later picker changes mutate the caller's Calendar;
	 * updateDate then refreshes the pickers and fires the listener.
	 */
	public void setCalendar(Calendar c){
		mToday = c;
		updateDate();
	}
	public void setOnDatePickerChangerListenter(DatePickerChangerListenter onDatePickerChangerListenter){
		this.onDatePickerChangerListenter=onDatePickerChangerListenter;
	}
}
