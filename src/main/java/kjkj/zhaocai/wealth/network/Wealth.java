/*
 * Wraps one WealthHttpApi behind a facade. Each remote operation here passes its arguments,
 * unchanged and in the same order, to a matching method on that api and returns the object it
 * yields, letting the api's checked exceptions propagate. No method adds validation, caching,
 * retries or conversion, so behaviour on null, empty or out-of-range input is whatever the api
 * does. The expected order is to build an api (both static factories fix the domain to
 * WEALTH_DOMAIN), pass it to the constructor, optionally call setCredentials, then make calls.
 * This class keeps no userid or token, so callers supply them on every call that needs them.
 */
package kjkj.zhaocai.wealth.network;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import kjkj.zhaocai.wealth.bean.Collection;
import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.bean.HomeData;
import kjkj.zhaocai.wealth.bean.HuiZhiDan;
import kjkj.zhaocai.wealth.bean.InsuranceProduct;
import kjkj.zhaocai.wealth.bean.MyAddBankCard;
import kjkj.zhaocai.wealth.bean.MyBankCard;
import kjkj.zhaocai.wealth.bean.MyChongZhi;
import kjkj.zhaocai.wealth.bean.MyDaiShouBenJin;
import kjkj.zhaocai.wealth.bean.MyTiXian;
import kjkj.zhaocai.wealth.bean.MyTiXianZhuiHou;
import kjkj.zhaocai.wealth.bean.MyTouZiJiLu;
import kjkj.zhaocai.wealth.bean.MyYuQiShouYi;
import kjkj.zhaocai.wealth.bean.MyZhaoCai;
import kjkj.zhaocai.wealth.bean.MyZiJInMingXi;
import kjkj.zhaocai.wealth.bean.NewYear;
import kjkj.zhaocai.wealth.bean.PurchaseBean;
import kjkj.zhaocai.wealth.bean.Result;
import kjkj.zhaocai.wealth.bean.SharedUM;
import kjkj.zhaocai.wealth.bean.TeamMember;
import kjkj.zhaocai.wealth.bean.TodayInfo;
import kjkj.zhaocai.wealth.bean.TotalIncome;
import kjkj.zhaocai.wealth.bean.TotalInvest;
import kjkj.zhaocai.wealth.bean.TouZiAll;
import kjkj.zhaocai.wealth.bean.TouZiLunTan;
import kjkj.zhaocai.wealth.bean.TouZiMustShow;
import kjkj.zhaocai.wealth.bean.TouZiSearch;
import kjkj.zhaocai.wealth.bean.TouZiZhuTiTie;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.bean.WhetherLand;
import kjkj.zhaocai.wealth.bean.WithdrawalBean;
import kjkj.zhaocai.wealth.bean.YouHuiQuan;
import kjkj.zhaocai.wealth.bean.ZhaoCaiAccount;
import kjkj.zhaocai.wealth.exception.WealthCredentialsException;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;

import org.json.JSONException;

/**
 * Instances hold no per-request state and do no locking of their own, so whether one instance may
 * be used from several threads depends on WealthHttpApi.
 */
public class Wealth {
	private static final Logger LOG = Logger.getLogger("kjkj.zhaocai.wealth");
	/**
	 * Both flags are compile-time constants, so any class that reads them gets the value inlined
	 * when it is compiled; changing one here only takes effect in classes that are recompiled.
	 */
	public static final boolean DEBUG = false;
	public static final boolean PARSER_DEBUG = false;
	// 登录检查
	public static final String WEALTH_DENGLU = "https://app.example/xinbanceshibaofu/cheakon.php";
	// 开售检查
	public static final String WEALTH_KAISHOU = "http://app.example/xinbanceshibaofu/cheakopen.php";
	// 购买
	public static final String WEALTH_GOUMAI = "https://app.example/xinbanceshibaofu/createorder.php";
	// 银行卡
	public static final String WEALTH_BANKCARD = "https://app.example/xinbanceshibaofu/createorder.php";
	// 域名
	public static final String WEALTH_DOMAIN = "xinban.app.example/";

	/**
	 * Set once in the constructor and never reassigned. A null passed in is not rejected there;
	 * every later call then fails with a NullPointerException at its forwarding line.
	 */
	private WealthHttpApi wealthHttpApi;

	/**
	 * Written only by setCredentials. hasLoginAndPassword answers from the api, not from these
	 * fields, so the two can disagree if the api's credentials are changed through another
	 * reference.
	 */
	private String mUserName;
	private String mPassword;

