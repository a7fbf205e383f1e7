package kjkj.zhaocai.stub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's real server (runs and tests on this machine only): the in-memory state of
 * {@link WealthServer}. Users, balances, products, holdings, cards, coupons, statements, messages,
 * feedback, update and splash data. Seeded with a few products, banners and messages and one demo
 * user: phone 13800000000, login password "abc12345", pay password "123456" (real name done).
 */
public class ServerState {

	static final SecureRandom RANDOM = new SecureRandom();
	static final String DEMO_PHONE = "13800000000";
	static final String DEMO_PASSWORD = "abc12345";
	static final String DEMO_PAYPASSWORD = "123456";
	/** 演示用户的邀请码；手机号 13900000001 被它邀请（注册页预填） */
	static final String DEMO_INVITE_CODE = "ZC0001";

	/** 记录类型（资金明细 typeid）：1 充值, 2 提现, 3 申购和转入, 4 赎回和转出, 5 奖励 */
	static final int REC_RECHARGE = 1, REC_WITHDRAW = 2, REC_BUY = 3, REC_REDEEM = 4, REC_REWARD = 5;
	/** 产品种类：1 优选, 2 优学, 5 福利体验标, 6 新手 */
	static final int P_YOUXUAN = 1, P_YOUXUE = 2, P_EXPERIENCE = 5, P_BEGINNER = 6, P_DEMAND = 7;
	/** 旧版（程序 B）的产品种类：8 定期宝（银行理财）, 9 非保本, 10 拼车（团购）, 11 保险 */
	static final int P_MARKET = 8, P_FEIBAOBEN = 9, P_TEAM = 10, P_INSURANCE = 11;

	static class User {
		int id;
		String phone, password, payPassword = "", token = "";
		String name = "", idcard = "", nicheng = "", sex = "", area = "", mail = "", picurl = "";
		String gesture = "", inviteCode, referee = "";
		double balance, experience; // 账户余额, 体验金（福利金）
		boolean firstLogin = true, beginnerBought;
		int shareable; // 可分享的红包数
		boolean findbackPassed, payChangeAllowed, phoneStep1Passed;
		// 存钱罐
		int piggyState; // 0 未激活, 2 已激活
		double piggyAmount, piggyEarnings, piggyRate;
		int piggyDays;
		long piggyStart;
	}

	static class Product {
		int id, kind, days, minBuy, step, maxBuy, total, sold;
		String name, type;
		String bank = ""; // 发行银行（旧版的定期宝、非保本、拼车）
		double rate;
		long saleStart, saleEnd;

		int remaining() {
			return total - sold;
		}

		boolean selling(long now) {
			return remaining() >= minBuy && now >= saleStart && now < saleEnd;
		}

		/** biaoshi: 1 在售, 3 已售罄, 4 已结束 */
		int biaoshi(long now) {
			if (now >= saleEnd)
				return 4;
			return remaining() < minBuy ? 3 : 1;
		}
	}

	/** 一笔持有（优选/优学/体验/新手/活期宝） */
	static class Holding {
		int id, userId, productId, kind, days;
		String productname;
		double amount, rate, withdrawn;
		long start;
		boolean closed;
		long lastWithdraw;
	}

	static class Record {
		int id, userId, typeid;
		String productname;
		double account;
		long time;
		int status = 0; // 0 成功
		int holdingId, days;
		double earnings, rate;
		boolean piggy, exp; // exp: 体验金流水（不进资金明细）
	}

	static class Coupon {
		int id, userId, buyamount;
		boolean rate; // true 加息券, false 红包
		double amount;
		String title, scope;
		long expires;
		boolean used, shared;
	}

	static class Card {
		int id, userId;
		String channel, bankname, bankcode, cardno, phone;
		String province = "", city = "", county = "", subbank = ""; // 开户行所在地和支行（提现卡）
	}

