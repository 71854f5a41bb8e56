/*
 * Lets the user pick a university from the fixed lists in Constant, shown through SchoolAdapter.
 * It then either switches to that school locally or registers it with the server before opening
 * HomeActivity. onCreate reads the launch extra, builds the list in setUpView and, on first run,
 * overlays GuidFragment, which calls back through handler to remove itself. A tapped row goes to
 * selectSchool, which compares the chosen ID with the stored "universityId" and
 * "belongUniversityID" preferences to pick one of three outcomes. The launch mode also sets the
 * title and what Back does.
 */
package com.pelralor.li.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.MyApplication;
import com.ixrazo.nis.njust.OnRemoveFragmentHandler;
import com.ixrazo.nis.njust.R;
import com.pelralor.db.CourseDB;
import com.pelralor.fragment.GuidFragment;
import com.pelralor.li.net.AsyncTaskListener;
import com.pelralor.li.net.InitCommunication;
import com.pelralor.li.preference.CourseOverallInfoPrefUtil;
import com.pelralor.li.preference.StudentInfoPrefUtil;
import com.pelralor.li.utility.Constant;
import com.pelralor.li.utility.Utility;
import com.pelralor.swipeback.SwipeBackActivity;

import org.apache.http.client.HttpClient;

public class SelectSchoolActivity extends SwipeBackActivity implements OnRemoveFragmentHandler {

	/**
	 * Application context set in onCreate; used for preferences, toasts, the adapter and the
	 * HomeActivity intent.
	 */
	private Context context;

	private GuidFragment guideFragment;
	private FragmentManager mFragmentManager;
	/**
	 * True when opened from the settings screen; decides the title in setUpView and the Back
	 * behaviour.
	 */
	private boolean fromSetting;

