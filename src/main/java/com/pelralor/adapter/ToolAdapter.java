/*
 * Feeds a list of ToolsItem beans to a list or grid, one recycled tools_view_item row per entry.
 * getView fills each row with the tool's name, an icon picked by tool type, and an optional badge
 * picked by flag. The icon is found at run time by building a drawable name and asking
 * getResIdByName for its id.
 */
package com.pelralor.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.bean.ToolsItem;

import java.util.ArrayList;

public class ToolAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Held by reference, not copied, so changes to the caller's list show up in getCount and
	 * getView.
	 */
	ArrayList<ToolsItem> toolsDatas;

	public ToolAdapter(Context context, ArrayList<ToolsItem> toolsDatas) {
		mContext = context;
		this.toolsDatas = toolsDatas;

	}

	@Override
	public int getCount() {
		return toolsDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return toolsDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A row is inflated only when the list offers no recycled view; otherwise the ViewHolder
		// stored in its tag is reused, skipping the findViewById calls.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tools_view_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt = (TextView) convertView
					.findViewById(R.id.tools_txt);
			viewHolder.img_main = (ImageView) convertView
					.findViewById(R.id.tools_img);
			viewHolder.img_new = (ImageView) convertView
					.findViewById(R.id.tools_new);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ToolsItem item = toolsDatas.get(position);

		viewHolder.txt.setText(item.getToolName());

		int type = item.getToolType();

		// Types outside 1..26 are clamped to 26, so type 7 gives "tools7" while 0 or 27 both give
		// "tools26".
		if (type < 1 || type > 26) {

			type = 26;
		}

		viewHolder.img_main.setImageResource(getResIdByName("drawable",
				"tools" + type));

		int flag = item.getFlag();
		// Flag 1 shows the content-tip badge, 2 shows the new badge, and anything else hides it;
		// the hide branch matters because a recycled row may still show an earlier badge.
		if (flag == 1) {
			viewHolder.img_new.setVisibility(View.VISIBLE);
			viewHolder.img_new
					.setImageResource(R.drawable.tools_new_content_tip);
		} else if (flag == 2) {
			viewHolder.img_new.setVisibility(View.VISIBLE);
			viewHolder.img_new.setImageResource(R.drawable.tools_new);
		} else {
			viewHolder.img_new.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView txt;
		public ImageView img_main;
		public ImageView img_new;
	}

	/**
	 * Looks a resource up by type and name in the app's own package, turning "tools7" under
	 * "drawable" into its generated id.
	 */
	private int getResIdByName(String defType, String name) {
		ApplicationInfo appInfo = mContext.getApplicationInfo();
		int resID = mContext.getResources().getIdentifier(name, defType,
				appInfo.packageName);
		return resID;
	}
}
