// Stand-in for the Renren SDK's users.getInfo answer.
package com.renren.api.connect.android.users;

import java.util.List;

public class UsersGetInfoResponseBean {
	private List<UserInfo> mUsersInfo;

	public UsersGetInfoResponseBean(List<UserInfo> usersInfo) {
		mUsersInfo = usersInfo;
	}

	public List<UserInfo> getUsersInfo() {
		return mUsersInfo;
	}
}
