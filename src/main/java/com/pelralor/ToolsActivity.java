/*
 * Shows the campus tools for the stored university as a draggable grid inside a parent
 * HomeActivity. Tool rows come from ToolsDB and are rebuilt on the first resume, whenever the
 * "toolsStateChangedFlag" preference is set, and whenever the parent calls its refresh listener.
 * Each row becomes an inflated tile whose badge reflects the row's flag. Tapping a tile opens
 * ToolsWebView with the tool's url, clears its badge in the view and the database, and logs a
 * statistics event. On pause and on back, the grid's drag order is written back as positions, and
 * a bound NetStateService toggles the "net unavailable" banner.
 */
package com.pelralor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.R;
import com.pelralor.bean.ToolsItem;
import com.pelralor.bean.ToolsType;
import com.pelralor.bean.UniversityShortName;
import com.pelralor.db.ToolsDB;
import com.pelralor.li.activity.HomeActivity;
import com.pelralor.li.net.NetStateService;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.li.widget.DraggableGridView;
import com.pelralor.utils.NetHelper;
import com.pelralor.webview.ToolsWebView;

import java.util.ArrayList;

public class ToolsActivity extends Activity {
	Context context;
	LayoutInflater inflater;
	TextView title_tools;
	DraggableGridView toolGridView;

	/**
	 * Parallel lists: toolItemViews.get(i) is the tile built from toolsDatas.get(i), so one index
	 * reaches both the data and its view.
	 */
	ArrayList<ToolsItem> toolsDatas;
	ArrayList<View> toolItemViews;

	ToolsDB toolsDB;
	private HomeActivity homeActivity;

	private NetStateService netStateService;
	private View netUnavailableView;
	/**
	 * Shows the banner while disconnected and hides it once connected; it is registered in
	 * onServiceConnected and removed in onDestroy.
	 */
	private NetStateService.NetStateListener onGetConnectState = new NetStateService.NetStateListener() {

		@Override
		public void onStateChange(boolean isConnected) {
			netUnavailableView.setVisibility(isConnected ? View.GONE
					: View.VISIBLE);
		}
	};

