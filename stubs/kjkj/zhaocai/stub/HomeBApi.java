package kjkj.zhaocai.stub;

import static kjkj.zhaocai.stub.ServerState.DAY;
import static kjkj.zhaocai.stub.WealthServer.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kjkj.zhaocai.stub.ServerState.Holding;
import kjkj.zhaocai.stub.ServerState.Product;
import kjkj.zhaocai.stub.ServerState.User;
import kjkj.zhaocai.stub.WealthServer.Req;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's real server (runs and tests on this machine only): the endpoints of the
 * older version (Program B, network/WealthHttpApi) for its home page and product lists: bank wealth
 * products (定期宝 and 非保本), 拼车 (team) products and insurance, lists and details, answered from
 * the shared {@link ServerState}. The home endpoint (Newthirdtwo&a=index) is shared with Program A:
 * {@link #extend} adds the keys Program B reads (result[], updatecount, verson, updateaddress,
 * titleimg) to the reply the other area made.
 */
class HomeBApi implements WealthServer.Api {

	private final ServerState st;

	HomeBApi(ServerState st) {
		this.st = st;
	}

	@Override
	public boolean handle(String key, Req q) throws Exception {
		long now = System.currentTimeMillis();
		switch (key) {
		case "newproduct&a=dingqibao":
			q.r(list(ServerState.P_MARKET, q, now));
			return true;
		case "newproduct&a=feibaoben":
			q.r(list(ServerState.P_FEIBAOBEN, q, now));
			return true;
		case "newteamproduct&a=index":
			q.r(list(ServerState.P_TEAM, q, now));
			return true;
		case "newproduct&a=detail":
			q.r(detail(ServerState.P_MARKET, q, now));
			return true;
		case "newproduct&a=feibaobendetail":
			q.r(detail(ServerState.P_FEIBAOBEN, q, now));
			return true;
		case "newteamproduct&a=detail":
			q.r(detail(ServerState.P_TEAM, q, now));
			return true;
		case "newteamproduct&a=buying": {
			// 拼车成员：自己买的行 redornot 为 1
			User me = st.user(q.s("userid"));
			JSONArray all = new JSONArray();
			for (Holding h : st.holdings)
				if (h.productId == q.i("productid")) {
					User b = st.users.get(h.userId);
					all.put(o("username", b == null ? "" : b.phone, "account", (int) h.amount, "v_orderdate",
							ServerState.time(h.start), "redornot", me != null && me.id == h.userId ? 1 : 0));
				}
			q.r(o("result", WealthServer.page(all, q.i("pageno"), size(q))));
			return true;
		}
		case "newinsurance&a=index": {
			JSONArray all = new JSONArray();
			for (Product p : products(ServerState.P_INSURANCE))
				all.put(insurance(p));
			q.r(o("result", WealthServer.page(all, q.i("pageno"), size(q))));
			return true;
		}
		case "newinsurance&a=detail": {
			Product p = st.products.get(q.i("id"));
			if (p == null || p.kind != ServerState.P_INSURANCE)
				q.r(o("statu", 1, "reason", "产品不存在"));
			else {
				st.lastViewedProduct = p.id;
				q.r(insurance(p));
			}
			return true;
		}
		}
		return false;
	}

	/**
	 * After the home request (Newthirdtwo&a=index) was answered: adds Program B's keys to the same
	 * reply, from the same state.
	 */
	void extend(String key, Req q) throws Exception {
		if (!"newthirdtwo&a=index".equals(key) || q.out == null)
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
		JSONArray result = new JSONArray();
		int priority = 0;
		Product team = featured(ServerState.P_TEAM, now);
		if (team != null)
			result.put(o("type", 1, "priority", ++priority, "productid", team.id, "groupproductname", team.name,
					"groupproductschedule", schedule(team), "groupproductrate", ProductApi.num(team.rate), "grouptitle",
					team.bank));
		Product market = featured(ServerState.P_MARKET, now);
		if (market != null)
			result.put(o("type", 2, "priority", ++priority, "productid", market.id, "productname", market.name,
					"productrate", ProductApi.num(market.rate), "productbeginsale", daysToEnd(market, now)));
		for (ServerState.Banner b : st.banners)
			result.put(o("type", 3, "priority", ++priority, "webviewtitle", b.title, "webviewpic", st.base + b.pic,
					"webviewlink", st.base + b.link, "needconfirmornot", b.needLogin));
		Product p2p = featured(ServerState.P_YOUXUAN, now);
		if (p2p != null)
			result.put(o("type", 4, "priority", ++priority, "productid", p2p.id, "groupproductname", p2p.name,
					"groupproductschedule", schedule(p2p), "groupproductrate", ProductApi.num(p2p.rate)));
		Product feibaoben = featured(ServerState.P_FEIBAOBEN, now);
		if (feibaoben != null)
			result.put(o("type", 5, "priority", ++priority, "productid", feibaoben.id, "productname", feibaoben.name,
					"productrate", ProductApi.num(feibaoben.rate), "productbeginsale", daysToEnd(feibaoben, now)));
		Product insurance = featured(ServerState.P_INSURANCE, now);
		if (insurance != null)
			result.put(o("type", 6, "priority", ++priority, "productid", insurance.id, "webviewtitle", insurance.name,
					"webviewpic", st.base + "/img/insurance" + insurance.id + ".png", "webviewlink",
					st.base + "/web/insurance.html?id=" + insurance.id, "needconfirmornot", 0));
		int unread = 0;
		if (u != null)
			for (ServerState.Message m : st.messages)
				if (m.userId == u.id && !m.read)
					unread++;
		reply.put("result", result);
		reply.put("updatecount", unread);
		reply.put("verson", String.valueOf(st.latestVersion));
		reply.put("updateaddress", st.base + "/download/zhaocai.apk");
		reply.put("titleimg", "");
		if (safe)
			q.w(reply);
		else
			q.r(reply);
	}

