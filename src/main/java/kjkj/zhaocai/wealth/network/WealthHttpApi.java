/*
 * Each endpoint method turns its arguments into string pairs with p(). post() then optionally
 * folds them into one encrypted pair with safe(), resolves the URL and builds a JSON POST.
 * doHttpRequest runs that request through execute(), readJson() and the chosen parser. Multipart
 * endpoints go through upload(), which builds the whole body in memory and always parses the reply
 * as an object. The domain and client version are fixed at construction; the stored credentials
 * are the only mutable state, and no request method reads them.
 */
package kjkj.zhaocai.wealth.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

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
import kjkj.zhaocai.wealth.bean.WealthBean;
import kjkj.zhaocai.wealth.bean.WhetherLand;
import kjkj.zhaocai.wealth.bean.WithdrawalBean;
import kjkj.zhaocai.wealth.bean.YouHuiQuan;
import kjkj.zhaocai.wealth.bean.ZhaoCaiAccount;
import kjkj.zhaocai.wealth.exception.WealthCredentialsException;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.object.Constants;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.paser.CollectParser;
import kjkj.zhaocai.wealth.paser.FinancingProductParser;
import kjkj.zhaocai.wealth.paser.HomeDataParser;
import kjkj.zhaocai.wealth.paser.HuiZhiDanParser;
import kjkj.zhaocai.wealth.paser.InsuranceProductParser;
import kjkj.zhaocai.wealth.paser.MyAddBankCardParser;
import kjkj.zhaocai.wealth.paser.MyBankCardParser;
import kjkj.zhaocai.wealth.paser.MyChongZhiParser;
import kjkj.zhaocai.wealth.paser.MyDaiShouBenJinParser;
import kjkj.zhaocai.wealth.paser.MyTiXianParser;
import kjkj.zhaocai.wealth.paser.MyTiXianZhuiHouParser;
import kjkj.zhaocai.wealth.paser.MyTouZiJiLuParser;
import kjkj.zhaocai.wealth.paser.MyYuQiShouYiParser;
import kjkj.zhaocai.wealth.paser.MyZhaoCaiParser;
import kjkj.zhaocai.wealth.paser.MyZiJInMingXiParser;
import kjkj.zhaocai.wealth.paser.NewYearParser;
import kjkj.zhaocai.wealth.paser.Parser;
import kjkj.zhaocai.wealth.paser.PurchaseBeanParser;
import kjkj.zhaocai.wealth.paser.ResultParser;
import kjkj.zhaocai.wealth.paser.SharedUMParser;
import kjkj.zhaocai.wealth.paser.TeamMemberParser;
import kjkj.zhaocai.wealth.paser.TodayInfoParser;
import kjkj.zhaocai.wealth.paser.TotalIncomeParser;
import kjkj.zhaocai.wealth.paser.TotalInvestParser;
import kjkj.zhaocai.wealth.paser.TouZiAllParser;
import kjkj.zhaocai.wealth.paser.TouZiLunTanParser;
import kjkj.zhaocai.wealth.paser.TouZiMustShowParser;
import kjkj.zhaocai.wealth.paser.TouZiSearchParser;
import kjkj.zhaocai.wealth.paser.TouZiZhuTiTieParser;
import kjkj.zhaocai.wealth.paser.UserParser;
import kjkj.zhaocai.wealth.paser.WhetherLandParser;
import kjkj.zhaocai.wealth.paser.WithdrawalBeanParser;
import kjkj.zhaocai.wealth.paser.YouHuiQuanParser;
import kjkj.zhaocai.wealth.paser.ZhaoCaiAccountParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 旧版的网络层：每个接口把参数做成 JSON 请求体 POST 到 "https://" + 域名 + 路径，
 * 再用对应的 Parser 解析回复。
 * <p>
 * 请求：safetype 为 1 时，参数 JSON 用 SafeEncode 加密后放在 {"safejson":"..."} 里发送
 * （与新版 HttpRequest.executePost 相同），为 0 时直接发送参数 JSON；所有值都是字符串。
 * 带文件的接口（注册、头像、理赔）用 multipart/form-data，文字参数不加密。
 * <p>
 * 回复：HTTP 200 才解析，401/403 抛 WealthCredentialsException，其他状态抛 WealthException；
 * 回复是 {"safejson":"..."} 时先解密；不是 JSON 或解析失败抛 WealthParseException。
 * <p>
 * 系统属性 zhaocai.server 设置时，请求发往该服务器（见 HttpSubtask.serverUrl）。
 */
public class WealthHttpApi implements HttpApi {

	/**
	 * In milliseconds, used for both connect and read timeouts on the HttpURLConnection and
	 * HttpClient paths: 15 * 1000 = 15000 ms.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/** doHttpRequest 的 temp：回复的根是 JSON 对象 */
	public static final int ROOT_OBJECT = 0;
	/** doHttpRequest 的 temp：回复的根是 JSON 数组（或 "result" 键下的数组） */
	public static final int ROOT_ARRAY = 1;

