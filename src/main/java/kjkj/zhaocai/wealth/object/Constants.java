/*
 * Holds the app's server endpoint strings, mostly built by appending an index.php query string to
 * DOMAIN_STRING, plus image request codes and a crash-log directory. Each URL is a compile-time
 * constant expression, so the compiler copies its value into every class that reads it, and an
 * edit here takes effect only after those classes are recompiled. CRASH_DIR is the only
 * non-constant field. The static block fills it and creates the directory the first time the class
 * is initialised, and reading a constant URL does not trigger that initialisation.
 */
package kjkj.zhaocai.wealth.object;

import android.os.Environment;

import java.io.File;

public class Constants {

	public final static String DOMAIN_STRING = "https://api.host.example/";
	/**
	 * Written out in full rather than built from DOMAIN_STRING, so changing the base host leaves
	 * this value pointing at the old host.
	 */
	public static final String URL_MAIN_HOME_BASE = "https://api.host.example//index.php?m=Newthirdtwo&a=index";// 新版首页
	public static final String URL_API_HOME_BASE = DOMAIN_STRING + "/index.php?m=newmain&a=index";// 新版首页顶部
	public static final String URL_INFO_TODAY_DELETE_ITEM = DOMAIN_STRING
			+ "index.php?m=newtoday&a=deletesome";// 删除一条信息今日
	/**
	 * First step of a two-step flow; URL_FINDBACK_PSWD2 below is the second step in the same
	 * newmember module.
	 */
	public static final String URL_FINDBACK_PSWD1 = DOMAIN_STRING
			+ "index.php?m=newmember&a=findbackpassword1";// 找回登录密码第一步
	public static final String URL_FINDBACK_PSWD2 = DOMAIN_STRING
			+ "index.php?m=newmember&a=findbackpassword2";// 找回登录密码第二步
	public static final String URL_REGISTER_DIALOG = DOMAIN_STRING
			+ "/index.php?m=newwuyimember&a=newtanchuangreg";// 注册弹框
	public static final String URL_AUTHOR_RENZHENG = DOMAIN_STRING
			+ "index.php?m=newwuyimember&a=idcardconfirm";// 认证

	public static final String URL_MY_FENXIANG = DOMAIN_STRING
			+ "index.php?m=newmain&a=fenxiang";// 分享
	public static final String URL_MY_TIXIAN = DOMAIN_STRING
			+ "index.php?m=newmyzhaocai&a=zichantixian";// 提现
	public static final String URL_MY_HUIZHIDAN = DOMAIN_STRING
			+ "index.php?m=newmyzhaocai&a=xinbanmingxidetail";// 回执单
	public static final String URL_MY_TIXIANZHUIHOU = DOMAIN_STRING
			+ "index.php?m=newmyzhaocai&a=xinbanzuihouyibu";// 正在处理中
	public static final String URL_MY_BANKCARD = DOMAIN_STRING
			+ "index.php?m=newmyzhaocai&a=xinbanyinhangkaliebiao";// 提现银行卡列表

	public static final String URL_MY_HONGBAO = DOMAIN_STRING
			+ "index.php?m=Newthirdone&a=myHongbao";// 我的红包列表
	/**
	 * Leading slash after the slash-terminated DOMAIN_STRING, so the path begins with
	 * "//index.php".
	 */
	public static final String URL_MY_ISTIXIAN = DOMAIN_STRING
			+ "/index.php?m=Account&a=isTixian";// 是否可提现

	public static final String URL_MY_YOUBUYS = DOMAIN_STRING
			+ "/index.php?m=Account&a=youxuanBuys";// 优选列表
	public static final String URL_MY_TIYANBUYS = DOMAIN_STRING
			+ "/index.php?m=Account&a=tiyanjinBuys";// 体验区域