	private ServiceConnection serviceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_view);

		initVariable();
		bindNetStateService();
		// onResume rebuilds the grid only while this preference is true, so setting it here makes
		// the first resume load the tools.
		Utility.setPrefBoolean(context, "toolsStateChangedFlag", true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag after the rebuild lets later resumes keep the existing tiles and their
		// drag order.
		if (Utility.getPrefBoolean(context, "toolsStateChangedFlag")) {
			initTools();
			Utility.setPrefBoolean(context, "toolsStateChangedFlag", false);
		}
		StatService.onResume(this);
	}

	public void initVariable() {
		context = getApplicationContext();
		inflater = LayoutInflater.from(context);

		// The activity must be hosted inside a HomeActivity; otherwise the cast fails, or
		// getParent returns null and the next call throws.
		homeActivity = (HomeActivity) getParent();
		toolsDB = new ToolsDB(context);

		homeActivity.addRefreshListener(new HomeActivity.RefreshListener() {
			@Override
			public void refresh() {
				initTools();
			}
		});

		// The grid must be found here, before onResume or the refresh listener can call initTools.
		toolGridView = (DraggableGridView) findViewById(R.id.gridview_tools);
	}

	public void initTools() {
		int i = 0, universityIndex = 0, universityID = 0;
		universityID = Utility.getPrefInt(context, "universityId");
		// Linear search for the stored id; if nothing matches, universityIndex stays 0 and the
		// title uses the first short name. Example: a stored id equal to UNIVERSITY_ID[2] gives
		// index 2.
		for (i = 0; i < Constant.UNIVERSITY_ID.length; i++) {
			if (Constant.UNIVERSITY_ID[i] == universityID) {
				universityIndex = i;
				break;
			}
		}
		Utility.setTitle(this, Constant.UNIVERSITY_NAME_SHORT[universityIndex]
				+ "校园工具");

		toolsDB.open();
		toolsDatas = toolsDB.getTools(universityID);
		toolsDB.close();
		// An empty result only shows a toast and carries on; getToolItemViews then returns an
		// empty list, so the grid ends up cleared.
		if (toolsDatas == null || toolsDatas.size() == 0) {
			Utility.showShortToast(context, "无校园工具");
		}
		toolItemViews = getToolItemViews(toolsDatas);

		// Old tiles and grid state are cleared before re-adding, so a refresh does not stack a
		// second copy of every tool.
		toolGridView.removeAllViews();
		toolGridView.reset();
		for (i = 0; i < toolItemViews.size(); i++) {
			toolGridView.addView(toolItemViews.get(i));
		}

		toolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ToolsItem toolsItem = toolsDatas.get(position);
				// 去除new图片
				removeToolFlag(position);
				Intent intent = new Intent();
				intent.setClass(ToolsActivity.this, ToolsWebView.class);
				intent.putExtra("url", toolsItem.getToolUrl());
				intent.putExtra("title", toolsItem.getToolName());

				startActivity(intent);

				String universityString = UniversityShortName
						.getUniversityShortName(Utility.getPrefInt(context,
								"universityId"));
				String toolString = ToolsType.getToolsName(toolsDatas.get(
						position).getToolType());
				// The event id joins the university short name and the tool type name with an
				// underscore, for example "A_B" for short name "A" and type name "B".
				String eventString = universityString + "_" + toolString;

				StatService.onEvent(ToolsActivity.this, eventString, "pass", 1);
			}

		});
	}

	/**
	 * Hides the badge on the tile at position, stores flag 0 for that tool, then asks the parent
	 * to refresh its own badge; position must be valid in both parallel lists.
	 */
	protected void removeToolFlag(int position) {
		// 将改类型置为已经看过
		View view = toolItemViews.get(position);
		ImageView toolsBadge = (ImageView) view.findViewById(R.id.tools_badge);
		toolsBadge.setVisibility(View.GONE);

		// 修改数据库中的值
		toolsDB.open();
		toolsDB.updataAToolsFlag(toolsDatas.get(position).getId(), 0);
		toolsDB.close();

		homeActivity.updateToolsBadge();
	}

	/**
	 * Builds one tile per tool, in list order; a null or empty list gives an empty result. The
	 * icon is found by name, so tool type 3 needs a drawable named "no_text_tools_3".
	 */
	public ArrayList<View> getToolItemViews(ArrayList<ToolsItem> tools) {
		ArrayList<View> toolViews = new ArrayList<View>();
		if (tools == null || tools.size() == 0)
			return toolViews;

		ToolsItem item = null;
		for (int i = 0; i < tools.size(); i++) {
			item = tools.get(i);

			View view = inflater.inflate(R.layout.li_grid_item_tool_new, null,
					false);
			TextView toolsText = (TextView) view.findViewById(R.id.tools_txt);
			ImageView toolsImg = (ImageView) view.findViewById(R.id.tools_img);
			ImageView toolsBadge = (ImageView) view
					.findViewById(R.id.tools_badge);

			toolsText.setText(item.getToolName());
			toolsImg.setImageResource(Utility.getResIdByName(ToolsActivity.this,
					"drawable", "no_text_tools_" + item.getToolType()));

			int flag = item.getFlag();
			// Flag 1 shows the new-content tip and flag 2 shows the "new" image; any other value
			// hides the badge.
			if (flag == 1) {
				toolsBadge.setVisibility(View.VISIBLE);
				toolsBadge.setImageResource(R.drawable.tools_new_content_tip);
			} else if (flag == 2) {
				toolsBadge.setVisibility(View.VISIBLE);
				toolsBadge.setImageResource(R.drawable.tools_new);
			} else
				toolsBadge.setVisibility(View.GONE);

			toolViews.add(view);
		}
		return toolViews;
	}

	private void bindNetStateService() {
		netUnavailableView = findViewById(R.id.net_unavailable);
		// Sets the banner from the current state straight away, so it is right before the service
		// connects and starts sending changes.
		if (!NetHelper.IsNetConnected(context)) {
			netUnavailableView.setVisibility(View.VISIBLE);
		}
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				netStateService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				netStateService = ((NetStateService.MyBinder) service)
						.getService();
				netStateService.addNetStateListener(onGetConnectState);
			}
		};
		Intent service = new Intent(context, NetStateService.class);
		// Bound through the application context with BIND_AUTO_CREATE, so the unbind in onDestroy
		// must use the same context.
		context.bindService(service, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		updateToolsPosition();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// netStateService is null before the connection completes or after a disconnect; in that
		// case there is no listener to remove.
		if (netStateService != null) {
			netStateService.removeNetStateListener(onGetConnectState);
		}
		context.unbindService(serviceConnection);
	}

	private void updateToolsPosition() {
		// Maps each display slot to a data index. Example: {2,0,1} stores position 0 for the tool
		// at data index 2, position 1 for index 0, and position 2 for index 1.
		int[] indexInPosition = toolGridView.getIndexInPosition();

		toolsDB.open();
		for (int i = 0; i < toolsDatas.size(); i++) {
			ToolsItem toolsItem = toolsDatas.get(indexInPosition[i]);
			toolsDB.updateToolPosition(toolsItem.getId(), i);
		}
		toolsDB.close();
	}

	@Override
	public void onBackPressed() {
		// The order is saved before the exit prompt, so it is stored even if the app quits from
		// that prompt.
		updateToolsPosition();
		Utility.exitConfirm(this);
	}

}
