package kjkj.zhaocai.stub;

import static kjkj.zhaocai.stub.WealthServer.o;

import java.util.Calendar;

import kjkj.zhaocai.stub.ServerState.User;
import kjkj.zhaocai.stub.WealthServer.Req;

import org.json.JSONObject;

/**
 * Stand-in for the app's real server (runs and tests on this machine only): account endpoints —
 * login check, login, register with SMS code, SMS codes, login/pay passwords, phone change, real
 * name, avatar and gesture password.
 */
class AccountApi implements WealthServer.Api {

	private final ServerState st;

	AccountApi(ServerState st) {
		this.st = st;
	}

	@Override
	public boolean handle(String key, Req q) throws Exception {
		User u = st.auth(q.s("userid"), q.s("token"));
		switch (key) {
		case "xinbanceshibaofu/cheakon.php":
			q.w(o("loginornot", u == null ? 0 : 1, "phoneornot", u != null && u.phone.length() > 0 ? 1 : 0,
					"safecodeornot", u != null && u.payPassword.length() > 0 ? 1 : 0, "idcardornot",
					u != null && u.idcard.length() > 0 ? 1 : 0, "haverightornot", u == null ? 0 : 1,
					"balancemyzhaocai", u == null ? 0 : ServerState.round2(u.balance), "balancebank",
					u == null ? 0 : cardCount(u)));
			return true;
		case "newmember&a=phonelogin":
			login(q);
			return true;
		case "newmember&a=verify":
			q.w(o("haveornot", st.userByPhone(q.s("phoneorusername")) == null ? "0" : "1"));
			return true;
		case "interfacemember&a=resband1":
			sendSms(q);
			return true;
		case "newwuyimember&a=newtanchuangreg":
			register(q);
			return true;
		case "newthirdtwo&a=getinvitecode": {
			String code = st.invitedPhones.get(q.s("phone"));
			if (code == null)
				q.w(o("error_code", 1, "message", "该手机号没有邀请人", "invite_code", ""));
			else
				q.w(o("error_code", 0, "message", "", "invite_code", code));
			return true;
		}
		case "newmember&a=findbackpassword1": {
			User f = st.userByPhone(q.s("phone"));
			if (f == null)
				q.w(statu(3, "该手机号未注册"));
			else if (!st.checkSms(f.phone, "findback", q.s("verifycode")))
				q.w(statu(3, "验证码错误"));
			else {
				f.findbackPassed = true;
				q.w(statu(0, "验证成功"));
			}
			return true;
		}
		case "newmember&a=findbackpassword2": {
			User f = st.userByPhone(q.s("phone"));
			String pw = q.s("password");
			if (f == null || !f.findbackPassed)
				q.w(statu(3, "请先验证手机号"));
			else if (pw.length() < 6)
				q.w(statu(3, "密码至少6位"));
			else {
				f.password = pw;
				f.findbackPassed = false;
				f.token = "";
				q.w(statu(0, "密码修改成功，请重新登录"));
			}
			return true;
		}
		case "newmember&a=update": {
			String kind = q.s("changekind");
			String data = q.s("finishdata");
			String[] parts = data.split("\\$\\$\\$\\$\\$", -1);
			if (u == null)
				q.w(o("success", 3, "reason", "没有权限，请重新登录"));
			else if (kind.equals("password")) {
				if (parts.length != 2 || parts[1].length() < 6)
					q.w(o("success", 2, "reason", "修改失败"));
				else if (!parts[0].equals(u.password))
					q.w(o("success", 4, "reason", "原密码错误"));
				else {
					u.password = parts[1];
					q.w(o("success", 1, "reason", "密码修改成功"));
				}
			} else if (data.length() == 0 || data.length() > 20
					|| !kind.equals("nicheng") && !kind.equals("sex") && !kind.equals("area") && !kind.equals("mail"))
				q.w(o("success", 2, "reason", "修改失败"));
			else {
				if (kind.equals("nicheng"))
					u.nicheng = data;
				else if (kind.equals("sex"))
					u.sex = data;
				else if (kind.equals("area"))
					u.area = data;
				else
					u.mail = data;
				q.w(o("success", 1, "reason", "修改成功"));
			}
			return true;
		}
		case "newwuyimember&a=setzhifupasswordonly":
			if (u == null)
				q.w(statu(2, "没有权限，请重新登录"));
			else if (!q.s("zhifumima").matches("\\d{6}"))
				q.w(statu(1, "交易密码须为6位数字"));
			else {
				u.payPassword = q.s("zhifumima");
				q.w(statu(0, "交易密码设置成功"));
			}
			return true;
		case "newmember&a=setzhifupassword":
			if (u == null)
				q.w(statu(2, "没有权限，请重新登录"));
			else if (!q.s("zhifumima").matches("\\d{6}") || !validId(q.s("idcard")) || q.s("name").length() == 0)
				q.w(statu(1, "密码修改失败"));
			else {
				u.payPassword = q.s("zhifumima");
				u.idcard = q.s("idcard").toUpperCase();
				u.name = q.s("name");
				q.w(statu(0, "设置成功"));
			}
			return true;
		case "newwuyimember&a=idcardconfirm":
			if (u == null)
				q.w(statu(2, "没有权限，请重新登录"));
			else if (u.idcard.length() > 0)
				q.w(statu(1, "您已完成实名认证"));
			else if (!validId(q.s("idcard")) || q.s("name").length() < 2)
				q.w(statu(1, "姓名或身份证号不正确"));
			else {
				u.idcard = q.s("idcard").toUpperCase();
				u.name = q.s("name");
				q.w(statu(0, "认证成功"));
			}
			return true;
		case "newmember&a=changezhifupassword":
			if (u == null)
				q.w(statu(2, "没有权限，请重新登录"));
			else if (!q.s("yuanmima").equals(u.payPassword))
				q.w(statu(3, "原交易密码错误"));
			else if (!st.checkSms(u.phone, "zhuce", q.s("verifycode")))
				q.w(statu(3, "验证码错误"));
			else {
				u.payChangeAllowed = true;
				q.w(statu(0, "验证成功"));
			}
			return true;
		case "newmember&a=changezhifupassword2":
			if (u == null)
				q.w(statu(2, "没有权限，请重新登录"));
			else if (!u.payChangeAllowed || !q.s("zhifumima").matches("\\d{6}"))
				q.w(statu(1, "验证失败"));
			else {
				u.payPassword = q.s("zhifumima");
				u.payChangeAllowed = false;
				q.w(statu(0, "修改成功"));
			}
			return true;
		case "newmember&a=findzhifupassword":
			if (u == null)
				q.w(statu(2, "没有权限，请重新登录"));
			else if (u.idcard.length() == 0 || !u.name.equals(q.s("name"))
					|| !u.idcard.equalsIgnoreCase(q.s("idcardnumber")))
				q.w(statu(3, "姓名或身份证号与账户不符"));
			else if (!st.checkSms(u.phone, "zhuce", q.s("verifycode")))
				q.w(statu(3, "验证码错误"));
			else {
				u.payChangeAllowed = true;
				q.w(statu(0, "验证成功"));
			}
			return true;
		case "newmember&a=changephone1":
			if (u == null)
				q.w(statu(2, "没有权限，请重新登录"));
			else if (!q.s("phonetochange").equals(u.phone))
				q.w(statu(3, "手机号与账户不符"));
			else if (!q.s("paypassword").equals(u.payPassword) || u.payPassword.length() == 0)
				q.w(statu(3, "交易密码错误"));
			else if (!st.checkSms(u.phone, "changephone", q.s("veryfycode")))
				q.w(statu(3, "验证码错误"));
			else {
				u.phoneStep1Passed = true;
				q.w(statu(0, "验证成功"));
			}
			return true;
		case "newmember&a=changephone2": {
			String phone = q.s("phonetochange");
			if (u == null)
				q.w(statu(2, "没有权限，请重新登录"));
			else if (!u.phoneStep1Passed)
				q.w(statu(1, "请先验证原手机号"));
			else if (st.userByPhone(phone) != null)
				q.w(statu(1, "该手机号已被注册"));
			else if (!st.checkSms(phone, "changephone", q.s("veryfycode")))
				q.w(statu(1, "验证码错误"));
			else {
				u.phone = phone;
				u.phoneStep1Passed = false;
				q.w(statu(0, "手机号修改成功"));
			}
			return true;
		}
		case "newmember&a=changepic": {
			byte[] img = q.files.get("uploadedfile");
			if (img == null && !q.files.isEmpty())
				img = q.files.values().iterator().next();
			if (u == null)
				q.r(statu(1, "没有权限，请重新登录"));
			else if (img == null || img.length == 0)
				q.r(statu(1, "没有收到图片"));
			else {
				String path = "/avatar/" + u.id + "-" + st.newId() + ".png";
				st.avatars.put(path, img);
				u.picurl = st.base + path;
				JSONObject r = statu(0, "头像修改成功");
				r.put("newpic", u.picurl);
				q.r(r);
			}
			return true;
		}
		case "newthirdone&a=gesturepwd": {
			User g = st.user(q.s("userid"));
			if (g == null)
				q.w(o("error_code", 1, "message", "用户不存在"));
			else {
				g.gesture = q.s("gesturepwd");
				q.w(o("error_code", 0, "message", g.gesture.length() > 0 ? "手势密码已保存" : "手势密码已关闭"));
			}
			return true;
		}
		}
		return false;
	}

