/*
 * Reports whether a whole string matches a given regular expression, returning false for a null
 * string.
 */
package com.solrifen.njau.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * StringStyleCheck.java定义了字符串规则判断
 */
public class StringStyleCheck {
	public static boolean checkStringStyle(String str, String style) {
		Pattern REGEX = Pattern.compile(style);
		if (str == null) {
			return false;
		}
		Matcher matcher = REGEX.matcher(str);

		return matcher.matches();
	}
}
