/*
 * An immutable record of one classmate in a course. The constructor sets all nine text fields
 * once, and they are only read back through getters, since there are no setters.
 */
package com.pelralor.bean;

/**
 * 课程同学，对应 coursedetail.db 中的一行
 */
public class StudentMatesItem {

	private String student_id;// 自己的学号
	private String university_id;// 所属学校的ID
	private String course_code;// 课程code
	private String student_head;// 头像
	private String student_name;// 姓名
	private String student_sex;// 性别
	private String student_colloge;// 学院
	private String student_major;// 专业
	private String student_class;// 班级

	/**
	 * Arguments follow the field order declared above. Because all of them are Strings, swapped
	 * arguments still compile, so callers must match this order exactly. Nothing is checked or
	 * trimmed, and nulls are stored and returned as given.
	 */
	public StudentMatesItem(String student_id, String university_id,
			String course_code, String student_head, String student_name,
			String student_sex, String student_colloge, String student_major,
			String student_class) {
		this.student_id = student_id;
		this.university_id = university_id;
		this.course_code = course_code;
		this.student_head = student_head;
		this.student_name = student_name;
		this.student_sex = student_sex;
		this.student_colloge = student_colloge;
		this.student_major = student_major;
		this.student_class = student_class;
	}

	public String getStudent_id() {
		return student_id;
	}

	public String getUniversity_id() {
		return university_id;
	}

	public String getCourse_code() {
		return course_code;
	}

	public String getStudent_head() {
		return student_head;
	}

	public String getStudent_name() {
		return student_name;
	}

	public String getStudent_sex() {
		return student_sex;
	}

	public String getStudent_colloge() {
		return student_colloge;
	}

	public String getStudent_major() {
		return student_major;
	}

	public String getStudent_class() {
		return student_class;
	}
}
