/*
 * Tests the day-by-day timetable screen hosted in a home tab. Each test seeds preferences and the
 * course database as a finished login would, starts the screen, then checks the shown page through
 * its date button, week button and pager position and reads the course name of every section row.
 * Pages are days from term start, so page p is week p/7+1, weekday p%7+1; storeTimetable must run
 * before day() and runs once per test, since it shifts termStart in place.
 */
package com.pelralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.android.picker.NumberPicker;
import com.ixrazo.nis.njust.R;
import com.pelralor.db.CourseDB;
import com.pelralor.li.activity.HomeActivity;
import com.pelralor.li.activity.LoginActivity;
import com.pelralor.li.preference.CourseOverallInfoPrefUtil;
import com.pelralor.li.preference.StudentInfoPrefUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;
import com.pelralor.testsupport.HostSupport;
import com.pelralor.webview.WholeCourseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {
	@Rule
	public CampusServerRule server = CampusServerRule.none();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Starts at the current time; JUnit builds a new instance for each test, so each test shifts
	 * it from today exactly once.
	 */
	private final Calendar termStart = Calendar.getInstance();

	/**
	 * Stores a timetable as LoginCommunication and LoginActivity store it, the term starting the given
	 * number of days before today.
	 */
	private void storeTimetable(int daysAgo) throws Exception {
		// With daysAgo 16, today is page 16: week 3, weekday 3. A negative value puts the term
		// start in the future.
		termStart.add(Calendar.DAY_OF_MONTH, -daysAgo);
		Utility.setPrefString(app, "totalCourse", "<table><tr><td>高等数学</td></tr></table>");
		// Calendar months count from 0, hence the +1; the date is written without zero padding.
		CourseOverallInfoPrefUtil.saveCourseOverallInfo(app, new JSONObject()
				.put("termNumber", "2014-2015-1").put("termStartTime", termStart.get(Calendar.YEAR) + "-"
						+ (termStart.get(Calendar.MONTH) + 1) + "-" + termStart.get(Calendar.DAY_OF_MONTH))
				.put("termEndTime", "").put("courseSection", 5).put("courseStyleFlag", 0));
		StudentInfoPrefUtil.saveStudentInfo(app, new JSONObject().put("studentNumber", "912106840101")
				.put("studentName", "张三").put("password", "").put("gender", "男").put("pictureURI", "")
				.put("academy", "计算机学院").put("major", "软件工程").put("className", "9121068401"));
		Utility.setPrefString(app, "studentNumber", "912106840101");
		Utility.setPrefBoolean(app, "hasCourseFlag", true);
	}

	/** One course row as LoginCommunication.parseCourseInfo stores it, on the given page (day of term). */
	private void storeCourse(String name, int position, int section) {
		ContentValues cv = new ContentValues();
		cv.put("student_number", "912106840101");
		cv.put("term_number", "2014-2015-1");
		cv.put("course_code", "C" + position);
		cv.put("course_name", name);
		cv.put("teacher_name", "李老师");
		cv.put("which_weeks", "1-16周");
		// Page 17 is stored as week 3, day 4; section becomes which_row, which shownCourses
		// reports at index section-1.
		cv.put("week_number", "" + (position / 7 + 1));
		cv.put("which_day", position % 7 + 1);
		cv.put("which_row", section);
		cv.put("course_classroom", "四工-201");
		// Each insert opens and closes its own connection before the screen reads the table.
		CourseDB db = new CourseDB(app).open();
		db.insertACourse(cv);
		db.close();
	}

	private CourseActivity start() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		return HostSupport.startInTab(CourseActivity.class, home);
	}

	private ListView shownList(CourseActivity activity) {
		// Runs pending main-thread work so the current page's fragment has a view before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.coursePager);
		View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		assertNotNull("current page shown", page);
		return (ListView) page.findViewById(R.id.course_list);
	}

	/** Course names of the shown day, one per section, "" where there is none. */
	private List<String> shownCourses(CourseActivity activity) {
		ListView list = shownList(activity);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.courseNameText);
			// A hidden name marks an empty section; with courseSection 5 the list holds five rows,
			// one per section.
			names.add(name.getVisibility() == View.VISIBLE ? name.getText().toString() : "");
		}
		return names;
	}

	private Calendar day(int position) {
		// Cloned so the lookup never moves termStart itself.
		Calendar day = (Calendar) termStart.clone();
		day.add(Calendar.DAY_OF_MONTH, position);
		return day;
	}

	private void assertShows(CourseActivity activity, int position) {
		assertEquals(new SimpleDateFormat("MM月dd日").format(day(position).getTime()),
				((Button) activity.findViewById(R.id.date)).getText().toString());
		// Page 16 gives 第3周, and the date button must show termStart plus 16 days in MM月dd日 form.
		assertEquals("第" + (position / 7 + 1) + "周", ((Button) activity.findViewById(R.id.week)).getText().toString());
		assertEquals(position, ((ViewPager) activity.findViewById(R.id.coursePager)).getCurrentItem());
	}

	private View menuItem(CourseActivity activity, int id) {
		activity.findViewById(R.id.more).performClick();
		// The overflow menu is a popup window, found as the application's latest one after the
		// more button opens it.
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Picks the date of the given page in the date dialog and confirms. */
	private void pickDate(CourseActivity activity, int position) {
		// Opens the date dialog and sets its year, month and day wheels; the month wheel counts
		// from 1, unlike Calendar.
		menuItem(activity, R.id.pop_search_data_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.year)).setValue(day(position).get(Calendar.YEAR));
		((NumberPicker) dialog.findViewById(R.id.month)).setValue(day(position).get(Calendar.MONTH) + 1);
		((NumberPicker) dialog.findViewById(R.id.day)).setValue(day(position).get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.positive).performClick();
	}

	@Test
	public void showsTodaysCourses() throws Exception {
		storeTimetable(16);
		storeCourse("高等数学", 16, 1);
		storeCourse("大学英语", 17, 1);
		CourseActivity activity = start();

		assertShows(activity, 16);
		assertEquals(Arrays.asList("高等数学", "", "", "", ""), shownCourses(activity));
	}

	@Test
	public void movesByDateByWeekAndBackToToday() throws Exception {
		storeTimetable(16);
		// a day of week 5 whose day of month is 28 at most
		int target = 28;
		// Page 28 opens week 5; the loop moves at most three pages, past a 29th, 30th or 31st, so
		// target stays between 28 and 31, all in week 5.
		while (day(target).get(Calendar.DAY_OF_MONTH) > 28) {
			target++;
		}
		// Sections 1, 3 and 2 put these courses at indexes 0, 2 and 1 of the rows shown on their
		// pages.
		storeCourse("高等数学", 16, 1);
		storeCourse("大学英语", target, 3);
		storeCourse("线性代数", 44, 2);
		CourseActivity activity = start();

		pickDate(activity, target);
		assertShows(activity, target);
		assertEquals("大学英语", shownCourses(activity).get(2));

		// Week 7 with day wheel 2 must land on page 44 = 6*7+2, so the test expects that wheel to
		// count weekdays from 0.
		activity.findViewById(R.id.week).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.week)).setValue(7);
		((NumberPicker) dialog.findViewById(R.id.day)).setValue(2);
		dialog.findViewById(R.id.positive).performClick();
		assertShows(activity, 44);
		assertEquals("线性代数", shownCourses(activity).get(1));

		// Back to today must return to page 16 from wherever the pager is.
		menuItem(activity, R.id.back_to_today).performClick();
		assertShows(activity, 16);
		assertEquals("高等数学", shownCourses(activity).get(0));
	}

	@Test
	public void opensCourseDetailAndWholeTimetable() throws Exception {
		storeTimetable(16);
		storeCourse("高等数学", 16, 2);
		CourseActivity activity = start();

		ListView list = shownList(activity);
		// Row 1 is section 2; the detail screen must show 周3第2节, page 16's weekday 3 and section
		// 2, and the intent must carry the stored code C16.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("C16", detail.getStringExtra("course_code"));
		assertEquals("高等数学", detail.getStringExtra("course_name"));
		assertEquals("四工-201", detail.getStringExtra("course_classroom"));
		assertEquals("李老师", detail.getStringExtra("course_teacher"));
		CourseDetail detailScreen = Robolectric.buildActivity(CourseDetail.class, detail).setup().get();
		assertEquals("高等数学", ((TextView) detailScreen.findViewById(R.id.title)).getText().toString());
		assertEquals("周3第2节", ((TextView) detailScreen.findViewById(R.id.detail_course_section)).getText().toString());

		menuItem(activity, R.id.pop_search_wholecourse_btn).performClick();
		Intent whole = shadowOf(activity).getNextStartedActivity();
		assertEquals(WholeCourseActivity.class.getName(), whole.getComponent().getClassName());
		WholeCourseActivity wholeScreen = Robolectric.buildActivity(WholeCourseActivity.class, whole).setup().get();
		WebView web = (WebView) wholeScreen.findViewById(R.id.wholecoursewebview);
		// The whole-timetable screen loads the stored totalCourse markup unchanged.
		assertEquals("<table><tr><td>高等数学</td></tr></table>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		View back = wholeScreen.findViewById(R.id.left);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(wholeScreen.isFinishing());
	}

	@Test
	public void termNotYetBegunShowsItsFirstDay() throws Exception {
		// The term starts in 20 days, so there is no today page: the screen must open page 0 with
		// the week bar at its leftmost margin, and back to today also stays at 0.
		storeTimetable(-20);
		CourseActivity activity = start();
		assertShows(activity, 0);
		RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams) activity.findViewById(R.id.tab_week_select)
				.getLayoutParams();
		assertEquals(0, bar.leftMargin);

		menuItem(activity, R.id.back_to_today).performClick();
		assertShows(activity, 0);
	}

	@Test
	public void dateDialogOpensLabelledWithTheWheelsDate() throws Exception {
		storeTimetable(16);
		CourseActivity activity = start();
		menuItem(activity, R.id.pop_search_data_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The wheels open on today, page 16, so the label must read week 3, weekday 3 alongside
		// whatever date the wheels hold.
		assertEquals("选择日期：" + ((NumberPicker) dialog.findViewById(R.id.year)).getValue() + "-"
				+ ((NumberPicker) dialog.findViewById(R.id.month)).getValue() + "-"
				+ ((NumberPicker) dialog.findViewById(R.id.day)).getValue() + " 第3周 周三",
				((TextView) dialog.findViewById(R.id.week)).getText().toString());
	}

	@Test
	public void freshDownloadOpensOnFirstCourseDayOfTermNotYetBegun() throws Exception {
		// The term starts in 3 days and the only course is on page 9, week 2 day 3; because
		// justDownloadCourse is set, the screen must open there instead of page 0 and clear the
		// flag.
		storeTimetable(-3);
		storeCourse("高等数学", 9, 1);
		Utility.setPrefBoolean(app, "justDownloadCourse", true);
		CourseActivity activity = start();

		assertShows(activity, 9);
		assertEquals("高等数学", shownCourses(activity).get(0));
		assertFalse(Utility.getPrefBoolean(app, "justDownloadCourse"));
	}

	@Test
	public void emptyTimetableAsksToLogIn() {
		// No timetable is stored, so the screen asks to log in, its confirm starts LoginActivity,
		// and the whole-timetable menu entry is hidden.
		CourseActivity activity = start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的课表现在是空的，是否立即登录教务处下载？",
				((TextView) dialog.findViewById(R.id.msg)).getText().toString());
		dialog.findViewById(R.id.positive).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, menuItem(activity, R.id.pop_search_wholecourse_btn).getVisibility());
	}

	@Test
	public void dialogsLandOnMonthEndAndOnTheWeeksFirstDay() throws Exception {
		// Today is page 14, the first day of week 3.
		storeTimetable(14);
		// a day such as 1月31日 or 3月31日: the month after it is shorter
		int monthEnd = -1;
		Calendar nextMonth;
		// Starting from page 0, stops at the first page whose day of month is larger than the
		// number of days in the following month, such as a 30th before a February.
		do {
			nextMonth = day(++monthEnd);
			nextMonth.set(Calendar.DAY_OF_MONTH, 1);
			nextMonth.add(Calendar.MONTH, 1);
		} while (day(monthEnd).get(Calendar.DAY_OF_MONTH) <= nextMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		CourseActivity activity = start();

		pickDate(activity, monthEnd);
		assertShows(activity, monthEnd);

		// today opens the first day of week 3; confirming as it is stays there
		activity.findViewById(R.id.week).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertShows(activity, 14);
	}
}
