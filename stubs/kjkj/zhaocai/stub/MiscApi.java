/*
 * Routes each request key to one handler and returns false only when neither a listed key nor one
 * of the web/, img/, avatar/ or download/ prefixes matches. Every call first resolves the caller
 * with st.auth from userid and token, and handlers that need a login reply early when that gives
 * null. Replies go out as JSON through q.w or q.r, as an HTML page through q.html, or as raw bytes
 * set on q.out with q.contentType. Handlers read and change the shared ServerState lists in place;
 * for example, listing messages marks each returned message read, and deleting removes it. The
 * download path honours a "bytes=N-" range start by answering 206 with a Content-Range header.
 */
package kjkj.zhaocai.stub;

import static kjkj.zhaocai.stub.WealthServer.o;

import kjkj.zhaocai.stub.ServerState.Feedback;
import kjkj.zhaocai.stub.ServerState.Message;
import kjkj.zhaocai.stub.ServerState.User;
import kjkj.zhaocai.stub.WealthServer.Req;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's real server (runs and tests on this machine only): messages, feedback,
 * invitations, events, help centre, crash log, update check, splash picture, and the plain web
 * pages, pictures and APK the app fetches.
 */
class MiscApi implements WealthServer.Api {

	private final ServerState st;

	MiscApi(ServerState st) {
		this.st = st;
	}

