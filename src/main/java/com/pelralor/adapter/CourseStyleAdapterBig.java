/*
 * Feeds a list with one row per course entry, in list order, showing a 1-based row number, course
 * name, classroom, teacher and weeks. An entry with id -1 keeps its row number but hides the other
 * fields. Rows are reused through a ViewHolder stored as the view's tag, so findViewById runs only
 * when a row is first inflated.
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

public class CourseStyleAdapterBig extends BaseAdapter {
	Context mContext;
	ArrayList<CouserItem> courseDatas;
	LayoutInflater inflater;
	/**
	 * Shared field that each getView call overwrites; it is only meaningful during that call.
	 */
	ViewHolder holder;

	public CourseStyleAdapterBig(Context context,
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

		public TextView teacherText;
		public TextView timeText;
		public ImageView gotoCourseDetailImg;
		public View divider;
	}

	/**
	 * INVISIBLE rather than GONE keeps a hidden row the same height as a filled one. The row
	 * number and divider are never hidden.
	 */
	public void setCourseVisibable(ViewHolder holder, Boolean visable) {
		if (visable) {
			holder.courseNameText.setVisibility(View.VISIBLE);

			holder.classroomText.setVisibility(View.VISIBLE);
			holder.teacherText.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.gotoCourseDetailImg.setVisibility(View.VISIBLE);
		} else {
			holder.courseNameText.setVisibility(View.INVISIBLE);

			holder.classroomText.setVisibility(View.INVISIBLE);
			holder.teacherText.setVisibility(View.INVISIBLE);
			holder.timeText.setVisibility(View.INVISIBLE);
			holder.gotoCourseDetailImg.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.li_list_item_course, null);
			holder.rowNumberText = (TextView) convertView
					.findViewById(R.id.rowNumberText);
			holder.courseNameText = (TextView) convertView
					.findViewById(R.id.courseNameText);
			holder.classroomText = (TextView) convertView
					.findViewById(R.id.classroomText);
			holder.teacherText = (TextView) convertView
					.findViewById(R.id.teacherText);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.timeText);
			holder.gotoCourseDetailImg = (ImageView) convertView
					.findViewById(R.id.gotoCourseDetailImg);
			holder.divider = convertView.findViewById(R.id.vertical_divider);

			convertView.setTag(holder);

		} else {
			// A recycled row brings back the holder it was tagged with when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions start at 0, so position 0 shows "1".
		holder.rowNumberText.setText((position + 1) + "");

		// Id -1 marks an empty slot. Its texts are hidden rather than cleared, so old text from a
		// recycled row stays set but unseen.
		if (courseDatas.get(position).getId() == -1) {
			setCourseVisibable(holder, false);// 隐藏行程
		} else {
			// Must re-show the fields, because a recycled row may have been hidden by an earlier
			// -1 entry.
			setCourseVisibable(holder, true);

			holder.courseNameText.setText(courseDatas.get(position)
					.getCourse_name());

			holder.classroomText.setText(courseDatas.get(position)
					.getCourse_classroom());

			holder.teacherText.setText(courseDatas.get(position)
					.getTeacher_name());

			holder.timeText.setText(courseDatas.get(position).getWhich_weeks());
		}
		return convertView;
	}

}
