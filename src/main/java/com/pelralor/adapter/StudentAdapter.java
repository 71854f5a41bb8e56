/*
 * Lists classmates, one row per StudentMatesItem, showing a head image looked up by drawable name,
 * a sex icon, name, college, major and class. Callers swap the data with the overloaded
 * notifyDataSetChanged.
 */
package com.pelralor.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.bean.StudentMatesItem;
import com.pelralor.li.utility.Utility;

import java.util.ArrayList;

public class StudentAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;

	ArrayList<StudentMatesItem> studentDatas;
	/**
	 * These widget fields are shared and are reassigned for each row inside getView.
	 */
	ImageView studenthead, studentsex;
	TextView studentname, studentcolloge, studentmajor, studentClass;

	public StudentAdapter(Context context,
			ArrayList<StudentMatesItem> studentDatas) {
		mContext = context;
		this.studentDatas = studentDatas;
	}

	@Override
	public int getCount() {
		return studentDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return studentDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the backing list and then notifies, so the list redraws from the new data.
	 */
	public void notifyDataSetChanged(ArrayList<StudentMatesItem> studentDatas) {
		super.notifyDataSetChanged();
		this.studentDatas = studentDatas;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		// A recycled view is reused; a new one is inflated only when none is given.
		if (v == null) {
			v = inflater.inflate(R.layout.student_item, null);
		}

		// The row's view id is set to its position.
		v.setId(position);
		studenthead = (ImageView) v.findViewById(R.id.img_studetn_head);
		studentsex = (ImageView) v.findViewById(R.id.student_sex);
		studentname = (TextView) v.findViewById(R.id.student_name);
		studentcolloge = (TextView) v.findViewById(R.id.student_colloge);
		studentmajor = (TextView) v.findViewById(R.id.student_major);
		studentClass = (TextView) v.findViewById(R.id.studentClass);

		// The head image is the drawable whose name is stored in the item's student_head string.
		studenthead.setImageResource(Utility.getResIdByName(mContext, "drawable", studentDatas.get(position)
				.getStudent_head()));

		// In both branches the icon is female when the sex string equals "女" and male for any
		// other value. getStudent_sex must not return null, or equals throws.
		if (!studentDatas.get(position).getStudent_head().equals("")) {
			if (studentDatas.get(position).getStudent_sex().equals("女")) {
				studentsex.setImageResource(R.drawable.student_sex_female);
			} else {
				studentsex.setImageResource(R.drawable.student_sex_male);
			}
		} else {
			if (studentDatas.get(position).getStudent_sex().equals("女")) {
				studentsex.setImageResource(R.drawable.student_sex_female);
			} else {
				studentsex.setImageResource(R.drawable.student_sex_male);
			}
		}

		studentname.setText(studentDatas.get(position).getStudent_name());
		studentcolloge.setText(studentDatas.get(position).getStudent_colloge());

		studentmajor.setText(studentDatas.get(position).getStudent_major());
		// Appends " 班" to the class value, so class "3" shows as "3 班".
		studentClass.setText(studentDatas.get(position).getStudent_class()
				+ " 班");

		return v;
	}

	/**
	 * Resolves the drawable named name in this app's package and decodes it into a Bitmap.
	 */
	public Bitmap getRes(String name) {
		ApplicationInfo appInfo = mContext.getApplicationInfo();
		int resID = mContext.getResources().getIdentifier(name, "drawable",
				appInfo.packageName);
		return BitmapFactory.decodeResource(mContext.getResources(), resID);
	}

}
