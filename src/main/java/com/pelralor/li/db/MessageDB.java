/*
 * Stores messages in a local SQLite table, keyed by an autoincrement _id and grouped by
 * universityID, with a read flag on each row. The nested helper creates the table the first time
 * the database is opened. open must run before any other method, because every call goes through
 * the db field it sets. Writes fill the image, title, outline, detail URL and university. Reads
 * return one university's rows, newest first, and the read flag drives the unread count.
 */
package com.pelralor.li.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralor.li.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDB {
	private SQLiteDatabase db;
	private DBHelper helper;
	private Context context;
	private static final String DATABASE_NAME = "mymessage.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "message";
	/**
	 * date defaults to the insert time in UTC, and type and readed default to 0, so a saved
	 * message always starts unread.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "image_url TEXT, "
			+ "title TEXT, " 
			+ "outline TEXT, "
			+ "detail_url TEXT, " 
			+ "date"
			+ " DATETIME DEFAULT CURRENT_TIMESTAMP, "
			+ "type SMALLINT DEFAULT 0, "
			+ "readed SMALLINT DEFAULT 0, "
			+ "universityID SMALLINT DEFAULT 0" + " )";

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public MessageDB(Context context) {
		this.context = context;
	}

	public void open() {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * All inserts share one transaction. If any insert fails, the early return skips
	 * setTransactionSuccessful, so endTransaction in finally rolls back every row inserted so far.
	 * An empty list commits nothing and returns true.
	 */
	public boolean saveMessages(List<Message> messages) {
		db.beginTransaction();
		try {
			for (Message m : messages) {
				if (!(saveMessage(m))) {
					return false;
				}
			}
			// 设置事务标志为成功，当结束事务时就会提交事务
			db.setTransactionSuccessful();
		} finally {
			// 结束事务
			db.endTransaction();
		}
		return true;
	}

	public boolean saveMessage(Message message) {
		ContentValues cv = new ContentValues();
		cv.put("image_url", message.imgURL);
		cv.put("title", message.title);
		cv.put("outline", message.outline);
		cv.put("detail_url", message.detailURL);
		cv.put("universityID", message.universityID);
		// insert returns the new row id, or -1 on failure, so any positive id counts as success.
		return db.insert(TABLE_NAME, null, cv) > 0;
	}

	public List<Message> getMessages(int universityID) {
		List<Message> messages = new ArrayList<Message>();
		// date is stored in UTC. The SELECT converts it to local time for display, while ORDER BY
		// sorts on the stored value, newest first.
		Cursor c = db
				.rawQuery(
						"SELECT _id, image_url, "
								+ "title, outline"
								+ ", detail_url"
								+ ", datetime(date"
								+ ",'localtime'), type, "
								+ "readed, universityID"
								+ " FROM " + TABLE_NAME
								+ " WHERE universityID = ? "
								+ "ORDER BY datetime(date"
								+ ") DESC",
						new String[] { universityID+"" });
		while (c.moveToNext()) {
			Message message = new Message();
			message.id = c.getInt(c.getColumnIndex("_id"));
			message.imgURL = c.getString(c.getColumnIndex("image_url"));
			message.title = c.getString(c.getColumnIndex("title"));
			message.outline = c.getString(c
					.getColumnIndex("outline"));
			message.detailURL = c.getString(c
					.getColumnIndex("detail_url"));
			// An expression's result column is named by its own text, so this key must match the
			// SELECT expression character for character.
			message.date = c.getString(c.getColumnIndex("datetime("
					+ "date,'localtime')"));
			message.type = c.getInt(c.getColumnIndex("type"));
			message.readed = c.getInt(c.getColumnIndex("readed"));
			message.universityID = c.getInt(c.getColumnIndex("universityID"));
			messages.add(message);
		}
		c.close();
		return messages;
	}

	public boolean setMessageReaded(int id) {
		ContentValues cv = new ContentValues();
		cv.put("readed", 1);
		return db.update(TABLE_NAME, cv, "_id = ?", new String[] { id + "" }) > 0;
	}
	
	public int getUnreadNum(int universityID) {
		Cursor c = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME + " WHERE universityID = ? AND "
				+ "readed = 0 ", new String[]{universityID+""});
		// count(*) always yields exactly one row, so moveToFirst succeeds even when the university
		// has no unread messages and the count is 0.
		c.moveToFirst();
		int num = c.getInt(0);
		c.close();
		return num;
	}

	public boolean delMessage(int id) {
		return db.delete(TABLE_NAME, "_id = ?", new String[] { id + "" }) > 0;
	}
	
	public int clear() {
		// A where clause of "1" matches every row and makes delete report how many rows it
		// removed.
		return db.delete(TABLE_NAME, "1", new String[] {});
	}

	public void close() {
		db.close();
	}

	public Boolean isOpen() {
		return db.isOpen();
	}
	
	public boolean delMsgByUniversityID(int universityID) {
		return db.delete(TABLE_NAME, "universityID = ?", 
				new String[] { universityID + "" }) > 0;
	}
}
