/*
 * Shows the timetable one day per page in a ViewPager of 168 pages, which is 24 weeks of 7 days,
 * where a page's position is the number of days since term start. select() clamps a position,
 * writes the date and week labels, and moves the pager, while selectWeekday() slides the highlight
 * bar over that day's column. The swipe listener, the weekday grid, the title buttons, the popup
 * menu and the search dialogs all funnel through this pair. onResume rebuilds the pager after a
 * fresh course download, or offers a login when no course data exists. Error reporting, weekday
 * and week labels, and a standalone week-number calculation complete the class.
 */
package com.pelralor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPush;
import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.R;
import com.pelralor.adapter.CourseFragmentStateAdapter;
import com.pelralor.adapter.WeekdayAdapter;
import com.pelralor.db.CourseDB;
import com.pelralor.fragment.CourseFragment;
import com.pelralor.li.activity.LoginActivity;
import com.pelralor.li.dialog.ConfirmDialog;
import com.pelralor.li.dialog.SearchByDateDialog;
import com.pelralor.li.dialog.SearchByWeekDialog;
import com.pelralor.li.preference.CourseOverallInfoPrefUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.utils.MyApp;
import com.pelralor.utils.NetHelper;
import com.pelralor.webview.WholeCourseActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课表界面，支持左右滑动，直接显示当天
 */
public class CourseActivity extends FragmentActivity implements View.OnClickListener{
	
	Context context;
	CourseDB courseDB;
	// 全局的View，用于Adapter
	LayoutInflater inflater;
	// Adapter
	CourseFragmentStateAdapter courseFragmentAdapter;
	// 日期文本
	Button date, week;
	// 星期选择栏的文字
	String[] weekdayStrs = { "一", "二", "三", "四", "五", "六", "日" };
	/**
	 * Left x offset of each weekday column, equal to i times one-seventh of the screen width; on a
	 * 1080 px screen each column is 154 px and deltas[3] is 462.
	 */
	int[] deltas;
	/**
	 * Size of the highlight bar, which is one column wide and as tall as the dimen resource.
	 */
	int currentWeeekDayBarWidth, currentWeeekDayBarHeight;
	// currentWeeekDayBar为当前天的背景条
	ImageView currentWeeekDayBar;
	// more按钮
	ImageButton more;
	
	PopupWindow popWindow;
	
	// 每周周一到周日的课程Fragment数组
	ArrayList<Fragment> courseFragmentLists;
	ViewPager courseViewPager;
		
	// 当前的日期
	int todayYear, todayMonth, todayDay, currentWeekday;
	// 当前的周次
	int currentWeek;
	/**
	 * Term start date set in initCourseViewPager; select() adds a position to it to build the date
	 * label.
	 */
	private int termStartYear, termStartMonth, termStartDay;
	
	// 初始位置
	int mPositionToday, currentPostion = 0, currentWeekPosition = 3;
	
