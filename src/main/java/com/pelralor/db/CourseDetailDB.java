/*
 * Keeps the classmates listed for a course in a separate SQLite file, keyed by the owning
 * student's id, the university id and the course code. open() must run first, because it sets the
 * writable handle that every other method uses. saveStudent inserts one StudentMatesItem per row.
 * getStudnentList reads back all rows matching the three keys through getStudent, and
 * delStudentCourse removes exactly that set. Saving never replaces rows, so clearing a set before
 * saving it again avoids duplicates.
 */
package com.pelralor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralor.bean.StudentMatesItem;

import java.util.ArrayList;

public class CourseDetailDB {
	/**
	 * 课程同学数据库文件名
	 */
	private static final String DATABASE_NAME = "coursedetail.db";
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 用于操作数据库的表的表名
	 */
	private static final String COURSE_TABLE_NAME = "coursedetailtable";
	/**
	 * student_id, university_id and course_code say whose course a row belongs to; the other
	 * columns describe the classmate.
	 */
	private static final String CREATE_COURSE_TABLE = "create table if not exists "
			+ COURSE_TABLE_NAME
			+ "("
			+ "_id integer primary key autoincrement,"//主键
			+ "student_id text, "//学号
			+ "university_id text ,"//所属学校的ID
			+ "course_code text, "//课程code
			+ "student_head text, "//头像
			+ "student_name text, "//姓名
			+ "student_sex text, "//性别
			+ "student_colloge text, "//学院
			+ "student_major text, "//专业
			+ "student_class text "// 班级
			+ ")";
	private SQLiteDatabase mDatabase;
	private DatabaseHelper mDHelper;

	private Context mContext;

	public CourseDetailDB(Context context) {
		mContext = context;
	}

	/**
	 * 以写的方式打开数据库
	 * 
	 * @return this
	 * @throws android.database.SQLException
	 */
	public CourseDetailDB open() throws SQLException {
		mDHelper = new DatabaseHelper(mContext);
		mDatabase = mDHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Each call adds a row without checking for an equal one.
	 */
	public void saveStudent(StudentMatesItem item){
		ContentValues cv = new ContentValues();
		cv.put("student_id", item.getStudent_id());
		cv.put("university_id", item.getUniversity_id());
		cv.put("course_code", item.getCourse_code());
		cv.put("student_head", item.getStudent_head());
		cv.put("student_name", item.getStudent_name());
		cv.put("student_sex", item.getStudent_sex());
		cv.put("student_colloge", item.getStudent_colloge());
		cv.put("student_major", item.getStudent_major());
		cv.put("student_class", item.getStudent_class());	
		insertACourse(cv);
	}
	
	/**
	 * Writes to the classmate table despite its name; a positive return is the new row id, and -1
	 * means the insert failed.
	 */
	public boolean insertACourse(ContentValues contentValues) {
		return mDatabase.insert(COURSE_TABLE_NAME, null, contentValues) > 0;
	}
	
	/**
	 * 删除数据库中属于自己该学号的某门课程的学生数据
	 * 
	 * @param student_id
	 * @param university_id
	 * @param course_code
	 */
	public void delStudentCourse(String student_id,String university_id,String course_code) {
		// All three keys must match, so the same student's other courses are left untouched.
		mDatabase.delete(COURSE_TABLE_NAME, "student_id=?" + " and university_id =?"
				+ " and course_code =?", new String[] {
				student_id, university_id,
				course_code });
	}
	
	/**
	 * 删除所有课程同学数据，用于用户清除缓存进行的重置
	 */
	public void clearAllCourse() {
		mDatabase.delete(COURSE_TABLE_NAME, null, null);
	}
	
	public ArrayList<StudentMatesItem> getStudnentList(String student_id,String university_id,String course_code) {
		
		// Stays empty when no row matches.
		ArrayList<StudentMatesItem> studentDatas = new ArrayList();
		Cursor c = getStudent(student_id,university_id,course_code);
		while (c.moveToNext()) {
			String student_head = c.getString(c
					.getColumnIndex("student_head"));
			String student_name = c.getString(c
					.getColumnIndex("student_name"));
			String student_sex = c.getString(c.getColumnIndex("student_sex"));
			String student_colloge = c.getString(c.getColumnIndex("student_colloge"));
			String student_major = c.getString(c.getColumnIndex("student_major"));
			String student_class = c.getString(c
					.getColumnIndex("student_class"));
			// The three key fields come from the arguments, not the cursor; they equal the stored
			// values because the query filters on exactly them. The row _id is not read.
			StudentMatesItem item = new StudentMatesItem(student_id, university_id,course_code,
					student_head, student_name, student_sex,student_colloge,student_major,student_class);
			studentDatas.add(item);
		}
		c.close();
		return studentDatas;
	}
	
	/**
	 * 根据所要查询的信息的传入参数，返回数据库查询所得Cursor实例对象
	 * 
	 * @param student_id
	 * @param university_id
	 * @param course_code
	 */
	public Cursor getStudent(String student_id,String university_id,String course_code) throws SQLException {
		// No order clause is given, so row order is whatever SQLite returns; the caller must close
		// the cursor.
		Cursor c = mDatabase.query(COURSE_TABLE_NAME, new String[]{}, "student_id=?"
				+ " and university_id =?" + " and course_code =?", new String[] {
				student_id, university_id,
				course_code }, null, null,
				null);
		return c;
	}
	/**
	 * 数据库关闭函数
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		// Closing the helper also closes its database; open() is needed again before further use.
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
		// Drops the table and deletes the file; open() afterwards recreates an empty table via
		// onCreate.
		mDatabase.execSQL("drop table if exists " + COURSE_TABLE_NAME);
		mContext.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * 继承于SQLiteOpenHelper的工具类，用于数据库的创建和版本的更新
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_COURSE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change discards all stored classmates and recreates the empty table.
			db.execSQL("drop table if exists " + COURSE_TABLE_NAME);
			onCreate(db);
		}
	}

}
