package com.solrifen.njau.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.solrifen.njau.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoticons: a face is written "[name]" in the text and shown as its picture.
 */
public class ExpressionUtil {
	// Face size in dip: in posts and comments, and in chat
	private static final int FACE_SIZE_DIP = 20;
	private static final int CHAT_FACE_SIZE_DIP = 24;

	// Face names (1-4 characters, see the "[...]" patterns of the callers), in panel order
	private static final String[] FACE_NAMES = { "微笑", "大笑", "偷笑", "害羞", "可爱", "得意", "酷",
			"调皮", "惊讶", "疑问", "思考", "发呆", "困", "睡觉", "流汗", "尴尬", "难过", "流泪", "大哭",
			"委屈", "生气", "抓狂", "晕", "嘘", "再见", "鼓掌", "加油", "赞", "握手", "爱心", "心碎",
			"玫瑰" };

	// The picture of each face above
	private static final int[] FACE_DRAWABLES = { R.drawable.face_01, R.drawable.face_02,
			R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06,
			R.drawable.face_07, R.drawable.face_08, R.drawable.face_09, R.drawable.face_10,
			R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14,
			R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18,
			R.drawable.face_19, R.drawable.face_20, R.drawable.face_21, R.drawable.face_22,
			R.drawable.face_23, R.drawable.face_24, R.drawable.face_25, R.drawable.face_26,
			R.drawable.face_27, R.drawable.face_28, R.drawable.face_29, R.drawable.face_30,
			R.drawable.face_31, R.drawable.face_32 };

	/**
	 * Drawable id (as a String, the panel's "drawableId") to face name.
	 */
	public static final Map<String, String> drawableIdToFaceName = new HashMap<String, String>();
	private static final Map<String, Integer> faceNameToDrawableId = new HashMap<String, Integer>();

	static {
		for (int i = 0; i < FACE_NAMES.length; i++) {
			drawableIdToFaceName.put(String.valueOf(FACE_DRAWABLES[i]), FACE_NAMES[i]);
			faceNameToDrawableId.put(FACE_NAMES[i], FACE_DRAWABLES[i]);
		}
	}

	/**
	 * The face panel's items in order: one map per face, "drawableId" = drawable id as a String.
	 */
	public List<Map<String, Object>> buildExpressionsList(Context context) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < FACE_DRAWABLES.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("drawableId", String.valueOf(FACE_DRAWABLES[i]));
			list.add(item);
		}
		return list;
	}

	/**
	 * Where pattern matches in text: one {start, end} pair per match, in order.
	 */
	public static List<int[]> getStartAndEndIndex(CharSequence text, Pattern pattern) {
		List<int[]> list = new ArrayList<int[]>();
		if (text == null) {
			return list;
		}
		Matcher m = pattern.matcher(text);
		while (m.find()) {
			list.add(new int[] { m.start(), m.end() });
		}
		return list;
	}

	/**
	 * Puts the face picture over each "[name]" range whose name is a known face.
	 */
	public static SpannableString decorateFaceInStr(SpannableString spannable, List<int[]> list,
			Resources resources) {
		return decorate(spannable, list, resources, size(resources, FACE_SIZE_DIP));
	}

	public static SpannableString decorateFaceInStr(SpannableString spannable, List<int[]> list,
			Resources resources, Context context) {
		return decorate(spannable, list, resources, ScreenUtil.dip2px(context, FACE_SIZE_DIP));
	}

	/**
	 * As decorateFaceInStr, with the larger chat size.
	 */
	public static SpannableString decorateFaceInStrChat(SpannableString spannable, List<int[]> list,
			Resources resources, Context context) {
		return decorate(spannable, list, resources, ScreenUtil.dip2px(context, CHAT_FACE_SIZE_DIP));
	}

	private static int size(Resources resources, int dip) {
		return (int) (dip * resources.getDisplayMetrics().density + 0.5f);
	}

	private static SpannableString decorate(SpannableString spannable, List<int[]> list,
			Resources resources, int size) {
		if (spannable == null || list == null) {
			return spannable;
		}
		for (int[] range : list) {
			int start = range[0];
			int end = range[1];
			if (start < 0 || end > spannable.length() || end - start < 3) {
				continue;
			}
			// "[name]" without the brackets
			String name = spannable.subSequence(start + 1, end - 1).toString();
			Integer id = faceNameToDrawableId.get(name);
			if (id == null) {
				continue;
			}
			Drawable drawable = resources.getDrawable(id, null);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
