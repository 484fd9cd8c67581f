// Stand-in for the Renren SDK's users.getInfo request. The stand-in knows only the signed-in
// account (what null uids ask for), so the uids are not kept.
package com.renren.api.connect.android.users;

public class UsersGetInfoRequestParam {
	public UsersGetInfoRequestParam(String uids) {
	}
}
