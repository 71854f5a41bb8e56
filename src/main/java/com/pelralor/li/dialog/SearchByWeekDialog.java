/*
 * Dialog for jumping to a week. A WeekPicker chooses the date, and the confirm button passes the
 * picker's day offset to the listener before closing; cancel just closes. The window width and
 * dimming match the other dialogs.
 */
package com.pelralor.li.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.widget.WeekPicker;

public class SearchByWeekDialog extends Dialog implements View.OnClickListener {
	private SearchByWeekDialogListener searchByWeekDialogListener;
	/**
	 * Found in setUpViews, which runs in onCreate before any button can be tapped, so onClick can
	 * read it.
	 */
	private WeekPicker weekPicker;

	public SearchByWeekDialog(Context context) {
		super(context, R.style.confirmDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_dialog_search_by_week);
		setUpViews();
		// Window attributes are applied once the content is set, with the same 0.9 width and 0.5
		// dim as the other dialogs.
		setWidth();
	}

	private void setUpViews() {
		weekPicker = (WeekPicker) findViewById(R.id.week_picker);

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
			// 回调的是从开学第一天算起的天数，即 CourseActivity.select 的位置
			searchByWeekDialogListener.onDialogPositiveClick(weekPicker.getDelta());
			dismiss();
			break;
		default:
			break;
		}
	}

	private void setWidth() {
		Window dialogWindow = getWindow();
		// 将背景变暗
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		lp.dimAmount = 0.5f;// 背景变暗程度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Replaces any earlier listener; only the confirm button uses it.
	 */
	public void setListener(SearchByWeekDialogListener listener) {
		this.searchByWeekDialogListener = listener;
	}

	public interface SearchByWeekDialogListener {

		/**
		 * 当对话框的确认按钮被点击时回调该方法
		 * 
		 * @param position
		 */
		void onDialogPositiveClick(int position);

	}

}