	/**
	 * The api is kept as given, not copied, so any state it holds is shared with every other
	 * holder of the same object.
	 */
	public Wealth(WealthHttpApi httpApi) {
		this.wealthHttpApi = httpApi;
	}

	public void setCredentials(String username, String password)
			throws Exception {
		// The fields are assigned before the api is updated, so if the api call throws, these
		// fields already hold the new values while the api may still hold the old ones.
		mUserName = username;
		mPassword = password;
		wealthHttpApi.setCredentials(username, password);

	}

	// 传入的域名不使用，始终使用WEALTH_DOMAIN
	public static final WealthHttpApi createHttpApi(String domain,
			String clientVersion) {
		// Builds a new api on every call from WEALTH_DOMAIN and the given clientVersion.
		return new WealthHttpApi(WEALTH_DOMAIN, clientVersion);
	}

	// 不需要域名时候
	public static final WealthHttpApi createHttpApi(String clientVersion) {
		// Gives the same kind of result as the two-argument overload called with any domain, since
		// both pass WEALTH_DOMAIN.
		return new WealthHttpApi(WEALTH_DOMAIN, clientVersion);
	}

	/**
	 * @return whether credentials have been set
	 */
	public boolean hasLoginAndPassword() {
		// The answer comes only from the api's own state, so it reflects credentials set directly
		// on the api as well as those set through setCredentials.
		return wealthHttpApi.hasCredentials();
	}

	// 首页
	public HomeData getHomeData(String densityStr, String uuid,
			String phonetype, String version, String userid,
			String token, String theway, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The eight arguments are positional and six are Strings, so swapping two of them still
		// compiles; keep the order identical to the api's signature.
		return wealthHttpApi.getHomeData(densityStr, uuid, phonetype, version,
				userid, token, theway, safetype);
	}

	// 登录
	public User login(String username, String pswd, String uuid,
			String phonetype, String devicetoken, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Nothing here stores the returned User or the username and password, unlike
		// setCredentials, which records both.
		return wealthHttpApi.login(username, pswd, uuid, phonetype,
				devicetoken, safetype);
	}

