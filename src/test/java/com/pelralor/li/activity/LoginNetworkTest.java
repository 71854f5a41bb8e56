/*
 * Logs in through LoginActivity against a running CampusServer for school 10288 and checks what a
 * login stores: the timetable in CourseDB, the student in preferences, the course layout and the
 * push tags. logIn types the student number and password and clicks login, and awaitToast polls
 * for the result toast. awaitCaptchaDialog waits for a captcha dialog whose image load has ended,
 * and answer then fills it in. Refused logins must leave nothing stored, and a login needing a
 * captcha must fail on a wrong answer and succeed on the right one.
 */
package com.pelralor.li.activity;

import static com.pelralor.testsupport.HostSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.ixrazo.nis.njust.R;
import com.pelralor.bean.CouserItem;
import com.pelralor.db.CourseDB;
import com.pelralor.li.dialog.CaptchaDialog;
import com.pelralor.li.model.CourseOverallInfo;
import com.pelralor.li.preference.CourseOverallInfoPrefUtil;
import com.pelralor.li.preference.StudentInfoPrefUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.testsupport.CampusServerRule;
import com.pelralor.testsupport.HostSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginNetworkTest {
	@Rule public CampusServerRule server = CampusServerRule.running();

	private final Application app = RuntimeEnvironment.getApplication();
	private LoginActivity login;

	@Before
	public void chooseSchool() {
		// what choosing a school and HomeActivity's start leave behind
		Utility.setPrefInt(app, "universityId", 10288);
		Utility.setPrefString(app, "universityName", "南京理工大学");
		Frontia.init(app, "YOUR_BAIDU_API_KEY");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void logIn(String studentNumber, String password) {
		((TextView) login.findViewById(R.id.user_name)).setText(studentNumber);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	/**
	 * Only the latest toast is compared, so a later toast with other text replaces an earlier
	 * match.
	 */
	private void awaitToast(final String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private List<CouserItem> coursesOn(String studentNumber, int week, int weekday) {
		CourseDB db = new CourseDB(app);
		db.open();
		// 12 is the section count per day, matching the courseSectionNum the login stores; the
		// list holds one entry per section, with an empty name where there is no class.
		List<CouserItem> list = db.getCourseList(studentNumber, week, weekday, 12);
		db.close();
		return list;
	}

	@Test
	public void loginStoresTimetableAndStudent() throws Exception {
		logIn("912106840101", "zw123456");
		// The success toast is awaited before anything is read, since the login stores its results
		// in the background.
		awaitToast("下载课表成功");

		assertTrue(login.isFinishing());
		assertTrue(Utility.getPrefBoolean(app, "hasCourseFlag"));
		assertTrue(Utility.getPrefString(app, "totalCourse").contains("高等数学（上）"));
		assertEquals("912106840101", Utility.getPrefString(app, "studentNumber"));
		assertEquals(10288, Utility.getPrefInt(app, "belongUniversityID"));
		assertEquals("张伟", StudentInfoPrefUtil.retrieveStudentInfo(app).getStudentName());
		assertEquals("计算机科学与工程学院", StudentInfoPrefUtil.retrieveStudentInfo(app).getAcademy());
		CourseOverallInfo style = CourseOverallInfoPrefUtil.retrieveCourseOverallInfo(app);
		assertEquals("2026-9-7", style.getTermStartTime());
		assertEquals(12, style.getCourseSectionNum());
		assertEquals(1, style.getCourseStyleFlag());

		// Monday sections 1–2 of week 1; the programming course starts in week 2
		List<CouserItem> monday = coursesOn("912106840101", 1, 1);
		assertEquals("高等数学（上）", monday.get(0).getCourse_name());
		assertEquals("逸夫楼201", monday.get(1).getCourse_classroom());
		// Indexes are sections minus one, so index 2 is section 3, which is empty on Monday of
		// week 1.
		assertEquals("", monday.get(2).getCourse_name());
		assertEquals("", coursesOn("912106840101", 1, 4).get(4).getCourse_name());
		assertEquals("程序设计基础", coursesOn("912106840101", 2, 4).get(6).getCourse_name());
	}

	@Test
	public void networkBackBeforeTheRequestStillLogsIn() throws Exception {
		// the login's request waits its turn
		CountDownLatch online = HostSupport.holdAsyncTasks();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No network is active when login is clicked; it comes back before the held request is
		// released, and the login must still succeed.
		shadowOf(cm).setActiveNetworkInfo(null);
		logIn("912106840101", "zw123456");
		shadowOf(cm).setActiveNetworkInfo(network);
		online.countDown();
		awaitToast("下载课表成功");
	}

	@Test
	public void unknownStudentAndWrongPasswordAreRefused() throws Exception {
		// A number the server does not know and a known number with a wrong password each get
		// their own toast.
		logIn("912106849999", "zw123456");
		awaitToast("学号错误");
		logIn("912106840101", "wrong");
		awaitToast("密码错误");

		assertFalse(login.isFinishing());
		// Refused logins leave no timetable flag and an empty stored student number.
		assertFalse(Utility.getPrefBoolean(app, "hasCourseFlag"));
		assertEquals("", StudentInfoPrefUtil.retrieveStudentInfo(app).getStudentNumber());
	}

	private CaptchaDialog awaitCaptchaDialog() throws Exception {
		// First waits until the latest dialog is a showing CaptchaDialog, then until its progress
		// view is GONE, meaning the captcha image load has ended, whether or not it succeeded.
		await(() -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		final CaptchaDialog dialog = (CaptchaDialog) ShadowDialog.getLatestDialog();
		await(() -> dialog.findViewById(R.id.progress).getVisibility() == View.GONE);
		return dialog;
	}

	private void answer(CaptchaDialog dialog, String captcha) {
		((TextView) dialog.findViewById(R.id.captcha)).setText(captcha);
		// positive submits the typed captcha.
		dialog.findViewById(R.id.positive).performClick();
	}

	@Test
	public void captchaLoginFailsWithWrongCaptchaAndSucceedsWithRightOne() throws Exception {
		// a captcha address that is no address stops loading
		Utility.setPrefString(app, "captchaImgURL", "http://127.0.0.1/captcha?id=7 K");
		// showCaptchaDialog is called directly; once loading stops, the dialog is dismissed.
		login.showCaptchaDialog();
		awaitCaptchaDialog().dismiss();

		// This student's login opens the captcha dialog instead of finishing at once.
		logIn("912106840215", "wl201409");
		CaptchaDialog dialog = awaitCaptchaDialog();
		answer(dialog, "ABCD");
		// A wrong captcha is refused and stores no timetable.
		awaitToast("验证码错误");
		assertFalse(Utility.getPrefBoolean(app, "hasCourseFlag"));

		// Logging in again opens a fresh dialog; the right answer completes the login and stores
		// the same kinds of data as a plain login.
		logIn("912106840215", "wl201409");
		answer(awaitCaptchaDialog(), "7K3P");
		awaitToast("下载课表成功");

		assertTrue(login.isFinishing());
		assertTrue(Utility.getPrefBoolean(app, "hasCourseFlag"));
		assertEquals("912106840215", Utility.getPrefString(app, "studentNumber"));
		assertEquals(10288, Utility.getPrefInt(app, "belongUniversityID"));
		assertEquals("王磊", StudentInfoPrefUtil.retrieveStudentInfo(app).getStudentName());
		assertEquals("电路分析", coursesOn("912106840215", 1, 5).get(0).getCourse_name());
		// and the push service gets the student's school and academy as tags
		List<String> tags = new ArrayList<String>();
		// Tags are gathered from every broadcast carrying successTags, so the check passes
		// whichever broadcast lists the school-and-academy tag.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.hasExtra("successTags")) {
				tags.addAll(sent.getStringArrayListExtra("successTags"));
			}
		}
		assertTrue(tags.contains("v4_南京理工大学_电子工程与光电技术学院"));
	}
}
