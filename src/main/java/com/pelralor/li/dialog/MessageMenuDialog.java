/*
 * Dialog that lists the given strings, one per row. A tap passes the text of the tapped row to the
 * optional listener, then dismisses. Like the other dialogs, it takes 90 percent of the screen
 * width over a dimmed background.
 */
package com.pelralor.li.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixrazo.nis.njust.R;

import java.util.List;

/**
 * 消息长按菜单，每个字符串一行，点击某行回调该行文字后关闭。
 */
public class MessageMenuDialog extends Dialog implements AdapterView.OnItemClickListener {
	private Context context;
	private List<String> menuStrings;
	private MessageMenuListener listener;

	public MessageMenuDialog(Context context, List<String> menuStrings) {
		super(context, R.style.confirmDialogTheme);
		this.context = context;
		// The list is kept by reference and bound to the adapter in onCreate, so it must already
		// hold the menu entries when the dialog is first shown.
		this.menuStrings = menuStrings;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_dialog_message_menu);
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
		ListView menuList = (ListView) findViewById(R.id.lv_menu);
		// Each row inflates li_list_item_message_menu and puts its string into that layout's
		// list_item_text view.
		menuList.setAdapter(new ArrayAdapter<String>(context,
				R.layout.li_list_item_message_menu, R.id.list_item_text, menuStrings));
		menuList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			// The position indexes menuStrings directly. This matches the adapter's rows because
			// both use the same list.
			listener.onMenuItemClick(menuStrings.get(position));
		}
		// The dialog is dismissed even when no listener is set, so a tap always closes the menu.
		dismiss();
	}

	public interface MessageMenuListener {
		void onMenuItemClick(String menu);
	}

	public void setListener(MessageMenuListener listener) {
		this.listener = listener;
	}
}
