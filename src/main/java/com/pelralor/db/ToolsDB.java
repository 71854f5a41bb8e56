/*
 * Stores the menu of tools for each university in its own SQLite file; each row holds a position
 * (toolNo), a name, a type, a URL and a flag. open() must run before any other method, because it
 * sets the writable handle they all use. saveTools inserts rows, and getTools reads one
 * university's rows in toolNo order via getCourse. updateToolPosition and updataAToolsFlag change
 * the position or the flag of a single row by _id. The three count methods tally one university's
 * rows by flag value.
 */
package com.pelralor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralor.bean.ToolsItem;

import java.util.ArrayList;

public class ToolsDB {
	/**
	 * “更多”工具栏相关数据库文件名
	 */
	private static final String DATABASE_NAME = "tools.db";
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 用于操作数据库的表的表名
	 */
	private static final String TOOLS_TABLE_NAME = "toolstable";
	/**
	 * toolNo sets the menu order; flag is an integer that the count queries test against 0, 1 and
	 * 2.
	 */
	private static final String CREATE_TOOLS_TABLE = "create table if not exists "
			+ TOOLS_TABLE_NAME
			+ "("
			+ "_id integer primary key autoincrement,"//主键
			+"toolNo integer, "//菜单顺序序号
			+"university_id integer ,"//所属的大学ID
			+"toolName text, "//工具名称
			+"toolType integer, "//工具类型
			+"toolUrl text, "//工具URL
			+"flag integer)"; //标志
	private SQLiteDatabase mDatabase;
	private DatabaseHelper mDHelper;

	private Context mContext;

	public ToolsDB(Context context) {
		mContext = context;
	}

	/**
	 * 以写的方式打开数据库
	 * 
	 * @return this
	 * @throws android.database.SQLException
	 */
	public ToolsDB open() throws SQLException {
		mDHelper = new DatabaseHelper(mContext);
		mDatabase = mDHelper.getWritableDatabase();
		return this;
	}
	
	public int getHasContentNum(int universityID){
		// count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
		// count, which is 0 when nothing matches.
		Cursor c = mDatabase.rawQuery("SELECT count(*) FROM toolstable WHERE flag = 1 AND university_id = ?",new String[]{universityID+""});
	    c.moveToFirst();
	    int count = c.getInt(0);
	    c.close();
	    return count;
	}
	
	public int getNewNum(int universityID){
		// Same single-row count as above, for rows whose flag is 2.
		Cursor c = mDatabase.rawQuery("SELECT count(*) FROM toolstable WHERE flag = 2 AND university_id = ?",new String[]{universityID+""});
	    c.moveToFirst();
	    int count = c.getInt(0);
	    c.close();
	    return count;
	}
	
	public int getNewOrHasContentNum(int universityID){
		// Counts every nonzero flag, so it equals the flag-1 count plus the flag-2 count only
		// while no other nonzero values are stored. For example, flags 1, 2, 3 and 0 give 3 here
		// but 1 and 1 from the other two counts.
		Cursor c = mDatabase.rawQuery("SELECT count(*) FROM toolstable WHERE flag <> 0 AND university_id = ?",new String[]{universityID+""});
	    c.moveToFirst();
	    int count = c.getInt(0);
	    c.close();
	    return count;
	}
    
    /**
     * Copies every field except the id, because SQLite assigns _id on insert.
     */
    public void saveTools(ToolsItem lc) {
		ContentValues cv = new ContentValues();
		cv.put("toolNo", lc.getToolNo());
		cv.put("university_id", lc.getUniversity_id());
		cv.put("toolName", lc.getToolName());
		cv.put("toolType", lc.getToolType());
		cv.put("toolUrl", lc.getToolUrl());
		cv.put("flag", lc.getFlag());
		insertATools(cv);
	}

	public ArrayList<ToolsItem> getTools(int university_id) {
		ArrayList<ToolsItem> toolsDatas = new ArrayList();
		Cursor c = getCourse(university_id);
		while (c.moveToNext()) {
			ToolsItem item = new ToolsItem();
			
			// The _id is kept in the item so later updates, moves and deletes can target this row.
			item.setId(c.getInt(c.getColumnIndex("_id")));
			item.setToolNo(c.getInt(c.getColumnIndex("toolNo")));
			item.setUniversity_id(c.getInt(c.getColumnIndex("university_id")));
			item.setToolName(c.getString(c.getColumnIndex("toolName")));
			item.setToolType(c.getInt(c.getColumnIndex("toolType")));
			item.setToolUrl(c.getString(c.getColumnIndex("toolUrl")));
			item.setFlag(c.getInt(c.getColumnIndex("flag")));
			toolsDatas.add(item);
		}
		c.close();
		return toolsDatas;
	}