	// ---------------------------------------------------------------- products

	private JSONObject list(int kind, Req q, long now) throws Exception {
		JSONArray all = new JSONArray();
		for (Product p : products(kind))
			all.put(financing(p, now));
		return o("result", WealthServer.page(all, q.i("pageno"), size(q)));
	}

	private JSONObject detail(int kind, Req q, long now) throws Exception {
		Product p = st.products.get(q.i("productid"));
		if (p == null || p.kind != kind)
			return o("statu", 1, "reason", "产品不存在");
		st.lastViewedProduct = p.id;
		JSONObject d = financing(p, now);
		java.util.Set<Integer> buyers = new java.util.HashSet<Integer>();
		double joined = 0;
		User u = st.auth(q.s("userid"), q.s("token"));
		boolean mine = false;
		for (Holding h : st.holdings)
			if (h.productId == p.id) {
				buyers.add(h.userId);
				joined += h.amount;
				mine |= u != null && h.userId == u.id;
			}
		d.put("havejoin", buyers.size());
		d.put("havejoinacount", ServerState.money(joined));
		d.put("hobitornot", mine ? 1 : 0);
		d.put("webviewpic", st.base + "/img/product" + p.id + ".png");
		d.put("p2pwebview", st.base + "/web/product.html?productid=" + p.id);
		d.put("planwebview", st.base + "/web/plan.html?productid=" + p.id);
		d.put("agreementwebview", st.base + "/web/agreement.html?productid=" + p.id);
		d.put("getinstart", ServerState.date(p.saleEnd));
		d.put("getinend", ServerState.date(p.saleEnd + p.days * DAY));
		d.put("thefinishday", ServerState.date(p.saleEnd + p.days * DAY));
		d.put("timespace", ServerState.date(p.saleStart) + " 至 " + ServerState.date(p.saleEnd));
		return d;
	}

	/** 列表和详情共用的字段（FinancingProductParser 读的键） */
	private JSONObject financing(Product p, long now) throws Exception {
		return o("productid", p.id, "productname", p.name, "producttype", p.type, "getin", ProductApi.num(p.rate),
				"closetime", String.valueOf(p.days), "salebegin", String.valueOf(p.minBuy), "saletoend",
				daysToEnd(p, now), "frombank", p.bank, "bankpic", "", "pic", "", "step", String.valueOf(p.step),
				"biaoshi", p.biaoshi(now), "totalaccount", p.total, "stillhave", p.remaining(), "jindu",
				schedule(p), "groupproductschedule", schedule(p), "rateofbank", ProductApi.num(p.rate));
	}

	private JSONObject insurance(Product p) throws Exception {
		return o("id", p.id, "name", p.name, "title", p.name + "（" + p.days + "天）", "account",
				String.valueOf(p.minBuy), "salebegin", p.minBuy, "pic", st.base + "/img/insurance" + p.id + ".png",
				"webview", st.base + "/web/insurance.html?id=" + p.id, "cangetornot", p.remaining() >= p.minBuy ? 1 : 0,
				"cangetreason", p.remaining() >= p.minBuy ? "" : "该保险已售完");
	}

	/** 离停售还有几天（"1" 为今日截止） */
	private static String daysToEnd(Product p, long now) {
		return String.valueOf(Math.max(1, (p.saleEnd - now + DAY - 1) / DAY));
	}

	private static String schedule(Product p) {
		return String.format(Locale.US, "%.4f", p.sold / (double) p.total);
	}

	private static int size(Req q) {
		return q.i("countperpage") > 0 ? q.i("countperpage") : 10;
	}

	private List<Product> products(int kind) {
		List<Product> l = new ArrayList<Product>();
		for (Product p : st.products.values())
			if (p.kind == kind)
				l.add(p);
		Collections.sort(l, new Comparator<Product>() {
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
}
