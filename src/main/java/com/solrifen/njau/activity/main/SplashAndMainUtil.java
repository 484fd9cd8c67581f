/*
 * Reads the splash image path from a reply's "path" field, returning an empty string when it is
 * absent, null or unreadable.
 */
package com.solrifen.njau.activity.main;

import org.json.JSONObject;

public class SplashAndMainUtil {
	
	/**
	 * 获取闪屏的图片路径
	 */
	public static String splashImagePath(JSONObject json){
		
		String imagePaht = "";
		try {
			imagePaht = json.isNull("path") ? "" : json
					.getString("path");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imagePaht;
	}
}
