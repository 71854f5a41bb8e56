/*
 * Plain data holder for one course entry of a student's timetable. It holds identifiers, course
 * and teacher text, a weeks description, a day and row slot, a classroom and a classmate count.
 * Values go in through the full constructor or the setters and come out through the getters, with
 * no checks or conversions anywhere.
 */
package com.pelralor.bean;

public class CouserItem {

	private int id;
	private String student_number;
	private String term_number;
	private String course_code;
	private String course_name;
	private String teacher_name;
	/**
	 * Kept as text exactly as given; nothing here parses it or checks it against week_number.
	 */
	private String which_weeks;
	private int week_number;
	/**
	 * which_day and which_row are stored as given, with no range check, so callers must agree on
	 * their base and bounds.
	 */
	private int which_day;
	private int which_row;
	private String course_classroom;
	private int classmatesnum;

	/**
	 * Arguments are assigned in declaration order. Several neighbours share the type String or
	 * int, so swapping two of them still compiles but stores values in the wrong fields.
	 */
	public CouserItem(int id, String student_number, String term_number,
			String course_code, String course_name, String teacher_name,
			String which_weeks, int week_number, int which_day, int which_row,
			String course_classroom, int classmatesnum) {

		this.id = id;
		this.student_number = student_number;
		this.term_number = term_number;
		this.course_code = course_code;
		this.course_name = course_name;
		this.teacher_name = teacher_name;
		this.which_weeks = which_weeks;
		this.week_number = week_number;
		this.which_day = which_day;
		this.which_row = which_row;
		this.course_classroom = course_classroom;
		this.classmatesnum = classmatesnum;

	}

	/**
	 * Leaves every int at 0 and every String at null until the setters fill them in.
	 */
	public CouserItem() {
		super();
	}

	/**
	 * Each accessor below reads or replaces one field directly; setters accept null and any int.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStudent_number() {
		return student_number;
	}

	public void setStudent_number(String student_number) {
		this.student_number = student_number;
	}

	public String getTerm_number() {
		return term_number;
	}

	public void setTerm_number(String term_number) {
		this.term_number = term_number;
	}

	public String getCourse_code() {
		return course_code;
	}

	public void setCourse_code(String course_code) {
		this.course_code = course_code;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public String getWhich_weeks() {
		return which_weeks;
	}

	public void setWhich_weeks(String which_weeks) {
		this.which_weeks = which_weeks;
	}

	public int getWeek_number() {
		return week_number;
	}

	public void setWeek_number(int week_number) {
		this.week_number = week_number;
	}

	public int getWhich_day() {
		return which_day;
	}

	public void setWhich_day(int which_day) {
		this.which_day = which_day;
	}

	public int getWhich_row() {
		return which_row;
	}

	public void setWhich_row(int which_row) {
		this.which_row = which_row;
	}

	public String getCourse_classroom() {
		return course_classroom;
	}

	public void setCourse_classroom(String course_classroom) {
		this.course_classroom = course_classroom;
	}

	public int getClassmatesnum() {
		return classmatesnum;
	}

	public void setClassmatesnum(int classmatesnum) {
		this.classmatesnum = classmatesnum;
	}

}
