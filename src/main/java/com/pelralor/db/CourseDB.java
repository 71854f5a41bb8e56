/*
 * Stores timetable entries in a local SQLite file and rebuilds a day's timetable from them. open()
 * must run before any other method, because it creates the helper and the writable handle that
 * every query and write uses, and close() releases them. saveCourse copies a CouserItem's fields
 * into one row. getCourse fetches one student's rows for a given week and weekday, ordered by
 * section, and getCourseList turns that cursor into a per-section list of fixed length.
 * getFirstCourse scans weeks and days through getCourseList to find the earliest day that has a
 * class.
 */
package com.pelralor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralor.bean.CouserItem;

import java.util.ArrayList;

public class CourseDB {
	/**
	 * 课程数据库文件名
	 */
	private static final String DATABASE_NAME = "user.db";
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 用于操作数据库的表的表名
	 */
	private static final String COURSE_TABLE_NAME = "coursetable";
	/**
	 * Each row is one class meeting, identified by a student, a week_number, a weekday in
	 * which_day and a section in which_row; getCourse filters on the first three and sorts by the
	 * last.
	 */
	private static final String CREATE_COURSE_TABLE = "create table if not exists "
			+ COURSE_TABLE_NAME
			+ "("
			+ "_id integer primary key autoincrement,"//主键
			+ "student_number text, "//学号
			+ "term_number text ," //学年学期
			+ "course_code text, "//课程号
			+ "course_name text, "//课程名称
			+ "teacher_name text, "//老师姓名
			+ "which_weeks text, "//周次
			+ "week_number integer, "//第几周
			+ "which_day integer, "//星期几
			+ "which_row integer, "//第几节
			+ "course_classroom text "// 上课教室
			+ ")";
	/**
	 * Null until open() runs, so any read or write called before that throws NullPointerException.
	 */
	private SQLiteDatabase mDatabase;
	private DatabaseHelper mDHelper;

	private Context mContext;

	public CourseDB(Context context) {
		mContext = context;
	}

