// Stand-in for the app's backend (which we do not have): the university sign-in service it calls.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** /njauYouth/idsLogin: checks the account against the seed users and opens a session. */
public class LoginRoutes implements Area {

	@Override
	public void register(Routes routes) {
		routes.add("/njauYouth/idsLogin", false, this::idsLogin);
	}

	// params: username, password (type "ids" = student/staff number, "freshMan" = exam number)
	// or token (type "auto" = the token saved from an earlier sign-in)
	private Object idsLogin(Req r) throws Refuse {
		Store s = r.store();
		String type = r.param("type", "ids");
		String username = r.need("username");
		Map<String, Object> user;
		String token;
		if ("auto".equals(type)) {
			token = r.need("token");
			// a freshman's saved name is the exam number
			user = s.find("users", "userName", username);
			if (user == null) {
				user = s.find("users", "examNo", username);
			}
			if (user == null || !String.valueOf(user.get("codeUser")).equals(s.loginTokenUser(token))) {
				throw new Refuse("登录信息已失效，请重新登录");
			}
		} else {
			String password = r.need("password");
			user = s.find("users", "freshMan".equals(type) ? "examNo" : "userName", username);
			if (user == null || !password.equals(user.get("password"))) {
				throw new Refuse("freshMan".equals(type) ? "考生号或密码错误" : "学号/教工号或密码错误");
			}
			token = s.newLoginToken((String) user.get("codeUser"));
		}
		String codeUser = (String) user.get("codeUser");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("codeUser", codeUser);
		reply.put("key", s.openSession(codeUser));
		reply.put("token", token);
		// First sign-in: the university's record, which sends the app to the profile form
		if (!"1".equals(user.get("profileDone"))) {
			reply.put("nameUser", user.get("realName"));
			reply.put("schoolYear", user.get("schoolYear"));
			reply.put("nameDepartment", user.get("nameDepartment"));
			reply.put("codeSex", user.get("codeSex"));
			reply.put("codeDepartment", user.get("codeDepartment"));
		}
		return reply;
	}
}
