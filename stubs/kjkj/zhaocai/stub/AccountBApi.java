package kjkj.zhaocai.stub;

import kjkj.zhaocai.stub.ServerState.User;
import kjkj.zhaocai.stub.WealthServer.Req;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONObject;

/**
 * Stand-in for the app's real server (runs and tests on this machine only): the account endpoints
 * of the older version (Program B, network/WealthHttpApi). Its login, register and password paths
 * are the ones Program A uses ({@link AccountApi} answers them); {@link #extend} adds to the same
 * reply the keys Program B's parsers read (UserParser: username, zhanghao, erweima, loginornot,
 * phoneornot, safecodeornot, haverightornot, balancemyzhaocai, balancebank, firstlogin;
 * ResultParser: success), from the same user state (erweima is the picture of the QR code of the
 * user's invite link, {@link MiscApi} draws it; a new user's nickname is the phone); a refused verification (forgotten password,
 * pay password and phone change, step 1) is answered with statu 1, the code both programs show the
 * reason for. Register's optional avatar (multipart
 * "uploadedfile") is kept like the avatar upload's.
 */
class AccountBApi implements WealthServer.Api {

	private final ServerState st;

	AccountBApi(ServerState st) {
		this.st = st;
	}

	@Override
	public boolean handle(String key, Req q) throws Exception {
		return false; // 旧版的账户接口与新版同路径，见 extend
	}

	/** After AccountApi answered a shared path: adds Program B's keys to the same reply. */
	void extend(String key, Req q) throws Exception {
		switch (key) {
		case "newmember&a=phonelogin":
		case "newwuyimember&a=newtanchuangreg":
		case "newmember&a=findbackpassword2":
		case "newmember&a=findbackpassword1":
		case "newmember&a=changezhifupassword":
		case "newmember&a=changephone1":
			break;
		default:
			return;
		}
		if (q.out == null)
			return;
		String text = new String(q.out, "UTF-8").trim();
		if (!text.startsWith("{"))
			return;
		JSONObject reply = new JSONObject(text);
		boolean safe = reply.opt("safejson") instanceof String;
		if (safe)
			reply = new JSONObject(SafeEncode.decodeZhaocai(reply.getString("safejson")).trim());
		boolean ok = reply.optInt("statu", -1) == 0;
		if (key.equals("newmember&a=findbackpassword1") || key.equals("newmember&a=changezhifupassword")
				|| key.equals("newmember&a=changephone1")) {
			// 验证失败：新版对任何非 0 的 statu 都显示 reason，旧版只对 1（和 2）显示，所以答 1
			if (reply.optInt("statu", -1) != 3)
				return;
			reply.put("statu", 1);
		} else if (key.equals("newmember&a=findbackpassword2")) {
			// ResetLoginPswdActivity 读 success：0 成功，1 失败
			reply.put("success", ok ? 0 : 1);
		} else if (ok) {
			User u = st.user(reply.optString("memberid"));
			if (u == null)
				return;
			if (key.equals("newwuyimember&a=newtanchuangreg")) {
				u.nicheng = u.phone; // 新用户的昵称是手机号（旧版打码显示）
				byte[] img = q.files.get("uploadedfile");
				if (img != null && img.length > 0) {
					String path = "/avatar/" + u.id + "-" + st.newId() + ".png";
					st.avatars.put(path, img);
					u.picurl = st.base + path;
				}
				reply.put("picurl", u.picurl).put("nicheng", u.nicheng).put("phone", u.phone)
						.put("haveornot", u.payPassword.length() > 0 ? 1 : 0).put("firstlogin", u.firstLogin ? 1 : 0);
				u.firstLogin = false;
			}
			int cards = 0;
			for (ServerState.Card c : st.cards)
				if (c.userId == u.id)
					cards++;
			reply.put("username", u.phone).put("zhanghao", u.phone)
					.put("erweima", st.base + "/img/qr" + u.id + ".png")
					.put("loginornot", 1).put("phoneornot", u.phone.length() > 0 ? 1 : 0)
					.put("safecodeornot", u.payPassword.length() > 0 ? 1 : 0)
					.put("haverightornot", u.idcard.length() > 0 ? 1 : 0)
					.put("balancemyzhaocai", ServerState.money(u.balance)).put("balancebank", cards);
		} else
			return;
		if (safe)
			q.w(reply);
		else
			q.r(reply);
	}
}