	/******************** 接口路径（拼在域名之后），与新版 Constants 同用途的取其路径 ********************/
	// 首页
	static final String PATH_HOME = path(Constants.URL_MAIN_HOME_BASE);
	// 登录
	static final String PATH_LOGIN = path(Constants.URL_LOGIN);
	// 注册
	static final String PATH_REGISTER = path(Constants.URL_REGISTER_DIALOG);
	// 获取短信验证码（注册、找回密码、换手机）
	static final String PATH_MSGCODE = path(Constants.URL_GET_MSGCODE);
	// 验证手机号是否已注册
	static final String PATH_VERIFY_PHONE = path(Constants.URL_VERIFY_PHONE);
	// 修改用户信息（登录密码、昵称）
	static final String PATH_ALT_USERINFO = path(Constants.URL_ALT_LOGINPSWD);
	// 修改头像
	static final String PATH_ALT_HEADIMG = path(Constants.URL_ALT_HEADIMG);
	// 找回登录密码
	static final String PATH_FINDBACK_PSWD1 = path(Constants.URL_FINDBACK_PSWD1);
	/**
	 * This is the second step of password recovery. The class keeps nothing between the two steps,
	 * so the caller must send the same phone to both.
	 */
	static final String PATH_FINDBACK_PSWD2 = path(Constants.URL_FINDBACK_PSWD2);
	// 修改手机号
	static final String PATH_ALT_PHONE1 = path(Constants.URL_ALT_PHONENUMBER1);
	/**
	 * The second phone-change step, called after PATH_ALT_PHONE1 succeeds; this class does not
	 * enforce that order.
	 */
	static final String PATH_ALT_PHONE2 = path(Constants.URL_ALT_PHONENUMBER2);
	// 通过姓名和身份证设置支付密码
	static final String PATH_SET_PAYPSWD = path(Constants.URL_SET_PAYPSWD);
	// 修改支付密码
	static final String PATH_ALT_PAYPSWD = path(Constants.URL_ALT_PAYPSWD);
	/**
	 * The second pay-password step; it carries only the new password plus userid and token.
	 */
	static final String PATH_ALT_PAYPSWD2 = path(Constants.URL_ALT_PAYPSWD2);
	// 意见反馈
	static final String PATH_FEEDBACK = path(Constants.URL_FEEDBACK);
	// 累计收益、累计投资
	static final String PATH_INCOME_LIST = "index.php?m=newmyzhaocai&a=incomelist";
	static final String PATH_INVEST_LIST = "index.php?m=newmyzhaocai&a=investlist";
	// 我的招财
	static final String PATH_MY_ZHAOCAI = path(Constants.URL_MY_ZHAOCAI);
	// 资金明细
	static final String PATH_MY_MINGXI = path(Constants.URL_MY_MINGXI);
	// 投资记录
	static final String PATH_MY_TOUZIJILU = "index.php?m=newmyzhaocai&a=touzijilu";
	// 回执单
	static final String PATH_MY_HUIZHIDAN = path(Constants.URL_MY_HUIZHIDAN);
	// 提现
	static final String PATH_MY_TIXIAN = path(Constants.URL_MY_TIXIAN);
	/**
	 * Used only with nowaction fixed to "tixian", unlike PATH_MSGCODE, where the caller picks the
	 * action.
	 */
	static final String PATH_MY_TIXIANMESSAGE = path(Constants.URL_MY_TIXIANMESSAGE);
	/**
	 * The final withdrawal request, which carries pay password, code, amount and card number
	 * together.
	 */
	static final String PATH_MY_TIXIANZHUIHOU = path(Constants.URL_MY_TIXIANZHUIHOU);
	// 银行卡
	static final String PATH_MY_BANKCARD = path(Constants.URL_MY_BANKCARD);
	/**
	 * Its reply is parsed as an object with MyBankCardParser, while the list path uses the array
	 * mode.
	 */
	static final String PATH_MY_BANKCARD_DELETE = "index.php?m=newmyzhaocai&a=deletebankcard";
	/**
	 * The first add-card step; it sends only userid and token.
	 */
	static final String PATH_MY_ADDBANKCARD1 = path(Constants.URL_MY_ADDBANKCARD1);
	/**
	 * The second add-card step, which carries the bank address and card fields.
	 */
	static final String PATH_MY_ADDBANKCARD2 = path(Constants.URL_MY_ADDBANKCARD2);
	// 优惠券：列表、使用、删除
	static final String PATH_YOUHUIQUAN = "index.php?m=newmyzhaocai&a=youhuiquan";
	/**
	 * Both use and delete reply through MyTiXianZhuiHouParser, not the coupon list parser.
	 */
	static final String PATH_YOUHUIQUAN_USE = "index.php?m=newmyzhaocai&a=useyouhuiquan";
	/**
	 * Identified by bonusid, the same key that the use request sends.
	 */
	static final String PATH_YOUHUIQUAN_DELETE = "index.php?m=newmyzhaocai&a=deleteyouhuiquan";
	// 分享
	static final String PATH_FENXIANG = path(Constants.URL_MY_FENXIANG);
	/**
	 * The caller passes theway as an int, sent as its decimal string.
	 */
	static final String PATH_FENXIANG_SUCCESS = "index.php?m=newmain&a=fenxiangsuccess";
	/**
	 * Fetched with no parameters at all, so the request body is "{}" or its encrypted form.
	 */
	static final String PATH_FENXIANG_INSURANCE = "index.php?m=newmain&a=fenxianginsurance";
	/**
	 * The insurance counterpart of PATH_FENXIANG_SUCCESS, with the same three parameters.
	 */
	static final String PATH_FENXIANG_INSURANCE_SUCCESS = "index.php?m=newmain&a=fenxianginsurancesuccess";
	/**
	 * Takes no parameters and replies through NewYearParser.
	 */
	static final String PATH_NEWYEAR = "index.php?m=newmain&a=newyear";
	/**
	 * Shares NewYearParser with PATH_NEWYEAR but sends userid, token and theway.
	 */
	static final String PATH_IS_SHARE_SUCCESS = "index.php?m=newmain&a=issharesuccess";
	// 预计收益、待收本金、冻结的提现和申购
	static final String PATH_YUQISHOUYI = "index.php?m=newmyzhaocai&a=yuqishouyi";
	/**
	 * Like the other three paths in this group, it is read in the array mode.
	 */
	static final String PATH_DAISHOUBENJIN = "index.php?m=newmyzhaocai&a=daishoubenjin";
	/**
	 * Parsed by WithdrawalBeanParser from an array or a "result" array.
	 */
	static final String PATH_FREEZE_WITHDRAWAL = "index.php?m=newmyzhaocai&a=dongjietixian";
	/**
	 * Parsed by PurchaseBeanParser from an array or a "result" array.
	 */
	static final String PATH_FREEZE_PURCHASE = "index.php?m=newmyzhaocai&a=dongjieshengou";
	// 收藏
	static final String PATH_COLLECT = "index.php?m=newcollect&a=index";
	/**
	 * Add sends the product type as "kindid".
	 */
	static final String PATH_COLLECT_ADD = "index.php?m=newcollect&a=add";
	/**
	 * Delete sends the product type as "classid", not "kindid" as add does.
	 */
	static final String PATH_COLLECT_DELETE = "index.php?m=newcollect&a=delete";
	// 投资团
	static final String PATH_TOUZI_LUNTAN = "index.php?m=newforum&a=index";
	/**
	 * Paged by catid, selectway, pageno and pagepercount; the reply must be an object.
	 */
	static final String PATH_TOUZI_MUSTSHOW = "index.php?m=newforum&a=mustshow";
	/**
	 * Read in the array mode, so a bare array or a "result" array is accepted.
	 */
	static final String PATH_TOUZI_SEARCH = "index.php?m=newforum&a=search";
	/**
	 * Also read in the array mode, paged by pageno and pagepercount.
	 */
	static final String PATH_TOUZI_ALL = "index.php?m=newforum&a=all";
	/**
	 * The thread is chosen by a string id and read as an object.
	 */
	static final String PATH_TOUZI_ZHUTITIE = "index.php?m=newforum&a=thread";
	// 产品：定期宝、非保本、拼车、P2P
	static final String PATH_DINGQIBAO_LIST = "index.php?m=newproduct&a=dingqibao";
	/**
	 * The four fixed-term and non-guaranteed paths all reply through FinancingProductParser.
	 */
	static final String PATH_DINGQIBAO_INFO = "index.php?m=newproduct&a=detail";
	/**
	 * This list is paged like PATH_DINGQIBAO_LIST.
	 */
	static final String PATH_FEIBAOBEN_LIST = "index.php?m=newproduct&a=feibaoben";
	/**
	 * This detail call sends productid, userid and token.
	 */
	static final String PATH_FEIBAOBEN_INFO = "index.php?m=newproduct&a=feibaobendetail";
	/**
	 * Called with no parameters and parsed as a Result.
	 */
	static final String PATH_PRO_SELL = "index.php?m=newproduct&a=sell";
	/**
	 * The team list reuses FinancingProductParser.
	 */
	static final String PATH_TEAM_LIST = "index.php?m=newteamproduct&a=index";
	/**
	 * The team detail sends productid, userid and token.
	 */
	static final String PATH_TEAM_INFO = "index.php?m=newteamproduct&a=detail";
	/**
	 * Shares TeamMemberParser with PATH_P2P_MEMBER.
	 */
	static final String PATH_TEAM_MEMBER = path(Constants.URL_GET_TEAM_MEMBER_INFO);
	/**
	 * The P2P list request adds a fixed "type" of 1.
	 */
	static final String PATH_P2P_LIST = path(Constants.URL_GET_P2P_PRODUCT_LIST);
	/**
	 * Parsed by FinancingProductParser like the other detail paths.
	 */
	static final String PATH_P2P_INFO = path(Constants.URL_GET_P2P_PRODUCT_INFO);
	/**
	 * Parsed by TeamMemberParser with the same four parameters as the team member call.
	 */
	static final String PATH_P2P_MEMBER = path(Constants.URL_GET_P2P_MEMBER_INFO);
	// 保险
	static final String PATH_INSURANCE_LIST = "index.php?m=newinsurance&a=index";
	/**
	 * Detail and member share InsuranceProductParser and the same three parameters.
	 */
	static final String PATH_INSURANCE_INFO = "index.php?m=newinsurance&a=detail";
	/**
	 * The same parameters as the detail path, posted to a different action.
	 */
	static final String PATH_INSURANCE_MEMBER = "index.php?m=newinsurance&a=member";
	/**
	 * The confirm request adds fromplace and toplace.
	 */
	static final String PATH_INSURANCE_CONFIRM = "index.php?m=newinsurance&a=confirm";
	/**
	 * Fetched with a JSON POST, whereas PATH_CLAIM is sent as multipart.
	 */
	static final String PATH_CLAIM_URL = "index.php?m=newinsurance&a=claimurl";
	/**
	 * Used only through upload(), so safetype never applies to it.
	 */
	static final String PATH_CLAIM = "index.php?m=newinsurance&a=claim";
	// 用余额购买
	static final String PATH_ZHAOCAI_BUY = path(Constants.URL_PTO_BUY_PURCHASE);
	// 我的动态及删除
	static final String PATH_TODAY_INFO = path(Constants.URL_HOME_NEWS_BASE);
	/**
	 * Deletes one item chosen by id and an int kind.
	 */
	static final String PATH_TODAY_DELETE = path(Constants.URL_INFO_TODAY_DELETE_ITEM);

