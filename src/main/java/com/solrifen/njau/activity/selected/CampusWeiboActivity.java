package com.solrifen.njau.activity.selected;

/**
 * 微博: the home board column of the campus microblog posts; each opens its page.
 */
public class CampusWeiboActivity extends SelectedActivity {

	@Override
	protected String column() {
		return "weibo";
	}

	@Override
	protected String title() {
		return "微博";
	}
}