	// 体验金
	public static final String URL_EXPERIENCE_TIYANJIN = DOMAIN_STRING
			+ "index.php?m=newrookie&a=beforebuyasrookie";// 体验金入口
	public static final String URL_EXPERIENCE_LIST_DETIALS = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=tiyanbiaoDetail";// 体验金标列表详情
	public static final String URL_EXPERIENCE_ZIJINMINGXI = DOMAIN_STRING
			+ "index.php?m=newpractice&a=practicefrom";// 资金明细
	public static final String URL_EXPERIENCE_TOUZIJILU = DOMAIN_STRING
			+ "index.php?m=newpractice&a=practicerecord";// 投资记录
	public static final String URL_EXPERIENCE_TIYANJINGOUMAI = DOMAIN_STRING
			+ "index.php?m=newrookie&a=buyasrookie";// 体验金购买页面

	// 意见反馈
	public static final String URL_FEEDBACK_LIST = DOMAIN_STRING
			+ "/index.php?m=newfeedback&a=feedbacks";// 意见反馈列表
	public static final String URL_FEEDBACK = DOMAIN_STRING
			+ "index.php?m=newmember&a=fankui";// 意见反馈界面
	public static final String URL_ERROR_REPORT = DOMAIN_STRING
			+ "/index.php?m=AppErrorLog&a=AddErrorLog";// 闪退错误上传

	public static final String URL_FENXIANG_SHARENOW = DOMAIN_STRING
			+ "index.php?m=bonus&a=sharenow";// 立即分享
	public static final String URL_GET_P2P_PRODUCT_LIST = DOMAIN_STRING
			+ "index.php?m=newp2p&a=index";// p2p产品列表
	public static final String URL_GET_P2P_PRODUCT_INFO = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=p2pdetail";// p2p产品详情
	public static final String URL_GET_P2P_MEMBER_INFO = DOMAIN_STRING
			+ "index.php?m=newp2p&a=buying";// p2p投标页面

	// 投标
	public static final String URL_PTO_PURCHASE = DOMAIN_STRING
			+ "/index.php?m=Newthirdone&a=buyBefore";// 立即购买
	public static final String URL_PTO_BUY_PURCHASE = DOMAIN_STRING
			+ "/index.php?m=Newthirdone&a=buyinmyzhaocai";// 购买
	public static final String URL_SELECT_RATE_COUPONS = DOMAIN_STRING
			+ "/index.php?m=Newthirdone&a=selectjiaxiquan";// 加息红包
	public static final String URL_SELECT_ENVELOPE = DOMAIN_STRING
			+ "/index.php?m=Newthirdone&a=selectHongbao";// 选择红包
	public static final String URL_SHARED_HONGBAO = DOMAIN_STRING
			+ "/index.php?m=Newthirdone&a=shareHongbao";// 分享红包

	public static final String URL_GET_TEAM_MEMBER_INFO = DOMAIN_STRING
			+ "index.php?m=newteamproduct&a=buying";// 团贷标投资页面