	/**
	 * 以写的方式打开数据库
	 * 
	 * @return this
	 * @throws android.database.SQLException
	 */
	public CourseDB open() throws SQLException {
		mDHelper = new DatabaseHelper(mContext);
		mDatabase = mDHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Inserts a new row on each call and never looks for an existing one, so saving the same item
	 * twice leaves two rows.
	 */
	public void saveCourse(CouserItem lc) {
		ContentValues cv = new ContentValues();
		cv.put("student_number", lc.getStudent_number());
		cv.put("term_number", lc.getTerm_number());
		cv.put("course_code", lc.getCourse_code());
		cv.put("course_name", lc.getCourse_name());
		cv.put("teacher_name", lc.getTeacher_name());
		cv.put("which_weeks", lc.getWhich_weeks());
		cv.put("week_number", lc.getWeek_number());
		cv.put("which_day", lc.getWhich_day());
		cv.put("which_row", lc.getWhich_row());
		cv.put("course_classroom", lc.getCourse_classroom());
		insertACourse(cv);
	}

	/**
	 * 返回某天的课程列表，每节一项，无课的节次为空白项
	 */
	public ArrayList<CouserItem> getCourseList(String student_number,
			int which_week, int which_dayofweek, int course_section) {
		ArrayList<CouserItem> list = new ArrayList();
		// Pre-fills one placeholder per section, with id -1 and empty strings, so the list always
		// holds course_section items and sections without a class stay blank.
		for (int i = 0; i < course_section; i++) {
			CouserItem item = new CouserItem(-1, "", "", "", "", "", "", 0, 0,
					0, "", 0);
			list.add(item);
		}
		Cursor c = getCourse(student_number, which_week, which_dayofweek);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("_id"));
			String student_num = c.getString(c
					.getColumnIndex("student_number"));
			String term_number = c.getString(c.getColumnIndex("term_number"));
			String course_code = c.getString(c.getColumnIndex("course_code"));
			String course_name = c.getString(c.getColumnIndex("course_name"));
			String teacher_name = c.getString(c.getColumnIndex("teacher_name"));
			String which_weeks = c.getString(c.getColumnIndex("which_weeks"));
			int week_number = c.getInt(c.getColumnIndex("week_number"));
			int which_day = c.getInt(c.getColumnIndex("which_day"));
			int which_row = c.getInt(c.getColumnIndex("which_row"));
			String course_classroom = c.getString(c
					.getColumnIndex("course_classroom"));
			CouserItem item = new CouserItem(id, student_num, term_number,
					course_code, course_name, teacher_name, which_weeks,
					week_number, which_day, which_row, course_classroom, 10);
			// Sections are 1-based in which_row, so a class in row 3 replaces index 2. which_row
			// must lie in 1..course_section or set throws IndexOutOfBoundsException, and if two
			// rows share a section, the later one in cursor order wins.
			list.set(which_row - 1, item);
		}
		c.close();
		return list;
	}

	/**
	 * 查找第一门有课的周次和星期，返回 {周次, 星期}，没有则返回 null
	 */
	public int[] getFirstCourse(String student_number, int course_section) {

		// Checks up to 24 weeks of 7 days, one query per day, in week-then-day order, so the first
		// hit is the earliest day. For example, classes only in week 3 on day 2 and in week 5 on
		// day 1 give {3, 2}.
		for (int i = 1; i <= 24; i++) {
			for (int j = 1; j <= 7; j++) {
				ArrayList<CouserItem> list = getCourseList(student_number, i, j, course_section);
				for (int k = 0; k < list.size(); k++) {
					// Placeholders carry an empty course code, so only a slot filled from a stored
					// row passes this test.
					if ((!(list.get(k).getCourse_code().equals("")))
							&& (list.get(k) != null)) {
						int first[] = { i, j };
						return first;
					}
				}
			}
		}
		// Reached when no day in weeks 1 to 24 has a row for this student.
		return null;
	}

	/**
	 * 根据所要查询的信息的传入参数，返回数据库查询所得Cursor实例对象
	 * 
	 * @param student_number
	 *            学号
	 * @param which_week
	 *            第几周
	 * @param which_dayofweek
	 *            星期几
	 * @return 按节次排序的该学号当天课程的Cursor
	 * @throws android.database.SQLException
	 */
	public Cursor getCourse(String student_number, int which_week,
			int which_dayofweek) throws SQLException {
		// An empty column array makes the query return every column. The caller owns the returned
		// cursor and must close it.
		Cursor c = mDatabase.query(COURSE_TABLE_NAME, new String[] {},
				"student_number=?" + " and week_number =?"
						+ " and which_day =?", new String[] {
						student_number, "" + which_week,
						"" + which_dayofweek }, null, null, "which_row ASC");
		return c;
	}

	/**
	 * @throws android.database.SQLException
	 */
	public boolean updateCourse(final String student_number,
			final ContentValues contentValues) throws SQLException {
		// Matches on student_number alone, so the values are written to every row of that student;
		// returns true when at least one row changed.
		return mDatabase.update(COURSE_TABLE_NAME, contentValues,
				"student_number=?", new String[] { student_number }) > 0;
	}

	public boolean insertACourse(ContentValues contentValues) {
		// insert returns the new row id, or -1 on failure, so a positive result means the row was
		// stored.
		return mDatabase.insert(COURSE_TABLE_NAME, null, contentValues) > 0;
	}

	/**
	 * 删除数据库中的对应的一条课程记录
	 * 
	 * @param id
	 *            课程记录的_id
	 */
	public void delACourse(String id) {
		mDatabase
				.delete(COURSE_TABLE_NAME, "_id=?", new String[] { id });
	}

	/**
	 * 删除数据库中的属于该学号的课表
	 * 
	 * @param student_number
	 *            学号
	 */
	public void delStudentCourse(String student_number) {
		mDatabase.delete(COURSE_TABLE_NAME, "student_number=?",
				new String[] { student_number });
	}

	/**
	 * 删除所有课表，用于用户清除缓存进行的重置
	 */
	public void clearAllCourse() {
		// A null where clause removes the rows of every student but keeps the table.
		mDatabase.delete(COURSE_TABLE_NAME, null, null);
	}

	/**
	 * 数据库关闭函数
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		// Closing the helper closes the database it opened; open() must run again before any
		// further call.
		if (mDHelper != null) {
			mDHelper.close();
		}
	}

	/**
	 * 删除数据库
	 * 
	 * @throws SQLException
	 */
	public void destoryDatabases() throws SQLException {
		// Drops the table and then removes the file; a later open() recreates both through
		// onCreate.
		mDatabase.execSQL("drop table if exists " + COURSE_TABLE_NAME);
		mContext.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * 继承于SQLiteOpenHelper的工具类，用于数据库的创建和版本的更新
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// DATABASE_VERSION is the schema version; raising it makes existing files go through
			// onUpgrade.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_COURSE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards the table with all its stored rows, then rebuilds the empty
			// schema.
			db.execSQL("drop table if exists " + COURSE_TABLE_NAME);
			onCreate(db);
		}
	}

}
