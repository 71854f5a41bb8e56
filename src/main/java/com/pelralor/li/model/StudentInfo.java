/*
 * A mutable holder for a student's profile and login fields. Each field is read and written
 * through a plain getter and setter pair, and none is validated.
 */
package com.pelralor.li.model;

/**
 * 学生信息，各项初始为空字符串
 */
public class StudentInfo {
	private String studentNumber = "";// 学号
	private String studentName = "";// 姓名
	private String password = "";// 密码
	private String gender = "";// 性别
	private String pictureUri = "";// 头像
	private String academy = "";// 学院
	private String major = "";// 专业
	private String className = "";// 班级

	public String getStudentNumber() {
		return studentNumber;
	}

	/**
	 * Setters store whatever is passed, including null, so the empty starting values only last
	 * until a field is first set.
	 */
	public void setStudentNumber(String studentNumber) {
		this.studentNumber = studentNumber;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPictureUri() {
		return pictureUri;
	}

	public void setPictureUri(String pictureUri) {
		this.pictureUri = pictureUri;
	}

	public String getAcademy() {
		return academy;
	}

	public void setAcademy(String academy) {
		this.academy = academy;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