	// 注册
	public User register(String channel, String username, String pswd,
			String code, String deviceToken, Map<String, File> files)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The file map is handed over as is; its keys and files are not checked here, and an empty
		// or null map reaches the api unchanged.
		return wealthHttpApi.register(channel, username, pswd,
				code, deviceToken, files);
	}

	// 获取验证码
	public Result getMsgCode(String phonenumber, String action,
			int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Takes only a phone number, an action string and the safetype; no userid or token is
		// needed from the caller.
		return wealthHttpApi.getMsgCode(phonenumber, action, safetype);
	}

	public Result invalidatePhone(String phonenumber, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Like getMsgCode, this needs no userid or token, only the number and the safetype.
		return wealthHttpApi.invalidatePhone(phonenumber, safetype);
	}

	// 修改用户信息
	public Result altUserInfo(String userid, String token,
			String changekind, String finishdata, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		return wealthHttpApi.altUserInfo(userid, token, changekind, finishdata,
				safetype);
	}

	// 头像的更改
	public Result altUserHead(String userid, String token,
			Map<String, File> files) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		return wealthHttpApi.altUserHead(userid, token, files);
	}

	// 找回密码
	public Result findbackPswd1(String phone, String verifycode, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Step one of the password recovery pair. This class keeps nothing between steps, so
		// nothing here forces findbackPswd1 to run before findbackPswd2; each call is independent.
		return wealthHttpApi.findbackPswd1(phone, verifycode, safetype);
	}

	// 找回密码，设置新密码
	public Result findbackPswd2(String phone, String password, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The phone number is sent again here, because no value from step one is kept to link the
		// two calls.
		return wealthHttpApi.findbackPswd2(phone, password, safetype);
	}

	// 更改电话号码，通过原电话号码和原电话号码验证码更改
	public Result altPhoneNumber1(String userid, String token,
			String finishdata, String verifycode, String paypassword, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The first step carries the pay password together with the code; the second carries only
		// the new number and its code, and no state links the two here.
		return wealthHttpApi.altPhoneNumber1(userid, token, finishdata,
				verifycode, paypassword, safetype);
	}

	// 更改电话号码，通过新电话和验证码更改
	public Result altPhoneNumber2(String userid, String token,
			String phonetochange, String verifycode, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// phonetochange is the new number; it sits before verifycode, and both are Strings, so
		// their order must match the api exactly.
		return wealthHttpApi.altPhoneNumber2(userid, token, phonetochange,
				verifycode, safetype);
	}

	// 通过名字和身份证号设置支付密码
	public Result setPayPswd(String userid, String token, String payPswd,
			String idcard, String name, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The pay password comes before the id card number and the name, all three Strings; a
		// swapped pair would still compile.
		return wealthHttpApi.setPayPswd(userid, token, payPswd, idcard,
				name, safetype);
	}

	// 更改支付密码
	public Result altPayPswd(String userid, String token, String yuanmima,
			String veryfycode, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// First of two pay-password calls: the old password and a verification code go here, the
		// new password only in altPayPswd2.
		return wealthHttpApi.altPayPswd(userid, token, yuanmima, veryfycode, safetype);
	}

	// /更改支付密码
	public Result altPayPswd2(String userid, String token, String zhifumima,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Sends just the new pay password; this class keeps no record of whether altPayPswd
		// succeeded first.
		return wealthHttpApi.altPayPswd2(userid, token, zhifumima, safetype);
	}

	// 用户反馈
	public Result feedbackContent(String userid, String token,
			String content, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// The feedback text is passed raw; no trimming, length check or empty check happens here.
		return wealthHttpApi.feedbackContent(userid, token, content,
				safetype);
	}

	// 获取收益列表
	public TotalIncome getIncomeList(String userid, String token,
			int pageno, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// pageno and countperpage are not checked, so zero or negative values reach the api
		// unchanged.
		return wealthHttpApi.getIncomeList(userid, token, pageno,
				countperpage, safetype);
	}

	// /获取投资列表
	public TotalInvest getInvestList(String userid, String token,
			int pageno, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Same paging shape as getIncomeList, with the same unchecked page values.
		return wealthHttpApi.getInvestList(userid, token, pageno,
				countperpage, safetype);
	}

	// 我的招财接口
	public MyZhaoCai getMyZhaoCai(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Needs only the user pair and safetype, with no paging.
		return wealthHttpApi.getMyZhaoCai(userid, token, safetype);
	}

	// 我的资金明细接口
	public MyZiJInMingXi getMyZiJInMingXi(String userid, String token,
			int typeId, int pageno, int pageperCount, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// typeId comes before the paging values; all three are ints, so a swapped order still
		// compiles.
		return wealthHttpApi.getMyZiJInMingXi(userid, token, typeId,
				pageno, pageperCount, safetype);
	}

	// 我的投资记录接口
	public MyTouZiJiLu getMyTouZiJiLu(String userid, String token,
			int typeId, int pageno, int pageperCount, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Same argument layout as getMyZiJInMingXi, so the two can be mixed up only by name.
		return wealthHttpApi.getMyTouZiJiLu(userid, token, typeId,
				pageno, pageperCount, safetype);
	}

	// 我的充值接口
	public MyChongZhi getMyChongZhi(String userid, String token,
			int kindid, String safecode, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// kindid is an int and safecode a String; both are forwarded unchanged.
		return wealthHttpApi.getMyChongZhi(userid, token, kindid,
				safecode, safetype);
	}

	// 我的充值界面点击某条记录进去的页面
	public HuiZhiDan getHuiZhiDan(String userid, String token,
			String caozuoid, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// caozuoid identifies one record from the list that getMyChongZhi returns, according to
		// the existing comment.
		return wealthHttpApi.getHuiZhiDan(userid, token, caozuoid,
				safetype);
	}

	// 我的提现
	public MyTiXian getMyTiXian(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		return wealthHttpApi.getMyTiXian(userid, token, safetype);
	}

	// 我的提现，必要的银行卡信息接口
	public MyAddBankCard getMyTiXIanNextMessage(String phonenumber,
			int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Takes only a phone number and returns MyAddBankCard, the same type the add-card steps
		// return.
		return wealthHttpApi.getMyTiXIanNextMessage(phonenumber,
				safetype);
	}

	// /、进入提现的最后一步，提现接口
	public MyTiXianZhuiHou getMyTiXianZhuiHou(String userid,
			String token, String zhifupassword, String yanzengma,
			String zhifujine, String yinhangkahao, String account,
			String phone, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Nine arguments, eight of them Strings, including the amount zhifujine and the card
		// number; no parsing or range check happens here, so order and format are up to the
		// caller.
		return wealthHttpApi.getMyTiXianZhuiHou(userid, token,
				zhifupassword, yanzengma, zhifujine, yinhangkahao, account, phone, safetype);
	}

	// /我的银行卡，已有银行卡界面接口
	public MyBankCard getMyBankCard(String userid, String token,
			int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Lists the cards; the delete call below returns this same MyBankCard type.
		return wealthHttpApi.getMyBankCard(userid, token, safetype);
	}

	// 删除已经添加的银行卡
	public MyBankCard getMyBankCardDelete(String userid, String token,
			String cardno, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// cardno selects the card to delete; its format is not checked here.
		return wealthHttpApi.getMyBankCardDelete(userid, token, cardno,
				safetype);
	}

	// //我要添加银行卡，第一步接口
	public MyAddBankCard getMyAddBankCard(String userid, String token,
			int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// First add-card step needs only the user pair; the details go in getMyAddBankCardMessage.
		return wealthHttpApi.getMyAddBankCard(userid, token, safetype);
	}

	// /我要添加银行卡，第二步接口
	public MyAddBankCard getMyAddBankCardMessage(String userid,
			String token, String province, String city,
			String county, String cardno, String subbank,
			String bankname, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Province, city and county come before cardno, subbank and bankname, all Strings; the
		// order must match the api exactly.
		return wealthHttpApi.getMyAddBankCardMessage(userid, token,
				province, city, county, cardno, subbank,
				bankname, safetype);
	}

	// 获取我的优惠券接口
	public YouHuiQuan getMyYouHuiQuan(String userid, String token,
			int kindid, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// kindid is an int filter passed as is.
		return wealthHttpApi.getMyYouHuiQuan(userid, token, kindid,
				safetype);
	}

	// 获得我要使用某优惠券的金额
	public MyTiXianZhuiHou getMyYouHuiQuanYong(String userid,
			String token, String bonusid, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Returns MyTiXianZhuiHou, the same type used for withdrawal, coupon delete, sharing and
		// claims.
		return wealthHttpApi.getMyYouHuiQuanYong(userid, token, bonusid,
				safetype);
	}

	// /优惠券的删除
	public MyTiXianZhuiHou getMyYouHuiQuanDelete(String userid,
			String token, String bonusid, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Same shape and return type as getMyYouHuiQuanYong; only the api method differs.
		return wealthHttpApi.getMyYouHuiQuanDelete(userid, token,
				bonusid, safetype);
	}

	// 分享成功接口
	public MyTiXianZhuiHou getSharedUM(String userid, String token,
			int theway, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// theway is an int here, while getHomeData takes theway as a String.
		return wealthHttpApi.getSharedUM(userid, token, theway, safetype);
	}

	// /分享界面接口
	// 邀请好友
	public SharedUM getFenXiang(int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// No user arguments at all, only safetype.
		return wealthHttpApi.getFenXiang(safetype);
	}

	// 分享保险
	public SharedUM getFenXiangInsurance(int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Same shape as getFenXiang, with no user arguments.
		return wealthHttpApi.getFenXiangInsurance(safetype);
	}

	// 分享保险,成功接口
	public MyTiXianZhuiHou getSharedUMInsurance(String userid,
			String token, int theway, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Same argument shape as getSharedUM, forwarded to the insurance variant.
		return wealthHttpApi.getSharedUMInsurance(userid, token, theway, safetype);
	}

	// /年关特效出现接口
	public NewYear getFenxiangDialog(int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Only safetype is sent; the result type is NewYear.
		return wealthHttpApi.getFenxiangDialog(safetype);
	}

	// 我是否有在正式的分享活动
	public NewYear isShareSuccess(String userid, String token,
			int theway, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Forwards to isSharedSuccess on the api; the two names differ by one letter.
		return wealthHttpApi.isSharedSuccess(userid, token, theway,
				safetype);
	}

	// 我的预期收益接口
	public MyYuQiShouYi getExpectedEarnings(String userid, String token,
			int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Needs only the user pair and safetype.
		return wealthHttpApi.getExpectedEarnings(userid, token, safetype);
	}

	// 我的待收本金接口
	public MyDaiShouBenJin getCollectedPrincipal(String userid,
			String token, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Same shape as getExpectedEarnings.
		return wealthHttpApi.getCollectedPrincipal(userid, token, safetype);
	}

	public WithdrawalBean getWithdrawal(String userid, String token,
			int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Returns WithdrawalBean, unlike getMyTiXian, which returns MyTiXian.
		return wealthHttpApi.getWithdrawal(userid, token, safetype);
	}

	// 申购接口
	public PurchaseBean getPurchase(String userid, String token,
			int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Only the user pair and safetype; no product id is passed.
		return wealthHttpApi.getPurchase(userid, token, safetype);
	}

	// 收藏接口
	public Collection getCollection(String userid, String token,
			int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Forwards to getCollect on the api, whose name differs from this one.
		return wealthHttpApi.getCollect(userid, token, safetype);
	}

	// 收藏删除接口
	public Result getCollectDelete(String userid, String token,
			String productid, String classid, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Removal takes classid after productid, while getCollectAdd takes kindid there; both are
		// Strings.
		return wealthHttpApi.getCollectDelete(userid, token, productid,
				classid, safetype);
	}

	/********************* 投资团 *****************************/
	// 投资论坛资讯
	public TouZiLunTan getTouZiLunTan(int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Only safetype is sent.
		return wealthHttpApi.getTouZiLunTan(safetype);
	}

	// 投资必然看
	public TouZiMustShow getTouZiMustShow(int catid, int selectway,
			int pageno, int pagepercount, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// catid, selectway and the two paging values are all ints, so their order must match the
		// api.
		return wealthHttpApi.getTouZiMustShow(catid, selectway, pageno,
				pagepercount, safetype);
	}

	// 投资必然看搜索
	public TouZiSearch getTouZiSearch(String keyword, int pageno,
			int pagepercount, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// The keyword is passed raw; an empty keyword reaches the api unchanged.
		return wealthHttpApi.getTouZiSearch(keyword, pageno, pagepercount,
				safetype);
	}

	// 全部经验
	public TouZiAll getTouZiAll(int pageno, int pagepercount, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// Paging only; values are not checked.
		return wealthHttpApi.getTouZiAll(pageno, pagepercount, safetype);
	}

	// 投资团点击主题帖查看更多
	public TouZiZhuTiTie getTouZiZhuTiTie(String id,int pageno, int pagepercount,int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The topic id comes first here, before the paging values.
		return wealthHttpApi.getTouZiZhuTiTie(id,pageno, pagepercount, safetype);
	}

	/********************************* 产品设计 *******************************/
	// 定期宝理财产品
	public FinancingProduct getFinancingProduct(int pageno, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// Same paging shape as the two list calls below, each reaching a different api method.
		return wealthHttpApi.getFinancingProduct(pageno, countperpage, safetype);
	}

	// 非保本理财产品
	public FinancingProduct getFeiBaobenListProduct(int pageno, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// Same shape as getFinancingProduct.
		return wealthHttpApi.getFeiBaobenListProduct(pageno, countperpage, safetype);
	}

	// 拼车产品查看
	public FinancingProduct getTeamProduct(int pageno, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// Same shape as getFinancingProduct.
		return wealthHttpApi.getTeamProduct(pageno, countperpage, safetype);
	}
	//拼车产品详情查看
	public FinancingProduct getTeamProInfo(String productid,String userid,String token, int safetype)
			throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// productid comes first here, before userid and token.
		return wealthHttpApi.getTeamProInfo(productid, userid, token, safetype);
	}

	// 保险详情查看
	public InsuranceProduct getInsuranceInfo(String userid, String token,
			String id, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// Here the id comes after userid and token, unlike the product detail calls that put
		// productid first.
		return wealthHttpApi.getInsuranceInfo(userid, token, id, safetype);
	}
	
	// 非保本产品详情查看
	public FinancingProduct getFeiBaoBenProInfo(String productid,String userid, String token,int safetype)
			throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// productid first, then userid and token, as in getTeamProInfo.
		return wealthHttpApi.getFeiBaoBenProInfo(productid, userid, token, safetype);
	}
	
	// 市场等其他标准查看
	public FinancingProduct getMarketProInfo(String productid,String userid, String token,int safetype)
			throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// Same argument order as getFeiBaoBenProInfo.
		return wealthHttpApi.getMarketProInfo(productid, userid, token, safetype);
	}

	// P2P产品查看
	public FinancingProduct getP2PProduct(int page, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The page argument is named page here rather than pageno; it is forwarded unchanged.
		return wealthHttpApi.getP2PProduct(page, countperpage, safetype);
	}

	public FinancingProduct getP2PInfo(String userid, String token,
			String productid, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// productid comes third here, after userid and token.
		return wealthHttpApi.getP2PInfo(userid, token, productid, safetype);
	}

	public MyTiXianZhuiHou getMyClaimURL(String id, String userid,
			String token, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// id comes first here, while getMyClaim takes it third.
		return wealthHttpApi.getMyClaimURL(id, userid, token,
				safetype);
	}

	public MyTiXianZhuiHou getMyClaim(String userid, String token, String id,
			Map<String, File> uploadedfile ,int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// The uploaded files map is passed unchanged, after the id and before safetype.
		return wealthHttpApi.getMyClaim(userid, token,id, uploadedfile,safetype);
	}
	
	// 拼车成员详情查看
	public TeamMember getTeamMemberInfo(String productid, String userid, int pageno,
			int countperpage, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// Takes userid but no token, with paging values that are not checked.
		return wealthHttpApi.getTeamMemberInfo(productid, userid, pageno,
				countperpage, safetype);
	}

	// P2P成员详情查看
	public TeamMember getP2PMemberInfo(String productid, String userid, int pageno,
			int countperpage, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// Same argument shape as getTeamMemberInfo.
		return wealthHttpApi.getP2PMemberInfo(productid, userid, pageno,
				countperpage,safetype);
	}

	// 保险产品管理查看
	public InsuranceProduct getInsuranceList(int page, int cOUNTPERPAGE, int safetype)
			throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// cOUNTPERPAGE is a plain parameter and is forwarded unchanged.
		return wealthHttpApi.getInsuranceList(page, cOUNTPERPAGE, safetype);
	}

	// 保险成员查看
	public InsuranceProduct getInsuranceMemberInfo(String userid, String token,
			String id, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// id comes last among the Strings, after userid and token.
		return wealthHttpApi.getInsuranceMemberInfo(userid, token, id,
				safetype);
	}

	// 保险购买确认
	public Result getInsuranceConfirmResult(String userid, String token,
			String id, String fromplace, String toplace,
			int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// fromplace and toplace are Strings after id; their order must match the api.
		return wealthHttpApi.getInsuranceConfirmResult(userid, token,
				id, fromplace, toplace, safetype);
	}

	// 点击卖出进行页面拼凑
	public Result getProSell(int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// Only safetype is sent.
		return wealthHttpApi.getProSell(safetype);
	}

	/************************** 工具类 **********************************/
	// 工具类,判断用户是否在其他地方登陆
	public User getIsLogin(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// Returns a User rather than a Result.
		return wealthHttpApi.getIsLogin(userid, token, safetype);
	}

	// 工具类,投资种横幅基金出现
	public WhetherLand getWhetherLand(String userid, String token,
			int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// Needs only the user pair and safetype.
		return wealthHttpApi.getWhetherLand(userid, token, safetype);
	}

	// 添加收藏
	public Result getCollectAdd(String userid, String token, String productid,
			String kindid, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// kindid is a String here, while getMyChongZhi takes kindid as an int.
		return wealthHttpApi.getCollectAdd(userid, token, productid, kindid,
				safetype);
	}
	
	 //招财成功界面
    public ZhaoCaiAccount  getZhaocaiResult(String userid,String token,int kindid,String productid,int goumaileixing,String password,double account,int safetype) throws WealthCredentialsException, WealthParseException,JSONException, WealthException, IOException{
   	 // account is a double passed straight through, so no rounding happens here; kindid and
   	 // goumaileixing are ints.
   	 return wealthHttpApi.getZhaocaiResult(userid, token, kindid, productid, goumaileixing, password, account, safetype);
    }
	 
    //银行卡申购
    public MyChongZhi getBankShengou(String userid,String token,String productid,int kindid,String password,int safetype) throws WealthCredentialsException, WealthParseException,WealthException, IOException, JSONException{
   	 // productid comes before kindid here, and a password is sent with them.
   	 return wealthHttpApi.getBankShengou(userid, token, productid, kindid, password, safetype);
    }
	
	//我的动态
	public TodayInfo getTodayInfo(String userid,String token,int safetype)throws WealthCredentialsException, WealthParseException,WealthException, IOException, JSONException{
		// Needs only the user pair and safetype.
		return wealthHttpApi.getTodayInfo(userid, token, safetype);
	}
	//我的动态删除
	public Result getDeleteTodayInfo(String userid,String token,String id,int kind,int safetype)throws WealthCredentialsException, WealthParseException,WealthException, IOException, JSONException{
		// id is a String and kind an int; both come before safetype.
		return wealthHttpApi.getDeleteTodayInfo(userid, token, id, kind,safetype);
	}
}
