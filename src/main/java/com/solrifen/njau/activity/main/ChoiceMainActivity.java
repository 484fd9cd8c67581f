package com.solrifen.njau.activity.main;

import com.solrifen.njau.activity.selected.SelectedActivity;

/**
 * 精选: the home board column of featured topics; each opens SelectedTopicActivity.
 */
public class ChoiceMainActivity extends SelectedActivity {

	@Override
	protected String column() {
		return "choice";
	}

	@Override
	protected String title() {
		return "精选";
	}
}
