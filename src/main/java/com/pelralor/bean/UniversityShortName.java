/*
 * Maps a numeric university id to a short lowercase code. For example, 10288 gives "njust".
 */
package com.pelralor.bean;

public class UniversityShortName {

	public static String getUniversityShortName(int uID) {
		
		// Ids without a case return this empty string rather than null.
		String shortName = "";
		
		switch(uID){
		case 10287:
			shortName = "nuaa";
			break;
		case 10288:
			shortName = "njust";
			break;
		case 10291:
			shortName = "njtech";
			break;
		case 10293:
			shortName = "njupt";
			break;
		case 10294:
			shortName = "hhu";
			break;
		case 10298:
			shortName = "njfu";
			break;
	    case 10307:
	    	shortName = "njau";
			break;
	    case 10316:
	    	shortName = "cpu";
			break;
	    case 10319:
	    	shortName = "nnu";
			break;
	    case 10327:
	    	shortName = "nufe";
			break;
		}
		
		return shortName;
	}
	
}
