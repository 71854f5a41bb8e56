/*
 * Lists each string in chooses as one row of text, with position as the item id.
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

public class PhotoChooseAdapter extends BaseAdapter {
	Context mContext;
	String[] chooses;
	LayoutInflater inflater;
	int dayofweek;

	public PhotoChooseAdapter(Context context, String[] chooses) {
		mContext = context;
		this.chooses = chooses;

		dayofweek = TimeUtil.getWeek();
	}

	@Override
	public int getCount() {
		return chooses.length;
	}

	@Override
	public Object getItem(int position) {
		return chooses[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row.
		inflater = (LayoutInflater) mContext.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_photochoose_item, null);
		TextView forum_photo_txt = (TextView) v
				.findViewById(R.id.forum_photo_txt);
		forum_photo_txt.setText(chooses[position]);
		return v;
	}
}
