package com.solrifen.njau.activity.friends;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of users for the find-friends screen and the path of the next page ("" when none).
 */
public class SearchFriendResultEntity implements Serializable {
	private List<SearchFriendEntity> lsfe = new ArrayList<SearchFriendEntity>();
	private String moreUrl = "";

	public SearchFriendResultEntity() {
	}

	SearchFriendResultEntity(List<SearchFriendEntity> lsfe, String moreUrl) {
		this.lsfe = lsfe;
		this.moreUrl = moreUrl;
	}

	public List<SearchFriendEntity> getLsfe() {
		return lsfe;
	}

	public String getMoreUrl() {
		return moreUrl;
	}
}