	static class Message {
		int id, userId;
		String title;
		long time;
		boolean read;
	}

	static class Feedback {
		int userId;
		String content, reply = "";
		long time, replyTime;
	}

	static class Order {
		String no, channel, tradeNo, smsCode;
		int userId;
		double amount;
		boolean paid;
		String[] card; // bankcode, cardno, mobile, name, idcard（新卡）
	}

	static class Event {
		int id;
		String title, image, link;
		long start, end;
	}

	static class Banner {
		int id, needLogin;
		String title, pic, link;
	}

	final Map<Integer, User> users = new HashMap<Integer, User>();
	final Map<Integer, Product> products = new HashMap<Integer, Product>();
	final List<Holding> holdings = new ArrayList<Holding>();
	final List<Record> records = new ArrayList<Record>();
	final List<Coupon> coupons = new ArrayList<Coupon>();
	final List<Card> cards = new ArrayList<Card>();
	final List<Message> messages = new ArrayList<Message>();
	final List<Feedback> feedbacks = new ArrayList<Feedback>();
	final Map<String, Order> orders = new HashMap<String, Order>();
	final List<Banner> banners = new ArrayList<Banner>();
	final List<Event> events = new ArrayList<Event>();
	final String[] FAQ_CATS = { "注册登录", "充值提现", "投资理财" };
	/** 常见问题：分类号, 问题, 回答 */
	final String[][] FAQ = { { "1", "如何注册？", "输入手机号，获取短信验证码并设置登录密码即可注册。" },
			{ "1", "忘记登录密码怎么办？", "在登录页点击“忘记密码”，通过短信验证码重设。" },
			{ "2", "充值有最低金额吗？", "单笔充值最低100元。" }, { "2", "提现多久到账？", "提现申请提交后预计1-2个工作日到账，每笔手续费2元。" },
			{ "3", "什么是存钱罐？", "存钱罐按所选期限计息，到期本息自动返还账户余额。" } };
	/** 短信验证码：手机号 -> (用途 -> 验证码) */
	final Map<String, Map<String, String>> smsCodes = new HashMap<String, Map<String, String>>();
	final List<String> crashLogs = new ArrayList<String>();
	final Map<String, byte[]> avatars = new HashMap<String, byte[]>();

	int nextId = 10000;
	/** 最近一次查看详情的产品（cheakopen.php 不带产品号，答的是它） */
	int lastViewedProduct;
	/** 最近一次贝付发码的订单（payorder 不带订单号） */
	String lastBeifuOrder;
	/** 服务器上的当前版本号 (newmain&a=index 的 verson)，不大于安装版本时不提示更新 */
	int latestVersion = 1;
	String notice = "新手专享：注册即送体验金";
	/** 首页的存钱罐提示和浮动活动图标（标题、活动页的文字），空的不显示；由运行或测试设置 */
	String moneyboxNotice = "", h5Title = "", h5Text = "";
	String splashPic = "/img/splash.png";
	/** 充值渠道：useornot 的 startornot（4 宝付+贝付；超过 baofooLimit 的金额只走贝付 3），宝付 1 尊享 / 0 普通 */
	int payChannels = 4, baofooVariant = 1;
	double baofooLimit = 50000;
	final String[][] BANKS = { { "ICBC", "中国工商银行" }, { "ABC", "中国农业银行" }, { "BOC", "中国银行" },
			{ "CCB", "中国建设银行" }, { "CMB", "招商银行" }, { "BCOM", "交通银行" } };
	double minRecharge = 100, withdrawFee = 2, withdrawMin = 100;
	double demandMin = 1000;
	int demandLockDays = 30; // 活期宝转入后满 30 天才能支取，每月一次
	double demandRate = 5.5, beginnerRate = 12.0;
	int beginnerMin = 100, beginnerMax = 10000, beginnerStep = 100, beginnerDays = 15;
	final int[] piggyDaysTable = { 30, 90, 180 };
	final double[] piggyRateTable = { 6.0, 7.5, 9.0 };
	double piggyMin = 1000;
	double registerExperience = 8888, inviteReward = 10;
	int registerEnvelope = 20;
	/** 被邀请的手机号 -> 邀请人的邀请码（注册页 getInviteCode 预填） */
	final Map<String, String> invitedPhones = new HashMap<String, String>();

