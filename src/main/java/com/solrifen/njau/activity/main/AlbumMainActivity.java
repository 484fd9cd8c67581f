package com.solrifen.njau.activity.main;

import com.solrifen.njau.activity.selected.SelectedActivity;

/**
 * 相册: the home board column of albums; each opens SelectedAlbumActivity.
 */
public class AlbumMainActivity extends SelectedActivity {

	@Override
	protected String column() {
		return "album";
	}

	@Override
	protected String title() {
		return "相册";
	}
}