	FrontiaPush mPush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.course_view);
		// initBase must run first, because it finds the pager, the date and week buttons, and the
		// highlight bar that initCourseViewPager and select() use.
		initBase();
		initCourseViewPager();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// After a download both flags are true, so the pager is rebuilt to load the new courses.
		// initCourseViewPager clears justDownloadCourse, so this rebuild happens once per
		// download.
		if (Utility.getPrefBoolean(context, "hasCourseFlag")
				&& Utility.getPrefBoolean(context, "justDownloadCourse")) {
			initCourseViewPager();
			Utility.setPrefBoolean(context, "fillCourseFlag", true);
		} else if (!Utility.getPrefBoolean(this, "hasCourseFlag")) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMsg("您的课表现在是空的，是否立即登录教务处下载？");
			dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onDialogPositiveClick(Dialog dialog) {
					startActivity(new Intent(CourseActivity.this,
							LoginActivity.class));
				}

				@Override
				public void onDialogNegativeClick(Dialog dialog) {
					Utility.showShortToast(context, "点击右上角按钮可以下载课表");

				}
			});
			dialog.show();
		}
		StatService.onResume(this);
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	// 初始化Views
	public void initBase() {
		context = this.getApplicationContext();
		// 初始化控件
		inflater = LayoutInflater.from(this);
		courseDB = new CourseDB(context);
		
		// 设置那一组日期
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Integer division, so any leftover pixels beyond seven columns go unused.
		int deltaWidth = screenWidth / 7;
		deltas = new int[7];
		for (int i = 0; i < 7; i++) {
			deltas[i] = deltaWidth * i;
		}
		currentWeeekDayBarWidth = deltaWidth;
		currentWeeekDayBarHeight = getResources().getDimensionPixelSize(
				R.dimen.height_timetable_day_highlight_bar);
		
		initAcitonBar();
		initWeekDayBar();

		// 获取课程ViewPager
		courseViewPager = (ViewPager) findViewById(R.id.coursePager);
	}

	/**
	 * 初始化课表ViewPager（服务于Fragment）
	 */
	public void initCourseViewPager() {
		// 先获取当前的时间
		Calendar calendar = Calendar.getInstance();
		todayYear = calendar.get(Calendar.YEAR);
		todayMonth = calendar.get(Calendar.MONTH) + 1;
		todayDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Without course data, a fixed fallback start date is used. Otherwise the stored term
		// start time is split on "-" into year, month and day. If it is null or empty, the
		// previous values stay in place.
		if (!Utility.getPrefBoolean(this, "hasCourseFlag")) {
			termStartYear = 2014;
			termStartMonth = 9;
			termStartDay = 1;
		} else {
			String termStartTime = CourseOverallInfoPrefUtil.retrieveCourseOverallInfo(context).getTermStartTime();
			if (termStartTime != null && !termStartTime.equals("")) {
				String[] termStartTimeArray = termStartTime.split("-");
				termStartYear = Integer.valueOf(termStartTimeArray[0]);
				termStartMonth = Integer.valueOf(termStartTimeArray[1]);
				termStartDay = Integer.valueOf(termStartTimeArray[2]);
			}

		}

		courseFragmentLists = new ArrayList<Fragment>();
		// 新学期固定最多只有24周，因此如果当前周大于24，就不考虑显示了
		for (int i = 1; i <= 24; ++i) {
			for (int j = 1; j <= 7; ++j) {
				courseFragmentLists.add(CourseFragment.newInstance(i, j));
			}
		}

		courseFragmentAdapter = new CourseFragmentStateAdapter(
				getSupportFragmentManager(), courseFragmentLists);
		courseViewPager.setAdapter(courseFragmentAdapter);
		// 设置ViewPager页面更改监听器
		courseViewPager.setOnPageChangeListener(new CoursePageChangeListener());

		// Day distance from term start to today as computed by Utility.dateInterval; it can be
		// negative or past 167, and select() clamps it.
		mPositionToday = Utility.dateInterval(termStartYear, termStartMonth,
				termStartDay, todayYear, todayMonth, todayDay);
		
		if (Utility.getPrefBoolean(context, "hasCourseFlag")
				&& Utility.getPrefBoolean(context, "justDownloadCourse")) {
			courseDB.open();
			int[] firstDay = courseDB.getFirstCourse(Utility.getPrefString(context, "studentNumber"), 
					CourseOverallInfoPrefUtil.retrieveCourseOverallInfo(context).getCourseSectionNum());
			courseDB.close();
			if(firstDay != null) {
				// The first element is taken as a 1-based week and the second as a 1-based day, so
				// {2, 3} gives 1 * 7 + 2 = 9.
				int firstDayPosition = (firstDay[0] - 1) * 7 + firstDay[1] - 1;
				// Opens on whichever comes later, the first day with a course or today, so a
				// download made before classes begin lands on the first class.
				if(firstDayPosition > mPositionToday) {
					this.select(firstDayPosition);
		    		this.selectWeekday(firstDayPosition);
				} else {
					this.select(mPositionToday);
					this.selectWeekday(mPositionToday);
				}
			} else {
				this.select(mPositionToday);
				this.selectWeekday(mPositionToday);
			}
			// Cleared here, so the jump to the first course happens only on the first build after
			// a download.
			Utility.setPrefBoolean(context, "justDownloadCourse", false);
		} else {
    		this.select(mPositionToday);
    		this.selectWeekday(mPositionToday);
		}
	}
	
	// 初始化星期(周一到周日的)选择栏的事件监听及背景
	public void initWeekDayBar() {
		// 设置顶部星期栏
		GridView weekSelect = (GridView) findViewById(R.id.grid_week_type);
		// 设置adapter
		WeekdayAdapter weekdayAdapter = new WeekdayAdapter(
				getApplicationContext(), weekdayStrs);
		weekSelect.setAdapter(weekdayAdapter);
		
		weekSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long arg3) {
						// The grid column is added to the start of the current week; in week 3,
						// column 4 gives 2 * 7 + 4 = 18.
						select((currentWeek - 1) * 7 + position);
						selectWeekday((currentWeek - 1) * 7 + position);
					}

				});
		// 初始化显示当前日期背景条的位置
		currentWeeekDayBar = (ImageView) findViewById(R.id.tab_week_select);
	}
	
	// 显示某天的课程情况，position指的是这一天位于的位置，从0（学期第一天）开始顺序递增
    public void select(int position){
    	// Keeps the position within the 168 pages; for example, -5 becomes 0 and 200 becomes 167.
    	if(position < 0)
    		position = 0;
    	if(position >= 168)
    		position = 167;
    	String date_string = Utility.getDayAfterNDay(termStartYear,
    			termStartMonth, termStartDay, position);
    	this.date.setText(date_string);
    	// Seven pages per week, so position 18 is week 18 / 7 + 1 = 3.
    	int week = position / 7 + 1;
		this.week.setText("第" + week + "周");
		// A page change made here also reaches onPageSelected, which calls select again with the
		// same position and leaves the same state.
		this.courseViewPager.setCurrentItem(position);
		this.currentWeek = week;
		this.currentPostion = position;
    }
    
    public void selectWeekday(int position) {
    	// The column is that of the day select() shows, pinned the same way, so column 0 is the
    	// weekday the term starts on and days before the term stand under it.
    	int weekday = Math.max(0, Math.min(position, 167)) % 7;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				currentWeeekDayBarWidth, currentWeeekDayBarHeight);
		lp.setMargins(deltas[weekday], 0, 0, 0);
		currentWeeekDayBar.setLayoutParams(lp);
    }
    
    // PageView滑动监听器
	public class CoursePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float ratio, int positionOffsetPixels) {
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					currentWeeekDayBarWidth, currentWeeekDayBarHeight);
			// The page is screen-wide and a column is one-seventh of that, so the scroll offset is
			// divided by 7. A 540 px drag moves the bar 77 px past its column.
			lp.setMargins(
					deltas[position % 7] + positionOffsetPixels / 7, 0, 0, 0);
			currentWeeekDayBar.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the date and week labels and currentWeek in step with swipes; this also sets
			// currentPostion to the new page.
			select(position);
			if(currentPostion < position) {
				StatService.onEvent(CourseActivity.this, "course_next_day", "pass", 1);
			} else {
				StatService.onEvent(CourseActivity.this, "course_next_day", "pass", 1);
			}
		}

	}
	
	public void initAcitonBar() {
		// 课程日期选择
		date = (Button) findViewById(R.id.date);
		week = (Button) findViewById(R.id.week);
		more = (ImageButton) findViewById(R.id.more);
		date.setOnClickListener(this);
		week.setOnClickListener(this);
		more.setOnClickListener(this);
	}
	
	// menu包含了更多功能，如按日期查找，按周次查找，查看整体课程，回到今天，重新下载课表
	public void popMenu() {
		// Builds a fresh popup from the menu layout on each press and wires each entry to close
		// the popup before acting.
		ViewGroup popDialog = (ViewGroup) inflater.inflate(
				R.layout.li_menu_course, null, true);
		TextView pop_search_data_btn = (TextView) popDialog
				.findViewById(R.id.pop_search_data_btn);
		TextView pop_search_week_btn = (TextView) popDialog
				.findViewById(R.id.pop_search_week_btn);
		TextView pop_search_wholecourse_btn = (TextView) popDialog
				.findViewById(R.id.pop_search_wholecourse_btn);
		TextView back_to_today_txt = (TextView) popDialog
				.findViewById(R.id.back_to_today);
		View redownload_course = popDialog.findViewById(R.id.pop_redownload_timetable_btn);

		popWindow = new PopupWindow(popDialog, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets this focusable popup close on an outside touch or the back
		// key.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// 将更多放在左边
		popWindow.showAsDropDown(findViewById(R.id.title_course_relate),
				more.getLeft() - popDialog.getWidth() - 180, currentWeeekDayBar.getTop());
		popWindow.update();

		// 查看整体课程表
		if (Utility.getPrefString(context, "totalCourse").equals("")) {
			pop_search_wholecourse_btn.setVisibility(View.GONE);
		} else {
			pop_search_wholecourse_btn.setVisibility(View.VISIBLE);
		}

		pop_search_data_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				SearchByDateDialog dialog = new SearchByDateDialog(CourseActivity.this);
				dialog.setListener(new SearchByDateDialog.SearchByDateDialogListener() {
					@Override
					public void onDialogPositiveClick(int position) {
						// The dialog returns a page position, which goes through the same
						// select/selectWeekday pair as every other navigation.
						select(position);
						selectWeekday(position);
					}
				});
				dialog.show();
				StatService.onEvent(CourseActivity.this, "course_from_date", "pass", 1);
			}
		});

		pop_search_week_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				SearchByWeekDialog dialog = new SearchByWeekDialog(CourseActivity.this);
				dialog.setListener(new SearchByWeekDialog.SearchByWeekDialogListener() {
					@Override
					public void onDialogPositiveClick(int position) {
						select(position);
						selectWeekday(position);
					}
				});
				dialog.show();
				StatService.onEvent(CourseActivity.this, "course_from_week", "pass", 1);
			}
		});

		pop_search_wholecourse_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				Intent intent = new Intent();
				intent.setClass(CourseActivity.this, WholeCourseActivity.class);
				startActivity(intent);
				StatService.onEvent(CourseActivity.this, "course_from_lookWholeCourse", "pass", 1);
			}
		});

		back_to_today_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				// Uses the today position computed at the last initCourseViewPager run, so it can
				// be stale if the app stays open past midnight.
				select(mPositionToday);
				selectWeekday(mPositionToday);
				StatService.onEvent(CourseActivity.this, "course_from_back", "pass", 1);
			}
		});
		
		redownload_course.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				startActivity(new Intent(CourseActivity.this, LoginActivity.class));
				StatService.onEvent(CourseActivity.this, "course_from_redownload", "pass", 1);
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		// Title bar buttons: date and week open the same search dialogs as the menu, and more
		// opens the popup menu.
		switch(v.getId()) {
		case R.id.date:
			SearchByDateDialog dialog = new SearchByDateDialog(CourseActivity.this);
			dialog.setListener(new SearchByDateDialog.SearchByDateDialogListener() {
				@Override
				public void onDialogPositiveClick(int position) {
					select(position);
					selectWeekday(position);
				}
			});
			dialog.show();
			StatService.onEvent(CourseActivity.this, "course_from_title_date", "pass", 1);
			break;
			
		case R.id.week:
			SearchByWeekDialog weekDialog = new SearchByWeekDialog(CourseActivity.this);
			weekDialog.setListener(new SearchByWeekDialog.SearchByWeekDialogListener() {
				@Override
				public void onDialogPositiveClick(int position) {
					select(position);
					selectWeekday(position);
				}
			});
			weekDialog.show();
			StatService.onEvent(CourseActivity.this, "course_from_title_week", "pass", 1);
			break;
			
		case R.id.more:
			popMenu();
			StatService.onEvent(CourseActivity.this, "course_from_more", "pass", 1);
			break;
		}
	}

	// 课表导入失败时提示用户，并在网络可用时上传异常信息
	public void pop_exception(final int reason, final String exception) {
		// Shows an apology dialog; when MyApp.isNetGood is set, it also posts a JSON report built
		// from the device build fields, the package version, the university id, the serial number
		// and the exception text to the "courseException" path.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMsg("非常抱歉，您的课表导入出错。请将错误及时通知我们团队，我们会尽快为您解决问题。");
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onDialogPositiveClick(Dialog dialog) {
				Utility.showShortToast(context, "感谢您的支持");
			}

			@Override
			public void onDialogNegativeClick(Dialog dialog) {

			}
		});
		dialog.show();
		if (MyApp.isNetGood) {
			try {
				String phoneRelease = Build.VERSION.RELEASE;
				String phoneModel = Build.MODEL;
				String phoneSDK = Build.VERSION.SDK_INT + "";
				String phoneManufacturer = Build.MANUFACTURER;

				PackageManager manager = this.getPackageManager();
				// If the package lookup or any JSON put throws, the exception is printed and no
				// report is sent.
				PackageInfo info = manager.getPackageInfo(this.getPackageName(),
						0);
				String versionName = info.versionName;
				int versionCode = info.versionCode;

				int university_id = Utility.getPrefInt(context,
						"universityId");
				String stu_num = "";
				String stu_passwd = "";
				String serialNumber = Utility.getPrefString(context, "serialNum");
				JSONObject reasonJson = new JSONObject();
				reasonJson.put("serialNumber", serialNumber);
				reasonJson.put("studentNumber", stu_num);
				reasonJson.put("password", stu_passwd);
				reasonJson.put("universityId", university_id);
				reasonJson.put("phoneRelease", phoneRelease);
				reasonJson.put("phoneModel", phoneModel);
				reasonJson.put("phoneSDK", phoneSDK);
				reasonJson.put("phoneManufacturer", phoneManufacturer);
				reasonJson.put("versionName", versionName);
				reasonJson.put("versionCode", versionCode);
				reasonJson.put("exception", exception);
				NetHelper.oldRequest("ixiaoyuan/main/courseException", reasonJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps 1 to 7 to Monday through Sunday labels; any other value gives an empty string.
	 */
	public String getWeek(int dayofweek) {
		String week_str = "";
		switch (dayofweek) {
		case 1:
			week_str = "星期一";
			break;
		case 2:
			week_str = "星期二";
			break;
		case 3:
			week_str = "星期三";
			break;
		case 4:
			week_str = "星期四";
			break;
		case 5:
			week_str = "星期五";
			break;
		case 6:
			week_str = "星期六";
			break;
		case 7:
			week_str = "星期日";
			break;
		default:
			break;
		}
		return week_str;
	}

	/**
	 * Single-digit weeks get two spaces after the first character so their labels are roughly as
	 * wide as two-digit ones.
	 */
	public String get_current_week_string(int week) {
		String w = "";
		if (week < 10) {
			w = "第  " + week + "周";
		} else {
			w = "第" + week + "周";
		}
		return w;
	}

	/**
	 * Counts the days from start to current, both inclusive, then returns (days - 1) / 7 + 1,
	 * clamped to 1..24. For example, a start on day 1 and a current day of 15 in the same month
	 * gives 15 days, which is week 3. When current comes before start, the arguments are swapped
	 * and the result negated; 10 days early gives 11 days, which is week 2, returned as -2.
	 */
	public static int get_current_week(int start_year, int start_month,
			int start_day, int current_year, int current_month, int current_day) {

		int days_to_now = 0;
		int current_week = -1;
		if (current_year >= start_year
				&& !(current_year == start_year && current_month < start_month)
				&& !(current_year == start_year && current_month == start_month && current_day < start_day)) {
			// Across a year boundary the sum is the rest of the start month, the remaining months
			// of the start year, the months of the current year before the current month, and the
			// current day.
			if (current_year > start_year) {
				days_to_now = Utility.get_days_of_month(start_month, start_year)
						- start_day + 1;
				for (int i = start_month + 1; i <= 12; i++) {
					days_to_now = days_to_now
							+ Utility.get_days_of_month(i, start_year);
				}
				for (int i = 1; i <= current_month - 1; i++) {
					days_to_now = days_to_now
							+ Utility.get_days_of_month(i, current_year);
				}
				days_to_now = days_to_now + current_day;
			} else {
				// Within one year, the same sum is taken over the months between start and
				// current; in the start month it is just the inclusive day difference.
				if (current_month != start_month) {
					days_to_now = Utility.get_days_of_month(start_month,
							start_year) - start_day + 1;
					for (int i = start_month + 1; i <= current_month - 1; i++) {
						days_to_now = days_to_now
								+ Utility.get_days_of_month(i, start_year);
					}
					days_to_now = days_to_now + current_day;
				} else {
					days_to_now = current_day - start_day + 1;
				}
			}
			current_week = (days_to_now - 1) / 7 + 1;
			if (current_week < 1) {
				current_week = 1;
			}
			if (current_week > 24) {
				current_week = 24;
			}
		} else {
			// 当前日期早于开学日期时，交换两者计算并取负值
			current_week = get_current_week(current_year, current_month, current_day,
					start_year, start_month, start_day) * -1;
		}
		return current_week;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handed to Utility.exitConfirm instead of finishing the
		// activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utility.exitConfirm(this);
			return true;
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


}