	String base = ""; // 服务器地址，图片和网页链接用

	int newId() {
		return ++nextId;
	}

	ServerState() {
		long now = System.currentTimeMillis();
		long day = 24L * 3600 * 1000;
		addProduct(P_YOUXUAN, "优选理财 30天", "p2p", 8.5, 30, 100, 100, 500000, 120000, now - day, now + 10 * day);
		addProduct(P_YOUXUAN, "优选理财 90天", "p2p", 10.0, 90, 1000, 100, 1000000, 1000000, now - 20 * day, now + day);
		addProduct(P_YOUXUE, "优学计划 180天", "p2p", 11.0, 180, 1000, 1000, 300000, 90000, now - day, now + 20 * day);
		addProduct(P_EXPERIENCE, "福利体验标", "tiyan", 15.0, 5, 1000, 1000, 10000000, 2000000, now - day, now + 30 * day);
		addBanner("新手福利", "/img/banner1.png", "/web/activity1.html", 0);
		addBanner("邀请好友", "/img/banner2.png", "/web/invite.html", 1);

		addEvent("新春理财节", -5, 10);
		addEvent("五一加息周", 10, 17);
		addEvent("周年庆", -60, -30);

		User u = new User();
		u.id = newId();
		u.phone = DEMO_PHONE;
		u.password = DEMO_PASSWORD;
		u.payPassword = DEMO_PAYPASSWORD;
		u.name = "张三";
		u.idcard = "110101199003070011";
		u.nicheng = "招财";
		u.balance = 50000;
		u.experience = 8888;
		u.inviteCode = DEMO_INVITE_CODE;
		users.put(u.id, u);
		invitedPhones.put("13900000001", u.inviteCode);
		addCoupon(u.id, false, 20, 1000, "20元红包", "优选产品可用", now + 30 * day);
		addCoupon(u.id, false, 50, 5000, "50元红包", "优选产品可用", now + 30 * day);
		addCoupon(u.id, true, 1.5, 0, "1.5%加息券", "全部产品可用", now + 30 * day);
		addCard(u.id, "baofoo", "中国工商银行", "ICBC", "6222020200112233445", u.phone);
		addMessage(u.id, "欢迎使用，您的账户已开通");
		addMessage(u.id, "您获得20元红包和50元红包");
		addMessage(u.id, "您获得一张1.5%加息券");
		addRecord(u.id, REC_RECHARGE, "充值", 60000).time = now - 41 * day;
		addRecord(u.id, REC_REWARD, "注册体验金", u.experience).exp = true;
		Holding d = addHolding(u, P_DEMAND, 0, "活期宝", 10000, demandRate, 0);
		d.start = now - 40 * day;
		Record dr = addRecord(u.id, REC_BUY, "活期宝转入", 10000);
		dr.holdingId = d.id;
		dr.time = d.start;
		Feedback f = new Feedback();
		f.userId = u.id;
		f.content = "体验不错";
		f.time = now - day;
		f.reply = "感谢您的反馈";
		f.replyTime = now - day / 2;
		feedbacks.add(f);
		// 旧版（程序 B）的银行理财、拼车和保险产品
		addProduct(P_MARKET, "工银理财 定期宝63天", "market", 5.2, 63, 50000, 1000, 5000000, 1200000, now - day, now + 3 * day).bank = "中国工商银行";
		addProduct(P_MARKET, "招银日日金 定期宝35天", "market", 4.8, 35, 50000, 1000, 3000000, 500000, now - 2 * day, now + 8 * day).bank = "招商银行";
		addProduct(P_FEIBAOBEN, "建行乾元 非保本182天", "feibaoben", 6.1, 182, 50000, 1000, 8000000, 2000000, now - day, now + 5 * day).bank = "中国建设银行";
		addProduct(P_TEAM, "拼车理财 中行90天", "team", 5.8, 90, 1000, 1000, 1000000, 450000, now - day, now + 6 * day).bank = "中国银行";
		addProduct(P_INSURANCE, "出行意外险", "insurance", 0, 7, 10, 10, 100000, 1200, now - 10 * day, now + 60 * day);
	}

