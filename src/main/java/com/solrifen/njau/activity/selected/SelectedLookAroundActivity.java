package com.solrifen.njau.activity.selected;

/**
 * 转转: the home board column of places, people and pages to look around.
 */
public class SelectedLookAroundActivity extends SelectedActivity {

	@Override
	protected String column() {
		return "lookAround";
	}

	@Override
	protected String title() {
		return "转转";
	}
}
