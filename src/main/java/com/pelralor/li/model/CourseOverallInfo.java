/*
 * A mutable holder for a term's timetable settings, filled through setters. The term number and
 * end time can be written but have no getter here. The start time, section count and style flag
 * can be read back.
 */
package com.pelralor.li.model;

/**
 * 课表整体信息
 */
public class CourseOverallInfo {
	private String termNum;// 学期数
	private String termStartTime;// 本学期第一周开始时间
	private String termEndTime;// 本学期最后一周结束时间
	private int courseSectionNum;// 单节课程时间总段数
	/**
	 * Int fields stay 0 until they are set.
	 */
	private int courseStyleFlag;// 课程表格式标志

	public void setTermNum(String termNum) {
		this.termNum = termNum;
	}

	public String getTermStartTime() {
		return termStartTime;
	}

	public void setTermStartTime(String termStartTime) {
		this.termStartTime = termStartTime;
	}

	public void setTermEndTime(String termEndTime) {
		this.termEndTime = termEndTime;
	}

	public int getCourseSectionNum() {
		return courseSectionNum;
	}

	public void setCourseSectionNum(int courseSectionNum) {
		this.courseSectionNum = courseSectionNum;
	}

	public int getCourseStyleFlag() {
		return courseStyleFlag;
	}

	public void setCourseStyleFlag(int courseStyleFlag) {
		this.courseStyleFlag = courseStyleFlag;
	}
}
