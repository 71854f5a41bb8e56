package com.pelralor.li.dialog;

import android.app.Dialog;

/**
 * The dialogs call these callbacks before dismissing themselves.
 */
public interface DialogListener {
	/**
	 * 当对话框的确认按钮被点击时回调该方法
	 * 
	 * @param dialog
	 */
	void onPositiveBtnClick(Dialog dialog);

	/**
	 * 当对话框的取消按钮被点击时回调该方法
	 * 
	 * @param dialog
	 */
	void onNegativeBtnClick(Dialog dialog);
}
