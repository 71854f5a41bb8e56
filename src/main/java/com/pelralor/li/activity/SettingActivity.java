/*
 * Settings screen showing the student's profile header and a five-row action list. onResume
 * reloads the stored StudentInfo, or uses an empty one when the selected university differs from
 * the student's own. initStudentInfo then fills the avatar, name, gender icon and a level bar
 * driven by an open count. List taps are dispatched by position in onItemClick, so row order must
 * match the imgs list and the setting_strings array. Network actions use the application's shared
 * HttpClient with AsyncTaskListener callbacks that receive "success" or a message to toast; the
 * captcha and version dialogs chain from those callbacks.
 */
package com.pelralor.li.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.MyApplication;
import com.ixrazo.nis.njust.MyDampView;
import com.ixrazo.nis.njust.R;
import com.pelralor.li.dialog.CaptchaDialog;
import com.pelralor.li.dialog.ConfirmDialog;
import com.pelralor.li.dialog.ConfirmDialog.ConfirmDialogListener;
import com.pelralor.li.dialog.DialogListener;
import com.pelralor.li.dialog.FindNewVersionDialog;
import com.pelralor.li.model.StudentInfo;
import com.pelralor.li.net.AsyncTaskListener;
import com.pelralor.li.net.CheckVersionCommunication;
import com.pelralor.li.net.LoginCommunication;
import com.pelralor.li.preference.StudentInfoPrefUtil;
import com.pelralor.li.utility.Utility;

import java.util.Arrays;
import java.util.List;

import org.apache.http.client.HttpClient;

public class SettingActivity extends FragmentActivity implements OnItemClickListener, OnClickListener {

	/**
	 * Application context used for preferences, toasts and some intents; dialogs are built with
	 * the activity itself because they need a window.
	 */
	private Context context;

	private ImageView avatarImg;
	private TextView nameTxt;
	private ImageView genderImg;
	private ImageView gradeImg;
	private ListView list_setting;
	private View my_info;
	private MyDampView scroll_view;

	private HttpClient client;

