/*
 * Holds one school icon bitmap for the gallery, read and written through a plain getter and
 * setter, and null until it is set.
 */
package com.pelralor.images;

import android.graphics.Bitmap;

/**
 * 
 * @describe 3D画廊_学校信息（学校图标）
 *
 */
public class SchoolInfo {

	private Bitmap schoolIcon; // 学校图标

	public Bitmap getSchoolIcon() {
		return schoolIcon;
	}

	public void setSchoolIcon(Bitmap schoolIcon) {
		this.schoolIcon = schoolIcon;
	}
}
