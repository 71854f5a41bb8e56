/*
 * Same row scheme as the larger course adapter, but each row shows only the row number, course
 * name, classroom and a detail arrow. Entries with id -1 have their fields hidden, and rows are
 * reused through a tag-held ViewHolder.
 */
package com.pelralor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.bean.CouserItem;

import java.util.ArrayList;

public class CourseStyleAdapterSmall extends BaseAdapter {
	Context mContext;
	ArrayList<CouserItem> courseDatas;
	LayoutInflater inflater;

	public CourseStyleAdapterSmall(Context context,
			ArrayList<CouserItem> courseDatas) {
		mContext = context;
		this.courseDatas = courseDatas;
		inflater = (LayoutInflater) mContext.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return courseDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return courseDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView rowNumberText;
		public TextView courseNameText;
		public TextView classroomText;
		public ImageView gotoCourseDetailImg;
	}

	/**
	 * INVISIBLE keeps the row's layout size. The row number stays visible, so even empty slots
	 * stay numbered.
	 */
	public void setCourseVisibable(ViewHolder holder, Boolean visable) {
		if (visable) {
			holder.courseNameText.setVisibility(View.VISIBLE);
			holder.classroomText.setVisibility(View.VISIBLE);
			holder.gotoCourseDetailImg.setVisibility(View.VISIBLE);
		} else {
			holder.courseNameText.setVisibility(View.INVISIBLE);
			holder.classroomText.setVisibility(View.INVISIBLE);
			holder.gotoCourseDetailImg.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.li_list_item_course_small,
					null);
			holder.rowNumberText = (TextView) convertView
					.findViewById(R.id.rowNumberText);
			holder.courseNameText = (TextView) convertView
					.findViewById(R.id.courseNameText);
			holder.classroomText = (TextView) convertView
					.findViewById(R.id.classroomText);
			holder.gotoCourseDetailImg = (ImageView) convertView
					.findViewById(R.id.gotoCourseDetailImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Position 0 is shown as "1".
		holder.rowNumberText.setText((position + 1) + "");


		// Id -1 hides the fields without clearing their text.
		if (courseDatas.get(position).getId() == -1) {
			setCourseVisibable(holder, false);// 隐藏行程
		} else {
			// Re-shows the fields, since a recycled row may still be hidden from a -1 entry.
			setCourseVisibable(holder, true);
			holder.courseNameText.setText(courseDatas.get(position)
					.getCourse_name());
			holder.classroomText.setText(courseDatas.get(position)
					.getCourse_classroom());
		}

		return convertView;
	}

}