	private boolean promoted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.li_activity_setting);

		init();
	}

	private void init() {
		context = getApplicationContext();

		client = ((MyApplication) getApplication()).getHttpClient();

		avatarImg = (ImageView) findViewById(R.id.avatar);
		nameTxt = (TextView) findViewById(R.id.name);
		genderImg = (ImageView) findViewById(R.id.gender);
		gradeImg = (ImageView) findViewById(R.id.grade);
		scroll_view = (MyDampView) findViewById(R.id.scroll_view);
		ImageView avatarBg = (ImageView) findViewById(R.id.avatar_bg);

		scroll_view.setImageView(avatarBg);

		avatarImg.setOnClickListener(this);

		my_info = findViewById(R.id.my_info_container);
		my_info.setOnClickListener(this);

		list_setting = (ListView) findViewById(R.id.list);
		// Icon order fixes what each position does in onItemClick: 0 confirms and opens
		// LoginActivity, 1 opens SelectSchoolActivity, 2 FeedbackActivity, 3 runs checkVersion, 4
		// opens AboutIXiaoyuan. getCount uses this list's size, so the string array needs at least
		// five entries.
		List<Integer> imgs = Arrays.asList(R.drawable.icon_setting_redownload_timetable,
				R.drawable.icon_setting_change_school, R.drawable.icon_setting_feedback,
				R.drawable.icon_setting_version_update, R.drawable.icon_setting_about);
		List<String> strs = Arrays.asList(getResources().getStringArray(R.array.setting_strings));
		SettingListAdapter adapter = new SettingListAdapter(this, imgs, strs);
		list_setting.setAdapter(adapter);
		list_setting.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loaded in onResume rather than onCreate, so a school switch or profile change made
		// elsewhere shows when the user returns.
		StudentInfo studentInfo = StudentInfoPrefUtil.retrieveStudentInfo(this);
		// When the selected school is not the one the stored student belongs to, a fresh
		// StudentInfo replaces the stored profile.
		if (Utility.getPrefInt(context, "universityId") != Utility.getPrefInt(context, "belongUniversityID"))
			studentInfo = new StudentInfo();
		initStudentInfo(studentInfo);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 初始化个人信息
	 * 
	 * @param studentInfo
	 */
	private void initStudentInfo(StudentInfo studentInfo) {
		String avatarStr;
		String nameStr;
		// An empty picture URI falls back to the launcher icon; otherwise the string itself is
		// used as a drawable resource name, not loaded as a URI.
		if (studentInfo.getPictureUri().equals("")) {
			avatarStr = "ic_launcher";
		} else {
			avatarStr = studentInfo.getPictureUri();
		}
		if (studentInfo.getStudentName().equals("")) {
			nameStr = "i校园";
		} else {
			nameStr = studentInfo.getStudentName();
		}
		avatarImg.setImageResource(Utility.getResIdByName(this, "drawable", avatarStr));
		nameTxt.setText(nameStr);
		// Only the exact string "男" picks the male icon; any other value, including empty, shows
		// the female icon.
		if (studentInfo.getGender().equals("男")) {
			genderImg.setImageResource(R.drawable.student_sex_male);
		} else {
			genderImg.setImageResource(R.drawable.student_sex_female);
		}
		int openCount = Utility.getPrefInt(context, "openCount");
		ClipDrawable ratingclipDrawable = (ClipDrawable) gradeImg.getDrawable();

		// Maps the open count onto the 0–10000 level range with 20 opens as full: openCount 5
		// gives 5/20*10000 = 2500, a quarter shown, and 20 gives 10000. The float cast keeps
		// counts below 20 from truncating to zero.
		ratingclipDrawable.setLevel((int) (((float) openCount / 20) * 10000));

	}

	/**
	 * 提示用户登录
	 */
	private void promoteLogin() {
		// Asks whether to log in; confirming opens LoginActivity and declining does nothing.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMsg("您尚未登录，是否现在登录？");
		dialog.setListener(new ConfirmDialogListener() {

			@Override
			public void onDialogPositiveClick(Dialog dialog) {
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));

			}

			@Override
			public void onDialogNegativeClick(Dialog dialog) {

			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The avatar and the info container both open MyInfoActivity.
		switch (v.getId()) {
		case R.id.avatar:
			startActivity(new Intent(this, MyInfoActivity.class));
			break;
		case R.id.my_info_container:
			startActivity(new Intent(this, MyInfoActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMsg(getResources().getString(R.string.reload_course_msg));
			dialog.setListener(new ConfirmDialogListener() {

				@Override
				public void onDialogPositiveClick(Dialog dialog) {
					startActivity(new Intent(context, LoginActivity.class));
				}

				@Override
				public void onDialogNegativeClick(Dialog dialog) {

				}
			});
			dialog.show();
			break;
		case 1:
			Intent intent = new Intent(this, SelectSchoolActivity.class);
			// Sets the extra SelectSchoolActivity reads to use the switch title and plain Back.
			intent.putExtra("form_setting_activity", true);
			startActivity(intent);
			StatService.onEvent(this, "change_school_settings", "pass", 1);
			break;
		case 2:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case 3:
			checkVersion();
			StatService.onEvent(this, "check_version", "pass", 1);
			break;
		case 4:
			Intent intent_textMessage = new Intent(this, AboutIXiaoyuan.class);
			intent_textMessage.putExtra("form_setting_activity", true);

			startActivity(intent_textMessage);
			StatService.onEvent(this, "about_ixiaoyuan", "pass", 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Without a saved password the user is sent to LoginActivity. Otherwise a login starts with
	 * the stored student number and password, and a "需要验证码" result leads to showCaptchaDialog.
	 */
	protected void redownloadCourse() {
		String password = Utility.getPrefString(context, "password");
		if (password.equals("")) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		} else {
			String userName = Utility.getPrefString(context, "studentNumber");

			LoginCommunication communication = new LoginCommunication(this, client);
			communication.setListener(new AsyncTaskListener() {

				@Override
				public void onResult(String result) {
					if (result.equals("success")) {
						Utility.showShortToast(context, "下载课表成功");
					} else if (result.equals("需要验证码")) {
						showCaptchaDialog();
					} else {
						Utility.showShortToast(context, result);
					}
				}
			});
			Log.e("", userName);
			communication.start(userName, password);
		}

	}

	/**
	 * Needs a captcha image URL already stored under "captchaImgURL"; if it is empty only a toast
	 * is shown. On confirm it repeats the login with the stored credentials plus the typed
	 * captcha. Another captcha result opens a fresh dialog, so the loop runs until success,
	 * another error or cancel.
	 */
	public void showCaptchaDialog() {
		final CaptchaDialog dialog = new CaptchaDialog(this, client);

		String captchaImgURL = Utility.getPrefString(this, "captchaImgURL", "");
		if (captchaImgURL.equals("")) {
			Utility.showShortToast(this, "获取验证码失败,请稍后重试");
		} else {
			dialog.setCaptchaImgURL(captchaImgURL);
			dialog.setListener(new DialogListener() {

				@Override
				public void onPositiveBtnClick(Dialog arg0) {
					String captcha = dialog.getCaptcha();
					String userName = Utility.getPrefString(context, "studentNumber");
					String passWord = Utility.getPrefString(context, "password");
					LoginCommunication communication = new LoginCommunication(SettingActivity.this, client);
					communication.setListener(new AsyncTaskListener() {

						@Override
						public void onResult(String result) {
							if (result.equals("success")) {

								Utility.showShortToast(context, "下载课表成功");

							} else if (result.equals("需要验证码")) {
								showCaptchaDialog();
							} else {
								Utility.showShortToast(context, result);
							}
						}
					});
					communication.start(userName, passWord, captcha);

				}

				@Override
				public void onNegativeBtnClick(Dialog arg0) {

				}
			});
			dialog.show();
		}
	}

	/**
	 * Any result other than "success" is shown as a toast; on success the details come from
	 * preferences in showFindNewVersionDialog.
	 */
	private void checkVersion() {
		CheckVersionCommunication checkVersion = new CheckVersionCommunication(this, client);
		checkVersion.setListener(new AsyncTaskListener() {
			@Override
			public void onResult(String result) {
				if (result.equals("success")) {
					showFindNewVersionDialog();
				} else {
					Utility.showShortToast(context, result);
				}
			}
		});
		checkVersion.start();
	}

	/**
	 * 有新版本时弹出提示，否则提示已是最新版本
	 */
	protected void showFindNewVersionDialog() {
		// The flag, title, description and URL are read from preferences, not from the request
		// result, so they must be stored before the "success" callback fires.
		boolean hasNewVersion = Utility.getPrefBoolean(context, "hasNewVersion");
		long currentTime = System.currentTimeMillis();
		if (hasNewVersion) {

			String titleStr = Utility.getPrefString(context, "newVersionTitle");
			String descriptionStr = Utility.getPrefString(context, "newVersionDescription");
			FindNewVersionDialog dialog = new FindNewVersionDialog(SettingActivity.this);
			dialog.setTitleStr(titleStr);
			// '|' in the stored description marks a line break: "a|b" is shown as two lines.
			descriptionStr = descriptionStr.replace('|', '\n');
			dialog.setDescriptionStr(descriptionStr);
			dialog.setListener(new DialogListener() {

				@Override
				public void onPositiveBtnClick(Dialog arg0) {
					String newVersionURL = Utility.getPrefString(context, "newVersionURL");
					// The stored download URL is opened with ACTION_VIEW, so whatever app handles
					// the link takes over.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newVersionURL)));
				}

				@Override
				public void onNegativeBtnClick(Dialog arg0) {
				}
			});
			dialog.show();

			// The reminder time is recorded only when the dialog is actually shown.
			Utility.setPrefLong(context, "lastTimeOfRemind", currentTime);
		} else {
			Utility.showShortToast(context, "当前已是最新版本");
		}
	}

	/**
	 * 设置列表数组适配器
	 * 
	 */
	public class SettingListAdapter extends BaseAdapter {
		private Context mContext;
		private List<Integer> mImgs;
		private List<String> mStrs;

		public SettingListAdapter(Context context, List<Integer> imgs, List<String> strs) {
			this.mContext = context;
			this.mImgs = imgs;
			this.mStrs = strs;
		}

		@Override
		public int getCount() {
			// Count follows the icon list; mStrs must be at least as long.
			return mImgs.size();
		}

		@Override
		public Object getItem(int position) {
			return mImgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows cache their two child views in a ViewHolder; recycled rows reuse the tagged
			// holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.li_list_item_setting, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.txt = (TextView) convertView.findViewById(R.id.txt);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.img.setImageResource(mImgs.get(position));
			viewHolder.txt.setText(mStrs.get(position));
			return convertView;
		}

		class ViewHolder {
			public ImageView img;
			public TextView txt;
		}

	}

	@Override
	public void onBackPressed() {
		// Back here always goes through the exit confirmation rather than returning.
		Utility.exitConfirm(this);
	}
}