	@Override
	public boolean handle(String key, Req q) throws Exception {
		User u = st.auth(q.s("userid"), q.s("token"));
		long now = System.currentTimeMillis();
		switch (key) {
		case "newthirdtwo&a=newsindex": {
			if (u == null) {
				q.w(ProductApi.expired());
				return true;
			}
			JSONArray all = new JSONArray();
			for (Message m : st.messages)
				if (m.userId == u.id) {
					all.put(o("id", m.id, "title", m.title, "dealdate", ServerState.time(m.time)));
					m.read = true;
				}
			q.w(o("error_code", 0, "message", "", "news", WealthServer.page(all, q.i("pageno"), 10)));
			return true;
		}
		case "newtoday&a=deletesome": {
			Message m = message(q.i("id"));
			if (u == null || m != null && m.userId != u.id)
				q.r(o("success", 1, "reason", "您没有权限进行删除"));
			else if (m == null)
				q.r(o("success", 2, "reason", "消息不存在"));
			else {
				st.messages.remove(m);
				q.r(o("success", 0, "reason", "删除成功"));
			}
			return true;
		}
		case "account&a=deletemessages": {
			if (u == null) {
				q.w(ProductApi.expired());
				return true;
			}
			int n = 0;
			for (String id : q.s("ids").split(",")) {
				Message m = message(toInt(id));
				if (m != null && m.userId == u.id) {
					st.messages.remove(m);
					n++;
				}
			}
			q.w(o("error_code", n == 0 ? 1 : 0, "message", n == 0 ? "没有可删除的消息" : "已删除" + n + "条消息"));
			return true;
		}
		case "newfeedback&a=feedbacks": {
			if (u == null) {
				q.r(o("statu", 2, "reason", "没有权限，请重新登录", "data", new JSONArray()));
				return true;
			}
			JSONArray all = new JSONArray();
			for (Feedback f : st.feedbacks)
				if (f.userId == u.id)
					all.put(o("content", f.content, "tijiaotime", ServerState.time(f.time), "reply", f.reply, "replytime",
							f.reply.length() > 0 ? ServerState.time(f.replyTime) : ""));
			q.r(o("statu", 0, "reason", "", "data",
					WealthServer.page(all, q.i("pageno"), q.i("pagepercount") > 0 ? q.i("pagepercount") : 10)));
			return true;
		}
		case "newmember&a=fankui": {
			String content = q.s("content");
			if (u == null)
				q.r(o("statu", 2, "reason", "没有权限，请重新登录"));
			else if (content.length() == 0 || content.length() > 500)
				q.r(o("statu", 1, "reason", "反馈内容须为1-500字"));
			else {
				Feedback f = new Feedback();
				f.userId = u.id;
				f.content = content;
				f.time = now;
				st.feedbacks.add(f);
				q.r(o("statu", 0, "reason", "感谢您的反馈"));
			}
			return true;
		}
		case "newthirdtwo&a=invitefriends": {
			if (u == null) {
				q.w(ProductApi.expired());
				return true;
			}
			JSONArray all = new JSONArray();
			for (User f : st.users.values())
				if (u.inviteCode.equalsIgnoreCase(f.referee))
					all.put(o("id", f.id, "name", f.name.length() > 0 ? f.name.substring(0, 1) + "**" : "未实名", "phone",
							f.phone.substring(0, 3) + "****" + f.phone.substring(7), "title", "已注册", "remark",
							"奖励" + ProductApi.num(st.inviteReward) + "元"));
			double total = 0;
			for (ServerState.Record r : st.records)
				if (r.userId == u.id && r.productname.equals("邀请奖励"))
					total += r.account;
			JSONObject r = o("error_code", 0, "message", "", "datalist", WealthServer.page(all, q.i("pageno"), 5));
			if (q.i("pageno") <= 1)
				r.put("invite_code", u.inviteCode).put("total_amount", ServerState.round2(total)).put("rules_url",
						st.base + "/web/invite.html");
			q.w(r);
			return true;
		}
		case "event&a=eventlist": {
			JSONArray underway = new JSONArray(), begin = new JSONArray(), overdue = new JSONArray();
			for (ServerState.Event e : st.events) {
				JSONObject x = o("id", String.valueOf(e.id), "title", e.title, "image", st.base + e.image, "linkurl",
						st.base + e.link);
				(now < e.start ? begin : now >= e.end ? overdue : underway).put(x);
			}
			q.r(o("statu", 0, "reason", "", "data", o("underway", underway.length() == 0 ? "" : underway, "begin",
					begin.length() == 0 ? "" : begin, "overdue", overdue.length() == 0 ? "" : overdue)));
			return true;
		}
		case "helpcenter&a=catlist": {
			JSONArray a = new JSONArray();
			for (int i = 0; i < st.FAQ_CATS.length; i++)
				a.put(o("id", String.valueOf(i + 1), "name", st.FAQ_CATS[i], "img", st.base + "/img/faq" + (i + 1) + ".png"));
			q.r(o("data", a));
			return true;
		}
		case "helpcenter&a=helplist": {
			JSONArray a = new JSONArray();
			for (int i = 0; i < st.FAQ.length; i++)
				if (st.FAQ[i][0].equals(q.s("catid")))
					a.put(o("id", String.valueOf(i + 1), "catid", st.FAQ[i][0], "question", st.FAQ[i][1], "answer",
							st.FAQ[i][2]));
			q.r(o("data", a.length() == 0 ? (Object) "" : a));
			return true;
		}
		case "apperrorlog&a=adderrorlog":
			st.crashLogs.add(q.s("version") + " " + q.s("error"));
			q.r(o("statu", 0, "reason", "已记录"));
			return true;
		case "newmain&a=index":
			q.r(o("verson", st.latestVersion, "updateaddress", st.base + "/download/zhaocai.apk"));
			return true;
		case "appstart&a=index": {
			User s = st.user(q.s("userid"));
			q.r(o("pic", st.splashPic.length() == 0 ? "" : st.base + st.splashPic, "gesturepwd",
					s == null ? "" : s.gesture));
			return true;
		}
		case "newthirdtwo&a=zhaocaiprotocol":
			q.html("注册协议", "注册即表示您同意本平台的服务条款。");
			return true;
		case "moneybox&a=showprotocol": {
			User s = st.user(q.s("userid"));
			q.html("存钱罐协议", (s == null ? "" : s.name + "，") + "存钱罐按所选期限计息，到期本息自动返还账户余额。");
			return true;
		}
		case "web/huoqibao.html": // 活期宝简介（huoqibao&a=setting 的 intro_html）
			q.html("活期宝简介", "按日计息，年化" + ProductApi.num(st.demandRate) + "%，" + (int) st.demandMin
					+ "元起存；转入满" + st.demandLockDays + "天后可支取，每月一次。");
			return true;
		case "web/h5icon.html": // 首页浮动图标打开的活动页
			q.html(st.h5Title, st.h5Text);
			return true;
		case "beifu.html":
			q.html("贝付支付说明", "支付时将向银行预留手机号发送验证码。");
			return true;
		}
		if (key.startsWith("web/")) {
			q.html(key.substring(4), "页面内容");
			return true;
		}
		if (key.startsWith("img/")) {
			q.contentType = "image/png";
			User owner = key.matches("img/qr\\d+\\.png") ? st.user(key.replaceAll("\\D", "")) : null;
			q.out = owner != null ? qrCode(st.base + "/web/invite.html?code=" + owner.inviteCode) : WealthServer.png(key);
			return true;
		}
		if (key.startsWith("avatar/")) {
			byte[] img = st.avatars.get("/" + key);
			q.contentType = "image/png";
			q.out = img != null ? img : WealthServer.png(key);
			return true;
		}
		if (key.startsWith("download/")) {
			apk(q);
			return true;
		}
		return false;
	}

	/** 安装包下载：支持 range 续传，总带 Content-Length */
	private void apk(Req q) {
		byte[] all = st.apk();
		int from = 0;
		if (q.range != null && q.range.startsWith("bytes=")) {
			try {
				from = Integer.parseInt(q.range.substring(6, q.range.indexOf('-')));
			} catch (Exception e) {
				from = 0;
			}
		}
		from = Math.min(Math.max(from, 0), all.length);
		byte[] out = new byte[all.length - from];
		System.arraycopy(all, from, out, 0, out.length);
		if (from > 0) {
			q.status = 206;
			q.extraHeader = new String[] { "Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length };
		}
		q.contentType = "application/vnd.android.package-archive";
		q.out = out;
	}

	private Message message(int id) {
		for (Message m : st.messages)
			if (m.id == id)
				return m;
		return null;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** The QR code of text as a black-on-white PNG, 4 pixels a module (zxing). */
	static byte[] qrCode(String text) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
			return WealthServer.png(m.getWidth() * 4, m.getHeight() * 4, (x, y) -> m.get(x / 4, y / 4) ? 0 : 0xFFFFFF);
		} catch (WriterException e) {
			return new byte[0];
		}
	}
}