	private void login(Req q) throws Exception {
		User u = st.userByPhone(q.s("membername"));
		if (u == null) {
			q.w(statu(1, "该手机号未注册"));
			return;
		}
		if (!u.password.equals(q.s("password"))) {
			q.w(statu(1, "用户名或密码错误"));
			return;
		}
		u.token = st.newToken();
		JSONObject r = statu(0, "登录成功");
		r.put("memberid", String.valueOf(u.id)).put("token", u.token).put("name", u.name)
				.put("todaynewscount", todayMessages(u)).put("sex", u.sex).put("area", u.area).put("idcard", u.idcard)
				.put("picurl", u.picurl).put("nicheng", u.nicheng).put("phone", u.phone).put("mail", u.mail)
				.put("haveornot", u.payPassword.length() > 0 ? 1 : 0).put("firstlogin", u.firstLogin ? 1 : 0)
				.put("gesturepwd", u.gesture);
		u.firstLogin = false;
		q.w(r);
	}

	private void sendSms(Req q) throws Exception {
		String phone = q.s("phonenumber");
		String action = q.s("nowaction");
		if (!phone.matches("1\\d{10}"))
			q.r(statu(3, "请输入正确的手机号"));
		else if ("findback".equals(action) && st.userByPhone(phone) == null)
			q.r(statu(1, "该手机号未注册")); // 1：两个程序的找回密码页都显示“获取验证码失败”
		else if (!action.equals("zhuce") && !action.equals("findback") && !action.equals("changephone"))
			q.r(statu(1, "获取验证码失败"));
		else {
			st.sendSms(phone, action);
			q.r(statu(0, "验证码已发送"));
		}
	}

