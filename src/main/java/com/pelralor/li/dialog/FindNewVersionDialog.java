/*
 * Confirm-style dialog announcing a new version. The texts are copied into the views once, in
 * onCreate. Each button reports to an optional DialogListener and then closes the dialog. The
 * window is widened to 90 percent of the screen width and dims what lies behind it.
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

/**
 * 发现新版本对话框。setTitleStr、setDescriptionStr 须在 show 之前调用。
 */
public class FindNewVersionDialog extends Dialog implements View.OnClickListener {
	private String titleStr;
	private String descriptionStr;
	private DialogListener listener;

	public FindNewVersionDialog(Context context) {
		super(context, R.style.confirmDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_dialog_find_new_version);
		// Must run after setContentView, so that the view lookups find the layout's children.
		setUpViews();

		Window window = getWindow();
		// 将背景变暗
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: a screen 1080 px wide gives a dialog 972 px wide.
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		lp.dimAmount = 0.5f;// 背景变暗程度
		window.setAttributes(lp);
	}

	private void setUpViews() {
		TextView title = (TextView) findViewById(R.id.dialog_title);
		TextView description = (TextView) findViewById(R.id.description);
		Button negative = (Button) findViewById(R.id.negative);
		Button positive = (Button) findViewById(R.id.positive);
		// The values used are the ones set before the first show. Since onCreate runs only once,
		// calling the setters later does not change the text on screen.
		title.setText(titleStr);
		description.setText(descriptionStr);
		negative.setOnClickListener(this);
		positive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.negative:
			if (listener != null) {
				// The listener runs before dismiss, so it receives the dialog while it is still
				// open.
				listener.onNegativeBtnClick(this);
			}
			dismiss();
			break;

		case R.id.positive:
			if (listener != null) {
				listener.onPositiveBtnClick(this);
			}
			dismiss();
			break;

		default:
			break;
		}
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public void setDescriptionStr(String descriptionStr) {
		this.descriptionStr = descriptionStr;
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}
}
