/*
 * Shows a yes/no dialog with a text message, reports the tapped button to a ConfirmDialogListener
 * and then dismisses itself. The message is applied only while the views are set up in onCreate,
 * so setMsg must come before the first show. The window dims what lies behind it to half strength
 * and takes 90% of the screen width.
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

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private String msg;
	private ConfirmDialogListener mListener;

	public ConfirmDialog(Context context) {
		super(context, R.style.confirmDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_dialog_confirm);
		setUpViews();

		Window window = getWindow();
		// 将背景变暗
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		lp.dimAmount = 0.5f;// 背景变暗程度
		window.setAttributes(lp);
	}

	private void setUpViews() {
		TextView msgTxt = (TextView) findViewById(R.id.msg);
		Button negative = (Button) findViewById(R.id.negative);
		Button positive = (Button) findViewById(R.id.positive);
		msgTxt.setText(msg);
		negative.setOnClickListener(this);
		positive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.negative:
			// setListener must run before either button is tapped, because both branches invoke
			// the callback without a null check.
			mListener.onDialogNegativeClick(this);
			dismiss();
			break;

		case R.id.positive:
			mListener.onDialogPositiveClick(this);
			dismiss();
			break;

		default:
			break;
		}
	}

	public interface ConfirmDialogListener {
		void onDialogPositiveClick(Dialog dialog);

		void onDialogNegativeClick(Dialog dialog);
	}

	public void setListener(ConfirmDialogListener listener) {
		mListener = listener;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	
}
