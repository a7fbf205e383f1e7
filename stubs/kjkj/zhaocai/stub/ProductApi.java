package kjkj.zhaocai.stub;

import static kjkj.zhaocai.stub.ServerState.DAY;
import static kjkj.zhaocai.stub.ServerState.round2;
import static kjkj.zhaocai.stub.WealthServer.o;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kjkj.zhaocai.stub.ServerState.Coupon;
import kjkj.zhaocai.stub.ServerState.Holding;
import kjkj.zhaocai.stub.ServerState.Product;
import kjkj.zhaocai.stub.ServerState.User;
import kjkj.zhaocai.stub.WealthServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's real server (runs and tests on this machine only): home data, account
 * overview, products (优选/优学 P2P, 新手, 福利体验, 活期宝, 存钱罐) and buying them with the pay
 * password; balances, product quotas and holdings change with each purchase.
 */
class ProductApi implements WealthServer.Api {

	private final ServerState st;

	ProductApi(ServerState st) {
		this.st = st;
	}

	@Override
	public boolean handle(String key, Req q) throws Exception {
		User u = st.auth(q.s("userid"), q.s("token"));
		if (u != null) {
			st.settle(u);
			settlePiggy(u);
		}
		long now = System.currentTimeMillis();
		switch (key) {
		case "newthirdtwo&a=index":
			q.r(home(st.user(q.s("userid")), q));
			return true;
		case "account&a=index":
			if (u == null)
				q.w(expired());
			else
				q.w(account(u));
			return true;
		case "newp2p&a=index": {
			JSONArray all = new JSONArray();
			for (Product p : products(q.i("type")))
				all.put(o("productid", p.id, "productname", p.name, "getin", num(p.rate), "closetime",
						String.valueOf(p.days), "salebegin", String.valueOf(p.minBuy), "pic", "", "jindu",
						String.format(Locale.US, "%.4f", p.sold / (double) p.total), "biaoshi", p.biaoshi(now)));
			int size = q.i("countperpage") > 0 ? q.i("countperpage") : 10;
			q.r(o("result", WealthServer.page(all, q.i("pageno"), size)));
			return true;
		}
		case "newthirdtwo&a=p2pdetail":
		case "newthirdtwo&a=tiyanbiaodetail": {
			Product p = st.products.get(q.i("productid"));
			if (p == null) {
				q.r(o("error_code", 1, "message", "产品不存在"));
				return true;
			}
			st.lastViewedProduct = p.id;
			q.r(o("error_code", 0, "message", "", "data", detail(p, now)));
			return true;
		}
		case "newp2p&a=buying": {
			JSONArray all = new JSONArray();
			for (Holding h : st.holdings)
				if (h.productId == q.i("productid")) {
					User b = st.users.get(h.userId);
					all.put(o("username", b == null ? "" : b.phone, "account", (int) h.amount, "v_orderdate",
							ServerState.time(h.start)));
				}
			q.r(o("result", WealthServer.page(all, q.i("pageno"), q.i("countperpage") > 0 ? q.i("countperpage") : 20)));
			return true;
		}
		case "xinbanceshibaofu/cheakopen.php": {
			Product p = st.products.get(st.lastViewedProduct);
			if (p == null)
				q.w(o("start", 0, "reason", "请先选择产品"));
			else if (now < p.saleStart)
				q.w(o("start", 0, "reason", "该产品将于" + ServerState.time(p.saleStart) + "开售"));
			else if (p.biaoshi(now) == 4)
				q.w(o("start", 0, "reason", "该产品已结束"));
			else if (p.biaoshi(now) == 3)
				q.w(o("start", 0, "reason", "该产品已售罄"));
			else
				q.w(o("start", 1, "reason", "可以购买"));
			return true;
		}
		case "newthirdtwo&a=xinshoudetail":
			q.r(o("error_code", 0, "message", "", "data", o("name", "新手专享", "rate", num(st.beginnerRate), "minmoney",
					st.beginnerMin, "maxmoney", st.beginnerMax, "days", st.beginnerDays, "producturl",
					st.base + "/web/beginner.html", "valuedate", ServerState.date(now + DAY), "duedate",
					ServerState.date(now + (st.beginnerDays + 1) * DAY), "duetxt", "到期自动返还本息至账户余额",
					"serviceurl", st.base + "/web/service.html")));
			return true;
		case "huoqibao&a=setting":
			if (u == null)
				q.w(expired());
			else
				q.w(o("error_code", 0, "message", "", "productname", "活期宝", "intro_html",
						q.url("/web/huoqibao.html"), "balance", round2(u.balance), "annualrate",
						new JSONArray().put(o("days", 30, "rate_true", num(st.demandRate) + "%"))));
			return true;
		case "moneybox&a=getrate":
		case "moneybox&a=selectrate": {
			JSONArray a = new JSONArray();
			for (int i = 0; i < st.piggyDaysTable.length; i++)
				a.put(o("key", st.piggyDaysTable[i], "value", num(st.piggyRateTable[i])));
			q.r(o("error_code", 0, "message", "", "datainfo", a));
			return true;
		}
		case "moneybox&a=isactivate":
			if (u == null)
				q.w(expired());
			else if (u.idcard.length() == 0)
				q.w(o("error_code", 3, "message", "请完善信息"));
			else if (u.payPassword.length() == 0)
				q.w(o("error_code", 4, "message", "请设置交易密码"));
			else
				q.w(o("error_code", 0, "message", "", "is_activate", u.piggyState, "detail_url",
						st.base + "/index.php?m=Moneybox&a=showProtocol&userid=" + u.id));
			return true;
		case "moneybox&a=index":
			if (u == null)
				q.w(expired());
			else if (u.piggyState != 2)
				q.w(o("error_code", 4, "message", "存钱罐未激活"));
			else
				q.w(o("error_code", 0, "message", "", "total_earnings", num(piggyEarned(u)), "total_amount",
						num(u.piggyAmount), "rate", u.piggyRate, "yudays", piggyDaysLeft(u), "days", u.piggyDays));
			return true;
		case "moneybox&a=balanceenough":
			if (u == null)
				q.w(expired());
			else if (u.balance < st.piggyMin)
				q.w(o("error_code", 3, "message", "账户余额不足" + (int) st.piggyMin + "元，请先充值"));
			else
				q.w(o("error_code", 0, "message", ""));
			return true;
		case "moneybox&a=setactivate":
		case "moneybox&a=renewamount":
			// 激活/续存第一步：按所选期限算利率和到期收益
			if (u == null)
				q.w(expired());
			else if (key.endsWith("renewamount") && u.piggyState != 2)
				q.w(o("error_code", 4, "message", "存钱罐未激活"));
			else {
				// 续存：期限和利率是用户自己激活时所选的，不按请求
				boolean renew = key.endsWith("renewamount");
				int days = renew ? u.piggyDays : piggyDaysOf(q);
				double rate = renew ? u.piggyRate : piggyRateOf(days);
				q.w(o("error_code", rate < 0 ? 1 : 0, "message", rate < 0 ? "期限不存在" : "", "days", days, "rate",
						rate, "balance", round2(u.balance), "minmoney", (int) st.piggyMin, "earnings",
						num(q.d("amount") * Math.max(rate, 0) / 100 * days / 365)));
			}
			return true;
		case "moneybox&a=submitactivate":
		case "moneybox&a=submitrenew":
			q.w(piggyDeposit(u, q, key.endsWith("renew")));
			return true;
		case "newthirdone&a=buybefore": {
			Product p = st.products.get(q.i("productid"));
			if (u == null)
				q.w(expired());
			else if (p == null)
				q.w(o("error_code", 1, "message", "产品不存在"));
			else
				q.w(o("error_code", 0, "message", "", "balance", round2(u.balance), "getpersent", p.rate,
						"hongbao", st.couponsOf(u, false, false).size(), "jiaxi", st.couponsOf(u, true, false).size()));
			return true;
		}
		case "newthirdone&a=selecthongbao": {
			User b = st.user(q.s("userid"));
			JSONArray a = new JSONArray();
			if (b != null)
				for (Coupon c : st.couponsOf(b, false, false))
					a.put(o("id", c.id, "amount", (int) c.amount, "buyamount", c.buyamount, "title", c.title,
							"isselect", q.i("amount") >= c.buyamount ? 1 : 0));
			q.w(o("error_code", b == null ? 1 : 0, "message", b == null ? "请先登录" : "选择红包", "hongbao", a));
			return true;
		}
		case "newthirdone&a=selectjiaxiquan": {
			User b = st.user(q.s("userid"));
			JSONArray a = new JSONArray();
			if (b != null)
				for (Coupon c : st.couponsOf(b, true, false))
					a.put(o("id", c.id, "amount", c.amount, "title", c.title, "is_select", 1));
			q.w(o("error_code", b == null ? 1 : 0, "message", b == null ? "请先登录" : "选择加息券", "jiaxi", a));
			return true;
		}
		case "newthirdone&a=buyinmyzhaocai":
			q.w(buy(u, q, now));
			return true;
		case "newthirdtwo&a=xinshoubuy":
			if (u == null)
				q.w(expired());
			else if (u.idcard.length() == 0)
				q.w(o("error_code", 3, "message", "请先实名认证"));
			else if (u.payPassword.length() == 0)
				q.w(o("error_code", 4, "message", "请先设置交易密码"));
			else if (u.beginnerBought)
				q.w(o("error_code", 5, "message", "您已购买过新手专享"));
			else
				q.w(o("error_code", 0, "message", "", "data", o("balance", round2(u.balance), "inputtxt",
						st.beginnerMin + "元起投，" + st.beginnerStep + "元递增", "rate", st.beginnerRate, "minmoney",
						st.beginnerMin, "dizeng", st.beginnerStep, "maxmoney", st.beginnerMax, "days", st.beginnerDays,
						"serviceurl", st.base + "/web/service.html")));
			return true;
		case "newthirdtwo&a=xinshousubmit": {
			int amount = q.i("amount");
			String err = u == null ? null
					: u.beginnerBought ? "您已购买过新手专享"
							: amount < st.beginnerMin || amount > st.beginnerMax
									|| (amount - st.beginnerMin) % st.beginnerStep != 0
									? "购买金额须在" + st.beginnerMin + "-" + st.beginnerMax + "元之间，递增金额为" + st.beginnerStep + "元整数倍"
									: payError(u, q.s("paypassword"), amount);
			if (u == null)
				q.w(expired());
			else if (err != null)
				q.w(o("error_code", 1, "message", err));
			else {
				u.balance -= amount;
				u.beginnerBought = true;
				st.addHolding(u, ServerState.P_BEGINNER, 0, "新手专享", amount, st.beginnerRate, st.beginnerDays);
				st.addRecord(u.id, ServerState.REC_BUY, "新手专享", amount);
				q.w(o("error_code", 0, "message", "购买成功，" + amount + "元已投资新手专享"));
			}
			return true;
		}
		case "newrookie&a=beforebuyasrookie":
			q.w(o("account", u == null ? 0 : round2(u.experience)));
			return true;
		case "newrookie&a=buyasrookie": {
			Product p = st.products.get(q.i("productid"));
			int amount = q.i("account");
			String err = u == null ? "没有权限，请重新登录"
					: p == null || p.kind != ServerState.P_EXPERIENCE ? "产品不存在"
							: !p.selling(now) ? "该产品已售罄或已结束"
									: amount < p.minBuy || (amount - p.minBuy) % p.step != 0
											? "投资金额须不少于" + p.minBuy + "元，递增金额为" + p.step + "元整数倍"
											: amount > u.experience ? "福利金余额不足"
													: u.payPassword.length() == 0 ? "请先设置交易密码"
															: !u.payPassword.equals(q.s("password")) ? "交易密码错误" : null;
			if (err != null)
				q.w(o("success", 0, "reason", err));
			else {
				u.experience -= amount;
				p.sold += amount;
				st.addHolding(u, p.kind, p.id, p.name, amount, p.rate, p.days);
				st.addRecord(u.id, ServerState.REC_BUY, p.name, -amount).exp = true;
				q.w(o("success", 1, "reason", "投资成功，" + amount + "元福利金已投资" + p.name));
			}
			return true;
		}
		case "huoqibao&a=checkpurchase":
			if (u == null)
				q.w(expired());
			else
				q.w(o("error_code", 0, "message", "", "balance", round2(u.balance)));
			return true;
		case "huoqibao&a=purchase": {
			int amount = q.i("pamount");
			String err = u == null ? null
					: amount < st.demandMin ? "转入金额不能少于" + (int) st.demandMin + "元" : payError(u, q.s("paypassword"), amount);
			if (u == null)
				q.w(expired());
			else if (err != null)
				q.w(o("error_code", 1, "message", err));
			else {
				u.balance -= amount;
				Holding h = st.addHolding(u, ServerState.P_DEMAND, 0, "活期宝", amount, st.demandRate, 0);
				st.addRecord(u.id, ServerState.REC_BUY, "活期宝转入", amount).holdingId = h.id;
				q.w(o("error_code", 0, "message", "成功转入活期宝" + amount + "元", "pid", h.id));
			}
			return true;
		}
		case "huoqibao&a=checkwithdrawal": {
			Holding h = u == null ? null : demand(u, q.i("pid"));
			if (u == null)
				q.w(expired());
			else if (h == null)
				q.w(o("error_code", 1, "message", "该笔活期宝不存在"));
			else
				q.w(o("error_code", 0, "message", "", "ramount", (int) (h.amount - h.withdrawn), "earnings",
						ServerState.earnings(h)));
			return true;
		}
		case "huoqibao&a=withdrawal":
			q.w(demandWithdraw(u, q, now));
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- home / account

	private JSONObject home(User u, Req q) throws Exception {
		long now = System.currentTimeMillis();
		JSONArray banners = new JSONArray();
		for (ServerState.Banner b : st.banners)
			banners.put(o("id", b.id, "webviewtitle", b.title, "webviewpic", st.base + b.pic, "webviewlink",
					st.base + b.link, "needconfirmornot", b.needLogin));
		JSONArray data = new JSONArray();
		if (u == null || !u.beginnerBought)
			data.put(o("type", 6, "groupproductname", "新手专享", "groupproductrate", st.beginnerRate, "closetime",
					st.beginnerDays));
		for (int kind : new int[] { ServerState.P_YOUXUAN, ServerState.P_YOUXUE, ServerState.P_EXPERIENCE }) {
			Product p = featured(kind, now);
			if (p == null)
				continue;
			JSONObject c = o("type", kind, "id", p.id, "productid", p.id, "groupproductname", p.name,
					"groupproductschedule", round4(p.sold / (double) p.total), "groupproductrate", p.rate, "closetime",
					p.days, "salebegin", p.minBuy, "shengyujine", p.remaining(), "agreementwebview",
					st.base + "/web/agreement.html?productid=" + p.id);
			if (kind == ServerState.P_EXPERIENCE)
				c.put("dizengjine", p.step);
			data.put(c);
		}
		if (u != null)
			settlePiggy(u);
		data.put(o("type", 3, "is_activate", u == null ? 0 : u.piggyState, "getpersent", piggyRange(), "minmoney",
				(int) st.piggyMin, "amount", u == null ? 0 : round2(u.piggyAmount), "lastdays",
				u == null ? 0 : piggyDaysLeft(u), "days", u == null ? 0 : u.piggyDays));
		data.put(o("type", 4, "is_activate", u != null && st.holdingTotal(u, ServerState.P_DEMAND) > 0 ? 1 : 0,
				"getpersent", num(st.demandRate) + "%", "minmoney", (int) st.demandMin));
		int unread = 0;
		if (u != null)
			for (ServerState.Message m : st.messages)
				if (m.userId == u.id && !m.read)
					unread++;
		return o("error_code", 0, "message", "", "accountchangeshu", unread, "banners", banners, "data", data,
				"notice", o("is_popup", st.notice.length() > 0 ? 1 : 0, "content", st.notice), "moneybox_notice",
				o("is_popup", st.moneyboxNotice.length() > 0 ? 1 : 0, "content", st.moneyboxNotice), "h5icon",
				o("is_popup", st.h5Title.length() > 0 ? 1 : 0, "title", st.h5Title, "icon", st.base + "/img/h5icon.png",
						"weburl", q.url("/web/h5icon.html"), "needconfirmornot", 0));
	}

	private JSONObject account(User u) throws Exception {
		double youxuan = st.holdingTotal(u, ServerState.P_YOUXUAN) + st.holdingTotal(u, ServerState.P_YOUXUE);
		double beginner = st.holdingTotal(u, ServerState.P_BEGINNER);
		double demand = st.holdingTotal(u, ServerState.P_DEMAND);
		double wecanget = 0;
		for (Holding h : st.holdings)
			if (h.userId == u.id && !h.closed && h.kind != ServerState.P_DEMAND)
				wecanget += (h.amount - h.withdrawn) * h.rate / 100 * h.days / 365;
		return o("error_code", 0, "message", "", "balance", round2(u.balance), "daishoubenjin",
				round2(youxuan + beginner), "wecanget", round2(wecanget), "totalwehave",
				round2(u.balance + youxuan + beginner + demand + u.piggyAmount), "youxuan", round2(youxuan),
				"tiyanjin", round2(u.experience), "hongbao_nums", st.couponsOf(u, false, false).size(),
				"jiaxiquan_nums", st.couponsOf(u, true, false).size(), "title", "", "moneybox",
				o("is_activate", u.piggyState, "amount", round2(u.piggyAmount), "is_close", 0, "close_reason", ""),
				"huoqibao", o("is_had", st.holdingsOf(u, ServerState.P_DEMAND).isEmpty() ? 0 : 1, "amount", round2(demand),
						"is_close", 0, "close_reason", ""),
				"xinsoubiao", o("is_had", st.holdingsOf(u, ServerState.P_BEGINNER).isEmpty() ? 0 : 1, "amount",
						round2(beginner)));
	}

	private JSONObject detail(Product p, long now) throws Exception {
		java.util.Set<Integer> buyers = new java.util.HashSet<Integer>();
		for (Holding h : st.holdings)
			if (h.productId == p.id)
				buyers.add(h.userId);
		return o("type", p.kind, "productname", p.name, "producttype", p.type, "totalaccount", p.total, "getin", p.rate,
				"closetime", p.days, "salebegin", p.minBuy, "step", p.step, "havejoin", buyers.size(), "biaoshi", p.biaoshi(now),
				"jindu", round4(p.sold / (double) p.total), "stillhave", p.remaining(), "fengbikaishi",
				ServerState.date(p.saleEnd), "fengbijieshu", ServerState.date(p.saleEnd + p.days * DAY), "p2pwebview",
				st.base + "/web/product.html?productid=" + p.id, "planwebview", st.base + "/web/plan.html?productid="
						+ p.id, "agreementwebview", st.base + "/web/agreement.html?productid=" + p.id, "daoqitxt",
				"到期后本息自动返还至账户余额");
	}

	// ---------------------------------------------------------------- buying

	/** 交易密码与余额的检查，通过时返回 null */
	static String payError(User u, String password, double cost) {
		if (u.payPassword.length() == 0)
			return "请先设置交易密码";
		if (!u.payPassword.equals(password))
			return "交易密码错误";
		if (cost > u.balance + 1e-9)
			return "账户余额不足，请先充值";
		return null;
	}

	private JSONObject buy(User u, Req q, long now) throws Exception {
		if (u == null)
			return expired();
		Product p = st.products.get(q.i("productid"));
		int amount = q.i("account");
		if (p == null || (p.kind != ServerState.P_YOUXUAN && p.kind != ServerState.P_YOUXUE))
			return o("error_code", 1, "message", "产品不存在");
		if (!p.selling(now))
			return o("error_code", 1, "message", p.biaoshi(now) == 4 ? "该产品已结束" : "该产品已售罄");
		if (amount <= 0)
			return o("error_code", 1, "message", "请输入申购金额");
		if (amount > p.remaining())
			return o("error_code", 1, "message", "剩余可投金额不足，最多可投" + p.remaining() + "元");
		Coupon hb = null, jx = null;
		if (q.i("hongbaoid") != 0) {
			hb = st.coupon(u, q.i("hongbaoid"), false);
			if (hb == null || amount < hb.buyamount)
				return o("error_code", 1, "message", "红包不可用");
		}
		if (q.i("jiaxiquanid") != 0) {
			jx = st.coupon(u, q.i("jiaxiquanid"), true);
			if (jx == null)
				return o("error_code", 1, "message", "加息券不可用");
		}
		// 起购金额按 申购金额+红包 算（与申购页的检查一致），扣款为 申购金额-红包
		if (amount + (hb == null ? 0 : hb.amount) < p.minBuy)
			return o("error_code", 1, "message", "该产品的起购金额为" + p.minBuy + "元");
		double cost = amount - (hb == null ? 0 : hb.amount);
		String err = payError(u, q.s("password"), cost);
		if (err != null)
			return o("error_code", 1, "message", err);
		u.balance = round2(u.balance - cost);
		p.sold += amount;
		if (hb != null)
			hb.used = true;
		if (jx != null)
			jx.used = true;
		Holding h = st.addHolding(u, p.kind, p.id, p.name, amount, p.rate + (jx == null ? 0 : jx.amount), p.days);
		st.addRecord(u.id, ServerState.REC_BUY, p.name, amount).holdingId = h.id;
		st.addMessage(u.id, "您已成功投资" + p.name + " " + amount + "元");
		JSONObject r = o("error_code", 0, "message", "购买成功");
		if (amount >= 1000) {
			u.shareable++;
			r.put("sharedata", o("nums", u.shareable, "sharetype", 1, "shareid", h.id, "rewardtxt", "分享红包给好友，好友注册投资您得奖励"));
		}
		return r;
	}

	private Holding demand(User u, int pid) {
		for (Holding h : st.holdingsOf(u, ServerState.P_DEMAND))
			if (h.id == pid && !h.closed)
				return h;
		return null;
	}

	private JSONObject demandWithdraw(User u, Req q, long now) throws Exception {
		if (u == null)
			return expired();
		Holding h = demand(u, q.i("pid"));
		int amount = q.i("wamount");
		if (h == null)
			return o("error_code", 1, "message", "该笔活期宝不存在");
		String why = MoneyApi.demandLock(st, h, now);
		if (why != null)
			return o("error_code", 1, "message", why);
		if (amount <= 0 || amount > h.amount - h.withdrawn + 1e-9)
			return o("error_code", 1, "message", "支取金额须在1-" + (int) (h.amount - h.withdrawn) + "元之间");
		if (u.payPassword.length() == 0 || !u.payPassword.equals(q.s("paypassword")))
			return o("error_code", 1, "message", u.payPassword.length() == 0 ? "请先设置交易密码" : "交易密码错误");
		double earn = round2(amount * h.rate / 100 * ServerState.heldDays(h) / 365);
		h.withdrawn += amount;
		h.lastWithdraw = now;
		if (h.amount - h.withdrawn < 0.01)
			h.closed = true;
		u.balance = round2(u.balance + amount + earn);
		ServerState.Record r = st.addRecord(u.id, ServerState.REC_REDEEM, "活期宝转出", amount);
		r.holdingId = h.id;
		r.days = ServerState.heldDays(h);
		r.earnings = earn;
		r.rate = h.rate;
		return o("error_code", 0, "message", "支取成功，" + amount + "元及收益" + ServerState.money(earn) + "元已转入账户余额");
	}

	// ---------------------------------------------------------------- 存钱罐

	private int piggyDaysOf(Req q) {
		int d = q.i("days");
		if (d == 0)
			d = q.i("key");
		if (d == 0)
			d = q.i("day");
		return d == 0 ? st.piggyDaysTable[0] : d;
	}

	private double piggyRateOf(int days) {
		for (int i = 0; i < st.piggyDaysTable.length; i++)
			if (st.piggyDaysTable[i] == days)
				return st.piggyRateTable[i];
		return -1;
	}

	private JSONObject piggyDeposit(User u, Req q, boolean renew) throws Exception {
		if (u == null)
			return expired();
		int amount = q.i("amount");
		String pw = q.s("paypassword").length() > 0 ? q.s("paypassword") : q.s("password");
		if (renew && u.piggyState != 2)
			return o("error_code", 4, "message", "存钱罐未激活");
		if (!renew && u.piggyState == 2)
			return o("error_code", 5, "message", "存钱罐已激活");
		int days = renew ? u.piggyDays : piggyDaysOf(q);
		double rate = renew ? u.piggyRate : piggyRateOf(days);
		if (rate < 0)
			return o("error_code", 1, "message", "期限不存在");
		if (amount < (renew ? 1 : st.piggyMin))
			return o("error_code", 1, "message", "转入金额不能少于" + (int) (renew ? 1 : st.piggyMin) + "元");
		String err = payError(u, pw, amount);
		if (err != null)
			return o("error_code", 1, "message", err);
		if (!renew) {
			u.piggyDays = days;
			u.piggyRate = rate;
			u.piggyStart = System.currentTimeMillis();
			u.piggyEarnings = 0;
			u.piggyAmount = 0;
		} else
			u.piggyEarnings = piggyEarned(u); // 续存前的收益记下，金额从现在起按新本金计
		u.piggyState = 2;
		u.balance = round2(u.balance - amount);
		u.piggyAmount += amount;
		if (renew)
			u.piggyStart = System.currentTimeMillis() - (u.piggyDays - piggyDaysLeft(u)) * DAY;
		ServerState.Record r = st.addRecord(u.id, ServerState.REC_BUY, "存钱罐转入", amount);
		r.piggy = true;
		r.days = days;
		r.rate = rate;
		return o("error_code", 0, "message", (renew ? "续存成功，" : "激活成功，") + amount + "元已转入存钱罐");
	}

	private int piggyDaysLeft(User u) {
		if (u.piggyState != 2)
			return 0;
		long end = u.piggyStart + u.piggyDays * DAY;
		return (int) Math.max(0, (end - System.currentTimeMillis() + DAY - 1) / DAY);
	}

	private double piggyEarned(User u) {
		int held = u.piggyDays - piggyDaysLeft(u);
		return round2(u.piggyAmount * u.piggyRate / 100 * held / 365);
	}

	/** 到期的存钱罐本息转回余额 */
	private void settlePiggy(User u) {
		if (u.piggyState == 2 && piggyDaysLeft(u) == 0) {
			double earn = piggyEarned(u);
			u.balance = round2(u.balance + u.piggyAmount + earn);
			ServerState.Record r = st.addRecord(u.id, ServerState.REC_REDEEM, "存钱罐到期", u.piggyAmount);
			r.piggy = true;
			r.earnings = earn;
			r.days = u.piggyDays;
			r.rate = u.piggyRate;
			u.piggyAmount = 0;
			u.piggyState = 1;
		}
	}

	private String piggyRange() {
		return num(st.piggyRateTable[0]) + "%~" + num(st.piggyRateTable[st.piggyRateTable.length - 1]) + "%";
	}

	// ---------------------------------------------------------------- helpers

	private List<Product> products(int kind) {
		List<Product> l = new ArrayList<Product>();
		for (Product p : st.products.values())
			if (p.kind == kind)
				l.add(p);
		java.util.Collections.sort(l, new java.util.Comparator<Product>() {
			@Override
			public int compare(Product a, Product b) {
				return b.id - a.id;
			}
		});
		return l;
	}

	/** 首页卡片：该种类里正在卖的最新一个，没有就是最新一个 */
	private Product featured(int kind, long now) {
		List<Product> l = products(kind);
		for (Product p : l)
			if (p.selling(now))
				return p;
		return l.isEmpty() ? null : l.get(0);
	}

	static JSONObject expired() {
		return o("error_code", 2, "message", "登录已过期，请重新登录");
	}

	static String num(double d) {
		String s = String.format(Locale.US, "%.2f", d);
		return s.endsWith(".00") ? s.substring(0, s.length() - 3) : s.endsWith("0") ? s.substring(0, s.length() - 1) : s;
	}

	static double round4(double d) {
		return Math.round(d * 10000) / 10000.0;
	}
}