	private final String mDomain;
	private final String mClientVersion;

	private String mUsername;
	private String mPassword;

	/**
	 * @param domain 接口域名，如 "xinban.app.example/"；为空时用 Wealth.WEALTH_DOMAIN
	 * @param clientVersion 客户端版本，作为 User-Agent 发送（为空时不发送）
	 */
	public WealthHttpApi(String domain, String clientVersion) {
		// A null, empty or whitespace-only domain falls back to the default.
		if (domain == null || domain.trim().length() == 0) {
			domain = Wealth.WEALTH_DOMAIN;
		}
		domain = domain.trim();
		// Strips every trailing slash, for example "host//" becomes "host", so fullUrl can add
		// exactly one.
		while (domain.endsWith("/")) {
			domain = domain.substring(0, domain.length() - 1);
		}
		mDomain = domain.contains("://") ? domain : "https://" + domain;
		mClientVersion = clientVersion;
	}

	/**
	 * 去掉完整地址的协议和主机，以及路径开头的 "/"，得到拼在域名之后的路径。
	 */
	static String path(String url) {
		String path = url;
		int hostStart = path.indexOf("://");
		if (hostStart >= 0) {
			// Searching starts after the "://" so the scheme's own slashes are not taken as the
			// path start.
			int slash = path.indexOf('/', hostStart + 3);
			path = slash < 0 ? "" : path.substring(slash);
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	/**
	 * 域名加路径的完整地址
	 */
	String fullUrl(String path) {
		// mDomain never ends in "/" and path() output never starts with one, so exactly one slash
		// joins them.
		return mDomain + "/" + path;
	}

	/**
	 * 保存登录名和密码；都传 null 即退出登录。
	 */
	public void setCredentials(String username, String password) {
		// No request method reads these fields; requests carry userid and token parameters
		// instead.
		mUsername = username;
		mPassword = password;
	}

	public boolean hasCredentials() {
		// Both parts must be non-null and non-empty; for example ("a", "") gives false.
		return mUsername != null && mUsername.length() > 0 && mPassword != null
				&& mPassword.length() > 0;
	}

	/******************************** HttpApi ********************************/

	@Override
	public HttpURLConnection createHttpURLConnection(URL url) throws IOException {
		// The connection opens the address returned by HttpSubtask.serverUrl, which can differ
		// from the URL passed in.
		HttpURLConnection conn = (HttpURLConnection) new URL(
				HttpSubtask.serverUrl(url.toString())).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// The header is skipped when the version is null or empty; addHeaders follows the same
		// rule.
		if (mClientVersion != null && mClientVersion.length() > 0) {
			conn.setRequestProperty("User-Agent", mClientVersion);
		}
		return conn;
	}

	/**
	 * POST 连接，url_path 为已拼好的请求体（JSON 或 a=1&b=2 形式），写入后返回连接。
	 */
	@Override
	public HttpURLConnection createHttpURLConnectionPost(URL url, String url_path)
			throws IOException {
		HttpURLConnection conn = createHttpURLConnection(url);
		conn.setRequestMethod("POST");
		// The type is chosen by looking at the body text: JSON for "{" or "[", form-encoded
		// otherwise.
		conn.setRequestProperty("Content-Type", bodyType(url_path));
		conn.setRequestProperty("charset", "UTF-8");
		// A null body is sent as zero bytes rather than failing.
		byte[] body = (url_path == null ? "" : url_path).getBytes("UTF-8");
		conn.setDoOutput(true);
		// The length is in bytes, not chars: {"a":"中"} is 9 chars but 11 UTF-8 bytes. Fixed-length
		// mode must be set before getOutputStream.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = null;
		try {
			os = conn.getOutputStream();
			os.write(body);
			os.close();
		} catch (IOException e) {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
					// 已在报错，忽略关闭时的错误
				}
			}
			// A failed write disconnects before rethrowing, so the caller never receives a
			// half-written connection.
			conn.disconnect();
			throw e;
		}
		// The caller now owns the connection and must read the response and disconnect it.
		return conn;
	}

	/**
	 * POST 请求，url_path 为已拼好的请求体（JSON 或 a=1&b=2 形式）。
	 */
	@Override
	public HttpPost createHttpPost(String url, String url_path) {
		// The target is rewritten through HttpSubtask.serverUrl, as on the other request builders.
		HttpPost httpPost = new HttpPost(HttpSubtask.serverUrl(url));
		addHeaders(httpPost);
		StringEntity entity = new StringEntity(url_path == null ? "" : url_path, "UTF-8");
		// Replaces the entity's default content type with the one bodyType picks; the bytes stay
		// UTF-8 encoded.
		entity.setContentType(bodyType(url_path));
		httpPost.setEntity(entity);
		return httpPost;
	}

