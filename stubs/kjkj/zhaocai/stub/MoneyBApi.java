package kjkj.zhaocai.stub;

import static kjkj.zhaocai.stub.ServerState.money;
import static kjkj.zhaocai.stub.ServerState.round2;
import static kjkj.zhaocai.stub.WealthServer.o;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.stub.ServerState.Card;
import kjkj.zhaocai.stub.ServerState.Coupon;
import kjkj.zhaocai.stub.ServerState.Holding;
import kjkj.zhaocai.stub.ServerState.Product;
import kjkj.zhaocai.stub.ServerState.Record;
import kjkj.zhaocai.stub.ServerState.User;
import kjkj.zhaocai.stub.WealthServer.Req;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's real server (runs and tests on this machine only): the money endpoints of
 * the older version (Program B, network/WealthHttpApi), answered from the same {@link ServerState}
 * as Program A's: holdings lists (投资记录, 预期收益, 待收本金, 冻结明细, 累计投资/收益), card delete
 * and coupons (使用, 删除). Paths shared with Program A (我的招财, 资金明细, 回执单, 提现, 银行卡, 充值订单)
 * are answered by {@link MoneyApi} and friends; {@link #extend} adds to the same reply the keys
 * Program B's parsers read (MyZhaoCai, MyZiJInMingXi, HuiZhiDan content rows, MyAddBankCard's
 * haveornot, MyBankCard's sheng and type from the region and branch it keeps on a card when one is
 * added), or, for 资金明细, answers with Program B's filters (typeid 3 all, 1 recharge and withdrawal,
 * 2 purchase and redemption, 4 other) when the request is Program B's (it sends pagepercount). The
 * withdrawal's SMS code (Interfacemember&a=resband1 with nowaction "tixian", which Program A never
 * sends) is sent here too, and the messages tab (Newthirdtwo&a=newsIndex
 * without pageno: account changes and product news, see {@link #today}) and the share page's
 * endpoints ({@link #share}) are answered here.
 */
class MoneyBApi implements WealthServer.Api {

	private final ServerState st;
	/** 已分享成功的用户 id -> 分享平台（theway） */
	private final java.util.Map<Integer, Integer> shared = new java.util.HashMap<Integer, Integer>();
	/** 列出过的上新消息：用户 id -> 产品 id */
	private final java.util.Map<Integer, java.util.Set<Integer>> newsRead = new java.util.HashMap<Integer, java.util.Set<Integer>>();

	MoneyBApi(ServerState st) {
		this.st = st;
	}

	@Override
	public boolean handle(String key, Req q) throws Exception {
		if (key.equals("newthirdtwo&a=newsindex") && !q.p.has("pageno")) {
			today(q); // 程序 B 的今日动态（不分页）；程序 A 的请求带 pageno，由 MiscApi 回答
			return true;
		}
		if (key.startsWith("newmain&a=") && share(key, q))
			return true;
		if (!key.startsWith("newmyzhaocai&a="))
			return false;
		String a = key.substring("newmyzhaocai&a=".length());
		switch (a) {
		case "touzijilu":
		case "incomelist":
		case "investlist":
		case "yuqishouyi":
		case "daishoubenjin":
		case "dongjietixian":
		case "dongjieshengou":
		case "deletebankcard":
		case "youhuiquan":
		case "useyouhuiquan":
		case "deleteyouhuiquan":
			break;
		default:
			return false;
		}
		User u = st.auth(q.s("userid"), q.s("token"));
		if (u == null) {
			q.w(o("statu", 2, "success", 0, "reason", "没有权限，请重新登录", "result", new JSONArray()));
			return true;
		}
		st.settle(u);
		long now = System.currentTimeMillis();
		switch (a) {
		case "touzijilu": {
			// typeid 1 申购中（产品还在募集）, 2 已持有, 3 已赎回
			int type = q.i("typeid");
			JSONArray all = new JSONArray();
			for (Holding h : open(u, true))
				if (type == (h.closed ? 3 : selling(h, now) ? 1 : 2))
					all.put(o("productname", h.productname, "bankname", bank(h), "bankpic", "", "buydate",
							ServerState.date(h.start), "account", money(h.amount), "caozuoid", buyRecord(h),
							"kindid", h.kind));
			q.w(o("success", 1, "result", WealthServer.page(all, q.i("pageno"), Math.max(1, q.i("pagepercount")))));
			return true;
		}
		case "yuqishouyi": {
			JSONArray l = new JSONArray();
			for (Holding h : open(u, false))
				l.put(o("productname", h.productname, "account", money(expected(h)), "closetime", h.days, "haveinsert",
						money(h.amount - h.withdrawn), "insertdate", ServerState.date(h.start), "getinrate",
						ProductApi.num(h.rate), "getbackdate", ServerState.date(h.start + h.days * ServerState.DAY),
						"pic", ""));
			q.w(o("statu", 0, "result", l));
			return true;
		}
		case "daishoubenjin": {
			JSONArray l = new JSONArray();
			for (Holding h : open(u, false))
				l.put(o("productname", h.productname, "account", money(h.amount - h.withdrawn), "closetime", h.days,
						"begindate", ServerState.date(h.start), "getbackdate",
						ServerState.date(h.start + h.days * ServerState.DAY), "pic", ""));
			q.w(o("statu", 0, "result", l));
			return true;
		}
		case "dongjietixian": {
			JSONArray l = new JSONArray();
			for (Record r : pendingWithdrawals(u))
				l.put(o("account", money(r.account), "thedate", ServerState.time(r.time)));
			q.w(o("statu", 0, "result", l));
			return true;
		}
		case "dongjieshengou": {
			JSONArray l = new JSONArray();
			for (Holding h : open(u, false))
				if (selling(h, now))
					l.put(o("productname", h.productname, "account", money(h.amount), "thedate",
							ServerState.time(h.start), "pic", ""));
			q.w(o("statu", 0, "result", l));
			return true;
		}
		case "investlist": {
			JSONArray all = new JSONArray();
			double total = 0;
			for (Record r : st.records)
				if (r.userId == u.id && !r.exp && r.typeid == ServerState.REC_BUY) {
					total += r.account;
					all.put(o("productname", r.productname, "account", money(r.account), "insertdate",
							ServerState.date(r.time), "pic", ""));
				}
			q.w(o("totalinsert", money(total), "insertfrequency", all.length(), "insertlist",
					WealthServer.page(all, q.i("pageno"), Math.max(1, q.i("countperpage")))));
			return true;
		}
		case "incomelist": {
			JSONArray all = new JSONArray();
			double total = 0;
			for (Record r : st.records)
				if (r.userId == u.id && !r.exp && (r.typeid == ServerState.REC_REWARD || r.typeid == ServerState.REC_REDEEM)) {
					double earn = r.typeid == ServerState.REC_REWARD ? r.account : income(r);
					if (earn <= 0)
						continue;
					total += earn;
					all.put(o("productname", r.productname, "account", money(earn), "getbackdate",
							ServerState.date(r.time), "getinrate", "", "pic", ""));
				}
			q.w(o("totalgetin", money(total), "getinfrequency", all.length(), "getinlist",
					WealthServer.page(all, q.i("pageno"), Math.max(1, q.i("countperpage")))));
			return true;
		}
		case "deletebankcard": {
			Card c = null;
			for (Card x : st.cards)
				if (x.userId == u.id && x.cardno.equals(q.s("cardno")))
					c = x;
			if (c == null)
				q.w(o("statu", 1, "reason", "银行卡不存在"));
			else {
				st.cards.remove(c);
				q.w(o("statu", 0, "reason", "银行卡已删除"));
			}
			return true;
		}
		case "youhuiquan": {
			// kindid 0 可用, 1 已使用, 2 已过期
			int kind = q.i("kindid");
			JSONArray l = new JSONArray();
			for (Coupon c : st.coupons)
				if (c.userId == u.id && (c.used ? 1 : c.expires < now ? 2 : 0) == kind)
					l.put(o("bonusid", c.id, "title", c.title, "account", c.rate ? ProductApi.num(c.amount) + "%"
							: ProductApi.num(c.amount), "conditiontitle", "使用条件", "condition",
							c.scope + (c.buyamount > 0 ? "，满" + c.buyamount + "元可用" : ""), "expdatetitle", "有效期至",
							"expdate", ServerState.date(c.expires)));
			q.w(o("statu", 0, "result", l));
			return true;
		}
		case "useyouhuiquan":
		case "deleteyouhuiquan": {
			Coupon c = null;
			for (Coupon x : st.coupons)
				if (x.userId == u.id && String.valueOf(x.id).equals(q.s("bonusid")))
					c = x;
			if (c == null)
				q.w(o("statu", 1, "reason", "优惠券不存在"));
			else if (a.equals("deleteyouhuiquan")) {
				st.coupons.remove(c);
				q.w(o("statu", 0, "reason", "删除成功"));
			} else if (c.used || c.expires < now)
				q.w(o("statu", 1, "reason", "该优惠券已不能使用"));
			else if (c.rate)
				q.w(o("statu", 1, "reason", "加息券请在购买产品时选用"));
			else {
				// 红包直接转入账户余额
				c.used = true;
				u.balance = round2(u.balance + c.amount);
				st.addRecord(u.id, ServerState.REC_REWARD, c.title, c.amount);
				q.w(o("statu", 0, "reason", c.title + "已转入账户余额"));
			}
			return true;
		}
		}
		return false;
	}

	/** After another area answered a shared path: adds Program B's keys to the same reply. */
	void extend(String key, Req q) throws Exception {
		switch (key) {
		case "account&a=index":
		case "newthirdtwo&a=accountinfodetail":
		case "newmyzhaocai&a=xinbanmingxidetail":
		case "interfacemember&a=resband1":
		case "newbank&a=addbankcard1":
		case "newbank&a=addbankcard2":
		case "newmyzhaocai&a=xinbanyinhangkaliebiao":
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
		User u = st.auth(q.s("userid"), q.s("token"));
		long now = System.currentTimeMillis();
		switch (key) {
		case "interfacemember&a=resband1": {
			// 程序 B 提现前的短信验证码（nowaction tixian），发给已注册的手机
			if (!"tixian".equals(q.s("nowaction")))
				return;
			if (st.userByPhone(q.s("phonenumber")) == null)
				reply = o("statu", 3, "reason", "该手机号未注册");
			else {
				st.sendSms(q.s("phonenumber"), "tixian");
				reply = o("statu", 0, "reason", "验证码已发送");
			}
			break;
		}
		case "newbank&a=addbankcard1":
			// 程序 B 读 haveornot：没有交易密码时先去设置
			if (u == null)
				return;
			reply.put("haveornot", u.payPassword.length() > 0 ? 1 : 0);
			break;
		case "newbank&a=addbankcard2":
			// 程序 B 的第二步带开户行的省、市、县和支行：记在刚添加的卡上
			if (u == null || reply.optInt("statu", -1) != 0)
				return;
			for (Card c : st.cards)
				if (c.userId == u.id && c.cardno.equals(q.s("cardno"))) {
					c.province = q.s("province");
					c.city = q.s("city");
					c.county = q.s("county");
					c.subbank = q.s("subbank");
				}
			break;
		case "newmyzhaocai&a=xinbanyinhangkaliebiao": {
			// 银行卡列表：sheng 为开户行所在地，type 为支行（都从卡上读）
			JSONArray rows = reply.optJSONArray("result");
			if (u == null || rows == null)
				return;
			for (int i = 0; i < rows.length(); i++)
				for (Card c : st.cards)
					if (c.userId == u.id && c.cardno.equals(rows.getJSONObject(i).optString("cardno")))
						rows.getJSONObject(i).put("sheng", (c.province + " " + c.city + " " + c.county).trim())
								.put("type", c.subbank);
			break;
		}
		case "account&a=index": {
			if (u == null) {
				reply.put("success", 0);
				break;
			}
			double frozen = 0, expected = 0, principal = 0, invest = 0, income = 0, total = u.balance + u.piggyAmount;
			// 总资产：余额加全部持有（体验金和保单不算）
			for (Holding h : st.holdings)
				if (h.userId == u.id && !h.closed && h.kind != ServerState.P_EXPERIENCE && h.kind != ServerState.P_INSURANCE)
					total += h.amount - h.withdrawn;
			for (Record r : pendingWithdrawals(u))
				frozen += r.account;
			for (Holding h : open(u, false)) {
				if (selling(h, now))
					frozen += h.amount;
				expected += expected(h);
				principal += h.amount - h.withdrawn;
			}
			for (Record r : st.records)
				if (r.userId == u.id && !r.exp) {
					if (r.typeid == ServerState.REC_BUY)
						invest += r.account;
					else if (r.typeid == ServerState.REC_REWARD)
						income += r.account;
					else if (r.typeid == ServerState.REC_REDEEM)
						income += income(r);
				}
			reply.put("success", 1).put("emailcertify", u.mail.length() > 0 ? 1 : 0).put("phonecertify", 1)
					.put("idcardcertify", u.idcard.length() > 0 ? 1 : 0)
					// totalwehave 是总资产、zhanghuyue 是账户余额；程序 A 的请求带 version，读它自己的 totalwehave
					.put("totalwehave", money(q.p.has("version") ? reply.optDouble("totalwehave", total) : total))
					.put("zhanghuyue", money(u.balance)).put("canget", money(u.balance))
					.put("dongjiejine", money(frozen)).put("wecanget", money(expected)).put("havepay", money(principal))
					.put("alltouzi", money(invest)).put("allweget", money(income)).put("tishixiaoxi", hasCard(u) ? "正常" : "未绑定银行卡")
					.put("feilv", ProductApi.num(st.withdrawFee)).put("mianfeijine", "0");
			break;
		}
		case "newthirdtwo&a=accountinfodetail": {
			if (u == null || !q.p.has("pagepercount"))
				return;
			// 程序 B 的筛选：3 全部, 1 充值提现, 2 申购赎回, 4 其他（奖励）
			int type = q.i("typeid");
			JSONArray all = new JSONArray();
			java.text.SimpleDateFormat month = new java.text.SimpleDateFormat("yyyy年MM月", java.util.Locale.CHINA);
			String[] names = { "", "充值", "提现", "申购", "赎回", "奖励" };
			for (Record r : st.records) {
				if (r.userId != u.id || r.exp)
					continue;
				int group = r.typeid <= 2 ? 1 : r.typeid <= 4 ? 2 : 4;
				if (type != 3 && type != group)
					continue;
				int sign = r.typeid == ServerState.REC_WITHDRAW || r.typeid == ServerState.REC_BUY ? -1 : 1;
				all.put(o("productname", r.productname, "caozuotitle", names[r.typeid], "caozuotime",
						ServerState.time(r.time), "account", money(sign * r.account), "caozuoid", r.id, "kindid",
						r.typeid, "timelan", month.format(new java.util.Date(r.time))));
			}
			reply = o("success", 1, "result", WealthServer.page(all, q.i("pageno"), Math.max(1, q.i("pagepercount"))));
			break;
		}
		case "newmyzhaocai&a=xinbanmingxidetail": {
			// 程序 B 的回执单行读 content："名称$$//$$值"
			JSONArray rows = reply.optJSONArray("result");
			if (rows == null)
				return;
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				if (row != null)
					row.put("content", row.optString("title1") + "$$//$$" + row.optString("account"));
			}
			break;
		}
		}
		if (safe)
			q.w(reply);
		else
			q.r(reply);
	}

	/**
	 * 程序 B 的分享页（SingleShareActivity）：提示文字（newmain&a=newyear）、分享内容（newmain&a=fenxiang
	 * 不带 userid；带 userid 的是程序 A 的分享报告，由 MoneyApi 回答）、分享成功的报告
	 * （fenxiangsuccess，记下用户和平台）和是否已分享（issharesuccess）；保险详情页的分享内容
	 * （fenxianginsurance：最近看过详情的那个保险）和分享成功的报告（fenxianginsurancesuccess）。
	 */
	private boolean share(String key, Req q) throws Exception {
		switch (key) {
		case "newmain&a=newyear":
			q.r(o("statu", 0, "maintitle", "邀请好友一起招财", "smalltitle", "分享给好友", "content",
					"好友通过您的分享注册，即可获得新手红包"));
			return true;
		case "newmain&a=fenxiang":
			if (q.p.has("userid"))
				return false;
			q.r(o("statu", 0, "title", "招财理财", "description", "新手注册即送红包，优选理财年化最高"
					+ ProductApi.num(bestRate()) + "%", "weburl", st.base + "/web/invite.html", "icon",
					st.base + "/img/share.png"));
			return true;
		case "newmain&a=fenxianginsurance": {
			Product p = st.products.get(st.lastViewedProduct);
			if (p == null || p.kind != ServerState.P_INSURANCE)
				q.r(o("statu", 1, "reason", "产品不存在"));
			else
				q.r(o("statu", 0, "title", p.name, "description", p.name + "，保障" + p.days + "天，" + p.minBuy + "元起保",
						"weburl", st.base + "/web/insurance.html?id=" + p.id, "icon", st.base + "/img/insurance" + p.id + ".png"));
			return true;
		}
		case "newmain&a=fenxianginsurancesuccess":
		case "newmain&a=fenxiangsuccess":
		case "newmain&a=issharesuccess": {
			User u = st.auth(q.s("userid"), q.s("token"));
			if (u == null)
				q.r(o("statu", 2, "reason", "没有权限，请重新登录"));
			else if (key.endsWith("fenxianginsurancesuccess"))
				q.r(o("statu", 0, "reason", "分享成功"));
			else if (key.endsWith("fenxiangsuccess")) {
				shared.put(u.id, q.i("theway"));
				q.r(o("statu", 0, "reason", "分享成功"));
			} else if (shared.containsKey(u.id))
				q.r(o("statu", 0, "returntitle", "分享成功", "havegetaccount", "感谢您的分享", "returnwords",
						"好友注册后即可获得新手红包"));
			else
				q.r(o("statu", 1, "reason", "还没有分享成功"));
			return true;
		}
		}
		return false;
	}

	private double bestRate() {
		double r = 0;
		for (Product p : st.products.values())
			if (p.kind == ServerState.P_YOUXUAN)
				r = Math.max(r, p.rate);
		return r;
	}

	/**
	 * 程序 B 的今日动态（TodayInfoParser）：accountchangelist 是用户的消息（账户变动），每条带上同时记下
	 * 的资金流水（detailid = caozuoid，回执单用）；licainewslist 是在售产品的上新消息。未读数是这次
	 * 列出前未读的消息数，列出后都算已读（上新消息按用户记下列出过的产品）。删除走与程序 A 相同的
	 * newtoday&a=deletesome（按消息 id）。
	 */
	private void today(Req q) throws Exception {
		User u = st.auth(q.s("userid"), q.s("token"));
		if (u == null) {
			q.w(o("statu", 2, "reason", "没有权限，请重新登录"));
			return;
		}
		JSONArray account = new JSONArray();
		int unread = 0;
		for (ServerState.Message m : st.messages) {
			if (m.userId != u.id)
				continue;
			Record r = null;
			for (Record x : st.records)
				if (x.userId == u.id && !x.exp && Math.abs(x.time - m.time) < 2000)
					r = x;
			if (!m.read)
				unread++;
			account.put(o("id", m.id, "kind", 0, "title", m.title, "logotitle", "账户变动", "dealdate",
					ServerState.time(m.time), "typeid", r == null ? 0 : r.typeid, "dealcount",
					r == null ? "" : money(r.account), "detailid", r == null ? "" : String.valueOf(r.id), "smallicon",
					r == null || r.status == 0 ? 0 : 1, "status", m.read ? 1 : 0));
			m.read = true;
		}
		JSONArray licai = new JSONArray();
		java.util.Set<Integer> read = newsRead.get(u.id);
		if (read == null)
			newsRead.put(u.id, read = new java.util.HashSet<Integer>());
		int licaiUnread = 0;
		long now = System.currentTimeMillis();
		for (Product p : st.products.values()) {
			int kindid;
			switch (p.kind) {
			case ServerState.P_MARKET:
				kindid = 0;
				break;
			case ServerState.P_TEAM:
				kindid = 1;
				break;
			case ServerState.P_YOUXUAN:
				kindid = 3;
				break;
			case ServerState.P_FEIBAOBEN:
				kindid = 4;
				break;
			default:
				continue;
			}
			if (!p.selling(now))
				continue;
			boolean unreadNews = read.add(p.id); // 第一次列出时未读
			if (unreadNews)
				licaiUnread++;
			licai.put(o("id", p.id, "kindid", kindid, "title", p.name, "introduction",
					"年化" + ProductApi.num(p.rate) + "%，期限" + p.days + "天，" + p.minBuy + "元起投", "detailid", p.id,
					"getpersent", ProductApi.num(p.rate), "closetime", p.days, "img", "", "dealdate",
					ServerState.date(p.saleStart), "status", unreadNews ? 0 : 1));
		}
		q.w(o("statu", 0, "accountchangeshu", unread, "licainewsshu", licaiUnread, "accountchangelist", account,
				"licainewslist", licai));
	}

	// ---------------------------------------------------------------- helpers

	/** 用户用自己的钱买的定期持有（不含活期宝、体验标和保单）；withClosed 时也含已赎回的 */
	private List<Holding> open(User u, boolean withClosed) {
		List<Holding> l = new ArrayList<Holding>();
		for (Holding h : st.holdings)
			if (h.userId == u.id && h.days > 0 && h.kind != ServerState.P_DEMAND && h.kind != ServerState.P_EXPERIENCE
					&& h.kind != ServerState.P_INSURANCE && (withClosed || !h.closed))
				l.add(h);
		return l;
	}

	private boolean hasCard(User u) {
		for (Card c : st.cards)
			if (c.userId == u.id)
				return true;
		return false;
	}

	/** 产品还在募集（申购中，资金冻结） */
	private boolean selling(Holding h, long now) {
		Product p = st.products.get(h.productId);
		return !h.closed && p != null && now < p.saleEnd;
	}

	private List<Record> pendingWithdrawals(User u) {
		List<Record> l = new ArrayList<Record>();
		for (Record r : st.records)
			if (r.userId == u.id && r.typeid == ServerState.REC_WITHDRAW && r.status != 0)
				l.add(r);
		return l;
	}

	/** 持有到期的预期收益 */
	private static double expected(Holding h) {
		return round2((h.amount - h.withdrawn) * h.rate / 100 * h.days / 365);
	}

	/** 一笔到期赎回里的收益 */
	private double income(Record r) {
		for (Holding h : st.holdings)
			if (h.id == r.holdingId)
				return round2(r.account - (h.amount - h.withdrawn));
		return 0;
	}

	private int buyRecord(Holding h) {
		for (Record r : st.records)
			if (r.holdingId == h.id && r.typeid == ServerState.REC_BUY)
				return r.id;
		return 0;
	}

	private String bank(Holding h) {
		Product p = st.products.get(h.productId);
		return p == null || p.bank.length() == 0 ? "招财" : p.bank;
	}
}
