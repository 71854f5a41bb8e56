/*
 * Defines integer codes 1 through 28 for the kinds of tool entry. getToolsName turns a code back
 * into the text of the matching field name. The switch uses literal numbers rather than these
 * fields, and the fields are not final. So reassigning a field at run time or renumbering one
 * breaks the match unless the switch is edited too.
 */
package com.pelralor.bean;

public class ToolsType {

	/**
	 * Codes start at 1. ToolAdapter shows icons only for 1..26, so codes 27 and 28 get the tools26
	 * icon.
	 */
	public static int TOOLS_ZIXISHI = 1;
	public static int TOOLS_CENGKE = 2;
	public static int TOOLS_XUANKE = 3;
	public static int TOOLS_WANGFEI = 4;
	public static int TOOLS_XUANJIANHUI = 5;
	public static int TOOLS_TUSHUGUAN = 6;
	public static int TOOLS_KAOSHI = 7;
	public static int TOOLS_CHENGJI = 8;
	public static int TOOLS_YOUHUI = 9;
	public static int TOOLS_WAIMAI = 10;
	public static int TOOLS_XIAOCHE = 11;
	public static int TOOLS_TEACHERPHONE = 12;
	public static int TOOLS_DUANZHU = 13;
	public static int TOOLS_ZHAOPING = 14;
	public static int TOOLS_HUOCHEPIAO = 15;
	public static int TOOLS_SHIWUZHAOLIN = 16;
	public static int TOOLS_TIAOZHAOSHICHANG = 17;
	public static int TOOLS_PINGJIAO = 18;
	public static int TOOLS_OTHERHUODONG = 19;
	public static int TOOLS_HUODONG = 20;
	public static int TOOLS_SHETUNHEZUO = 21;
	public static int TOOLS_JIANGZUO = 22;
	public static int TOOLS_DIANYINGYUAN = 23;
	public static int TOOLS_OTHERONE = 24;
	public static int TOOLS_OTHERTWO = 25;
	public static int TOOLS_OTHERTHREE = 26;
	public static int TOOLS_OTHERFOUR = 27;
	public static int TOOLS_OTHERFIVE = 28;
	
	/**
	 * Returns the constant's name as a string, for example getToolsName(7) gives "TOOLS_KAOSHI".
	 */
	public static String getToolsName(int i){

		// Stays empty for any code without a case, such as 0, negative values or 29 and above.
		String s = "";
		switch(i){
		
		case 1: s = "TOOLS_ZIXISHI";
		break;
		case 2:s = "TOOLS_CENGKE";
		break;
		case 3:s = "TOOLS_XUANKE";
		break;
		case 4:s = "TOOLS_WANGFEI";
		break;
		case 5:s = "TOOLS_XUANJIANHUI";
		break;
		case 6:s = "TOOLS_TUSHUGUAN";
		break;
		case 7:s = "TOOLS_KAOSHI";
		break;
		case 8:s = "TOOLS_CHENGJI";
		break;
		case 9:s = "TOOLS_YOUHUI";
		break;
		case 10:s = "TOOLS_WAIMAI";
		break;
		case 11:s = "TOOLS_XIAOCHE";
		break;
		case 12:s = "TOOLS_TEACHERPHONE";
		break;
		case 13:s = "TOOLS_DUANZHU";
		break;
		case 14:s = "TOOLS_ZHAOPING";
		break;
		case 15:s = "TOOLS_HUOCHEPIAO";
		break;
		case 16:s = "TOOLS_SHIWUZHAOLIN";
		break;
		case 17:s = "TOOLS_TIAOZHAOSHICHANG";
		break;
		case 18:s = "TOOLS_PINGJIAO";
		break;
		case 19:s = "TOOLS_OTHERHUODONG";
		break;
		case 20:s = "TOOLS_HUODONG";
		break;
		case 21:s = "TOOLS_SHETUNHEZUO";
		break;
		case 22:s = "TOOLS_JIANGZUO";
		break;
		case 23:s = "TOOLS_DIANYINGYUAN";
		break;
		case 24:s = "TOOLS_OTHERONE";
		break;
		case 25:s = "TOOLS_OTHERTWO";
		break;
		case 26:s = "TOOLS_OTHERTHREE";
		break;
		case 27:s = "TOOLS_OTHERFOUR";
		break;
		case 28:s = "TOOLS_OTHERFIVE";
		break;
		}
		return s;
		
	}
}
