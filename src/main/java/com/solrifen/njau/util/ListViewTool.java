package com.solrifen.njau.util;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

import com.solrifen.njau.activity.entity.AtListEntity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListViewTool {

	/**
	 * 只是实时解析高亮文本
	 * 
	 * @param context
	 * @param txt
	 * @param atList
	 * @param isClick
	 *            true代表可以点击，false代表不可点击
	 */
	public static SpannableString getJustHighLightLinks(Context context, String txt, List<AtListEntity> atList,
			boolean isClick) {
		Pattern emotion = null;
		String starttxt = "";
		// A text such as "[ok]" gets a trailing space, so it no longer ends on the closing
		// bracket; any other text is used as is.
		if (txt.startsWith("[") && txt.endsWith("]")) {
			starttxt = txt + " ";
		} else {
			starttxt = txt;
		}

		SpannableString s = null;
		MyLinkify.TransformFilter mentionTransformFilter = new MyLinkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {
				return match.group(0);// 获取整个匹配项，即用户名
			}
		};

		if (atList != null) {
			int size = atList.size();
			if (size > 0) {
				// Each pass feeds the previous result back in, so highlights from earlier names
				// are kept; names are quoted so regex characters in them match literally.
				for (int i = 0; i < size; i++) {
					Pattern ps = Pattern.compile(Pattern.quote(atList.get(i).getNameUser()));
					LogUtil.getLogger().d("nameUser =  " + atList.get(i).getNameUser());
					LogUtil.getLogger().d("codeUser =  " + atList.get(i).getCodeUser());
					String st = "com.solrifen.njau://";
					s = MyLinkify.getJustHighLightLinks(context, s == null ? starttxt : s, ps, st,
							atList.get(i).getCodeUser(), null, mentionTransformFilter, isClick);
				}

			}

		}
		// This runs only when at least one mention was processed; with a null or empty list the
		// type-1 pass is skipped and only faces are decorated below.
		if (s != null) {
			s = MyLinkify.addJUstHighLightLinks(context, s, 1, isClick);
		}

		if (s != null) {

			SpannableString spannableString = new SpannableString(s);
			SpannableString value;
			// Matches one to four CJK characters, Latin letters or digits inside square brackets,
			// e.g. "[ok]" or "[a1]".
			emotion = Pattern.compile("\\" + "[" + "[\u4E00-\u9FA5a-zA-Z0-9]" + "{1,4}" + "\\" + "]");// 表情的正则表达式

			value = ExpressionUtil.decorateFaceInStr(spannableString,
					ExpressionUtil.getStartAndEndIndex(s, emotion), context.getResources(), context);
			return value;
		} else {

			SpannableString spannableString = new SpannableString(starttxt);
			SpannableString value;
			emotion = Pattern.compile("\\" + "[" + "[\u4E00-\u9FA5a-zA-Z0-9]" + "{1,4}" + "\\" + "]");// 表情的正则表达式

			value = ExpressionUtil.decorateFaceInStr(spannableString,
					ExpressionUtil.getStartAndEndIndex(starttxt, emotion), context.getResources(), context);
			return value;
		}
	}

	/**
	 * 实时加载高亮链接
	 * 
	 * @param context
	 * @param tv
	 * @param atList
	 * @param isClick
	 *            true代表可以点击，false代表不可点击
	 */
	public static void addLinks(Context context, TextView tv, List<AtListEntity> atList, boolean isClick) {
		MyLinkify.TransformFilter mentionTransformFilter = new MyLinkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {
				return match.group(0);// 获取整个匹配项，即用户名
			}
		};

		if (atList != null) {
			int size = atList.size();
			for (int i = 0; i < size; i++) {
				Pattern ps = Pattern.compile(Pattern.quote(atList.get(i).getNameUser()));
				String s = "com.solrifen.njau://";
				// Works on the TextView's current text each time, so every name's links stack on
				// the same content.
				MyLinkify.addLinks(context, tv, ps, s, atList.get(i).getCodeUser(), null, mentionTransformFilter,
						isClick);
			}
		}

		MyLinkify.addLinks(context, tv, 1, isClick);

		// Re-setting the text as a SpannableString carries over the spans added above.
		CharSequence content = tv.getText();
		SpannableString value = SpannableString.valueOf(content);
		tv.setText(value);

	}
}