	private HttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.li_activity_select_school);

		// getExtras() is dereferenced directly, so every launching intent must carry an extras
		// bundle; a missing "form_setting_activity" key reads as false.
		fromSetting = getIntent().getExtras().getBoolean("form_setting_activity");

		context = getApplicationContext();

		// Shared HTTP client from the application, handed to InitCommunication for the school
		// request.
		client = ((MyApplication) getApplication()).getHttpClient();

		// Must run after fromSetting is read, because setUpView chooses the title from it.
		setUpView();
		// The guide overlay appears only while this preference is true (default true); handler
		// sets it to false once the guide is dismissed, so it shows once. mFragmentManager and
		// guideFragment are assigned only in this branch, and removeGuideFragment depends on them.
		if (Utility.getPrefBoolean(this, "firstRunFlag_4_2", true)) {

			mFragmentManager = getSupportFragmentManager();
			FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
			guideFragment = GuidFragment.newInstance();
			mTransaction.add(R.id.container, guideFragment, "guideFragment");
			mTransaction.commit();
			// Registers this activity as the callback that later triggers handler.
			guideFragment.setRemoveHandler(this);
		}
	}

	private void setUpView() {

		if (fromSetting) {
			Utility.setTitle(this, "切换学校");
		} else {
			Utility.setTitle(this, "选择学校");
		}

		Utility.enableBack(this);

		ListView lv = (ListView) findViewById(R.id.lv_school);
		SchoolAdapter adapter = new SchoolAdapter(context);

		View currentSchoolContainer = findViewById(R.id.container_cotainer);
		TextView currentSchool = (TextView) findViewById(R.id.current_school);
		// The current-school banner is hidden while no school name has been stored, that is while
		// the stored string is empty.
		if (Utility.getPrefString(context, "universityName").equals("")) {
			currentSchoolContainer.setVisibility(View.GONE);
		} else {
			currentSchoolContainer.setVisibility(View.VISIBLE);
			currentSchool.setText("当前学校：" + Utility.getPrefString(context, "universityName"));
		}

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
	}

	private OnItemClickListener listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectSchool(position);
		}
	};

	/**
	 * Positions index the parallel Constant arrays. The already-selected school just closes the
	 * screen. The school matching "belongUniversityID" is switched to locally with no request. Any
	 * other school is sent to the server first. Both switching paths raise the messages and tools
	 * changed flags.
	 */
	private void selectSchool(int position) {
		final int universityID = Constant.UNIVERSITY_ID[position];
		final String universityName = Constant.UNIVERSITY_NAME[position];

		if (Utility.getPrefInt(context, "universityId") == universityID) {
			finish();
		} else {
			if (Utility.getPrefInt(context, "belongUniversityID") == universityID) {
				Utility.setPrefInt(context, "universityId", universityID);
				Utility.setPrefString(context, "universityName", universityName);
				Utility.setPrefBoolean(context, "messagesStateChangedFlag", true);
				Utility.setPrefBoolean(context, "toolsStateChangedFlag", true);
				finish();
			} else {
				// Preferences are written only after the server answers "success", so a failed
				// request leaves the previous school in place and only shows the returned message
				// as a toast.
				InitCommunication communication = new InitCommunication(this, client, true,
						"ixiaoyuan/main/university", universityID);
				communication.setListener(new AsyncTaskListener() {

					@Override
					public void onResult(String result) {
						if (result.equals("success")) {
							Utility.setPrefBoolean(context, "messagesStateChangedFlag", true);
							Utility.setPrefBoolean(context, "toolsStateChangedFlag", true);
							Utility.setPrefInt(context, "universityId", universityID);
							Utility.setPrefString(context, "universityName", universityName);
							// The extra tells HomeActivity the launch came from here; this screen
							// is not finished on this path.
							Intent intent = new Intent(context, HomeActivity.class);
							intent.putExtra("from_select_school_activity", true);
							startActivity(intent);
							overridePendingTransition(R.anim.left_in, 0);
						} else {
							Utility.showShortToast(context, result);
						}
					}
				});
				communication.start();
			}
		}
	}

	/**
	 * Clears the stored course summary, student info, local course table, the has-course flag and
	 * the saved student number and password.
	 */
	private void reset() {
		Utility.setPrefString(context, "totalCourse", "");
		CourseOverallInfoPrefUtil.delCourseOverallInfo(context);
		StudentInfoPrefUtil.delStudentInfo(context);
		delCourse();
		Utility.setPrefBoolean(context, "hasCourseFlag", false);

		Utility.setPrefString(context, "studentNumber", "");
		Utility.setPrefString(context, "password", "");
	}

	/**
	 * 删除本地课表
	 */
	protected void delCourse() {
		// The database is opened before clearing and closed again afterwards on each call.
		CourseDB courseDB = new CourseDB(context);
		courseDB.open();
		courseDB.clearAllCourse();
		courseDB.close();
	}

	@Override
	public void onBackPressed() {
		// From settings Back just returns to the caller; otherwise it goes through the exit
		// confirmation.
		if (fromSetting) {
			finish();
		} else {
			Utility.exitConfirm(this);
		}
	}

	public class SchoolAdapter extends BaseAdapter {

		private Context context;

		public SchoolAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Row count comes from UNIVERSITY_ID, so UNIVERSITY_NAME and UNIVERSITY_INTRODUCTION
			// must be at least as long, or getView throws for the last rows.
			return Constant.UNIVERSITY_ID.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// New rows are inflated and their three child views cached in a ViewHolder; recycled
			// rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.li_list_item_select_school, null);
				viewHolder = new ViewHolder();
				viewHolder.schoolIcon = (ImageView) convertView.findViewById(R.id.school_icon);
				viewHolder.schoolName = (TextView) convertView.findViewById(R.id.school_name);
				viewHolder.schoolIntroduction = (TextView) convertView.findViewById(R.id.school_introduction);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The icon drawable is looked up by a name built from the ID: an ID of 7 looks up
			// drawable "s7".
			viewHolder.schoolIcon.setImageResource(Utility.getResIdByName(context, "drawable", "s"
					+ Constant.UNIVERSITY_ID[position]));
			viewHolder.schoolName.setText(Constant.UNIVERSITY_NAME[position]);
			viewHolder.schoolIntroduction.setText(Constant.UNIVERSITY_INTRODUCTION[position]);

			return convertView;
		}

		class ViewHolder {
			public ImageView schoolIcon;
			public TextView schoolName;
			public TextView schoolIntroduction;
		}
	}

	/**
	 * Callback from GuidFragment: removes the guide and clears the first-run flag so it is not
	 * shown on later launches.
	 */
	@Override
	public void handler() {
		removeGuideFragment();
		Utility.setPrefBoolean(this, "firstRunFlag_4_2", false);
	}

	/**
	 * 移除介绍fragment
	 */
	public void removeGuideFragment() {

		// Relies on mFragmentManager and guideFragment from onCreate's first-run branch; both are
		// null if that branch did not run.
		FragmentTransaction removeTransaction = mFragmentManager.beginTransaction();
		removeTransaction.setCustomAnimations(R.anim.fragment_rigth_in, R.anim.fragment_left_out);
		removeTransaction.remove(guideFragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are paired with the activity lifecycle.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