	/**
	 * Same string as URL_GET_MSGCODE, so both names reach the Interfacemember resband1 action.
	 */
	public static final String URL_MY_TIXIANMESSAGE = DOMAIN_STRING
			+ "index.php?m=Interfacemember&a=resband1";// 提现信息
	/**
	 * This and URL_SET_PAYPSWD are separate actions in different modules (newwuyimember and
	 * newmember), though their comments read the same.
	 */
	public static final String URL_PAYPSWD_SET = DOMAIN_STRING
			+ "index.php?m=newwuyimember&a=setzhifupasswordonly";// 设置支付密码
	public static final String URL_ALT_PAYPSWD2 = DOMAIN_STRING
			+ "index.php?m=newmember&a=changezhifupassword2";// 修改支付密码
	public static final String URL_SET_PAYPSWD = DOMAIN_STRING
			+ "index.php?m=newmember&a=setzhifupassword";// 设置支付密码
	public static final String URL_ALT_LOGINPSWD = DOMAIN_STRING
			+ "index.php?m=newmember&a=update";// 修改登录密码
	/**
	 * Step one of the phone change; URL_ALT_PHONENUMBER2 is step two in the same module.
	 */
	public static final String URL_ALT_PHONENUMBER1 = DOMAIN_STRING
			+ "index.php?m=newmember&a=changephone1";// 修改手机号(1)
	public static final String URL_ALT_PHONENUMBER2 = DOMAIN_STRING
			+ "index.php?m=newmember&a=changephone2";// 修改手机号(2)
	/**
	 * URL_ALT_PAYPSWD2 above is a separate second action in the same newmember module.
	 */
	public static final String URL_ALT_PAYPSWD = DOMAIN_STRING
			+ "index.php?m=newmember&a=changezhifupassword";// 改变支付密码
	public static final String URL_FIND_PAYPASSWORD = DOMAIN_STRING
			+ "/index.php?m=newmember&a=findzhifupassword";// 找回支付密码
	public static final String URL_XIN_SHOU_SUBMIT = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=xinshouSubmit";// 新手标提交
	public static final String URL_XIN_SHOU_BUY = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=xinshouBuy";// 新手标购买
	public static final String URL_XIN_SHOU_LIST = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=xinshouList";// 新手标列表
	public static final String URL_XIN_SHOU_DETAILS = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=xinshouDetail";// 新手标详情
	/**
	 * Identical value to URL_MY_TIXIANMESSAGE.
	 */
	public static final String URL_GET_MSGCODE = DOMAIN_STRING
			+ "index.php?m=Interfacemember&a=resband1";// 信息码
	public static final String URL_LOGIN = DOMAIN_STRING
			+ "index.php?m=newmember&a=phonelogin";// 登录
	/**
	 * Points at a standalone PHP script under zunxiangbaofu instead of the index.php router, so it
	 * carries no m/a parameters.
	 */
	public static final String URL_RENZHENG_ON = DOMAIN_STRING
			+ "/zunxiangbaofu/useornot.php";// 是否用了
	public static final String URL_VERIFY_PHONE = DOMAIN_STRING
			+ "index.php?m=newmember&a=verify";// 验证手机号
	public static final String URL_ALT_HEADIMG = DOMAIN_STRING
			+ "index.php?m=newmember&a=changepic";// 修改头像
	public static final String URL_HOME_NEWS_BASE = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=newsIndex";// 最新咨询
	public static final String URL_INVITE_FRIEND = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=inviteFriends";// 邀请好友
	public static final String URL_INVITE_CODE = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=getInviteCode";// 邀请码，发送邀请码，分享到朋友圈
	public static final String URL_HOME_CLOSE = DOMAIN_STRING
			+ "/index.php?m=Account&a=moneyBoxisclosed";// 当前暂未开通金额宝产品，敬请期待！
	public static final String URL_HUODONGLIST = DOMAIN_STRING
			+ "/index.php?m=Event&a=eventList";
	//获取手势密码
	public static final String URL_GESTURE_PASSWORD = DOMAIN_STRING+
			"/index.php?m=Newthirdone&a=gesturepwd";
	// 个人
	public static final String URL_MY_ZHAOCAI = DOMAIN_STRING
			+ "/index.php?m=Account&a=index";// 默认为招财界面
	public static final String URL_MY_MINGXI = DOMAIN_STRING
			+ "/index.php?m=Newthirdtwo&a=accountinfoDetail";// 账户详情
	/**
	 * First of two add-card steps; URL_MY_ADDBANKCARD2 differs only in the action name.
	 */
	public static final String URL_MY_ADDBANKCARD1 = DOMAIN_STRING
			+ "index.php?m=newbank&a=addbankcard1";// 添加银行卡
	public static final String URL_MY_ADDBANKCARD2 = DOMAIN_STRING
			+ "index.php?m=newbank&a=addbankcard2";// 添加银行卡
	// 常见问题
	public static final String URL_COMMONPROBLEM = DOMAIN_STRING
			+ "/index.php?m=helpcenter&a=catlist";
	/**
	 * Same helpcenter module as URL_COMMONPROBLEM, differing only in the action parameter.
	 */
	public static final String URL_CPANSWER = DOMAIN_STRING
			+ "/index.php?m=helpcenter&a=helplist";
	// 我的加息券
	public static final String URL_JIA_XIJUAN = DOMAIN_STRING
			+ "/index.php?m=Newthirdone&a=myJiaXiQuan";
	
