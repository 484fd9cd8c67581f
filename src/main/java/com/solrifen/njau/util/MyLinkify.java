package com.solrifen.njau.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify.MatchFilter;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns parts of a text into MyURLSpan links: the matches of a pattern (@-mentions, with the
 * user's code) or web addresses. Clickable links open through MyURLSpan; otherwise they are only
 * coloured.
 */
public class MyLinkify {
	// Mask bit: web addresses
	public static final int WEB_URLS = 1;

	// Web addresses: http://, https:// or www. followed by url characters (no brackets, so a
	// face code "[...]" right after an address stays out of it), not ending in punctuation
	private static final Pattern WEB_URL = Pattern
			.compile("(?i)\\b(?:https?://|www\\.)[a-z0-9\\-._~:/?#@!$&'*+,;=%]*[a-z0-9\\-_~/#=&%+]");
	private static final String[] WEB_SCHEMES = { "http://", "https://" };

	/**
	 * Builds the link url from a match; the result is prefixed with the scheme.
	 */
	public interface TransformFilter {
		String transformUrl(Matcher match, String url);
	}

	/**
	 * The text, with the links it already has, and each match of pattern made a link to scheme +
	 * match (after transformFilter) for the user codeUser.
	 */
	public static SpannableString getJustHighLightLinks(Context context, CharSequence text, Pattern pattern,
			String scheme, String codeUser, MatchFilter matchFilter, TransformFilter transformFilter,
			boolean isClick) {
		SpannableString s = new SpannableString(text == null ? "" : text);
		applyLinks(context, s, pattern, new String[] { scheme }, codeUser, matchFilter, transformFilter,
				isClick);
		return s;
	}

	/**
	 * Adds the links that mask asks for (WEB_URLS) to text, and returns it.
	 */
	public static SpannableString addJUstHighLightLinks(Context context, SpannableString text, int mask,
			boolean isClick) {
		if (text != null && (mask & WEB_URLS) != 0) {
			applyLinks(context, text, WEB_URL, WEB_SCHEMES, "", null, null, isClick);
		}
		return text;
	}

	/**
	 * As getJustHighLightLinks, on the text of a TextView. True when a link was added.
	 */
	public static boolean addLinks(Context context, TextView textView, Pattern pattern, String scheme,
			String codeUser, MatchFilter matchFilter, TransformFilter transformFilter, boolean isClick) {
		CharSequence t = textView.getText();
		if (t instanceof Spannable) {
			boolean added = applyLinks(context, (Spannable) t, pattern, new String[] { scheme }, codeUser,
					matchFilter, transformFilter, isClick);
			if (added && isClick) {
				addMovementMethod(textView);
			}
			return added;
		}
		SpannableString s = SpannableString.valueOf(t);
		if (applyLinks(context, s, pattern, new String[] { scheme }, codeUser, matchFilter,
				transformFilter, isClick)) {
			if (isClick) {
				addMovementMethod(textView);
			}
			textView.setText(s);
			return true;
		}
		return false;
	}

	/**
	 * Adds the links that mask asks for (WEB_URLS) to the text of a TextView. True when a link
	 * was added.
	 */
	public static boolean addLinks(Context context, TextView textView, int mask, boolean isClick) {
		if ((mask & WEB_URLS) == 0) {
			return false;
		}
		CharSequence t = textView.getText();
		if (t instanceof Spannable) {
			boolean added = applyLinks(context, (Spannable) t, WEB_URL, WEB_SCHEMES, "", null, null, isClick);
			if (added && isClick) {
				addMovementMethod(textView);
			}
			return added;
		}
		SpannableString s = SpannableString.valueOf(t);
		if (applyLinks(context, s, WEB_URL, WEB_SCHEMES, "", null, null, isClick)) {
			if (isClick) {
				addMovementMethod(textView);
			}
			textView.setText(s);
			return true;
		}
		return false;
	}

	// Spans every accepted match that does not overlap a link already there
	private static boolean applyLinks(Context context, Spannable s, Pattern pattern, String[] schemes,
			String codeUser, MatchFilter matchFilter, TransformFilter transformFilter, boolean isClick) {
		boolean added = false;
		Matcher m = pattern.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			if (start == end) {
				continue;
			}
			if (matchFilter != null && !matchFilter.acceptMatch(s, start, end)) {
				continue;
			}
			if (s.getSpans(start, end, MyURLSpan.class).length > 0) {
				continue;
			}
			String url = m.group(0);
			if (transformFilter != null) {
				url = transformFilter.transformUrl(m, url);
			}
			url = withScheme(url, schemes);
			s.setSpan(new MyURLSpan(context, url, codeUser, isClick), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			added = true;
		}
		return added;
	}

	// The url with the first scheme in front, unless it already starts with one of them
	private static String withScheme(String url, String[] schemes) {
		for (String scheme : schemes) {
			if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
				if (!url.startsWith(scheme)) {
					url = scheme + url.substring(scheme.length());
				}
				return url;
			}
		}
		return schemes[0] + url;
	}

	private static void addMovementMethod(TextView textView) {
		MovementMethod mm = textView.getMovementMethod();
		if (!(mm instanceof LinkMovementMethod)) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
