/*
 * Plain data holder for one message, with fields read and written directly.
 */
package com.pelralor.li.model;

public class Message {
	public int id;
	public int universityID;
	public String title;
	public String outline;
	public String detailURL;
	public int type;
	public String date;
	public int readed;
	public String imgURL;
}