	/*******************活期标相关接口***********************/
	// 活期标首页url
	public static final String URL_DEMAND_LISTS = DOMAIN_STRING
			+ "/index.php?m=Huoqibao&a=lists";
	// 活期标购买前调用,url
	public static final String URL_DEMAND_CHECKPURCHASE = DOMAIN_STRING
			+ "/index.php?m=Huoqibao&a=checkpurchase";
	// 活期标确认购买 机构版,url
	public static final String URL_DEMAND_PURCHASE = DOMAIN_STRING
			+ "/index.php?m=Huoqibao&a=purchase";
	// 活期标赎回前调用,url
	public static final String URL_DEMAND_CHECKWITHDRAWAL = DOMAIN_STRING
			+ "/index.php?m=Huoqibao&a=checkwithdrawal";
	// 活期标赎回,url
	public static final String URL_DEMAND_WITHDRAWAL = DOMAIN_STRING
			+ "/index.php?m=Huoqibao&a=withdrawal";
	// 活期标转入(待审核）,url
	public static final String URL_DEMAND_TURNOUT = DOMAIN_STRING
			+ "/index.php?m=Huoqibao&a=turnout";
	// 活期标转让提交审核,url
	public static final String URL_DEMAND_TRANSFERRED = DOMAIN_STRING
			+ "/index.php?m=Huoqibao&a=transferred";
	// 活期标设置参加转让的签名,url
	public static final String URL_DEMAND_SETTING = DOMAIN_STRING
			+ "/index.php?m=Huoqibao&a=setting";
	
	// 我的金额宝初始化界面
	public static final String URL_PIGGY_PRODUCT_HOME = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=index";
	// 金额宝可用余额详情
	public static final String URL_PIGGY_BALANCE_ENOUGH = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=balanceEnough";
	// 计息时间
	public static final String URL_COMPUTE_PIGGY_DATA = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=selectRate";
	// 历史收益列表展示
	public static final String URL_PIGGY_HISTORY_DETAIL = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=logList";
	// 是否可以激活
	public static final String URL_PIGGY_ISACT = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=isActivate";
	// 第一步激活
	public static final String URL_ACT_PIGGY_STEPONE = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=setActivate";
	// 第二步激活
	public static final String URL_ACT_PIGGY_STEPTWO = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=submitActivate";
	// 我的金额宝续存
	public static final String URL_PIGGY_PRODUCT_XUCUN = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=renewAmount";
	// 我的金额宝续存提交
	public static final String URL_PIGGY_PRODUCT_XUCUN_COMMIT = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=submitRenew";
	// 我的金额宝 获取利率
	public static final String URL_PIGGY_PERCENT_LIST = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=getRate";
	// 金额宝页面跳转到协议页面
	public static final String URL_DEMAND_PIGGY_XIEYI = DOMAIN_STRING
			+ "/index.php?m=Moneybox&a=showProtocol&userid=";

	/** 发送安全码 */
	public final static String URL_VERIFY_SAFECODE = DOMAIN_STRING
			+ "/zunxiangbaofu/orderstepone.php";
	/** 获取银行卡列表 */
	public static final String URL_BAOFOO_BANKLIST = DOMAIN_STRING
			+ "/zunxiangbaofu/getbanks.php";
	/** 绑定银行卡 */
	public static final String URL_BIND_BANKCARD = DOMAIN_STRING
			+ "/zunxiangbaofu/bindbankcard.php";
	/** 保险下单 */
	public static final String URL_DINDAN_TIJIAO = DOMAIN_STRING
			+ "/index.php?m=Insure&a=InsureOrderAdd";
	/*************************************** 宝付支付相关接口 **********************************************/
	public final static String CHONGZHI_LIMIT = DOMAIN_STRING
			+ "/zunxiangbaofu/getminrecharge.php";
	/***************************** 云星支付 相关 ***********************************************************/
	// 提现和充值登录
	public static final String WEALTH_DENGLU = "http://host.example/xinbanceshibaofu/cheakon.php";
	
