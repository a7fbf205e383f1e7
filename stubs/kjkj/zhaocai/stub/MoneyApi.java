/*
 * Routes recharge, withdrawal, card, statement, holding and coupon keys to handlers, after
 * resolving the caller with st.auth and, when one is found, calling st.settle before any handler
 * runs. A recharge creates an Order kept in st.orders, and pay credits it only once, reached from
 * the notify key or from the Beifu steps. Those steps need a set order: codeissued stores an SMS
 * code and card details on the order and saves its number in st.lastBeifuOrder, which payorder
 * then checks and clears. A withdrawal takes the amount plus st.withdrawFee off the balance and
 * adds a record and a message. Lists are built by filtering the shared records, holdings, cards
 * and coupons by user id, and most are paged through WealthServer.page.
 */
package kjkj.zhaocai.stub;

import static kjkj.zhaocai.stub.ServerState.DAY;
import static kjkj.zhaocai.stub.ServerState.round2;
import static kjkj.zhaocai.stub.WealthServer.o;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kjkj.zhaocai.stub.ServerState.Card;
import kjkj.zhaocai.stub.ServerState.Coupon;
import kjkj.zhaocai.stub.ServerState.Holding;
import kjkj.zhaocai.stub.ServerState.Order;
import kjkj.zhaocai.stub.ServerState.Record;
import kjkj.zhaocai.stub.ServerState.User;
import kjkj.zhaocai.stub.WealthServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's real server (runs and tests on this machine only): money — recharge
 * (Baofoo and Beifu orders; a Baofoo order is credited when the gateway's notice arrives, see
 * {@link WealthServer#notifyPaid}), withdrawal, bank cards, statements and holdings lists, red
 * envelopes and rate coupons.
 */
class MoneyApi implements WealthServer.Api {

	private final ServerState st;

	MoneyApi(ServerState st) {
		this.st = st;
	}

	@Override
	public boolean handle(String key, Req q) throws Exception {
		User u = st.auth(q.s("userid"), q.s("token"));
		if (u != null)
			st.settle(u);
		long now = System.currentTimeMillis();
		switch (key) {
		// ------------------------------------------------ 充值
		case "zunxiangbaofu/getminrecharge.php":
			q.r(o("amount", (int) st.minRecharge, "title", "最低充值" + (int) st.minRecharge + "元"));
			return true;
		case "zunxiangbaofu/orderstepone.php":
			if (u == null)
				q.w(o("error_code", 2, "reason", "登录已过期，请重新登录"));
			else if (u.payPassword.length() == 0)
				q.w(o("error_code", 4, "reason", "请先设置交易密码"));
			else if (!u.payPassword.equals(q.s("safecode")))
				q.w(o("error_code", 1, "reason", "交易密码错误"));
			else
				q.w(o("error_code", 0, "reason", "通过"));
			return true;
		case "renzhengzhifu/useornot.php":
			q.r(o("startornot", q.d("countinfo") > st.baofooLimit ? 3 : st.payChannels));
			return true;
		case "zunxiangbaofu/useornot.php":
			q.r(o("startornot", st.baofooVariant));
			return true;
		case "xinbanceshibaofu/createorder.php":
		case "zunxiangbaofu/createorder.php":
		case "beifu&a=createorder_android": {
			boolean legacy = key.startsWith("xinban");
			String err = orderError(u, q.s("safecode"), legacy ? -1 : q.d("amount"));
			if (err != null) {
				q.w(o("reason", err));
				return true;
			}
			Order od = newOrder(u, key.startsWith("beifu") ? "beifu" : "baofoo", legacy ? 0 : q.d("amount"));
			q.w(o("reason", "通过", "dingdanhao", od.no, "fanhuiaddress", st.base + "/zunxiangbaofu/notify.php",
					"MemberID", "100000", "TerminalID", "200000"));
			return true;
		}
		case "zunxiangbaofu/getbankcard.php":
			if (u == null)
				q.w(o("bankcards", new JSONArray(), "message", "登录已过期"));
			else {
				JSONArray a = new JSONArray();
				for (Card c : cardsOf(u, "baofoo"))
					a.put(o("id", String.valueOf(c.id), "bankname", c.bankname, "cardno", c.cardno, "bankcode",
							c.bankcode));
				JSONObject r = o("bankcards", a);
				if (u.idcard.length() > 0)
					r.put("userinfo", o("name", u.name, "idcard", u.idcard));
				q.w(r);
			}
			return true;
		case "zunxiangbaofu/get_trade_no.php":
			q.w(tradeNo(u, q));
			return true;
		case "zunxiangbaofu/getbanks.php": {
			JSONArray a = new JSONArray();
			for (String[] b : st.BANKS)
				a.put(o("code", b[0], "name", b[1]));
			q.r(o("banks", a));
			return true;
		}
		case "zunxiangbaofu/bindbankcard.php":
			if (u == null)
				q.w(o("message", "登录已过期"));
			else {
				String err = cardError(u, q.s("name"), q.s("idcard"), q.s("cardno"), q.s("mobile"), q.s("bankcode"));
				if (err == null)
					bind(u, "baofoo", q.s("bankcode"), q.s("cardno"), q.s("mobile"), q.s("name"), q.s("idcard"));
				q.w(o("message", err == null ? "绑卡成功" : err));
			}
			return true;
		case "zunxiangbaofu/notify.php": {
			// 支付网关的到账通知（fanhuiaddress）；老宝付订单下单时没有金额，由通知带来
			String no = q.s("dingdanhao").length() > 0 ? q.s("dingdanhao") : q.s("tradeNo");
			Order od = st.orders.get(no);
			if (od != null && od.amount == 0 && q.d("amount") > 0)
				od.amount = q.d("amount");
			q.r(o("result", pay(st, no) ? "OK" : "FAIL"));
			return true;
		}
		case "insure&a=insureorderadd":
			if (u == null)
				q.r(o("statu", 2, "reason", "登录已过期，请重新登录"));
			else if (!u.payPassword.equals(q.s("PayPassWord")) || u.payPassword.length() == 0)
				q.r(o("statu", 1, "reason", "交易密码错误"));
			else if (q.d("discountPrice") <= 0 || q.s("planId").length() == 0)
				q.r(o("statu", 1, "reason", "保险信息不完整"));
			else {
				Order od = newOrder(u, "baofoo", q.d("discountPrice") * Math.max(1, q.i("buyCopies")));
				q.r(o("statu", 0, "reason", "", "data", o("z_id", od.no, "ZcOrderId", "ZC" + od.no)));
			}
			return true;
		case "beifu&a=banklist": {
			User b = st.user(q.s("uid"));
			List<Card> l = b == null ? null : cardsOf(b, "beifu");
			if (l == null || l.isEmpty())
				q.w(o("JudgeUserFirst", 1));
			else {
				Card c = l.get(0);
				q.w(o("JudgeUserFirst", 0, "bankcardlist", new JSONArray().put(o("name", b.name, "idcard", b.idcard,
						"bankname", c.bankname, "cardno", c.cardno, "bankcode", c.bankcode, "phone", c.phone))));
			}
			return true;
		}
		case "beifu&a=bindbank": {
			User b = st.user(q.s("uid"));
			JSONObject banks = new JSONObject();
			for (String[] bk : st.BANKS)
				banks.put(bk[0], bk[1]);
			q.w(o("real_name", b == null ? "" : b.name, "cert_no", b == null ? "" : b.idcard,
					"card_bind_mobile_phone_no", b == null ? "" : b.phone, "bankcardlist", banks));
			return true;
		}
		case "beifu&a=codeissued": {
			User b = st.user(q.s("uid"));
			Order od = st.orders.get(q.s("out_trade_no"));
			String phone = q.s("card_bind_mobile_phone_no");
			String err = b == null ? "用户不存在"
					: od == null || od.userId != b.id || od.paid ? "订单不存在"
							: cardError(b, q.s("real_name"), q.s("cert_no"), q.s("card_no"), phone, q.s("bank_code"));
			if (err != null) {
				q.w(o("result", "F", "error_message", err));
				return true;
			}
			if (q.d("amount") > 0)
				od.amount = q.d("amount");
			od.smsCode = st.sendSms(phone, "beifu");
			od.card = new String[] { q.s("bank_code"), q.s("card_no"), phone, q.s("real_name"), q.s("cert_no") };
			st.lastBeifuOrder = od.no;
			q.w(o("result", "T", "error_message", ""));
			return true;
		}
		case "beifu&a=payorder": {
			Order od = st.lastBeifuOrder == null ? null : st.orders.get(st.lastBeifuOrder);
			if (od == null || od.paid)
				q.w(o("result", "F", "error_message", "请先获取验证码"));
			else if (!q.s("dynamic_code").equals(od.smsCode))
				q.w(o("result", "F", "error_message", "验证码错误"));
			else {
				User b = st.users.get(od.userId);
				if (cardsOf(b, "beifu").isEmpty())
					bind(b, "beifu", od.card[0], od.card[1], od.card[2], od.card[3], od.card[4]);
				pay(st, od.no);
				st.lastBeifuOrder = null;
				q.w(o("result", "T", "error_message", ""));
			}
			return true;
		}
		// ------------------------------------------------ 提现
		case "newmyzhaocai&a=zichantixian": {
			List<Card> l = u == null ? null : cardsOf(u, null);
			Card c = l == null || l.isEmpty() ? null : l.get(0);
			q.w(o("zican", u == null ? 0 : round2(u.balance), "yinhangkaname", c == null ? "未绑定银行卡" : c.bankname,
					"kahao", c == null ? "未绑定银行卡" : c.cardno, "charge", st.withdrawFee, "leastcharge", st.withdrawMin,
					"extra", "每笔提现收取手续费" + ProductApi.num(st.withdrawFee) + "元，预计1-2个工作日到账"));
			return true;
		}
		case "newmyzhaocai&a=xinbanzuihouyibu": {
			double amount = round2(q.d("account"));
			Card card = u == null ? null : card(u, q.s("yinhangkahao"));
			String err = u == null ? "没有权限，请重新登录"
					: card == null ? "银行卡不存在"
							: amount < st.withdrawMin ? "提现金额不能少于" + ProductApi.num(st.withdrawMin) + "元"
									: ProductApi.payError(u, q.s("zhifupassword"), amount + st.withdrawFee);
			// 程序 B 的最后一步带提现短信验证码（程序 A 的请求带 version，不发验证码）
			if (err == null && !q.p.has("version") && !st.checkSms(u.phone, "tixian", q.s("yanzengma")))
				err = "验证码错误";
			if (err != null)
				q.w(o("statu", u == null ? 2 : 1, "reason", err));
			else {
				u.balance = round2(u.balance - amount - st.withdrawFee);
				st.addRecord(u.id, ServerState.REC_WITHDRAW, "提现到" + card.bankname, amount).status = 1;
				st.addMessage(u.id, "您的" + ServerState.money(amount) + "元提现申请已提交");
				q.w(o("statu", 0, "reason", "提现申请已提交，预计1-2个工作日到账"));
			}
			return true;
		}
		case "account&a=istixian":
			if (u == null)
				q.w(ProductApi.expired());
			else if (cardsOf(u, null).isEmpty())
				q.w(o("error_code", 1, "message", "您还没有绑定银行卡，充值时可绑定"));
			else if (u.balance < st.withdrawMin + st.withdrawFee)
				q.w(o("error_code", 1, "message", "账户余额不足" + ProductApi.num(st.withdrawMin + st.withdrawFee) + "元，请先充值"));
			else
				q.w(o("error_code", 0, "message", ""));
			return true;
		// ------------------------------------------------ 银行卡
		case "newmyzhaocai&a=xinbanyinhangkaliebiao": {
			if (u == null) {
				q.w(o("statu", 2, "reason", "没有权限，请重新登录", "result", new JSONArray()));
				return true;
			}
			JSONArray a = new JSONArray();
			for (Card c : cardsOf(u, null))
				a.put(o("bankname", c.bankname, "cardno", c.cardno, "pic", st.base + "/img/bank-" + c.bankcode + ".png",
						"sheng", "", "type", "储蓄卡"));
			q.w(o("statu", 0, "reason", "", "result", a));
			return true;
		}
		case "newbank&a=addbankcard1":
			if (u == null)
				q.w(o("statu", 2, "reason", "没有权限，请重新登录", "name", "", "idcard", ""));
			else if (u.idcard.length() == 0)
				q.w(o("statu", 1, "reason", "请先实名认证", "name", "", "idcard", ""));
			else
				q.w(o("statu", 0, "reason", "", "name", u.name, "idcard", u.idcard));
			return true;
		case "newbank&a=addbankcard2": {
			String cardno = q.s("cardno");
			String err = u == null ? "没有权限，请重新登录"
					: u.idcard.length() == 0 ? "请先实名认证"
							: !cardno.matches("\\d{16,19}") ? "请输入正确的银行卡号"
									: q.s("bankname").length() == 0 ? "请选择银行"
											: card(u, cardno) != null ? "该银行卡已添加" : null;
			if (err != null)
				q.w(o("statu", u == null ? 2 : 1, "reason", err));
			else {
				Card c = st.addCard(u.id, "withdraw", q.s("bankname"), bankCode(q.s("bankname")), cardno, u.phone);
				q.w(o("statu", 0, "reason", "银行卡添加成功（尾号" + c.cardno.substring(c.cardno.length() - 4) + "）"));
			}
			return true;
		}
		// ------------------------------------------------ 明细
		case "newthirdtwo&a=accountinfodetail": {
			if (u == null) {
				q.w(ProductApi.expired());
				return true;
			}
			int type = q.i("typeid");
			JSONArray all = new JSONArray();
			SimpleDateFormat month = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
			for (Record r : st.records)
				if (r.userId == u.id && !r.exp && (type == 0 || r.typeid == type))
					all.put(o("productname", r.productname, "caozuotime", ServerState.time(r.time), "account",
							sign(r) * r.account, "caozuoid", r.id, "timelan", month.format(new Date(r.time))));
			q.w(o("error_code", 0, "message", "", "result", WealthServer.page(all, q.i("pageno"), 5)));
			return true;
		}
		case "newmyzhaocai&a=xinbanmingxidetail": {
			Record r = null;
			for (Record x : st.records)
				if (u != null && x.userId == u.id && x.id == q.i("caozuoid"))
					r = x;
			if (r == null) {
				q.w(o("success", 0, "maintitle", "回执单", "title2", u == null ? "登录已过期" : "记录不存在", "pic", 2,
						"bottompic", "", "result", new JSONArray()));
				return true;
			}
			String[] names = { "", "充值", "提现", "申购", "赎回", "奖励" };
			// 回执单页把 result 的每一项显示成一行 "title1$$//$$account"（字段同老版回执单）
			JSONArray rows = new JSONArray().put(o("title1", "业务", "account", names[r.typeid]))
					.put(o("title1", "名称", "account", r.productname))
					.put(o("title1", "金额", "account", ServerState.money(r.account)))
					.put(o("title1", "时间", "account", ServerState.time(r.time))).put(o("title1", "流水号", "account", r.id));
			q.w(o("success", 1, "maintitle", names[r.typeid] + "回执单", "title2",
					r.productname + " " + ServerState.money(r.account) + "元", "pic", r.status == 0 ? 0 : 1, "bottompic",
					r.status == 0 ? "" : "处理中，预计1-2个工作日完成", "result", rows));
			return true;
		}
		case "account&a=youxuanbuys":
		case "account&a=tiyanjinbuys":
		case "newthirdtwo&a=xinshoulist": {
			if (u == null) {
				q.w(ProductApi.expired());
				return true;
			}
			JSONArray all = new JSONArray();
			for (Holding h : st.holdings)
				if (h.userId == u.id && kindMatches(key, h.kind))
					all.put(o("productname", h.productname, "status", status(h, now), "amount", round2(h.amount),
							"earnings", ServerState.earnings(h), "duetime", ServerState.date(h.start + h.days * DAY),
							"starttime", ServerState.date(h.start), "getpersent", ProductApi.num(h.rate)));
			JSONObject r = o("error_code", 0, "message", "");
			if (key.equals("newthirdtwo&a=xinshoulist"))
				r.put("datainfo", all);
			else
				r.put("datainfo", WealthServer.page(all, q.i("pageno"), 5));
			if (key.equals("account&a=tiyanjinbuys") && q.i("pageno") <= 1) {
				ServerState.Product p = null;
				for (ServerState.Product x : st.products.values())
					if (x.kind == ServerState.P_EXPERIENCE && x.selling(now))
						p = x;
				boolean can = p != null && u.experience >= p.minBuy;
				JSONObject b = o("amount", (int) u.experience, "is_canbuy", can ? 1 : 0);
				if (can)
					b.put("productid", p.id);
				r.put("balance", b);
			}
			q.w(r);
			return true;
		}
		case "huoqibao&a=lists": {
			if (u == null) {
				q.w(ProductApi.expired());
				return true;
			}
			JSONArray all = new JSONArray();
			for (Holding h : st.holdingsOf(u, ServerState.P_DEMAND))
				if (!h.closed) {
					String lock = demandLock(st, h, now);
					all.put(o("id", h.id, "setime", ServerState.time(h.start), "ramount", (int) (h.amount - h.withdrawn),
							"days", ServerState.heldDays(h), "days_amount", ServerState.earnings(h), "rate_true",
							ProductApi.num(h.rate) + "%", "is_record", lock == null, "is_record_format",
							lock != null && lock.startsWith("您本月") ? 1 : 0));
				}
			q.w(o("error_code", 0, "message", "", "data", WealthServer.page(all, q.i("page"), q.i("num") > 0 ? q.i("num") : 5)));
			return true;
		}
		case "huoqibao&a=transferred":
		case "huoqibao&a=turnout": {
			if (u == null) {
				q.w(ProductApi.expired());
				return true;
			}
			boolean in = key.endsWith("transferred");
			JSONArray all = new JSONArray();
			for (Record r : st.records)
				if (r.userId == u.id && r.productname.startsWith("活期宝") && r.typeid == (in ? ServerState.REC_BUY
						: ServerState.REC_REDEEM)) {
					JSONObject x = o("id", r.id, "setime", ServerState.time(r.time), "status", 1, "uid", String.valueOf(u.id));
					if (in)
						x.put("pamount", (int) r.account);
					else
						x.put("ramount", (int) r.account).put("havadays", r.days).put("earnings", r.earnings)
								.put("annualrate", r.rate);
					all.put(x);
				}
			q.w(o("error_code", 0, "message", "", "data", WealthServer.page(all, q.i("page"), q.i("num") > 0 ? q.i("num") : 10)));
			return true;
		}
		case "moneybox&a=loglist": {
			if (u == null) {
				q.w(ProductApi.expired());
				return true;
			}
			JSONArray groups = new JSONArray();
			JSONObject cur = null;
			int period = -1;
			for (int i = st.records.size() - 1; i >= 0; i--) {
				Record r = st.records.get(i);
				if (r.userId != u.id || !r.piggy)
					continue;
				// 一期：从转入到到期；status 0 进行中（详情页展开它），2 已到期
				if (cur == null || r.holdingId != period || cur.getInt("status") == 2) {
					period = r.holdingId;
					cur = o("id", r.id, "status", 0, "title", "存钱罐 " + r.days + "天 " + ProductApi.num(r.rate) + "%",
							"loglist", new JSONArray());
					groups.put(cur);
				}
				JSONObject l = o("type", r.typeid == ServerState.REC_REDEEM ? 0 : 1, "time", ServerState.time(r.time),
						"amount", round2(r.account));
				if (r.typeid == ServerState.REC_REDEEM) {
					l.put("earnings", r.earnings).put("days", r.days);
					cur.put("status", 2);
				}
				cur.getJSONArray("loglist").put(l);
			}
			JSONArray rev = new JSONArray();
			for (int i = groups.length() - 1; i >= 0; i--)
				rev.put(groups.get(i));
			q.w(o("error_code", 0, "message", "", "datainfo", WealthServer.page(rev, q.i("pageno"), 5)));
			return true;
		}
		case "newpractice&a=practicefrom": {
			JSONArray a = new JSONArray();
			if (u != null)
				for (Record r : st.records)
					if (r.userId == u.id && r.exp)
						a.put(o("account", ServerState.money(r.account), "tiyantitle", r.productname, "tiyandate",
								ServerState.time(r.time), "tiyancontent", r.account >= 0 ? "体验金到账" : "投资体验标"));
			q.w(a);
			return true;
		}
		case "newpractice&a=practicerecord": {
			JSONArray all = new JSONArray();
			if (u != null)
				for (Holding h : st.holdingsOf(u, ServerState.P_EXPERIENCE)) {
					boolean ended = h.closed || now >= h.start + h.days * DAY;
					if (q.i("typeid") == 2 && ended || q.i("typeid") == 3 && !ended)
						continue;
					all.put(o("kindid", h.kind, "caozuoid", h.id, "productname", h.productname, "bankname", "体验金",
							"account", ServerState.money(h.amount), "accountwecanget",
							ServerState.money(h.amount * h.rate / 100 * h.days / 365), "buydate", ServerState.time(h.start)));
				}
			q.w(o("success", u == null ? "0" : "1", "result",
					WealthServer.page(all, q.i("pageno"), q.i("pagepercount") > 0 ? q.i("pagepercount") : 10)));
			return true;
		}
		// ------------------------------------------------ 红包、加息券
		case "newthirdone&a=myhongbao":
		case "newthirdone&a=myjiaxiquan": {
			if (u == null) {
				q.w(ProductApi.expired());
				return true;
			}
			boolean rate = key.endsWith("jiaxiquan");
			JSONObject r = o("error_code", 0, "message", "", "nouseddata", coupons(st.couponsOf(u, rate, false), rate));
			if (!rate)
				r.put("useddata", coupons(st.couponsOf(u, rate, true), rate));
			q.w(r);
			return true;
		}
		case "newthirdone&a=sharehongbao": {
			User b = st.user(q.s("userid"));
			int id = 0;
			for (Holding h : st.holdings)
				if (b != null && h.userId == b.id && id == 0)
					id = h.id;
			q.w(o("error_code", b == null ? 1 : 0, "message", b == null ? "用户不存在" : "", "type", 1, "id", id,
					"noshared_nums", b == null ? 0 : b.shareable));
			return true;
		}
		case "newmain&a=fenxiang": {
			User b = st.user(q.s("userid"));
			if (b != null && b.shareable > 0)
				b.shareable--;
			JSONObject r = o("statu", b == null ? 1 : 0, "error_code", b == null ? 1 : 0, "reason", b == null ? "用户不存在"
					: "分享成功", "message", b == null ? "用户不存在" : "分享成功");
			if (q.safe)
				q.w(r);
			else
				q.r(r);
			return true;
		}
		}
		return false;
	}

	// ---------------------------------------------------------------- orders

	private String orderError(User u, String safecode, double amount) {
		if (u == null)
			return "登录已过期，请重新登录";
		if (u.payPassword.length() == 0 || !u.payPassword.equals(safecode))
			return "交易密码错误";
		if (amount >= 0 && amount < st.minRecharge)
			return "充值金额不能少于" + (int) st.minRecharge + "元";
		return null;
	}

	private Order newOrder(User u, String channel, double amount) {
		Order od = new Order();
		od.no = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + st.newId();
		od.userId = u.id;
		od.channel = channel;
		od.amount = amount;
		st.orders.put(od.no, od);
		return od;
	}

	private JSONObject tradeNo(User u, Req q) throws Exception {
		if (u == null)
			return o("error_code", 2, "reason", "登录已过期，请重新登录", "tradeNo", "");
		Order od = st.orders.get(q.s("dingdanhao"));
		if (od == null || od.userId != u.id || od.paid)
			return o("error_code", 1, "reason", "订单不存在", "tradeNo", "");
		if (q.s("bankcard_id").length() > 0) {
			Card c = null;
			for (Card x : cardsOf(u, "baofoo"))
				if (String.valueOf(x.id).equals(q.s("bankcard_id")))
					c = x;
			if (c == null)
				return o("error_code", 1, "reason", "银行卡不存在", "tradeNo", "");
		} else {
			String err = cardError(u, q.s("name"), q.s("idcard"), q.s("cardno"), q.s("mobile"), q.s("bankcode"));
			if (err != null)
				return o("error_code", 1, "reason", err, "tradeNo", "");
			od.card = new String[] { q.s("bankcode"), q.s("cardno"), q.s("mobile"), q.s("name"), q.s("idcard") };
		}
		od.tradeNo = "T" + st.newToken().substring(0, 20);
		return o("error_code", 0, "reason", "", "tradeNo", od.tradeNo);
	}

	/** 支付网关的到账通知：订单入账一次 */
	static boolean pay(ServerState st, String orderOrTrade) {
		for (Order od : st.orders.values())
			if (!od.paid && (od.no.equals(orderOrTrade) || orderOrTrade.equals(od.tradeNo))) {
				User u = st.users.get(od.userId);
				od.paid = true;
				u.balance = round2(u.balance + od.amount);
				st.addRecord(u.id, ServerState.REC_RECHARGE, "充值", od.amount);
				st.addMessage(u.id, "您已成功充值" + ServerState.money(od.amount) + "元");
				return true;
			}
		return false;
	}

	// ---------------------------------------------------------------- cards

	private String cardError(User u, String name, String idcard, String cardno, String mobile, String bankcode) {
		if (!cardno.matches("\\d{16,19}"))
			return "请输入正确的银行卡号";
		if (!mobile.matches("1\\d{10}"))
			return "请输入正确的手机号";
		if (bankName(bankcode) == null)
			return "请选择银行";
		if (u.idcard.length() > 0 && (!u.idcard.equalsIgnoreCase(idcard) || !u.name.equals(name)))
			return "持卡人须为实名认证本人";
		if (u.idcard.length() == 0 && (!AccountApi.validId(idcard) || name.length() < 2))
			return "请输入正确的姓名和身份证号";
		return null;
	}

	private void bind(User u, String channel, String bankcode, String cardno, String mobile, String name, String idcard) {
		for (Card c : cardsOf(u, channel))
			if (c.cardno.equals(cardno))
				return;
		st.addCard(u.id, channel, bankName(bankcode), bankcode, cardno, mobile);
		if (u.idcard.length() == 0 && idcard.length() > 0) {
			u.idcard = idcard.toUpperCase();
			u.name = name;
		}
	}

	private List<Card> cardsOf(User u, String channel) {
		List<Card> l = new java.util.ArrayList<Card>();
		for (Card c : st.cards)
			if (c.userId == u.id && (channel == null || c.channel.equals(channel)))
				l.add(c);
		return l;
	}

	private Card card(User u, String cardno) {
		for (Card c : cardsOf(u, null))
			if (c.cardno.equals(cardno))
				return c;
		return null;
	}

	private String bankName(String code) {
		for (String[] b : st.BANKS)
			if (b[0].equals(code))
				return b[1];
		return null;
	}

	private String bankCode(String name) {
		for (String[] b : st.BANKS)
			if (b[1].equals(name))
				return b[0];
		return "OTHER";
	}

	// ---------------------------------------------------------------- helpers

	/** 活期宝支取限制：转入满 demandLockDays 天，每月一次；可以支取时返回 null */
	static String demandLock(ServerState st, Holding h, long now) {
		if (ServerState.heldDays(h) < st.demandLockDays)
			return "转入满" + st.demandLockDays + "天后才可支取";
		if (h.lastWithdraw > 0) {
			Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
			a.setTimeInMillis(h.lastWithdraw);
			b.setTimeInMillis(now);
			if (a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH))
				return "您本月已经支取过了";
		}
		return null;
	}

	private static int sign(Record r) {
		return r.typeid == ServerState.REC_WITHDRAW || r.typeid == ServerState.REC_BUY ? -1 : 1;
	}

	private static boolean kindMatches(String key, int kind) {
		if (key.equals("account&a=youxuanbuys"))
			return kind == ServerState.P_YOUXUAN || kind == ServerState.P_YOUXUE;
		if (key.equals("account&a=tiyanjinbuys"))
			return kind == ServerState.P_EXPERIENCE;
		return kind == ServerState.P_BEGINNER;
	}

	private String status(Holding h, long now) {
		if (h.closed)
			return "已赎回";
		ServerState.Product p = st.products.get(h.productId);
		if (p != null && now < p.saleEnd)
			return "冻结期";
		return "封闭期";
	}

	private static JSONArray coupons(List<Coupon> l, boolean rate) {
		JSONArray a = new JSONArray();
		for (Coupon c : l)
			a.put(o("id", c.id, "amount", rate ? ProductApi.num(c.amount) : (Object) (int) c.amount, "title", c.title,
					"scope", c.scope, "usedate", (c.used ? "已使用 " : "有效期至") + ServerState.date(c.expires)));
		return a;
	}
}
