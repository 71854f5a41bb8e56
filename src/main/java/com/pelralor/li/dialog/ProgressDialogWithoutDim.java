/*
 * Shows a progress indicator with a hint in a window that is 90% opaque. The content behind it
 * stays undimmed, because dimAmount is 0 even though the dim flag is set.
 */
package com.pelralor.li.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;

public class ProgressDialogWithoutDim extends Dialog {

	String hintString;
	TextView hint;

	public ProgressDialogWithoutDim(Context context) {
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
		lp.alpha = 0.9f;
		lp.dimAmount = 0;// 背景变暗程度
		window.setAttributes(lp);
	}

	public void setHint(String hintString) {
		// Only stores the text, which reaches the view in onCreate, so it must be set before the
		// first show.
		this.hintString = hintString;
	}

}