   // 充值登录隐秘模式

	public static final String ZHIFU_HIDDEN_MODE = DOMAIN_STRING
			+ "/renzhengzhifu/useornot.php";
	
	// 用户判断是否要开通宝付
	public static final String WEALTH_KAISHOU = "http://host.example/xinbanceshibaofu/cheakopen.php";
	// 充值创建订单号
	public static final String WEALTH_TRADENO = DOMAIN_STRING
			+ "/zunxiangbaofu/get_trade_no.php";
	// 充值创建订单请求
	public static final String WEALTH_ZHUNXIANG = DOMAIN_STRING
			+ "/zunxiangbaofu/createorder.php";

	// 云星提现
	// 实名绑卡
	public final static String WEALTH_BANKCARD = "http://host.example/xinbanceshibaofu/createorder.php";
	// 获取银行卡列表
	public final static String WEALTH_BANKLIST = DOMAIN_STRING
			+ "/zunxiangbaofu/getbankcard.php";

	/**
	 * 隐蔽模式充值
	 */

	public static final String BEIFOO_SENDCODE = DOMAIN_STRING
			+ "/index.php?m=Beifu&a=Codeissued";
	/**
	 * The Beifu entries all share the prefix DOMAIN_STRING + "/index.php?m=Beifu&a=" and differ
	 * only in the action.
	 */
	public static final String BEIFOO_ZHIFU = DOMAIN_STRING
			+ "/index.php?m=Beifu&a=payorder";
	/**
	 * The only action name in this group that carries an "_android" suffix.
	 */
	public static final String BEIFOO_CREATORDER = DOMAIN_STRING
			+ "/index.php?m=Beifu&a=createorder_android";
	public static final String BEIFOO_BANKLIST = DOMAIN_STRING
			+ "/index.php?m=Beifu&a=BankList";
	public static final String BEIFOO_BIND_INFO = DOMAIN_STRING
			+ "/index.php?m=Beifu&a=BindBank";

	public final static String URL_APP_START =  DOMAIN_STRING+"index.php?m=Appstart&a=index";
	
	/** 图片路径相关 */
	public static final int REQUEST_CODE_CAMERA = 201;
	/**
	 * The camera, album and crop request codes hold the distinct values 201, 202 and 203, so a
	 * result receiver can tell which request a result belongs to.
	 */
	public static final int REQUEST_CODE_ALBUM = 202;
	public static final int REQUEST_CODE_CROPIMG = 203;
	/**
	 * Not final, so it is not a compile-time constant. The static block below assigns it, and any
	 * code may reassign it.
	 */
	public static String CRASH_DIR;

	/** 崩溃日志存储路径设置 */
	static {
		try {
			// Concatenating a File with a String uses File.toString(), giving "<external storage
			// path>/zhaocai/crash1.0/" with a trailing slash, so a file name can be appended
			// directly.
			CRASH_DIR = Environment.getExternalStorageDirectory()
					+ "/zhaocai/crash1.0/";
			File file = new File(CRASH_DIR);
			// mkdirs also creates missing parent folders. Its boolean result is not checked, so
			// the directory can still be absent after this line.
			if (!file.exists())
				file.mkdirs();
		} catch (Exception e) {
			// Errors are only printed, so class initialisation still completes and CRASH_DIR keeps
			// whatever it held when the failure happened.
			e.printStackTrace();
		}
	}

}
