/*
 * Lets the user pick a date and shows which term week and weekday it falls on. The count starts
 * from the term start date stored in course preferences, or from today if none is stored. A change
 * listener on the date picker relabels the week text after every change. The positive button
 * passes the chosen date's offset from term start to a SearchByDateDialogListener.
 */
package com.pelralor.li.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.preference.CourseOverallInfoPrefUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.li.widget.DatePicker;

import java.util.Calendar;

public class SearchByDateDialog extends Dialog implements View.OnClickListener {
	private SearchByDateDialogListener searchByDateDialogListener;
	private Context context;
	private DatePicker datePicker;
	private TextView week;

	private int termStartYear;
	private int termStartMonth;
	private int termStartDay;

	public final static String[] DAY_DISPLAY_VALUE = { "周一", "周二", "周三", "周四",
			"周五", "周六", "周日" };

	public SearchByDateDialog(Context context) {
		super(context, R.style.confirmDialogTheme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_dialog_search_by_date);
		setUpViews();
		setWidth();
	}

	private void setUpViews() {
		Calendar calendar = Calendar.getInstance();
		String termStartTime = CourseOverallInfoPrefUtil
				.retrieveCourseOverallInfo(context).getTermStartTime();
		// The stored start is split on "-" into year, month and day. An empty value falls back to
		// today, with Calendar's zero-based month shifted to 1-12 to match.
		if (termStartTime.equals("")) {
			termStartYear = calendar.get(Calendar.YEAR);
			termStartMonth = calendar.get(Calendar.MONTH) + 1;
			termStartDay = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			String[] startTime = termStartTime.split("-");
			termStartYear = Integer.valueOf(startTime[0]);
			termStartMonth = Integer.valueOf(startTime[1]);
			termStartDay = Integer.valueOf(startTime[2]);
		}

		week = (TextView) findViewById(R.id.week);

		datePicker = (DatePicker) findViewById(R.id.date_picker);
		// Fills the label once with the date the wheels start at, before the listener is attached.
		onDateChangelistener.onDateChangeListener(datePicker.getSelectCalendar());
		datePicker.setOnDateChangeListener(onDateChangelistener);

		Button negative = (Button) findViewById(R.id.negative);
		Button positive = (Button) findViewById(R.id.positive);
		negative.setOnClickListener(this);
		positive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.negative:
			dismiss();
			break;

		case R.id.positive:
			Calendar calendar = datePicker.getSelectCalendar();
			int position = Utility.dateInterval(termStartYear, termStartMonth,
					termStartDay, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH));
			// The listener must be set before confirming. It receives the raw offset, which is
			// negative for dates before term start.
			searchByDateDialogListener.onDialogPositiveClick(position);
			dismiss();
			break;
		default:
			break;
		}
	}

	private void setWidth() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		dialogWindow.setAttributes(lp);
	}

	public void setListener(SearchByDateDialogListener listener) {
		this.searchByDateDialogListener = listener;
	}

	/**
	 * Created by a field initializer during construction, so it already exists when setUpViews
	 * calls it from onCreate.
	 */
	private DatePicker.OnDateChangeListener onDateChangelistener = new DatePicker.OnDateChangeListener() {

		@Override
		public void onDateChangeListener(Calendar c) {
			int dateInterval = Utility.dateInterval(termStartYear,
					termStartMonth, termStartDay, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			int weekSinceTermStart = 0;
			int day = 0;
			// Java division and remainder truncate toward zero, so negative offsets are adjusted
			// to land on a weekday index of 0-6. For example, -3 gives week 0-1 = -1 and day -3+7
			// = 4, -7 gives week -2+1 = -1 and day 0, and -8 gives week -2 and day 6.
			if (dateInterval < 0) {
				weekSinceTermStart = dateInterval / 7 - 1;
				if (dateInterval % 7 == 0) {
					weekSinceTermStart += 1;
					day = 0;
				} else {
					day = dateInterval % 7 + 7;
				}
			} else {
				// Non-negative offsets count weeks from 1; for example, offset 9 gives week 9/7+1
				// = 2 and day 2.
				weekSinceTermStart = dateInterval / 7 + 1;
				day = dateInterval % 7;
			}

			String str = "选择日期：" + c.get(Calendar.YEAR) + "-"
					+ (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH)
					+ " ";
			if (dateInterval < 0) {
				// A negative week number is shown as a positive count of weeks before term start.
				str = str + "开学前第" + weekSinceTermStart * -1 + "周 "
						+ DAY_DISPLAY_VALUE[day];
			} else {
				str = str + "第" + weekSinceTermStart + "周 "
						+ DAY_DISPLAY_VALUE[day];
			}
			SearchByDateDialog.this.week.setText(str);
		}
	};

	public interface SearchByDateDialogListener {

		/**
		 * 当对话框的确认按钮被点击时回调该方法
		 * 
		 * @param position
		 */
		void onDialogPositiveClick(int position);

	}

}
