/*
 * Supplies one day cell per string in the weekdays array for a grid. The current weekday is read
 * once from TimeUtil.getWeek in the constructor. The cell matching it is marked by tagging its
 * TextView with its position.
 */
package com.pelralor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.utils.TimeUtil;

public class WeekdayAdapter extends BaseAdapter {

	Context mContext;
	String weekdays[];
	LayoutInflater inflater;
	int dayofweek;

	public WeekdayAdapter(Context context, String weekdays[]) {
		this.mContext = context;
		this.weekdays = weekdays;
		dayofweek = TimeUtil.getWeek();
	}

	@Override
	public int getCount() {
		return this.weekdays.length;
	}

	@Override
	public Object getItem(int position) {
		return this.weekdays[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

		// Each call inflates a fresh view and ignores convertview, so no cell is reused.
		inflater = (LayoutInflater) mContext
				.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.li_grid_item_day, null);

		// The cell's view id is set to its position, so a click handler can read the index from
		// the view.
		v.setId(position);

		TextView week_type_item = (TextView) v
				.findViewById(R.id.week_type_txt);

		week_type_item.setText(weekdays[position]);

		// getWeek is compared as 1-based: when dayofweek is 3, only position 2 gets a tag, and
		// other cells keep a null tag.
		if (position + 1 == dayofweek) {

			week_type_item.setTag(position);
		}

		return v;
	}

}
