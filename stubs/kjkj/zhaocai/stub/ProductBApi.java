package kjkj.zhaocai.stub;

import static kjkj.zhaocai.stub.ServerState.round2;
import static kjkj.zhaocai.stub.WealthServer.o;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kjkj.zhaocai.stub.ServerState.Holding;
import kjkj.zhaocai.stub.ServerState.Product;
import kjkj.zhaocai.stub.ServerState.User;
import kjkj.zhaocai.stub.WealthServer.Req;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's real server (runs and tests on this machine only): the endpoints of the
 * older version (Program B, network/WealthHttpApi) for buying its products, insurance and
 * favourites, answered from the shared {@link ServerState} (the same products, balances and
 * holdings Program A uses).
 * <ul>
 * <li>Buying from the balance (Newthirdone&a=buyinmyzhaocai, the path Program A buys on; Program B's
 * request is the one with "goumaileixing"): ZhaoCaiAccountParser's success 1 not logged in, 2 done,
 * 3 balance too low, 4 wrong pay password; 5 with a reason for a product that cannot be bought. Done
 * lowers the balance and records the holding.</li>
 * <li>Buying by bank card (xinbanceshibaofu/createorder.php with a "productid"): checks the pay
 * password and makes an order whose notice address (fanhuiaddress) is this area's
 * xinbanceshibaofu/buynotify.php; the pay gateway's notice there, with the amount paid, records the
 * holding (the balance is not touched).</li>
 * <li>Insurance: the insured's data (newinsurance&a=member), confirming a trip (newinsurance&a=confirm,
 * which takes out the policy), the claim page and the claim photo (newinsurance&a=claimurl / claim);
 * {@link #extend} adds to the insurance detail whether the user may insure (cansumbitornot) and
 * claim (cangetornot: only with a policy).</li>
 * <li>Favourites (newcollect&a=index / add / delete) of bank wealth (kindid 0), team (1) and
 * non-guaranteed (4) products; the demo user starts with three.</li>
 * <li>{@link #extend} also adds to the P2P detail (Newthirdtwo&a=p2pdetail, whose fields Program A
 * reads under "data") the same fields at the top, where Program B's FinancingProductParser reads
 * them.</li>
 * </ul>
 */
class ProductBApi implements WealthServer.Api {

	/** 卡支付申购的到账通知地址（路径） */
	static final String BUY_NOTIFY = "xinbanceshibaofu/buynotify.php";

	private final ServerState st;
	/** 收藏：用户 id -> 产品 id（按收藏顺序） */
	private final Map<Integer, List<Integer>> favourites = new HashMap<Integer, List<Integer>>();
	/** 未付款的卡支付申购单：订单号 -> {用户 id, 产品 id} */
	private final Map<String, int[]> cardOrders = new HashMap<String, int[]>();

	ProductBApi(ServerState st) {
		this.st = st;
		User demo = st.userByPhone(ServerState.DEMO_PHONE);
		List<Integer> f = new ArrayList<Integer>();
		for (Product p : st.products.values())
			if (p.kind == ServerState.P_MARKET || p.kind == ServerState.P_FEIBAOBEN)
				f.add(p.id);
		java.util.Collections.sort(f);
		favourites.put(demo.id, f);
	}

	@Override
	public boolean handle(String key, Req q) throws Exception {
		User u = st.auth(q.s("userid"), q.s("token"));
		long now = System.currentTimeMillis();
		switch (key) {
		case "newthirdone&a=buyinmyzhaocai":
			if (!q.p.has("goumaileixing"))
				return false; // 新版的购买，ProductApi 回答
			q.w(buyFromBalance(u, q, now));
			return true;
		case "xinbanceshibaofu/createorder.php":
			if (!q.p.has("productid"))
				return false; // 充值，MoneyApi 回答
			q.w(cardOrder(u, q, now));
			return true;
		case BUY_NOTIFY: {
			int[] od = cardOrders.remove(q.s("dingdanhao"));
			User b = od == null ? null : st.users.get(od[0]);
			Product p = od == null ? null : st.products.get(od[1]);
			if (b == null || p == null || q.d("amount") <= 0)
				q.r(o("result", "FAIL"));
			else {
				hold(b, p, q.d("amount"));
				q.r(o("result", "OK"));
			}
			return true;
		}
		// ------------------------------------------------ 保险
		case "newinsurance&a=member":
			if (u == null)
				q.r(o("statu", 1, "reason", "登录已过期，请重新登录"));
			else
				q.r(o("id", q.s("id"), "name", u.name, "idcardno", mask(u.idcard, 4, 4), "phone", mask(u.phone, 3, 4)));
			return true;
		case "newinsurance&a=confirm": {
			Product p = st.products.get(q.i("id"));
			if (u == null)
				q.r(o("statu", 1, "success", 1, "reason", "登录已过期，请重新登录"));
			else if (p == null || p.kind != ServerState.P_INSURANCE)
				q.r(o("statu", 1, "success", 1, "reason", "产品不存在"));
			else if (q.s("fromplace").length() == 0 || q.s("toplace").length() == 0
					|| q.s("fromplace").equals(q.s("toplace")))
				q.r(o("statu", 1, "success", 1, "reason", "请选择出发地和目的地"));
			else if (policy(u, p) != null)
				q.r(o("statu", 1, "success", 1, "reason", "您已投保该保险"));
			else if (!p.selling(now))
				q.r(o("statu", 1, "success", 1, "reason", "该保险已售完"));
			else {
				// 保单不走余额，也不到期返还（days 0）
				hold(u, p, p.minBuy).days = 0;
				q.r(o("statu", 0, "success", 0, "reason", "投保成功"));
			}
			return true;
		}
		case "newinsurance&a=claimurl": {
			Product p = st.products.get(q.i("id"));
			Holding h = u == null || p == null ? null : policy(u, p);
			if (h == null)
				q.r(o("statu", 1, "reason", u == null ? "登录已过期，请重新登录" : "您还没有投保"));
			else
				q.r(o("statu", 0, "reason", "", "webview", st.base + "/web/claim.html?id=" + h.id));
			return true;
		}
		case "newinsurance&a=claim": {
			Product p = st.products.get(q.i("id"));
			Holding h = u == null || p == null ? null : policy(u, p);
			byte[] photo = q.files.get("uploadedfile");
			if (h == null)
				q.r(o("statu", 1, "reason", u == null ? "登录已过期，请重新登录" : "您还没有投保"));
			else if (q.files.isEmpty() || (photo != null && photo.length == 0))
				q.r(o("statu", 1, "reason", "请上传理赔照片"));
			else {
				st.addMessage(u.id, "您的" + p.name + "理赔申请已提交");
				q.r(o("statu", 0, "reason", "理赔申请已提交"));
			}
			return true;
		}
		// ------------------------------------------------ 收藏
		case "newcollect&a=index": {
			JSONArray a = new JSONArray();
			if (u != null)
				for (int id : favouritesOf(u)) {
					Product p = st.products.get(id);
					if (p != null)
						a.put(o("productid", p.id, "title", p.name, "bankname", p.bank, "bankurl", "", "get",
								ProductApi.num(p.rate), "closetime", String.valueOf(p.days), "kindid", kindid(p),
								"salebegin", String.valueOf(p.minBuy), "timetoend", daysToEnd(p, now), "safetype",
								p.kind == ServerState.P_FEIBAOBEN ? "非保本" : "保本", "saleendtime",
								ServerState.date(p.saleEnd)));
				}
			q.r(o("result", a));
			return true;
		}
		case "newcollect&a=add": {
			Product p = st.products.get(q.i("productid"));
			if (u == null)
				q.r(o("success", 1, "statu", 1, "reason", "请先登录"));
			else if (p == null || kindid(p) < 0 || kindid(p) != q.i("kindid"))
				q.r(o("success", 1, "statu", 1, "reason", "该产品不能收藏"));
			else if (favouritesOf(u).contains(p.id))
				q.r(o("success", 1, "statu", 1, "reason", "您已收藏过该产品"));
			else {
				favouritesOf(u).add(p.id);
				q.r(o("success", 0, "statu", 0, "reason", "收藏成功"));
			}
			return true;
		}
		case "newcollect&a=delete": {
			// CollectFragment: success 0 为“没有权限”，1 为已删除
			boolean removed = false;
			if (u != null)
				for (Iterator<Integer> it = favouritesOf(u).iterator(); it.hasNext();)
					if (it.next() == q.i("productid")) {
						it.remove();
						removed = true;
					}
			q.r(o("success", removed ? 1 : 0, "statu", removed ? 0 : 1, "reason", removed ? "已删除" : "没有权限"));
			return true;
		}
		}
		return false;
	}

	/** After another area answered a shared path: adds Program B's keys to the same reply. */
	void extend(String key, Req q) throws Exception {
		if (!"newthirdtwo&a=p2pdetail".equals(key) && !"newinsurance&a=detail".equals(key) || q.out == null)
			return;
		String text = new String(q.out, "UTF-8").trim();
		if (!text.startsWith("{"))
			return;
		JSONObject reply = new JSONObject(text);
		boolean safe = reply.opt("safejson") instanceof String;
		if (safe)
			reply = new JSONObject(SafeEncode.decodeZhaocai(reply.getString("safejson")).trim());
		Product p = st.products.get("newinsurance&a=detail".equals(key) ? q.i("id") : q.i("productid"));
		if (p == null)
			return;
		User u = st.auth(q.s("userid"), q.s("token"));
		if ("newinsurance&a=detail".equals(key)) {
			Holding h = u == null ? null : policy(u, p);
			boolean selling = p.selling(System.currentTimeMillis());
			reply.put("cansumbitornot", h == null && selling ? "1" : "0");
			reply.put("cansumbitreason", h != null ? "您已投保该保险" : selling ? "" : "该保险已售完");
			reply.put("cangetornot", h != null ? "1" : "0");
			reply.put("cangetreason", h != null ? "" : "投保后才能申请理赔");
		} else {
			JSONObject d = reply.optJSONObject("data");
			if (d == null)
				return;
			for (Iterator<String> it = d.keys(); it.hasNext();) {
				String k = it.next();
				if (!reply.has(k))
					reply.put(k, d.get(k));
			}
			reply.put("productid", p.id);
			reply.put("getin", ProductApi.num(p.rate));
			reply.put("closetime", String.valueOf(p.days));
			reply.put("salebegin", String.valueOf(p.minBuy));
			reply.put("step", String.valueOf(p.step));
			reply.put("stillhave", p.remaining());
			reply.put("groupproductschedule", d.opt("jindu"));
			reply.put("havejoinacount", d.opt("havejoin") + "人"); // 已参与：买过的人数
		}
		if (safe)
			q.w(reply);
		else
			q.r(reply);
	}

	// ---------------------------------------------------------------- buying

	private JSONObject buyFromBalance(User u, Req q, long now) throws Exception {
		if (u == null)
			return o("success", 1, "reason", "您没有登录，请登录");
		Product p = st.products.get(q.i("productid"));
		double amount = q.d("account");
		String err = productError(p, q.i("kindid"), amount, now);
		if (err != null)
			return o("success", 5, "reason", err);
		if (u.payPassword.length() == 0 || !u.payPassword.equals(q.s("password")))
			return o("success", 4, "reason", "交易密码错误");
		if (amount > u.balance + 1e-9)
			return o("success", 3, "reason", "可用余额不足");
		u.balance = round2(u.balance - amount);
		Holding h = hold(u, p, amount);
		return o("success", 2, "donedate", ServerState.time(h.start), "productname", p.name, "dingdanhao",
				"ZC" + h.id);
	}

	private JSONObject cardOrder(User u, Req q, long now) throws Exception {
		if (u == null)
			return o("reason", "登录已过期，请重新登录");
		Product p = st.products.get(q.i("productid"));
		String err = productError(p, q.i("kindid"), p == null ? 0 : p.minBuy, now);
		if (err != null)
			return o("reason", err);
		if (u.payPassword.length() == 0 || !u.payPassword.equals(q.s("password")))
			return o("reason", "交易密码错误");
		String no = "B" + st.newId();
		cardOrders.put(no, new int[] { u.id, p.id });
		return o("reason", "通过", "dingdanhao", no, "fanhuiaddress", st.base + "/" + BUY_NOTIFY);
	}

	/** 产品能否按这个种类和金额买，能时 null */
	private String productError(Product p, int kindid, double amount, long now) {
		if (p == null || kindid(p) != kindid)
			return "产品不存在";
		if (!p.selling(now))
			return p.biaoshi(now) == 4 ? "该产品已结束" : "该产品已售罄";
		if (amount < p.minBuy)
			return "购买金额不能小于最低购买额度" + p.minBuy + "元";
		if (amount > p.remaining())
			return "剩余可投金额不足，最多可投" + p.remaining() + "元";
		return null;
	}

	/** 记下一笔持有（额度、持有、流水、消息），返回持有 */
	private Holding hold(User u, Product p, double amount) {
		p.sold += (int) amount;
		Holding h = st.addHolding(u, p.kind, p.id, p.name, amount, p.rate, p.days);
		st.addRecord(u.id, ServerState.REC_BUY, p.name, amount).holdingId = h.id;
		st.addMessage(u.id, "您已成功" + (p.kind == ServerState.P_INSURANCE ? "投保" : "购买") + p.name + " "
				+ ServerState.money(amount) + "元");
		return h;
	}

	/** 用户在这个保险上的保单，没有为 null */
	private Holding policy(User u, Product p) {
		for (Holding h : st.holdings)
			if (h.userId == u.id && h.productId == p.id && !h.closed)
				return h;
		return null;
	}

	/** 旧版的种类号：0 定期宝, 1 拼车, 3 P2P, 4 非保本, 5 保险；其他 -1 */
	static int kindid(Product p) {
		switch (p.kind) {
		case ServerState.P_MARKET:
			return 0;
		case ServerState.P_TEAM:
			return 1;
		case ServerState.P_YOUXUAN:
		case ServerState.P_YOUXUE:
			return 3;
		case ServerState.P_FEIBAOBEN:
			return 4;
		case ServerState.P_INSURANCE:
			return 5;
		default:
			return -1;
		}
	}

	private List<Integer> favouritesOf(User u) {
		List<Integer> l = favourites.get(u.id);
		if (l == null)
			favourites.put(u.id, l = new ArrayList<Integer>());
		return l;
	}

	private static String daysToEnd(Product p, long now) {
		if (now >= p.saleEnd)
			return "0";
		return String.valueOf(Math.max(1, (p.saleEnd - now + ServerState.DAY - 1) / ServerState.DAY));
	}

	private static String mask(String s, int head, int tail) {
		if (s.length() <= head + tail)
			return s;
		StringBuilder b = new StringBuilder(s.substring(0, head));
		for (int i = head; i < s.length() - tail; i++)
			b.append('*');
		return b.append(s.substring(s.length() - tail)).toString();
	}
}