	private void register(Req q) throws Exception {
		String phone = q.s("phonenumber");
		String pw = q.s("password");
		String referee = q.s("referee");
		if (!phone.matches("1\\d{10}")) {
			q.w(statu(1, "请输入正确的手机号"));
			return;
		}
		if (st.userByPhone(phone) != null) {
			q.w(statu(1, "您所输入的手机号已被注册"));
			return;
		}
		if (pw.length() < 6) {
			q.w(statu(1, "密码至少6位"));
			return;
		}
		if (referee.length() > 0 && st.userByInviteCode(referee) == null) {
			q.w(statu(1, "邀请码不存在"));
			return;
		}
		if (!st.checkSms(phone, "zhuce", q.s("identifycode"))) {
			q.w(statu(1, "验证码错误"));
			return;
		}
		User u = new User();
		u.id = st.newId();
		u.phone = phone;
		u.password = pw;
		u.inviteCode = "ZC" + u.id;
		u.referee = referee;
		u.token = st.newToken();
		u.experience = st.registerExperience;
		st.users.put(u.id, u);
		st.addRecord(u.id, ServerState.REC_REWARD, "注册体验金", u.experience).exp = true;
		long month = 30 * ServerState.DAY;
		st.addCoupon(u.id, false, st.registerEnvelope, 1000, st.registerEnvelope + "元注册红包", "优选产品可用",
				System.currentTimeMillis() + month);
		st.addMessage(u.id, "注册成功，获得" + st.registerEnvelope + "元红包和" + (int) st.registerExperience + "元体验金");
		User inviter = referee.length() > 0 ? st.userByInviteCode(referee) : null;
		if (inviter != null) {
			inviter.balance += st.inviteReward;
			st.addRecord(inviter.id, ServerState.REC_REWARD, "邀请奖励", st.inviteReward);
			st.addMessage(inviter.id, "您邀请的好友已注册，奖励" + (int) st.inviteReward + "元");
		}
		JSONObject r = statu(0, "注册成功");
		r.put("memberid", String.valueOf(u.id)).put("token", u.token).put("username", u.phone).put("picurl", "")
				.put("phonenumber", u.phone).put("showitornot", 1).put("boxtitle", "注册红包")
				.put("ruletitle", "红包规则").put("rulecontent", "投资优选产品满1000元可用，30天内有效")
				.put("Showtext", "恭喜您获得" + st.registerEnvelope + "元红包");
		q.w(r);
	}

	private int cardCount(User u) {
		int n = 0;
		for (ServerState.Card c : st.cards)
			if (c.userId == u.id)
				n++;
		return n;
	}

	private int todayMessages(User u) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis()); // 与消息时间同一个钟（Robolectric 下是它的钟）
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		int n = 0;
		for (ServerState.Message m : st.messages)
			if (m.userId == u.id && m.time >= c.getTimeInMillis())
				n++;
		return n;
	}

	/** 18 位身份证号（最后一位可为 X），出生日期合理 */
	static boolean validId(String id) {
		if (!id.matches("\\d{17}[\\dXx]"))
			return false;
		int year = Integer.parseInt(id.substring(6, 10));
		int month = Integer.parseInt(id.substring(10, 12));
		int day = Integer.parseInt(id.substring(12, 14));
		return year >= 1900 && year <= Calendar.getInstance().get(Calendar.YEAR) && month >= 1 && month <= 12
				&& day >= 1 && day <= 31;
	}

	static JSONObject statu(int statu, String reason) {
		return o("statu", statu, "reason", reason);
	}
}
