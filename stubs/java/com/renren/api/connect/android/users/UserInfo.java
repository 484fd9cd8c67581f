// Stand-in for the Renren SDK's UserInfo: the profile of a Renren account.
package com.renren.api.connect.android.users;

public class UserInfo {
	private String mName;
	private int mSex;

	public UserInfo(String name, int sex) {
		mName = name;
		mSex = sex;
	}

	public String getName() {
		return mName;
	}

	public int getSex() {
		return mSex;
	}
}
