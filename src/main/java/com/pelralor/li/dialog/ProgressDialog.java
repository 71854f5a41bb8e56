package com.pelralor.li.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;

/**
 * A hint set before the first show is applied in onCreate; a later one goes straight to the shown
 * text.
 */
public class ProgressDialog extends Dialog {

	String hintString;
	TextView hint;

	public ProgressDialog(Context context) {
		super(context, R.style.progressDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_dialog_progress);
		hint = (TextView) findViewById(R.id.hint);
		hint.setText(hintString);

		Window window = getWindow();
		// 将背景变暗
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = window.getAttributes();
		// alpha 0.9 makes the dialog slightly translucent, and dimAmount 0.5 darkens the screen
		// behind it by half.
		lp.alpha = 0.9f;
		lp.dimAmount = 0.5f;// 背景变暗程度
		window.setAttributes(lp);
	}

	public void setHint(String hintString) {
		this.hintString = hintString;
		if (hint != null)
			hint.setText(hintString);
	}

}
