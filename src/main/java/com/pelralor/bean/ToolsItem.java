/*
 * A mutable holder for one campus tool entry. It is created empty and filled through setters, so
 * the int fields stay 0 and the two strings stay null until they are set.
 */
package com.pelralor.bean;

/**
 * 校园工具，对应 tools.db 中的一行
 */
public class ToolsItem {

	/**
	 * Kept apart from toolNo: this is the row's own id, while toolNo orders the menu. No setter
	 * checks its value.
	 */
	private int id;
	private int toolNo;// 菜单顺序序号
	private int university_id;// 所属的大学ID
	private String toolName;// 工具名称
	private int toolType;// 工具类型
	private String toolUrl;// 工具URL
	private int flag;// 标志

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getToolNo() {
		return toolNo;
	}

	public void setToolNo(int toolNo) {
		this.toolNo = toolNo;
	}

	public int getUniversity_id() {
		return university_id;
	}

	public void setUniversity_id(int university_id) {
		this.university_id = university_id;
	}

	public String getToolName() {
		return toolName;
	}

	public void setToolName(String toolName) {
		this.toolName = toolName;
	}

	public int getToolType() {
		return toolType;
	}

	public void setToolType(int toolType) {
		this.toolType = toolType;
	}

	public String getToolUrl() {
		return toolUrl;
	}

	public void setToolUrl(String toolUrl) {
		this.toolUrl = toolUrl;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