	Product addProduct(int kind, String name, String type, double rate, int days, int minBuy, int step,
			int total, int sold, long saleStart, long saleEnd) {
		Product p = new Product();
		p.id = newId();
		p.kind = kind;
		p.name = name;
		p.type = type;
		p.rate = rate;
		p.days = days;
		p.minBuy = minBuy;
		p.step = step;
		p.total = total;
		p.sold = sold;
		p.maxBuy = total;
		p.saleStart = saleStart;
		p.saleEnd = saleEnd;
		products.put(p.id, p);
		return p;
	}

	void addBanner(String title, String pic, String link, int needLogin) {
		Banner b = new Banner();
		b.id = banners.size() + 1;
		b.title = title;
		b.pic = pic;
		b.link = link;
		b.needLogin = needLogin;
		banners.add(b);
	}

	void addEvent(String title, int startDay, int endDay) {
		Event e = new Event();
		e.id = events.size() + 1;
		e.title = title;
		e.image = "/img/event" + e.id + ".png";
		e.link = "/web/event" + e.id + ".html";
		long now = System.currentTimeMillis();
		e.start = now + startDay * DAY;
		e.end = now + endDay * DAY;
		events.add(e);
	}

	/** 下载用的安装包内容（不是真安装包：签名对不上，应用不会装它） */
	byte[] apk() {
		byte[] b = new byte[4096];
		byte[] v = ("zhaocai-update-" + latestVersion).getBytes();
		for (int i = 0; i < b.length; i++)
			b[i] = v[i % v.length];
		return b;
	}

	Coupon addCoupon(int userId, boolean rate, double amount, int buyamount, String title, String scope,
			long expires) {
		Coupon c = new Coupon();
		c.id = newId();
		c.userId = userId;
		c.rate = rate;
		c.amount = amount;
		c.buyamount = buyamount;
		c.title = title;
		c.scope = scope;
		c.expires = expires;
		coupons.add(c);
		return c;
	}

	Card addCard(int userId, String channel, String bankname, String bankcode, String cardno, String phone) {
		Card c = new Card();
		c.id = newId();
		c.userId = userId;
		c.channel = channel;
		c.bankname = bankname;
		c.bankcode = bankcode;
		c.cardno = cardno;
		c.phone = phone;
		cards.add(c);
		return c;
	}

	Message addMessage(int userId, String title) {
		Message m = new Message();
		m.id = newId();
		m.userId = userId;
		m.title = title;
		m.time = System.currentTimeMillis();
		messages.add(0, m);
		return m;
	}

	Record addRecord(int userId, int typeid, String productname, double account) {
		Record r = new Record();
		r.id = newId();
		r.userId = userId;
		r.typeid = typeid;
		r.productname = productname;
		r.account = account;
		r.time = System.currentTimeMillis();
		records.add(0, r);
		return r;
	}

	Holding addHolding(User u, int kind, int productId, String name, double amount, double rate, int days) {
		Holding h = new Holding();
		h.id = newId();
		h.userId = u.id;
		h.kind = kind;
		h.productId = productId;
		h.productname = name;
		h.amount = amount;
		h.rate = rate;
		h.days = days;
		h.start = System.currentTimeMillis();
		holdings.add(0, h);
		return h;
	}

