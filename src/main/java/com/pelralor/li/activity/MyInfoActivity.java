/*
 * Shows the student's profile: avatar, name, gender icon, a grade image clipped by the openCount
 * preference, and rows for number, university, academy, major and class. The data comes from
 * StudentInfoPrefUtil, but a blank StudentInfo is used when the stored profile belongs to a
 * university other than the selected one. onCreate sets the context before the views are found,
 * and finds the views before they are filled.
 */
package com.pelralor.li.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.MyDampView;
import com.ixrazo.nis.njust.MyListView;
import com.ixrazo.nis.njust.R;
import com.pelralor.li.model.StudentInfo;
import com.pelralor.li.preference.StudentInfoPrefUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.swipeback.SwipeBackActivity;

public class MyInfoActivity extends SwipeBackActivity {
	private Context context;
	
	private TextView nameTxt;
	private ImageView avatarImg;
	private ImageView genderImg;
	private ImageView gradeImg;
	private ImageView avatarBgImg;
	private MyDampView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_setting_my_info_new);
		Utility.setTitle(this,"我的资料");
		Utility.enableBack(this);
		
		initVariable();
		findViews();
		initViews();
	}
	
	private void initVariable() {
		context = this.getApplicationContext();
	}
	
	private void findViews() {
		nameTxt = (TextView)findViewById(R.id.name_info);
		avatarImg = (ImageView)findViewById(R.id.avatar_info);
		genderImg = (ImageView)findViewById(R.id.gender_info);
		gradeImg = (ImageView)findViewById(R.id.grade_info);
		avatarBgImg = (ImageView)findViewById(R.id.avatar_info_bg);
		scrollView = (MyDampView)findViewById(R.id.scroll_info_view);
	}
	
	private void initViews() {
		// The damped scroll view is given the avatar background image.
		scrollView.setImageView(avatarBgImg);
		initStudentInfo();
		initGrade();
	}
	
	private void initGrade() {
		int openCount = Utility.getPrefInt(context, "openCount");
		// The grade image's drawable must be a ClipDrawable, or this cast fails. Its level runs
		// from 0 to 10000, so 20 counts fill it: openCount 5 gives 5/20*10000 = 2500, a quarter
		// shown. The float cast avoids integer division, which would give 0 for any count below
		// 20.
		ClipDrawable ratingclipDrawable = (ClipDrawable)gradeImg.getDrawable();
		ratingclipDrawable.setLevel((int)((float)openCount/20 * 10000));
	}
	
	private void initStudentInfo() {
		StudentInfo studentInfo = StudentInfoPrefUtil.retrieveStudentInfo(this);
		// The stored profile is used only when it was saved for the currently selected university;
		// otherwise an empty StudentInfo goes through the fallbacks below.
		if(Utility.getPrefInt(context, "universityId") != 
				Utility.getPrefInt(context, "belongUniversityID")) {
			studentInfo = new StudentInfo();
		}
		String avatarStr = studentInfo.getPictureUri();
		String nameStr = studentInfo.getStudentName();
		// An empty picture name falls back to the ic_launcher drawable; the value is always used
		// as a drawable resource name.
		if(studentInfo.getPictureUri().equals("")) {
			avatarStr = "ic_launcher";
		}
		if(studentInfo.getStudentName().equals("")) {
			nameStr = "i校园";
		}
		
		avatarImg.setImageResource(Utility.getResIdByName(this, "drawable", avatarStr));
		nameTxt.setText(nameStr);
		// Only the exact string "男" selects the male icon; any other value, including an empty
		// one, shows the female icon.
		if(studentInfo.getGender().equals("男")) {
			genderImg.setImageResource(R.drawable.student_sex_male);
		}else {
			genderImg.setImageResource(R.drawable.student_sex_female);
		}
		
		Resources resources = getResources();
		
		String university = String.format(resources.getString(R.string.my_info_university), 
				Utility.getPrefString(this, "universityName"));
		String academy = String.format(resources.getString(R.string.my_info_college), 
				studentInfo.getAcademy());
		String major = String.format(resources.getString(R.string.my_info_major), 
				studentInfo.getMajor());
		String id = String.format(resources.getString(R.string.my_info_id), 
				studentInfo.getStudentNumber());
		String className = "班级："+studentInfo.getClassName();
		// The array order is the row order: number, university, academy, major, class.
		String []strings = {id,university,academy,major,className};

		ArrayAdapter <String>adapter = new ArrayAdapter<String>(this, R.layout.li_list_item_setting_my_info, strings);
		MyListView list = (MyListView) findViewById(R.id.myinfo_list);
		list.setAdapter(adapter);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
