/*
 * Dialog subclass that takes its content view from the three-argument constructor. The view is set
 * in onCreate, so the other constructors leave it unset.
 */
package com.pelralor.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class MyDialog extends Dialog {

	Context mContext;
	View view;
	public MyDialog(Context context) {
		super(context);
		mContext = context;
	}

	public MyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public MyDialog(Context context, int theme,View view) {
		super(context, theme);
		mContext = context;
		this.view = view;
	}

	/**
	 * onCreate runs when the dialog is first shown, so the stored view becomes the content only at
	 * that point.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
	}

}