	/** 到期的定期持有（优选/优学/新手/体验）本息返还：体验金只返收益 */
	void settle(User u) {
		long now = System.currentTimeMillis();
		for (Holding h : holdings)
			if (h.userId == u.id && !h.closed && h.days > 0 && h.kind != P_DEMAND && now >= h.start + h.days * DAY) {
				double earn = earnings(h);
				h.closed = true;
				if (h.kind == P_EXPERIENCE) {
					u.balance = round2(u.balance + earn);
					addRecord(u.id, REC_REWARD, h.productname + "收益", earn);
				} else {
					u.balance = round2(u.balance + h.amount + earn);
					addRecord(u.id, REC_REDEEM, h.productname + "到期", h.amount + earn).holdingId = h.id;
				}
			}
	}

	User userByPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	User userByInviteCode(String code) {
		for (User u : users.values())
			if (code.equalsIgnoreCase(u.inviteCode))
				return u;
		return null;
	}

	/** userid 与 token 都对上时返回用户，否则 null（登录过期） */
	User auth(String userid, String token) {
		User u = user(userid);
		if (u == null || token == null || token.length() == 0 || !token.equals(u.token))
			return null;
		return u;
	}

	User user(String userid) {
		try {
			return users.get(Integer.parseInt(userid.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	String newToken() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++)
			sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
		return sb.toString();
	}

	/** 生成并记住一个 6 位验证码 */
	String sendSms(String phone, String purpose) {
		String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
		Map<String, String> m = smsCodes.get(phone);
		if (m == null)
			smsCodes.put(phone, m = new HashMap<String, String>());
		m.put(purpose, code);
		m.put("", code);
		return code;
	}

	/** 验证码对则作废并返回 true；purpose 为 null 时任何用途的最新码都算 */
	boolean checkSms(String phone, String purpose, String code) {
		Map<String, String> m = smsCodes.get(phone);
		if (m == null || code == null)
			return false;
		String want = m.get(purpose == null ? "" : purpose);
		if (want == null || !want.equals(code.trim()))
			return false;
		m.remove(purpose == null ? "" : purpose);
		if (want.equals(m.get("")))
			m.remove("");
		return true;
	}

	List<Coupon> couponsOf(User u, boolean rate, boolean used) {
		List<Coupon> l = new ArrayList<Coupon>();
		long now = System.currentTimeMillis();
		for (Coupon c : coupons)
			if (c.userId == u.id && c.rate == rate && (c.used || c.expires < now) == used)
				l.add(c);
		return l;
	}

	Coupon coupon(User u, int id, boolean rate) {
		for (Coupon c : coupons)
			if (c.id == id && c.userId == u.id && c.rate == rate && !c.used
					&& c.expires >= System.currentTimeMillis())
				return c;
		return null;
	}

	List<Holding> holdingsOf(User u, int kind) {
		List<Holding> l = new ArrayList<Holding>();
		for (Holding h : holdings)
			if (h.userId == u.id && h.kind == kind)
				l.add(h);
		return l;
	}

	double holdingTotal(User u, int kind) {
		double t = 0;
		for (Holding h : holdings)
			if (h.userId == u.id && h.kind == kind && !h.closed)
				t += h.amount - h.withdrawn;
		return t;
	}

	/** 按单利计到今天（或到期）的收益 */
	static double earnings(Holding h) {
		long end = h.start + h.days * DAY;
		long now = Math.min(System.currentTimeMillis(), h.days > 0 ? end : Long.MAX_VALUE);
		long held = Math.max(0, (now - h.start) / DAY);
		return round2((h.amount - h.withdrawn) * h.rate / 100 * held / 365);
	}

	static int heldDays(Holding h) {
		return (int) Math.max(0, (System.currentTimeMillis() - h.start) / DAY);
	}

	static final long DAY = 24L * 3600 * 1000;

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t));
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
	}

	static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}
}