	/**
	 * POST 请求，参数做成 JSON 对象作为请求体（值都是字符串）。
	 */
	@Override
	public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) {
		// A later pair with the same name overwrites an earlier one, and a null value would drop
		// the key; pairs from p() never carry null.
		JSONObject json = new JSONObject();
		try {
			for (NameValuePair pair : nameValuePairs) {
				json.put(pair.getName(), pair.getValue());
			}
		} catch (JSONException e) {
			// 只有参数名为 null 时才会发生
			throw new IllegalArgumentException(e);
		}
		// The body starts with "{", so bodyType marks it application/json; after safe() it is
		// {"safejson":"..."}.
		return createHttpPost(url, json.toString());
	}

	/**
	 * GET 请求，参数拼在地址的查询串后面。
	 */
	@Override
	public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
		// No pairs give an empty query, which leaves the URL unchanged.
		String query = URLEncodedUtils.format(Arrays.asList(nameValuePairs), "UTF-8");
		if (query.length() > 0) {
			// Joins with "&" when a query already exists, for example "index.php?m=x" plus a=1
			// gives "index.php?m=x&a=1".
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpGet httpGet = new HttpGet(HttpSubtask.serverUrl(url));
		addHeaders(httpGet);
		return httpGet;
	}

	@Override
	public String doHttpPost(String url, NameValuePair... nameValuePairs)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException {
		// Returns the raw 200 body; unlike doHttpRequest, no JSON check or safejson decryption
		// happens.
		return execute(createHttpPost(url, nameValuePairs));
	}

	/**
	 * 执行请求并解析回复。temp 为 ROOT_ARRAY 时回复的根应为数组；根是对象时取其 "result" 数组，
	 * 没有 "result" 数组则按对象解析（如 {"statu":2,"reason":"..."}）。temp 为 ROOT_OBJECT 时根必须是对象。
	 */
	@Override
	public WealthBean doHttpRequest(HttpRequestBase httpRequest,
			Parser<? extends WealthBean> parser, int temp)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Status errors from execute propagate before any parsing is tried.
		String body = execute(httpRequest);
		Object root = readJson(body);
		try {
			// With ROOT_OBJECT, a "result" array is left inside the object, and an array root
			// falls through to the format error below.
			if (temp == ROOT_ARRAY && root instanceof JSONObject
					&& ((JSONObject) root).opt("result") instanceof JSONArray) {
				root = ((JSONObject) root).getJSONArray("result");
			}
			// An object root goes to parse(JSONObject) in both modes, which is how error replies
			// such as a statu/reason object reach the parser.
			if (root instanceof JSONObject) {
				return parser.parse((JSONObject) root);
			}
			if (temp == ROOT_ARRAY && root instanceof JSONArray) {
				return parser.parse((JSONArray) root);
			}
		} catch (JSONException e) {
			// Parser JSON errors are converted so callers see WealthParseException rather than
			// JSONException.
			throw new WealthParseException("解析失败: " + e.getMessage());
		} catch (RuntimeException e) {
			// 解析器里 Integer.parseInt 的 NumberFormatException、元素类型不符的 ClassCastException
			throw new WealthParseException("解析失败: " + e);
		}
		// Only the first 200 characters of the body go into the message.
		throw new WealthParseException("回复格式不符: " + shorten(body));
	}

	/******************************** 内部工具 ********************************/

	private void addHeaders(HttpRequestBase request) {
		// Set on every HttpClient request alongside the optional User-Agent, as
		// createHttpURLConnection does.
		request.addHeader("charset", "UTF-8");
		if (mClientVersion != null && mClientVersion.length() > 0) {
			request.addHeader("User-Agent", mClientVersion);
		}
	}

	private static String bodyType(String body) {
		// A null body is treated as "", which gives the form type; leading spaces are ignored, so
		// " [1]" counts as JSON.
		String text = body == null ? "" : body.trim();
		return text.startsWith("{") || text.startsWith("[") ? "application/json"
				: "application/x-www-form-urlencoded";
	}

	/**
	 * 执行请求，返回 HTTP 200 的回复文字。
	 */
	private String execute(HttpRequestBase request) throws WealthCredentialsException,
			WealthException, IOException {
		// A new client is made per call and shut down in finally, so no connection is reused and
		// the client is released even when a status exception is thrown.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		try {
			HttpResponse response = httpclient.execute(request);
			int code = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The body is read before the status check so that error messages can include it; a
			// missing entity gives "".
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			switch (code) {
			case 200:
				return body;
			case 401:
			// Both 401 and 403 map to the credentials exception, which lets callers send the user
			// back to login.
			case 403:
				throw new WealthCredentialsException("没有权限，请重新登录 (HTTP " + code + ")");
			// Any other status, including other 2xx codes such as 204 and all redirects that reach
			// here, becomes a WealthException with at most 200 characters of body.
			default:
				throw new WealthException("服务器错误 (HTTP " + code + ")", shorten(body));
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 回复文字转成 JSONObject 或 JSONArray：去掉 BOM；{"safejson":"..."} 先解密再解析。
	 */
	private static Object readJson(String body) throws WealthParseException {
		String text = body == null ? "" : body.trim();
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1).trim();
		}
		try {
			// An empty body makes nextValue throw, which ends in WealthParseException.
			Object root = new JSONTokener(text).nextValue();
			// Decryption happens only when safejson holds a string, and only one level deep: a
			// decrypted text that is itself a safejson object is not decrypted again.
			if (root instanceof JSONObject && ((JSONObject) root).opt("safejson") instanceof String) {
				String plain = SafeEncode.decodeZhaocai(((JSONObject) root).getString("safejson"));
				root = new JSONTokener(plain.trim()).nextValue();
			}
			// A bare string, number or boolean root is rejected, like malformed text.
			if (root instanceof JSONObject || root instanceof JSONArray) {
				return root;
			}
		} catch (JSONException e) {
			// 下面统一报错
		} catch (IOException e) {
			// safejson 无法解密
		} catch (RuntimeException e) {
			// 解密得到的不是文字
		}
		throw new WealthParseException("回复不是 JSON: " + shorten(body));
	}

	private static String shorten(String text) {
		if (text == null) {
			return "";
		}
		// For example, a 250-character body gives a 203-character result: 200 characters plus
		// "...".
		return text.length() > 200 ? text.substring(0, 200) + "..." : text;
	}

	private static NameValuePair p(String name, Object value) {
		// Null becomes "" so the key is still sent; numbers use String.valueOf, so 2 gives "2" and
		// 100.0 gives "100.0".
		return new BasicNameValuePair(name, value == null ? "" : String.valueOf(value));
	}

	/**
	 * safetype 为 1 时把参数加密成一个 safejson 参数。
	 */
	private static NameValuePair[] safe(int safetype, NameValuePair... params) throws JSONException {
		// Any value other than 1, including 0 or 2, sends the pairs unencrypted and unchanged.
		if (safetype != 1) {
			return params;
		}
		JSONObject json = new JSONObject();
		for (NameValuePair pair : params) {
			json.put(pair.getName(), pair.getValue());
		}
		// The whole parameter set becomes one pair; createHttpPost then wraps it as
		// {"safejson":"..."}.
		return new NameValuePair[] { p("safejson", SafeEncode.encodeZhaocai(json.toString())) };
	}

	/**
	 * POST path（拼在域名之后；完整地址原样使用），用 parser 解析。
	 */
	private WealthBean post(String path, int safetype, Parser<? extends WealthBean> parser,
			int root, NameValuePair... params) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// A full address such as a Wealth constant holding "://" is used as given; both branches
		// are still rewritten by serverUrl in createHttpPost.
		String url = path.contains("://") ? path : fullUrl(path);
		return doHttpRequest(createHttpPost(url, safe(safetype, params)), parser, root);
	}

	/**
	 * multipart/form-data 上传：文字参数在前，每个文件用它在 files 里的键作字段名。
	 */
	private WealthBean upload(String path, Map<String, File> files,
			Parser<? extends WealthBean> parser, NameValuePair... params)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// The boundary includes the current time in milliseconds.
		String boundary = "----zhaocaiWealthBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Text parts come first and go out as plain values, never encrypted.
		for (NameValuePair pair : params) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ pair.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// A null map sends only the text parts.
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// Each file is read wholly into memory; a missing file throws before any request
				// is sent.
				FileInputStream fis = new FileInputStream(file);
				try {
					byte[] buff = new byte[8 * 1024];
					int len;
					while ((len = fis.read(buff)) != -1) {
						out.write(buff, 0, len);
					}
				} finally {
					fis.close();
				}
				// The CRLF ends this part's content before the next boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing boundary, with a trailing "--", ends the body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

		// This path is always joined to mDomain, so it must be relative; full addresses only work
		// through post().
		HttpPost httpPost = new HttpPost(HttpSubtask.serverUrl(fullUrl(path)));
		addHeaders(httpPost);
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		httpPost.setEntity(entity);
		// Replies from uploads are always read as objects.
		return doHttpRequest(httpPost, parser, ROOT_OBJECT);
	}

	/******************************** 首页、登录、用户信息 ********************************/

	// 首页
	public HomeData getHomeData(String densityStr, String uuid, String phonetype,
			String version, String userid, String token, String theway, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// densityStr is sent as "density"; any null argument is sent as "".
		return (HomeData) post(PATH_HOME, safetype, new HomeDataParser(), ROOT_OBJECT,
				p("density", densityStr), p("uuid", uuid), p("phonetype", phonetype),
				p("version", version), p("userid", userid), p("token", token),
				p("theway", theway));
	}

	// 登录
	public User login(String username, String pswd, String uuid, String phonetype,
			String devicetoken, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// username is sent under "membername".
		return (User) post(PATH_LOGIN, safetype, new UserParser(), ROOT_OBJECT,
				p("membername", username), p("password", pswd), p("uuid", uuid),
				p("phonetype", phonetype), p("devicetoken", devicetoken));
	}

	// 注册，files 为头像（可为 null）
	public User register(String channel, String username, String pswd, String code,
			String deviceToken, Map<String, File> files) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// This method takes no safetype, so text fields are never encrypted; channel goes out as
		// "theway" and username as "phonenumber".
		return (User) upload(PATH_REGISTER, files, new UserParser(), p("theway", channel),
				p("phonenumber", username), p("password", pswd), p("identifycode", code),
				p("devicetoken", deviceToken));
	}

	// 获取验证码，action 为 zhuce / findback / changephone
	public Result getMsgCode(String phonenumber, String action, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// action is sent as "nowaction".
		return (Result) post(PATH_MSGCODE, safetype, new ResultParser(), ROOT_OBJECT,
				p("phonenumber", phonenumber), p("nowaction", action));
	}

	// 手机号是否已注册
	public Result invalidatePhone(String phonenumber, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// The number goes out under "phoneorusername".
		return (Result) post(PATH_VERIFY_PHONE, safetype, new ResultParser(), ROOT_OBJECT,
				p("phoneorusername", phonenumber));
	}

	// 修改用户信息，changekind 为 password（finishdata 为 旧$$$$$新）或 nicheng
	public Result altUserInfo(String userid, String token, String changekind,
			String finishdata, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// finishdata is sent unchanged; this method does no joining or checks.
		return (Result) post(PATH_ALT_USERINFO, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("changekind", changekind),
				p("finishdata", finishdata));
	}

	// 修改头像
	public Result altUserHead(String userid, String token, Map<String, File> files)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// The field names are the keys of files; a null map sends only userid and token.
		return (Result) upload(PATH_ALT_HEADIMG, files, new ResultParser(),
				p("userid", userid), p("token", token));
	}

	// 找回密码：验证短信验证码
	public Result findbackPswd1(String phone, String verifycode, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// A success here is expected before findbackPswd2, but nothing in this class checks it.
		return (Result) post(PATH_FINDBACK_PSWD1, safetype, new ResultParser(), ROOT_OBJECT,
				p("phone", phone), p("verifycode", verifycode));
	}

	// 找回密码：设置新密码
	public Result findbackPswd2(String phone, String password, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// password is sent in the request body.
		return (Result) post(PATH_FINDBACK_PSWD2, safetype, new ResultParser(), ROOT_OBJECT,
				p("phone", phone), p("password", password));
	}

	// 更改手机号第一步：原手机号、验证码和支付密码
	public Result altPhoneNumber1(String userid, String token, String finishdata,
			String verifycode, String paypassword, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// finishdata goes out as "phonetochange" and verifycode under the server key "veryfycode".
		return (Result) post(PATH_ALT_PHONE1, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("phonetochange", finishdata),
				p("veryfycode", verifycode), p("paypassword", paypassword));
	}

	// 更改手机号第二步：新手机号和验证码
	public Result altPhoneNumber2(String userid, String token, String phonetochange,
			String verifycode, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// This step uses the same "veryfycode" key as step one.
		return (Result) post(PATH_ALT_PHONE2, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("phonetochange", phonetochange),
				p("veryfycode", verifycode));
	}

	// 通过姓名和身份证号设置支付密码
	public Result setPayPswd(String userid, String token, String payPswd, String idcard,
			String name, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// payPswd goes out as "zhifumima".
		return (Result) post(PATH_SET_PAYPSWD, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("zhifumima", payPswd),
				p("idcard", idcard), p("name", name));
	}

	// 更改支付密码第一步：原支付密码和验证码
	public Result altPayPswd(String userid, String token, String yuanmima,
			String veryfycode, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Here the key is "verifycode", unlike the phone-change steps, which send "veryfycode".
		return (Result) post(PATH_ALT_PAYPSWD, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("yuanmima", yuanmima),
				p("verifycode", veryfycode));
	}

	// 更改支付密码第二步：新支付密码
	public Result altPayPswd2(String userid, String token, String zhifumima, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Only the new password is sent; the first step's result is not passed along.
		return (Result) post(PATH_ALT_PAYPSWD2, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("zhifumima", zhifumima));
	}

	// 用户反馈
	public Result feedbackContent(String userid, String token, String content, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// content is sent as one string with no length check here.
		return (Result) post(PATH_FEEDBACK, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("content", content));
	}

	/******************************** 我的招财 ********************************/

	// 累计收益列表
	public TotalIncome getIncomeList(String userid, String token, int pageno,
			int countperpage, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// The int page values pass through p() as decimal strings, for example pageno 2 gives "2".
		return (TotalIncome) post(PATH_INCOME_LIST, safetype, new TotalIncomeParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("pageno", pageno),
				p("countperpage", countperpage));
	}

	// 累计投资列表
	public TotalInvest getInvestList(String userid, String token, int pageno,
			int countperpage, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Paged the same way as getIncomeList.
		return (TotalInvest) post(PATH_INVEST_LIST, safetype, new TotalInvestParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("pageno", pageno),
				p("countperpage", countperpage));
	}

	// 我的招财
	public MyZhaoCai getMyZhaoCai(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Sends only userid and token.
		return (MyZhaoCai) post(PATH_MY_ZHAOCAI, safetype, new MyZhaoCaiParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token));
	}

	// 资金明细
	public MyZiJInMingXi getMyZiJInMingXi(String userid, String token, int typeId,
			int pageno, int pageperCount, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// typeId goes out as "typeid" and pageperCount as "pagepercount".
		return (MyZiJInMingXi) post(PATH_MY_MINGXI, safetype, new MyZiJInMingXiParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("typeid", typeId),
				p("pageno", pageno), p("pagepercount", pageperCount));
	}

	// 投资记录
	public MyTouZiJiLu getMyTouZiJiLu(String userid, String token, int typeId, int pageno,
			int pageperCount, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// The same keys as getMyZiJInMingXi, posted to a different path.
		return (MyTouZiJiLu) post(PATH_MY_TOUZIJILU, safetype, new MyTouZiJiLuParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("typeid", typeId),
				p("pageno", pageno), p("pagepercount", pageperCount));
	}

	// 充值：创建订单
	public MyChongZhi getMyChongZhi(String userid, String token, int kindid, String safecode,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The target comes from Wealth.WEALTH_BANKCARD; post() uses it as is when it holds a
		// scheme and joins it to mDomain otherwise.
		return (MyChongZhi) post(Wealth.WEALTH_BANKCARD, safetype, new MyChongZhiParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("kindid", kindid),
				p("safecode", safecode));
	}

	// 回执单
	public HuiZhiDan getHuiZhiDan(String userid, String token, String caozuoid, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// caozuoid is sent as given.
		return (HuiZhiDan) post(PATH_MY_HUIZHIDAN, safetype, new HuiZhiDanParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("caozuoid", caozuoid));
	}

	// 提现页面
	public MyTiXian getMyTiXian(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Sends only userid and token.
		return (MyTiXian) post(PATH_MY_TIXIAN, safetype, new MyTiXianParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token));
	}

	// 提现：发送短信验证码
	public MyAddBankCard getMyTiXIanNextMessage(String phonenumber, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// The reply is parsed by MyAddBankCardParser, so the result type is MyAddBankCard.
		return (MyAddBankCard) post(PATH_MY_TIXIANMESSAGE, safetype, new MyAddBankCardParser(),
				ROOT_OBJECT, p("phonenumber", phonenumber), p("nowaction", "tixian"));
	}

	// 提现最后一步
	public MyTiXianZhuiHou getMyTiXianZhuiHou(String userid, String token,
			String zhifupassword, String yanzengma, String zhifujine, String yinhangkahao,
			String account, String phone, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// All amounts and numbers are passed as strings and sent unchanged.
		return (MyTiXianZhuiHou) post(PATH_MY_TIXIANZHUIHOU, safetype,
				new MyTiXianZhuiHouParser(), ROOT_OBJECT, p("userid", userid),
				p("token", token), p("zhifupassword", zhifupassword), p("yanzengma", yanzengma),
				p("zhifujine", zhifujine), p("yinhangkahao", yinhangkahao),
				p("account", account), p("phone", phone));
	}

	// 已有的银行卡（数组）
	public MyBankCard getMyBankCard(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Accepts either a bare array or an object with a "result" array; an object without one
		// goes to parse(JSONObject).
		return (MyBankCard) post(PATH_MY_BANKCARD, safetype, new MyBankCardParser(), ROOT_ARRAY,
				p("userid", userid), p("token", token));
	}

	// 删除银行卡
	public MyBankCard getMyBankCardDelete(String userid, String token, String cardno,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// This returns MyBankCard like the list call, but the reply must be an object.
		return (MyBankCard) post(PATH_MY_BANKCARD_DELETE, safetype, new MyBankCardParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("cardno", cardno));
	}

	// 添加银行卡第一步：持卡人姓名和身份证
	public MyAddBankCard getMyAddBankCard(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Sends only userid and token.
		return (MyAddBankCard) post(PATH_MY_ADDBANKCARD1, safetype, new MyAddBankCardParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token));
	}

	// 添加银行卡第二步
	public MyAddBankCard getMyAddBankCardMessage(String userid, String token,
			String province, String city, String county, String cardno, String subbank,
			String bankname, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// The fields go out under their own names; null ones become "".
		return (MyAddBankCard) post(PATH_MY_ADDBANKCARD2, safetype, new MyAddBankCardParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("province", province),
				p("city", city), p("county", county), p("cardno", cardno),
				p("subbank", subbank), p("bankname", bankname));
	}

	// 我的优惠券，kindid 0 可用、1 已用、2 过期（数组）
	public YouHuiQuan getMyYouHuiQuan(String userid, String token, int kindid, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// kindid goes out as a decimal string, for example 2 gives "2".
		return (YouHuiQuan) post(PATH_YOUHUIQUAN, safetype, new YouHuiQuanParser(), ROOT_ARRAY,
				p("userid", userid), p("token", token), p("kindid", kindid));
	}

	// 使用优惠券
	public MyTiXianZhuiHou getMyYouHuiQuanYong(String userid, String token, String bonusid,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The reply is parsed as MyTiXianZhuiHou.
		return (MyTiXianZhuiHou) post(PATH_YOUHUIQUAN_USE, safetype, new MyTiXianZhuiHouParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("bonusid", bonusid));
	}

	// 删除优惠券
	public MyTiXianZhuiHou getMyYouHuiQuanDelete(String userid, String token, String bonusid,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The same parameters as the use call, posted to the delete path.
		return (MyTiXianZhuiHou) post(PATH_YOUHUIQUAN_DELETE, safetype,
				new MyTiXianZhuiHouParser(), ROOT_OBJECT, p("userid", userid),
				p("token", token), p("bonusid", bonusid));
	}

	/******************************** 分享 ********************************/

	// 分享成功
	public MyTiXianZhuiHou getSharedUM(String userid, String token, int theway, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// theway is an int sent as its decimal string.
		return (MyTiXianZhuiHou) post(PATH_FENXIANG_SUCCESS, safetype,
				new MyTiXianZhuiHouParser(), ROOT_OBJECT, p("userid", userid),
				p("token", token), p("theway", theway));
	}

	// 分享内容（邀请好友）
	public SharedUM getFenXiang(int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// With no pairs the body is "{}", or {"safejson":...} holding the encrypted "{}" when
		// safetype is 1.
		return (SharedUM) post(PATH_FENXIANG, safetype, new SharedUMParser(), ROOT_OBJECT);
	}

	// 分享内容（保险）
	public SharedUM getFenXiangInsurance(int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Takes no parameters, like getFenXiang.
		return (SharedUM) post(PATH_FENXIANG_INSURANCE, safetype, new SharedUMParser(),
				ROOT_OBJECT);
	}

	// 保险分享成功
	public MyTiXianZhuiHou getSharedUMInsurance(String userid, String token, int theway,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The same parameters as getSharedUM.
		return (MyTiXianZhuiHou) post(PATH_FENXIANG_INSURANCE_SUCCESS, safetype,
				new MyTiXianZhuiHouParser(), ROOT_OBJECT, p("userid", userid),
				p("token", token), p("theway", theway));
	}

	// 年关特效
	public NewYear getFenxiangDialog(int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Takes no parameters and is parsed by NewYearParser.
		return (NewYear) post(PATH_NEWYEAR, safetype, new NewYearParser(), ROOT_OBJECT);
	}

	// 是否在分享活动中分享成功
	public NewYear isSharedSuccess(String userid, String token, int theway, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Shares NewYearParser with getFenxiangDialog.
		return (NewYear) post(PATH_IS_SHARE_SUCCESS, safetype, new NewYearParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("theway", theway));
	}

	/******************************** 收益、本金、冻结、收藏 ********************************/

	// 预计收益（数组）
	public MyYuQiShouYi getExpectedEarnings(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Read in the array mode, so a bare array or a "result" array is accepted.
		return (MyYuQiShouYi) post(PATH_YUQISHOUYI, safetype, new MyYuQiShouYiParser(),
				ROOT_ARRAY, p("userid", userid), p("token", token));
	}

	// 待收本金（数组）
	public MyDaiShouBenJin getCollectedPrincipal(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Read in the array mode, like getExpectedEarnings.
		return (MyDaiShouBenJin) post(PATH_DAISHOUBENJIN, safetype, new MyDaiShouBenJinParser(),
				ROOT_ARRAY, p("userid", userid), p("token", token));
	}

	// 冻结的提现（数组）
	public WithdrawalBean getWithdrawal(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Read in the array mode.
		return (WithdrawalBean) post(PATH_FREEZE_WITHDRAWAL, safetype, new WithdrawalBeanParser(),
				ROOT_ARRAY, p("userid", userid), p("token", token));
	}

	// 冻结的申购（数组）
	public PurchaseBean getPurchase(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Read in the array mode.
		return (PurchaseBean) post(PATH_FREEZE_PURCHASE, safetype, new PurchaseBeanParser(),
				ROOT_ARRAY, p("userid", userid), p("token", token));
	}

	// 我的收藏
	public Collection getCollect(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// The reply must be an object root.
		return (Collection) post(PATH_COLLECT, safetype, new CollectParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token));
	}

	// 删除收藏
	public Result getCollectDelete(String userid, String token, String productid,
			String classid, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// The product type goes out as "classid".
		return (Result) post(PATH_COLLECT_DELETE, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("productid", productid),
				p("classid", classid));
	}

	// 添加收藏
	public Result getCollectAdd(String userid, String token, String productid, String kindid,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// The product type goes out as "kindid", unlike delete.
		return (Result) post(PATH_COLLECT_ADD, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("productid", productid),
				p("kindid", kindid));
	}

	/******************************** 投资团 ********************************/

	// 投资论坛资讯
	public TouZiLunTan getTouZiLunTan(int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// Takes no parameters.
		return (TouZiLunTan) post(PATH_TOUZI_LUNTAN, safetype, new TouZiLunTanParser(),
				ROOT_OBJECT);
	}

	// 投资必然看
	public TouZiMustShow getTouZiMustShow(int catid, int selectway, int pageno,
			int pagepercount, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// All four ints are sent as decimal strings.
		return (TouZiMustShow) post(PATH_TOUZI_MUSTSHOW, safetype, new TouZiMustShowParser(),
				ROOT_OBJECT, p("catid", catid), p("selectway", selectway), p("pageno", pageno),
				p("pagepercount", pagepercount));
	}

	// 搜索（数组）
	public TouZiSearch getTouZiSearch(String keyword, int pageno, int pagepercount,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// A null keyword is sent as "".
		return (TouZiSearch) post(PATH_TOUZI_SEARCH, safetype, new TouZiSearchParser(),
				ROOT_ARRAY, p("keyword", keyword), p("pageno", pageno),
				p("pagepercount", pagepercount));
	}

	// 全部经验（数组）
	public TouZiAll getTouZiAll(int pageno, int pagepercount, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Read in the array mode.
		return (TouZiAll) post(PATH_TOUZI_ALL, safetype, new TouZiAllParser(), ROOT_ARRAY,
				p("pageno", pageno), p("pagepercount", pagepercount));
	}

	// 主题帖及评论
	public TouZiZhuTiTie getTouZiZhuTiTie(String id, int pageno, int pagepercount,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// id is a string and is sent as given.
		return (TouZiZhuTiTie) post(PATH_TOUZI_ZHUTITIE, safetype, new TouZiZhuTiTieParser(),
				ROOT_OBJECT, p("id", id), p("pageno", pageno), p("pagepercount", pagepercount));
	}

	/******************************** 产品 ********************************/

	// 定期宝理财产品列表
	public FinancingProduct getFinancingProduct(int pageno, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException, JSONException,
			WealthException, IOException {
		// The list, detail and P2P calls all share FinancingProductParser.
		return (FinancingProduct) post(PATH_DINGQIBAO_LIST, safetype,
				new FinancingProductParser(), ROOT_OBJECT, p("pageno", pageno),
				p("countperpage", countperpage));
	}

	// 非保本理财产品列表
	public FinancingProduct getFeiBaobenListProduct(int pageno, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException, JSONException,
			WealthException, IOException {
		// The same parameters as getFinancingProduct, posted to a different path.
		return (FinancingProduct) post(PATH_FEIBAOBEN_LIST, safetype,
				new FinancingProductParser(), ROOT_OBJECT, p("pageno", pageno),
				p("countperpage", countperpage));
	}

	// 拼车产品列表
	public FinancingProduct getTeamProduct(int pageno, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException, JSONException,
			WealthException, IOException {
		// Paged like the other product lists.
		return (FinancingProduct) post(PATH_TEAM_LIST, safetype, new FinancingProductParser(),
				ROOT_OBJECT, p("pageno", pageno), p("countperpage", countperpage));
	}

	// 拼车产品详情
	public FinancingProduct getTeamProInfo(String productid, String userid, String token,
			int safetype) throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// Sends productid, userid and token.
		return (FinancingProduct) post(PATH_TEAM_INFO, safetype, new FinancingProductParser(),
				ROOT_OBJECT, p("productid", productid), p("userid", userid), p("token", token));
	}

	// 非保本产品详情
	public FinancingProduct getFeiBaoBenProInfo(String productid, String userid, String token,
			int safetype) throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// The same parameters as getTeamProInfo.
		return (FinancingProduct) post(PATH_FEIBAOBEN_INFO, safetype,
				new FinancingProductParser(), ROOT_OBJECT, p("productid", productid),
				p("userid", userid), p("token", token));
	}

	// 市场（定期宝）产品详情
	public FinancingProduct getMarketProInfo(String productid, String userid, String token,
			int safetype) throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// The same parameters, posted to the fixed-term detail path.
		return (FinancingProduct) post(PATH_DINGQIBAO_INFO, safetype,
				new FinancingProductParser(), ROOT_OBJECT, p("productid", productid),
				p("userid", userid), p("token", token));
	}

	// P2P（招财优选）产品列表，type 1 为优选
	public FinancingProduct getP2PProduct(int page, int countperpage, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// page goes out as "pageno", and type is always 1, sent as "1".
		return (FinancingProduct) post(PATH_P2P_LIST, safetype, new FinancingProductParser(),
				ROOT_OBJECT, p("pageno", page), p("countperpage", countperpage), p("type", 1));
	}

	// P2P 产品详情
	public FinancingProduct getP2PInfo(String userid, String token, String productid,
			int safetype) throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// Parameter order has no effect on the request, since the pairs become JSON keys.
		return (FinancingProduct) post(PATH_P2P_INFO, safetype, new FinancingProductParser(),
				ROOT_OBJECT, p("productid", productid), p("userid", userid), p("token", token));
	}

	// 点击卖出
	public Result getProSell(int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// Takes no parameters.
		return (Result) post(PATH_PRO_SELL, safetype, new ResultParser(), ROOT_OBJECT);
	}

	// 拼车成员
	public TeamMember getTeamMemberInfo(String productid, String userid, int pageno,
			int countperpage, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// Sends productid, userid and paging, but no token.
		return (TeamMember) post(PATH_TEAM_MEMBER, safetype, new TeamMemberParser(),
				ROOT_OBJECT, p("productid", productid), p("userid", userid),
				p("pageno", pageno), p("countperpage", countperpage));
	}

	// P2P 成员
	public TeamMember getP2PMemberInfo(String productid, String userid, int pageno,
			int countperpage, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// The same keys as getTeamMemberInfo, posted to the P2P path.
		return (TeamMember) post(PATH_P2P_MEMBER, safetype, new TeamMemberParser(), ROOT_OBJECT,
				p("userid", userid), p("productid", productid), p("pageno", pageno),
				p("countperpage", countperpage));
	}

	/******************************** 保险 ********************************/

	// 保险产品列表
	public InsuranceProduct getInsuranceList(int page, int cOUNTPERPAGE, int safetype)
			throws WealthCredentialsException, WealthParseException, JSONException,
			WealthException, IOException {
		// cOUNTPERPAGE goes out as "countperpage".
		return (InsuranceProduct) post(PATH_INSURANCE_LIST, safetype,
				new InsuranceProductParser(), ROOT_OBJECT, p("pageno", page),
				p("countperpage", cOUNTPERPAGE));
	}

	// 保险详情
	public InsuranceProduct getInsuranceInfo(String userid, String token, String id,
			int safetype) throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// Detail and member info share InsuranceProductParser.
		return (InsuranceProduct) post(PATH_INSURANCE_INFO, safetype,
				new InsuranceProductParser(), ROOT_OBJECT, p("userid", userid),
				p("token", token), p("id", id));
	}

	// 投保人信息
	public InsuranceProduct getInsuranceMemberInfo(String userid, String token, String id,
			int safetype) throws WealthCredentialsException, WealthParseException,
			JSONException, WealthException, IOException {
		// The same parameters as getInsuranceInfo.
		return (InsuranceProduct) post(PATH_INSURANCE_MEMBER, safetype,
				new InsuranceProductParser(), ROOT_OBJECT, p("userid", userid),
				p("token", token), p("id", id));
	}

	// 投保确认
	public Result getInsuranceConfirmResult(String userid, String token, String id,
			String fromplace, String toplace, int safetype) throws WealthCredentialsException,
			WealthParseException, JSONException, WealthException, IOException {
		// fromplace and toplace are sent unchanged.
		return (Result) post(PATH_INSURANCE_CONFIRM, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("id", id), p("fromplace", fromplace),
				p("toplace", toplace));
	}

	// 理赔页面地址
	public MyTiXianZhuiHou getMyClaimURL(String id, String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, JSONException,
			WealthException, IOException {
		// The reply is parsed as MyTiXianZhuiHou.
		return (MyTiXianZhuiHou) post(PATH_CLAIM_URL, safetype, new MyTiXianZhuiHouParser(),
				ROOT_OBJECT, p("id", id), p("userid", userid), p("token", token));
	}

	// 理赔：上传照片（multipart，safetype 不用）
	public MyTiXianZhuiHou getMyClaim(String userid, String token, String id,
			Map<String, File> uploadedfile, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// The keys of uploadedfile become the form field names.
		return (MyTiXianZhuiHou) upload(PATH_CLAIM, uploadedfile, new MyTiXianZhuiHouParser(),
				p("userid", userid), p("token", token), p("id", id));
	}

	/******************************** 工具、购买、动态 ********************************/

	// 是否在其他地方登录（登录检查）
	public User getIsLogin(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, JSONException,
			WealthException, IOException {
		// Posts to the same Wealth.WEALTH_DENGLU target as getWhetherLand but parses the reply as
		// a User.
		return (User) post(Wealth.WEALTH_DENGLU, safetype, new UserParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token));
	}

	// 登录检查：是否登录、是否设置支付密码、余额
	public WhetherLand getWhetherLand(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, JSONException,
			WealthException, IOException {
		// The same request as getIsLogin, read by WhetherLandParser instead.
		return (WhetherLand) post(Wealth.WEALTH_DENGLU, safetype, new WhetherLandParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token));
	}

	// 用账户余额购买，goumaileixing 0 余额 / 1 快捷支付
	public ZhaoCaiAccount getZhaocaiResult(String userid, String token, int kindid,
			String productid, int goumaileixing, String password, double account, int safetype)
			throws WealthCredentialsException, WealthParseException, JSONException,
			WealthException, IOException {
		// account goes out via String.valueOf(double), so 100 gives "100.0" and 1.0E7 gives
		// "1.0E7".
		return (ZhaoCaiAccount) post(PATH_ZHAOCAI_BUY, safetype, new ZhaoCaiAccountParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("kindid", kindid),
				p("productid", productid), p("goumaileixing", goumaileixing),
				p("password", password), p("account", account));
	}

	// 银行卡申购：创建订单
	public MyChongZhi getBankShengou(String userid, String token, String productid,
			int kindid, String password, int safetype) throws WealthCredentialsException,
			WealthParseException, WealthException, IOException, JSONException {
		// The target comes from Wealth.WEALTH_GOUMAI and is resolved like WEALTH_BANKCARD.
		return (MyChongZhi) post(Wealth.WEALTH_GOUMAI, safetype, new MyChongZhiParser(),
				ROOT_OBJECT, p("userid", userid), p("token", token), p("productid", productid),
				p("kindid", kindid), p("password", password));
	}

	// 我的动态
	public TodayInfo getTodayInfo(String userid, String token, int safetype)
			throws WealthCredentialsException, WealthParseException, WealthException,
			IOException, JSONException {
		// Sends only userid and token.
		return (TodayInfo) post(PATH_TODAY_INFO, safetype, new TodayInfoParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token));
	}

	// 删除一条动态
	public Result getDeleteTodayInfo(String userid, String token, String id, int kind,
			int safetype) throws WealthCredentialsException, WealthParseException,
			WealthException, IOException, JSONException {
		// kind is an int sent as its decimal string.
		return (Result) post(PATH_TODAY_DELETE, safetype, new ResultParser(), ROOT_OBJECT,
				p("userid", userid), p("token", token), p("id", id), p("kind", kind));
	}
}