	/**
	 * 根据所要查询的信息的传入参数，返回数据库查询所得Cursor实例对象
	 * 
	 * @param university_id
	 * @return 按菜单顺序排序的该大学所有工具的Cursor
	 * @throws android.database.SQLException
	 */
	public Cursor getCourse(int university_id) throws SQLException {
		// The int university_id is concatenated into the where clause. Rows sort by toolNo, and
		// tools with equal toolNo come back in no defined order.
		Cursor c = mDatabase.query(TOOLS_TABLE_NAME, new String[] { "_id", "toolNo",
				"university_id", "toolName", "toolType", "toolUrl","flag" },
				"university_id=" + university_id, null,
				null, null, "toolNo ASC");
		return c;
	}

	/**
	 * 更新表中设置自定义菜单内容后的相关数据
	 * 
	 * @param id
	 * @param contentValues
	 * @throws android.database.SQLException
	 */
	public boolean updateATools(final int id, final ContentValues contentValues)
			throws SQLException {
		// Returns true only when a row with this _id existed and was changed.
		return mDatabase.update(TOOLS_TABLE_NAME, contentValues, "_id=" + id,
				null) > 0;
	}

	/**
	 * 更新表中用于区分更新工具类型
	 * 
	 * @param id
	 * @param flag
	 */
	public void updataAToolsFlag(final int id, final int flag)
			throws SQLException {
		// execSQL returns nothing, so the caller cannot tell whether any row had this _id.
		mDatabase.execSQL("UPDATE toolstable" + " SET flag = " + flag
				+ " WHERE  _id = " + id);
	}

	/**
	 * 向表中插入新的菜单
	 */
	public boolean insertATools(ContentValues contentValues) {
		return mDatabase.insert(TOOLS_TABLE_NAME, null, contentValues) > 0;
	}

	/**
	 * 删除表中对应的一个工具
	 * 
	 * @param id
	 *            工具记录的_id
	 */
	public void delATools(int id) {
		mDatabase.delete(TOOLS_TABLE_NAME, "_id=" + id, null);
	}

	/**
	 * 删除表中对应的大学的所有工具
	 * @param university_id
	 */
	public void delAllTools(int university_id) {
		// Removes the same rows as delToolByUniversityID but does not report whether any were
		// deleted.
		mDatabase.delete(TOOLS_TABLE_NAME, "university_id=?", new String[] { ""
				+ university_id });
	}

	/**
	 * 删除表中所有的自定义菜单内容
	 */
	public void clearTools() {
		// A null where clause empties the table for every university.
		mDatabase.delete(TOOLS_TABLE_NAME, null, null);
	}

	/**
	 * 数据库关闭函数
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		if (mDHelper != null) {
			// Closing the helper closes its database; open() must run again before further calls.
			mDHelper.close();
		}
	}

	/**
	 * 删除数据库
	 * 
	 * @throws SQLException
	 */
	public void destoryDatabases() throws SQLException {
		mDatabase.execSQL("drop table if exists " + TOOLS_TABLE_NAME);
		// Drops the table and removes the file; a later open() rebuilds them through onCreate.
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
			db.execSQL(CREATE_TOOLS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change discards every stored tool and recreates the empty table.
			db.execSQL("drop table if exists " + TOOLS_TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * 更新工具位置
	 * @param id   工具ID
	 * @param position 插入位置
	 */
	public void updateToolPosition(int id,int position){
		// Sets only this row's toolNo. Other rows keep theirs, so two tools can share a position
		// unless the caller also moves the others.
		mDatabase.execSQL("UPDATE toolstable" + " SET toolNo = " + position
				+ " WHERE  _id = " + id);
	}
	
	/**
	 * 根据大学ID删除表中相应大学的工具集合
	 * @param universityID   大学ID
	 * @return 删除成功为true，失败为false
	 */
	public boolean delToolByUniversityID(int universityID){
		// Returns false when the university had no tools, since the delete count is then 0.
		return mDatabase.delete(TOOLS_TABLE_NAME, "university_id = ?", new String[]{universityID+""}) > 0;
	}
	
}
