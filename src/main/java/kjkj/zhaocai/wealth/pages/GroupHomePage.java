/*
 * Builds the home screen. getHomeData posts the user id, onHomeResult parses the reply into banner
 * entries and typed product rows, and addHeaderView plus the two adapters put them on screen. Each
 * product row is a HomeObject whose type number, 1 to 6, picks which nested entity is filled and
 * which block of the shared row layout is shown. Taps that need an account go through
 * checkIsLogin. Its server reply is routed by onIsLoginResult to login, a setup dialog, or a
 * purchase or detail page, depending on the row type and a click code. The lists, adapters, header
 * and dialogs are shared state, created in onBuild or on the first successful load and reused on
 * every refresh.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.AlertDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.ImagePool;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.HomeCircle1View;
import kjkj.zhaocai.wealth.widget.HomeCircleView;
import kjkj.zhaocai.wealth.widget.MarqueeText;
import kjkj.zhaocai.wealth.widget.PageIndicator;
import kjkj.zhaocai.wealth.widget.UiPagerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupHomePage extends PageSingle {

    /**
     * Request code for the message list page. A RESULT_OK reply to it in onPagementResult triggers
     * a full reload, so the unread marker is recomputed from the server.
     */
    private static final int REQUEST_MESSAGELIST =1;//消息列表请求码
    /**
     * Request code used only when onIsLoginResult sends a signed-out user to LoginPage. The home
     * data is reloaded only if the reply is RESULT_OK and its bundle carries login set to true.
     */
    private static final int REQUEST_LOGIN_HOME = 2;//登录请求码
    /**
     * One two-button dialog shared by all three setup branches of onIsLoginResult. Each branch
     * sets its own message and positive action right before show, so the button always matches the
     * latest state received.
     */
    TwoButtonDialog twoDialog = null;
    /**
     * Top bar entry. At click time it opens either LoginPage or the message list, depending on
     * whether App holds user data.
     */
    TextView appImage = null;
    /**
     * Shown only when the home reply's accountchangeshu is above zero. It stays hidden for the -1
     * default when the key is absent.
     */
    ImageView messageStatu = null;
    ListView listView = null;
    FrameLayout noticeFrame = null;
    MarqueeText noticeText = null;
    ImageView noticeClose = null;
    /**
     * Floating image button, configured on each successful load from the optional h5icon object in
     * the home reply.
     */
    ImageView h5Image = null;
    /**
     * Holds the looping loading animation while a home request is in flight. onHomeResult clears
     * it first on every outcome.
     */
    ImageView loadImage = null;
    /**
     * Banner and notice header. It is inflated on the first successful load, then stays attached
     * to listView and is only updated.
     */
    View headerView = null;
    /**
     * The adapters hold the banner list by reference. onHomeResult builds a new list each time and
     * passes it in, so an adapter never sees a list that is still being filled.
     */
    BannerAdapter bannerAdapter = null;
    List<BannerObject> bannerlist = null;
    /**
     * Created on the first successful load. Later loads swap its list through updateData instead
     * of resetting the ListView adapter.
     */
    HomeAdapter homeAdapter = null;
    List<HomeObject> datalist = null;
    /**
     * Covers the checkIsLogin round trip. It is shown before the request and hidden first thing in
     * onIsLoginResult.
     */
    LoadingDialog loadDialog = null;
    /**
     * Used both for the no-purchase-right message in onIsLoginResult and for the moneybox notice
     * after a successful home load.
     */
    AlertDialog alertDialog = null;
    /*banner*/
    UiPagerView pageView = null;
    /**
     * The pager is sized in addHeaderView to a 640:240 ratio of screen width. The indicator
     * follows it through a position listener and gets its page count from the banner list size.
     */
    PageIndicator indicator = null;

    /*广告*/
    int h5icon_needconfirmornot=-1;
    /**
     * The h5icon title and link live in fields rather than locals because the h5Image click
     * listener reads them at tap time. They keep the last values received. h5icon_needconfirmornot
     * stays -1 until an h5icon object arrives, and -1 makes a tap do nothing.
     */
    String h5icon_title = "";
    String h5icon_weburl = "";
    /*
     * needconfirmornot :1=需要验证登录，0=无需验证登录
     */

    /**************************************************************************************************************
     * ---------------------------------------页面------------------------------------------
     **************************************************************************************************************/
    /* 启动Banner页面 */
    private void startBannerClick(BannerObject data) {
        // Opens a banner link in WebViewPage with sharing on, while clickH5Image passes isShare
        // false. The login requirement is checked by the caller in BannerAdapter before this runs.
        PageIntent intent = new PageIntent(this, WebViewPage.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", data.webviewtitle);
        bundle.putString("url", data.webviewlink);
        bundle.putBoolean("isShare", true);
        intent.setExtras(bundle);
        startPagement(intent);
    }

    /* 是否登录 */
    private void checkIsLogin(final HomeObject data, final int clickId) {
        // The loading dialog is shown before the request. onIsLoginResult hides it on both the
        // success and the error path, so every call is balanced.
        loadDialog.show();
        JSONObject obj = new JSONObject();
        App app = (App) getApplication();
        UserData user = app.getUserData();
        try {
            // A signed-out user sends empty userid and token strings. The server can then answer
            // loginornot 0, which routes to LoginPage.
            obj.put("userid", user == null ? "" : user.getUserId());
            obj.put("token", user == null ? "" : user.getUserToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks end in onIsLoginResult. The error path passes null, which fails the
        // non-null check there and ends in the network failure toast.
        HttpRequest.getInstance().executePost(true, "https://api.example/xinbanceshibaofu/cheakon.php", obj, new HttpRequest.ResultListener() {

            @Override
            public void onRightResult(String response) {
                onIsLoginResult(response, data, clickId);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onIsLoginResult(null, data, clickId);
            }
        });
    }

    /* 是否登录的返回处理 loginornot：0=未登录 1=登录 */
    public void onIsLoginResult(String resposne, HomeObject data, int clickId) {
        // The dialog is hidden before parsing, so the spinner goes away even when parsing fails
        // and only a toast follows.
        loadDialog.hide();
        int loginornot = 0;
        int phoneornot = 0;
        int safecodeornot = 0;
        int idcardornot = 0;
        int haverightornot = 0;
        double balancemyzhaocai = 0.00;
        int balancebank = 0;
        LoginStatus loginStatus = null;
        try {
            // The reply holds a safejson string that SafeEncode decodes and that is then parsed
            // again. Every key is read with getInt or getDouble, so a missing or non-numeric key
            // throws and leaves loginStatus null. That case ends in the network failure toast
            // below.
            JSONObject json = new JSONObject(JSONUtils.removeBOM(resposne));
            String safejson = (String) json.get("safejson");
            safejson = SafeEncode.decodeZhaocai(safejson);
            JSONObject json1 = new JSONObject(safejson);
            loginornot = json1.getInt("loginornot");
            phoneornot = json1.getInt("phoneornot");
            safecodeornot = json1.getInt("safecodeornot");
            idcardornot = json1.getInt("idcardornot");
            haverightornot = json1.getInt("haverightornot");
            balancemyzhaocai = json1.getDouble("balancemyzhaocai");
            balancebank = json1.getInt("balancebank");
            // LoginStatus is built only after all seven values have parsed, so a non-null
            // loginStatus means a complete reply.
            loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot, idcardornot, haverightornot, balancemyzhaocai, balancebank);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resposne != null && loginStatus != null) {
            // loginornot 0 asks for login with REQUEST_LOGIN_HOME, so a successful login reloads
            // the home data. Values other than 0 and 1 fall through with no action and no message.
            if (loginStatus.getLoginornot() == 0) {
                doToast("您没有登录，请登录");
                PageIntent intent = new PageIntent(this, LoginPage.class);
                startPagementForResult(intent, REQUEST_LOGIN_HOME);
            } else if (loginStatus.getLoginornot() == 1) {//登录之后
                // The safe code and id card flags form four cases. Both 0 opens IdCardBuinessSet.
                // Safe code 0 with id card 1 opens BuinessSetPage. Safe code 1 with id card 0
                // opens CertificationPage. Only both set to 1 reaches the purchase logic. Any
                // other combination does nothing.
                if (loginStatus.getSafecodeornot() == 0 && loginStatus.getIdcardornot() == 0) {
                    twoDialog.setMessage("请设置交易密码");
                    // The positive action starts the setup page first and then hides the dialog,
                    // so the dialog is dismissed only once the next page has been launched.
                    twoDialog.setPositiveButton("确定", new PageDialog.OnClickListener() {

                        @Override
                        public void onClick(PageDialog dialog) {
                            PageIntent intent = new PageIntent(GroupHomePage.this, IdCardBuinessSet.class);
                            startPagement(intent);
                            dialog.hide();
                        }
                    });
                    twoDialog.show();
                } else if (loginStatus.getSafecodeornot() == 0 && loginStatus.getIdcardornot() == 1) {
                    twoDialog.setMessage("请设置交易密码");
                    twoDialog.setPositiveButton("确定", new PageDialog.OnClickListener() {
                        @Override
                        public void onClick(PageDialog dialog) {
                            PageIntent intent = new PageIntent(GroupHomePage.this, BuinessSetPage.class);
                            startPagement(intent);
                            dialog.hide();
                        }
                    });
                    twoDialog.show();
                } else if (loginStatus.getSafecodeornot() == 1 && loginStatus.getIdcardornot() == 0) {
                    twoDialog.setMessage("实名认证");
                    twoDialog.setPositiveButton("确定", new PageDialog.OnClickListener() {
                        @Override
                        public void onClick(PageDialog dialog) {
                            PageIntent intent = new PageIntent(GroupHomePage.this, CertificationPage.class);
                            startPagement(intent);
                            dialog.hide();
                        }
                    });
                    twoDialog.show();
                } else if (loginStatus.getSafecodeornot() == 1 && loginStatus.getIdcardornot() == 1) {
                    // haverightornot 0 shows the alert. Any value other than 0 or 1 ends silently.
                    if (loginStatus.getHaverightornot() == 0) {//0无购买权限
                        alertDialog.setMessage("您不能购买该产品，亲");
                        alertDialog.show();
                    } else if (loginStatus.getHaverightornot() == 1) {//1有购买权限
                        // From here the row type and clickId pick the target. The clickId values
                        // are wired in HomeAdapter: for types 1 and 2 only the progress circle
                        // calls in, with 3.
                        if (data.type == 1) {//type = 1 购买赎金盒
                            XuanObject xuanObject = data.xuanObject;
                            // Purchase opens only while groupproductschedule is below 1. For
                            // example, 0.85 opens PtoPurchase and 1.0 does nothing. xuanObject is
                            // non-null here because onHomeResult fills it for every type 1 row.
                            if (clickId == 3 && xuanObject.groupproductschedule < 1) {
                                StatService.onEvent(getApplicationContext(), "homepage_you_purchase", "pass", 1);
                                PageIntent intent = new PageIntent(this, PtoPurchase.class);
                                Bundle extras = new Bundle();
                                extras.putInt("productid", xuanObject.productid);
                                extras.putInt("salebegin", xuanObject.salebegin);
                                // The float rate goes out under the key getin. The int type 1
                                // separates this branch from the type 2 one, which opens the same
                                // page.
                                extras.putFloat("getin", xuanObject.groupproductrate);
                                extras.putInt("shengyujine", xuanObject.shengyujine);
                                extras.putInt("closetime", xuanObject.closetime);
                                extras.putInt("type", 1);
                                extras.putBoolean("isXieYi", false);
                                extras.putString("agreementwebview", xuanObject.agreementwebview);
                                intent.setExtras(extras);
                                startPagement(intent);
                            }
                        } else if (data.type == 2) {//type = 2 购买摇钱树
                            XueObject xueObject = data.xueObject;
                            // Same schedule rule as type 1. The extras come from xueObject and
                            // carry type 2.
                            if (clickId == 3 && xueObject.groupproductschedule < 1) {
                                StatService.onEvent(getApplicationContext(), "homepage_you_purchase", "pass", 1);
                                PageIntent intent = new PageIntent(this, PtoPurchase.class);
                                Bundle extras = new Bundle();
                                extras.putInt("productid", xueObject.productid);
                                extras.putInt("salebegin", xueObject.salebegin);
                                extras.putFloat("getin", xueObject.groupproductrate);
                                extras.putInt("shengyujine", xueObject.shengyujine);
                                extras.putInt("closetime", xueObject.closetime);
                                extras.putInt("type", 2);
                                extras.putBoolean("isXieYi", false);
                                extras.putString("agreementwebview", xueObject.agreementwebview);
                                intent.setExtras(extras);
                                startPagement(intent);
                            }
                        } else if (data.type == 3) {//存钱罐
                            CunObject cunObject = data.cunObject;
                            // clickId 1 comes from the non-activated piggy block and 2 from the
                            // activated block, as wired in HomeAdapter.
                            if (clickId == 1) {//详情
                                StatService.onEvent(getApplicationContext(), "homepage_cun_details", "pass", 1);
                                PageIntent intent = new PageIntent(this, PiggyUnActPage.class);
                                Bundle extras = new Bundle();
                                // PiggyUnActPage receives the raw is_activate value. For a clickId
                                // 1 tap it is any value other than 2, since only those rows show
                                // the block that sends 1.
                                extras.putInt("is_activate", cunObject.is_activate);
                                intent.setExtras(extras);
                                startPagement(intent);
                            } else if (clickId == 2) {//投资
                                StatService.onEvent(getApplicationContext(), "cun_renew", "pass", 1);
                                PageIntent intent = new PageIntent(this, PiggyProductPage.class);
                                startPagement(intent);
                            }
                        } else if (data.type == 4) {//活期宝
                            // clickId 1 is a tap on the whole block and 2 a tap on the invest
                            // button, which HomeAdapter shows when is_activate is 1.
                            if (clickId == 1) {//详情
                                StatService.onEvent(getApplicationContext(), "homepage_huo", "pass", 1);
                                PageIntent intent = new PageIntent(this, DemandTreasure.class);
                                startPagement(intent);
                            } else if (clickId == 2) {//立即投资
                                StatService.onEvent(getApplicationContext(), "homepage_huo_list", "pass", 1);
                                PageIntent intent = new PageIntent(this, DemandPrdocutList.class);
                                startPagement(intent);
                            }
                        } else if (data.type == 5) {//福
                            FuObject fuObject = data.fuObject;
                            // clickId 2 comes from the more button and 3 from the progress circle.
                            // Unlike types 1 and 2, this branch does not check
                            // groupproductschedule.
                            if (clickId == 2) {//详情
                                StatService.onEvent(getApplicationContext(), "homepage_you_more_ti", "pass", 1);
                                PageIntent intent = new PageIntent(this, ExperiencePage.class);
                                startPagement(intent);
                            } else if (clickId == 3) {//申购
                                StatService.onEvent(getApplicationContext(), "homepage_you_purchase_ti", "pass", 1);
                                PageIntent intent = new PageIntent(this, ExperiencePurchase.class);
                                Bundle extras = new Bundle();
                                // The start amount goes out under qishoujine and the step amount
                                // dizengjine under step_min, which are different key names from
                                // the PtoPurchase branches.
                                extras.putInt("qishoujine", fuObject.salebegin);
                                extras.putInt("productid", fuObject.productid);
                                extras.putInt("shengyujine", fuObject.shengyujine);
                                extras.putInt("step_min", fuObject.dizengjine);
                                extras.putBoolean("isXieYi", false);
                                extras.putString("agreementwebview", fuObject.agreementwebview);
                                intent.setExtras(extras);
                                startPagement(intent);
                            }
                        } else if (data.type == 6) {//新
                            // The type 6 progress circle sends clickId 2, the only code handled
                            // here.
                            if (clickId == 2) {//购买
                                StatService.onEvent(getApplicationContext(), "homepage_xin_purchase", "pass", 1);
                                PageIntent intent = new PageIntent(this, BeginnerPurchase.class);
                                Bundle extras = new Bundle();
                                extras.putBoolean("isXieYi", false);
                                intent.setExtras(extras);
                                startPagement(intent);
                            }
                        }
                    }
                }
            }
        } else doToast("网络连接失败");
    }


    /**************************************************************************************************************
     * ---------------------------------------PageSingle要的东西------------------------------------------
     **************************************************************************************************************/
    @Override
    public void onBuild() {
        // The layout is set before any findViewById. The dialogs and views are created before
        // getHomeData because the loading animation and onHomeResult both use them.
        super.onBuild();
        setContentView(R.layout.group_home_page);
        twoDialog = new TwoButtonDialog(this);
        loadDialog = new LoadingDialog(this);
        alertDialog = new AlertDialog(getActivity());
        appImage = (TextView) findViewById(R.id.appImage);
        messageStatu = (ImageView) findViewById(R.id.messageStatu);
        listView = (ListView) findViewById(R.id.listView);
        h5Image = (ImageView) findViewById(R.id.h5Image);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        appImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App app = (App) getApplication();
                UserData user = app.getUserData();
                // Without a user, LoginPage opens with no request code, so returning from it does
                // not reload. A signed-in user gets the message list for a result, and a RESULT_OK
                // reply reloads.
                if (user == null) {
                    PageIntent intent = new PageIntent(GroupHomePage.this, LoginPage.class);
                    startPagement(intent);
                } else {
                    PageIntent intent = new PageIntent(GroupHomePage.this, MessageListPage.class);
                    startPagementForResult(intent, REQUEST_MESSAGELIST);
                }
            }
        });
        // First load. Later loads come from onMessage, onPagementResult after the message list or
        // a login, and nothing else in this class.
        getHomeData();
    }

    @Override
    public void onMessage(int message) {
        // Message 19 triggers a full reload. All other message codes are ignored.
        if (19 == message) {
            getHomeData();
        }
    }

    @Override
    public void onPagementResult(int requestCode, int resultCode, Bundle data) {
        // A RESULT_OK return from the message list reloads, so the unread marker reflects what was
        // read.
        if (requestCode == REQUEST_MESSAGELIST && resultCode == RESULT_OK) {//是否去阅读账户明细
            getHomeData();
        }
        if (requestCode == REQUEST_LOGIN_HOME && resultCode == RESULT_OK) {//是否是从登录页面过来
            // A null bundle, or a login flag that is missing or false, leaves the screen as it is.
            boolean isLogin = data != null && data.getBoolean("login");
            if (isLogin) {
                getHomeData();
            }
        }
    }

    @Override
    public void onFocus() {
        // The analytics session resumes here and pauses in onPause. The two calls must stay paired
        // per page.
        super.onFocus();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**************************************************************************************************************
     * ---------------------------------------其他------------------------------------------
     **************************************************************************************************************/
    /*填充header*/
    private void addHeaderView(List<BannerObject> bannerlist, int notice_is_popup, String notice_content) {
        // The header is inflated and added to listView only once. A second addHeaderView on each
        // refresh would stack duplicate headers above the rows.
        if (headerView == null) {
            headerView = getLayoutInflater().inflate(R.layout.header_home_view, null);
            pageView = (UiPagerView) headerView.findViewById(R.id.pagerView);
            indicator = (PageIndicator) headerView.findViewById(R.id.indicator);
            noticeFrame = (FrameLayout) headerView.findViewById(R.id.noticeFrame);
            noticeText = (MarqueeText) headerView.findViewById(R.id.noticeText);
            noticeClose = (ImageView) headerView.findViewById(R.id.noticeClose);
            int widthPixel = getResources().getDisplayMetrics().widthPixels;
            // The banner height keeps a 640:240 ratio of the screen width. A 1080 px wide screen
            // gives 1080 * 240 / 640 = 405 px; the integer math rounds down.
            int imageHeight = widthPixel * 240 / 640;
            android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight);
            pageView.setLayoutParams(lp);
            listView.addHeaderView(headerView);
        }
        // An empty banner list hides the whole header, including the notice strip inside it.
        headerView.setVisibility(bannerlist.size() == 0 ? View.GONE : View.VISIBLE);
        // Auto turning starts only with at least two banners. With a single banner there is no
        // other page to turn to.
        if (bannerlist.size() > 1) pageView.startAutoTurn();
        // The listener is set again on each refresh. It keeps the indicator's highlighted page in
        // step with the pager position.
        pageView.setPositionListener(new UiPagerView.PositionListener() {
            @Override
            public void onPositionChange(int position) {
                indicator.setPageIndex(position);
            }
        });
        indicator.setPageCount(bannerlist.size());
        // The pager adapter is created once. Later loads only swap the list and notify, so the
        // pager keeps its adapter instance.
        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(getLayoutInflater(), bannerlist);
            pageView.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.updateData(bannerlist);
        }
        /*更新公告*/
        final App app = (App) getApplication();
        // The notice strip shows only when the server's is_popup is 1 and the App urgent-notice
        // flag is true. The close button writes false to that same flag through setUrgentNotice
        // and hides the strip at once.
        noticeFrame.setVisibility(notice_is_popup == 1 ? app.getUrgentNotice() ? View.VISIBLE : View.GONE : View.GONE);
        noticeText.setText(notice_content);
        noticeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeFrame.setVisibility(View.GONE);
                app.setUrgentNotice(false);
            }
        });
    }

    /*获取数据*/
    private void getHomeData() {
        // The loading animation starts before the request. onHomeResult clears it whichever
        // callback fires.
        AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
        loadImage.setImageDrawable(drawable);
        loadImage.setVisibility(View.VISIBLE);
        drawable.start();
        JSONObject params = new JSONObject();
        App app = (App) getApplication();
        UserData user = app.getUserData();
        try {
            // When signed out, an empty userid is sent and the request goes out anyway.
            params.put("userid", user == null ? "" : user.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks end in onHomeResult. The error path passes null, which onHomeResult turns
        // into the network failure text.
        HttpRequest.getInstance().executePost(true, "http://home.example//index.php?m=Newthirdtwo&a=index", params, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String response) {
                onHomeResult(response);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onHomeResult(null);
            }
        });
    }

    /*banner实体*/
    class BannerObject {
        /**
         * One banner entry. needconfirmornot 0 opens the link directly, 1 requires App user data
         * or sends the user to LoginPage, and any other value makes a tap do nothing.
         */
        public BannerObject(int id, String webviewtitle, String webviewpic, String webviewlink, int needconfirmornot) {
            this.id = id;
            this.webviewtitle = webviewtitle;
            this.webviewpic = webviewpic;
            this.webviewlink = webviewlink;
            this.needconfirmornot=needconfirmornot;
        }

        int id = 0;
        String webviewtitle = null;
        String webviewpic = null;
        String webviewlink = null;
        int needconfirmornot = -1;
    }

    /*返回首页*/
    private void onHomeResult(String response) {
        // The loading image is cleared before parsing, so it disappears on success, error and
        // parse failure alike.
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        // New lists are built on each call and handed to the adapters via updateData. Rows from an
        // earlier load are dropped, not merged.
        bannerlist = new ArrayList<GroupHomePage.BannerObject>();
        datalist = new ArrayList<HomeObject>();
        // error_code stays -1 when the reply cannot be parsed at all, which leads to the toast
        // branch below.
        int error_code = -1;
        String message = "";
        int accountchangeshu = -1;
        int notice_is_popup = -1;
        String notice_content = "";
        int moneybox_notice_is_popup = -1;
        String moneybox_notice_content = "";
        int h5icon_is_popup = -1;
        String h5icon_icon = "";
        try {
            // A null response throws here, and the catch picks the network failure string. Any
            // other parse failure picks the JSON failure string.
            JSONObject json = new JSONObject(response);
            error_code = JSONUtils.getJSONInt(json, "error_code");
            message = JSONUtils.getJSONString(json, "message");
            accountchangeshu = JSONUtils.getJSONInt(json, "accountchangeshu");
            // Lists and notices are read only when error_code is 0. If a later step throws after
            // that, error_code is still 0, so the entries added so far are shown and the failure
            // text is not.
            if (error_code == 0) {
                //banner数据
                String data = JSONUtils.getJSONArrayText(json, "banners");
                // Each banner object becomes one BannerObject, in array order, which is also the
                // pager order.
                JSONArray array = new JSONArray(data);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject child = array.getJSONObject(i);
                    int id = JSONUtils.getJSONInt(child, "id");
                    String webviewtitle = JSONUtils.getJSONString(child, "webviewtitle");
                    String webviewpic = JSONUtils.getJSONString(child, "webviewpic");
                    String webviewlink = JSONUtils.getJSONString(child, "webviewlink");
                    int needconfirmornot = JSONUtils.getJSONInt(child, "needconfirmornot");
                    BannerObject banner = new BannerObject(id, webviewtitle, webviewpic, webviewlink, needconfirmornot);
                    bannerlist.add(banner);
                }
                //详细数据
                data = JSONUtils.getJSONArrayText(json, "data");
                // The same array variable is reused for the product rows. Each element becomes one
                // HomeObject, so row order follows the server order.
                array = new JSONArray(data);
                length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject child = array.getJSONObject(i);
                    // type decides which entity is built. A type outside 1 to 6 still adds a
                    // HomeObject with every entity null, and HomeAdapter shows it as a row with
                    // all blocks hidden.
                    int type = JSONUtils.getJSONInt(child, "type");

                    // All six entities start null, so only the one matching type is set. Consumers
                    // read only the field for that type.
                    XuanObject xuanObject = null;
                    XueObject xueObject = null;
                    CunObject cunObject = null;
                    HuoObject huoObject = null;
                    FuObject fuObject = null;
                    XinObject xinObject = null;
                    //选赎金盒
                    if (type == 1) {
                        // Type 1 and type 2 read identical keys. They differ only in which entity
                        // class receives them.
                        int id = JSONUtils.getJSONInt(child, "id");
                        String groupproductname = JSONUtils.getJSONString(child, "groupproductname");
                        float groupproductschedule = JSONUtils.getJSONFloat(child, "groupproductschedule");
                        int productid = JSONUtils.getJSONInt(child, "productid");
                        float groupproductrate = JSONUtils.getJSONFloat(child, "groupproductrate");
                        int closetime = JSONUtils.getJSONInt(child, "closetime");
                        int salebegin = JSONUtils.getJSONInt(child, "salebegin");
                        int shengyujine = JSONUtils.getJSONInt(child, "shengyujine");
                        String agreementwebview = JSONUtils.getJSONString(child, "agreementwebview");
                        xuanObject = new XuanObject(id, groupproductname, groupproductschedule, productid, groupproductrate, closetime, salebegin, shengyujine, agreementwebview);
                        //摇钱树
                    } else if (type == 2) {
                        int id = JSONUtils.getJSONInt(child, "id");
                        String groupproductname = JSONUtils.getJSONString(child, "groupproductname");
                        float groupproductschedule = JSONUtils.getJSONFloat(child, "groupproductschedule");
                        int productid = JSONUtils.getJSONInt(child, "productid");
                        float groupproductrate = JSONUtils.getJSONFloat(child, "groupproductrate");
                        int closetime = JSONUtils.getJSONInt(child, "closetime");
                        int salebegin = JSONUtils.getJSONInt(child, "salebegin");
                        int shengyujine = JSONUtils.getJSONInt(child, "shengyujine");
                        String agreementwebview = JSONUtils.getJSONString(child, "agreementwebview");
                        xueObject = new XueObject(id, groupproductname, groupproductschedule, productid, groupproductrate, closetime, salebegin, shengyujine, agreementwebview);
                        //存钱罐
                    } else if (type == 3) {
                        // is_activate 2 selects the activated piggy block in HomeAdapter. lastdays
                        // and days feed its progress ratio there.
                        int is_activate = JSONUtils.getJSONInt(child, "is_activate");
                        String getpersent = JSONUtils.getJSONString(child, "getpersent");
                        int minmoney = JSONUtils.getJSONInt(child, "minmoney");
                        float amount = JSONUtils.getJSONFloat(child, "amount");
                        int lastdays = JSONUtils.getJSONInt(child, "lastdays");
                        int days = JSONUtils.getJSONInt(child, "days");
                        cunObject = new CunObject(is_activate, getpersent, minmoney, amount, lastdays, days);
                        //活期宝
                    } else if (type == 4) {
                        // Type 4 keeps only the activation state, rate text and minimum.
                        // is_activate picks which action control HomeAdapter shows.
                        int is_activate = JSONUtils.getJSONInt(child, "is_activate");
                        String getpersent = JSONUtils.getJSONString(child, "getpersent");
                        int minmoney = JSONUtils.getJSONInt(child, "minmoney");
                        huoObject = new HuoObject(is_activate, getpersent, minmoney);
                        //福
                    } else if (type == 5) {
                        // Type 5 has no id key but reads dizengjine, which later goes to
                        // ExperiencePurchase as step_min.
                        int productid = JSONUtils.getJSONInt(child, "productid");
                        String groupproductname = JSONUtils.getJSONString(child, "groupproductname");
                        float groupproductschedule = JSONUtils.getJSONFloat(child, "groupproductschedule");
                        float groupproductrate = JSONUtils.getJSONFloat(child, "groupproductrate");
                        int closetime = JSONUtils.getJSONInt(child, "closetime");
                        int salebegin = JSONUtils.getJSONInt(child, "salebegin");
                        int dizengjine = JSONUtils.getJSONInt(child, "dizengjine");
                        int shengyujine = JSONUtils.getJSONInt(child, "shengyujine");
                        String agreementwebview = JSONUtils.getJSONString(child, "agreementwebview");
                        fuObject = new FuObject(productid, groupproductname, groupproductschedule, groupproductrate, closetime, salebegin, dizengjine, shengyujine, agreementwebview);
                        //新手
                    } else if (type == 6) {
                        String groupproductname = JSONUtils.getJSONString(child, "groupproductname");
                        // The type 6 reply has no schedule key, so 0 is used for its progress
                        // circle.
                        float groupproductschedule = 0;
                        float groupproductrate = JSONUtils.getJSONFloat(child, "groupproductrate");
                        int closetime = JSONUtils.getJSONInt(child, "closetime");
                        xinObject = new XinObject(groupproductname, groupproductschedule, groupproductrate, closetime);
                    }
                    HomeObject homeObject = new HomeObject(type, xuanObject, xueObject, cunObject, huoObject, fuObject, xinObject);
                    datalist.add(homeObject);
                }
                // notice, moneybox_notice and h5icon are optional objects. Each is read only when
                // getJSONObjectText reports it present; otherwise the -1 and empty defaults above
                // stay.
                if (JSONUtils.getJSONObjectText(json, "notice")) {
                    JSONObject jons = json.getJSONObject("notice");
                    notice_is_popup = JSONUtils.getJSONInt(jons, "is_popup");
                    notice_content = JSONUtils.getJSONString(jons, "content");
                }
                if (JSONUtils.getJSONObjectText(json, "moneybox_notice")) {
                    JSONObject jons = json.getJSONObject("moneybox_notice");
                    moneybox_notice_is_popup = JSONUtils.getJSONInt(jons, "is_popup");
                    moneybox_notice_content = JSONUtils.getJSONString(jons, "content");
                }
                if (JSONUtils.getJSONObjectText(json, "h5icon")) {
                    // The h5icon values are written to fields, not locals, so the click listener
                    // set below reads the newest title, link and login rule.
                    JSONObject jons = json.getJSONObject("h5icon");
                    h5icon_is_popup = JSONUtils.getJSONInt(jons, "is_popup");
                    h5icon_title = JSONUtils.getJSONString(jons, "title");
                    h5icon_icon = JSONUtils.getJSONString(jons, "icon");
                    h5icon_weburl = JSONUtils.getJSONString(jons, "weburl");
                    h5icon_needconfirmornot = JSONUtils.getJSONInt(jons,"needconfirmornot");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message is chosen from resources here. It reaches the screen only when
            // error_code is not 0, which is the usual case after a parse failure.
            message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
        }
        /*界面更新*/
        if (error_code == 0) {
            // The header is filled even with no banners, because addHeaderView is also where it
            // gets hidden.
            addHeaderView(bannerlist, notice_is_popup, notice_content);
            if (homeAdapter == null) {
                homeAdapter = new HomeAdapter(getLayoutInflater(), datalist);
                listView.setAdapter(homeAdapter);
            } else {
                homeAdapter.updateData(datalist);
            }
            // Any positive accountchangeshu shows the marker. 0 or the -1 default hides it.
            messageStatu.setVisibility(accountchangeshu > 0 ? View.VISIBLE : View.GONE);
            // The moneybox alert appears on every successful load while the server keeps is_popup
            // at 1, including reloads after login or the message list.
            if (moneybox_notice_is_popup == 1) {
                alertDialog.setMessage(moneybox_notice_content);
                alertDialog.show();
            }
            /*h5Image*/
            h5Image.setVisibility(h5icon_is_popup == 1 ? View.VISIBLE : View.GONE);
            // The icon is loaded even when the button is hidden, using whatever string came with
            // h5icon or the empty default.
            ImagePool.getInstance().displayCloudImage(h5Image, h5icon_icon);
            // The listener reads the h5icon fields at tap time. needconfirmornot 0 opens directly,
            // 1 requires App user data or goes to LoginPage, and other values such as the -1
            // default do nothing.
            h5Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (h5icon_needconfirmornot == 0) {
                        clickH5Image(h5icon_weburl, h5icon_title);
                    } else if (h5icon_needconfirmornot == 1) {
                        App app = (App) getApplication();
                        if (app.getUserData() != null) {
                            clickH5Image(h5icon_weburl, h5icon_title);
                        } else {
                            PageIntent intent = new PageIntent(GroupHomePage.this, LoginPage.class);
                            startPagement(intent);
                        }
                    }
                }
            });
        } else if (error_code == 2) {
            // Error code 2 clears the stored token and sends the user to LoginPage without a
            // request code, so returning does not reload by itself.
            App app = (App) getApplication();
            app.setUserToken(null);
            PageIntent intent = new PageIntent(this, LoginPage.class);
            startPagement(intent);
        } else {
            // Any other code, including -1 after a parse failure, shows message: either the server
            // text or the resource string chosen in the catch.
            doToast(message);
        }
    }

    /*打开H5页面*/
    private void clickH5Image(String url, String title) {
        // Like startBannerClick but with sharing off. The caller has already applied the h5icon
        // login rule.
        PageIntent intent = new PageIntent(this, WebViewPage.class);
        Bundle extras = new Bundle();
        extras.putBoolean("isShare", false);
        extras.putString("url", url);
        extras.putString("title", title);
        intent.setExtras(extras);
        startPagement(intent);
    }

    /*存钱实体*/
    class CunObject {
        /**
         * Piggy bank row data. is_activate 2 selects the activated block with amount and day
         * progress. Other values select the non-activated block, where 0 also shows the more
         * marker and the larger start message.
         */
        public CunObject(int is_activate, String getpersent, int minmoney, float amount, int lastdays, int days) {
            this.is_activate = is_activate;
            this.getpersent = getpersent;
            this.minmoney = minmoney;
            this.amount = amount;
            this.lastdays = lastdays;
            this.days = days;
        }

        int is_activate = -1;
        String getpersent = null;
        int minmoney = 0;
        float amount = 0;
        int lastdays = 0;
        int days = 0;
    }

    /*尝鲜实体*/
    class FuObject {
        /**
         * Type 5 row data. Unlike the type 1 and 2 entities it has no id but carries dizengjine,
         * which is passed on as step_min.
         */
        public FuObject(int productid, String groupproductname, float groupproductschedule, float groupproductrate,
                        int closetime, int salebegin, int dizengjine, int shengyujine, String agreementwebview) {
            this.productid = productid;
            this.groupproductname = groupproductname;
            this.groupproductschedule = groupproductschedule;
            this.groupproductrate = groupproductrate;
            this.closetime = closetime;
            this.salebegin = salebegin;
            this.dizengjine = dizengjine;
            this.shengyujine = shengyujine;
            this.agreementwebview = agreementwebview;
        }

        int productid = 0;
        String groupproductname = null;
        float groupproductschedule = 0;
        float groupproductrate = 0;
        int closetime = 0;
        int salebegin = 0;
        int dizengjine = 0;
        int shengyujine = 0;
        String agreementwebview = null;
    }

    /*活期宝实体*/
    class HuoObject {
        /**
         * Demand row data. is_activate 0 shows the details marker and 1 the invest button; other
         * values show neither.
         */
        public HuoObject(int is_activate, String getpersent, int minmoney) {
            this.is_activate = is_activate;
            this.getpersent = getpersent;
            this.minmoney = minmoney;
        }

        int is_activate = -1;
        String getpersent = null;
        int minmoney = 0;
    }

    /*新手福*/
    class XinObject {
        /**
         * Type 6 row data. onHomeResult always builds it with groupproductschedule 0.
         */
        String groupproductname = null;
        float groupproductschedule = 0;
        float groupproductrate = 0;
        int closetime = 0;

        public XinObject(String groupproductname, float groupproductschedule, float groupproductrate, int closetime) {
            this.groupproductname = groupproductname;
            this.groupproductschedule = groupproductschedule;
            this.groupproductrate = groupproductrate;
            this.closetime = closetime;
        }
    }

    /*选赎金实体*/
    class XuanObject {
        /**
         * Type 1 row data. groupproductschedule drives the progress circle and allows purchase in
         * onIsLoginResult only while below 1.
         */
        public XuanObject(int id, String groupproductname, float groupproductschedule, int productid, float groupproductrate, int closetime, int salebegin, int shengyujine, String agreementwebview) {
            this.id = id;
            this.groupproductname = groupproductname;
            this.groupproductschedule = groupproductschedule;
            this.productid = productid;
            this.groupproductrate = groupproductrate;
            this.closetime = closetime;
            this.salebegin = salebegin;
            this.shengyujine = shengyujine;
            this.agreementwebview = agreementwebview;
        }

        int id = 0;
        String groupproductname = null;
        float groupproductschedule = 0;
        int productid = 0;
        float groupproductrate = 0;
        int closetime = 0;
        int salebegin = 0;
        int shengyujine = 0;
        String agreementwebview = null;
    }

    /*摇钱树实体*/
    class XueObject {
        /**
         * Type 2 row data with the same fields as XuanObject. It is parsed and routed the same
         * way, but its purchase and detail extras carry type 2.
         */
        public XueObject(int id, String groupproductname, float groupproductschedule, int productid, float groupproductrate, int closetime, int salebegin, int shengyujine, String agreementwebview) {
            this.id = id;
            this.groupproductname = groupproductname;
            this.groupproductschedule = groupproductschedule;
            this.productid = productid;
            this.groupproductrate = groupproductrate;
            this.closetime = closetime;
            this.salebegin = salebegin;
            this.shengyujine = shengyujine;
            this.agreementwebview = agreementwebview;
        }

        int id = 0;
        String groupproductname = null;
        float groupproductschedule = 0;
        int productid = 0;
        float groupproductrate = 0;
        int closetime = 0;
        int salebegin = 0;
        int shengyujine = 0;
        String agreementwebview = null;
    }

    /*所有实体*/
    class HomeObject {
        /**
         * type picks the non-null member: 1 xuanObject, 2 xueObject, 3 cunObject, 4 huoObject, 5
         * fuObject, 6 xinObject. The others stay null, and every entity is null for other types.
         */
        int type = 0;
        XuanObject xuanObject = null;
        XueObject xueObject = null;
        CunObject cunObject = null;
        HuoObject huoObject = null;
        FuObject fuObject = null;
        XinObject xinObject = null;

        public HomeObject(int type, XuanObject xuanObject, XueObject xueObject, CunObject cunObject, HuoObject huoObject, FuObject fuObject, XinObject xinObject) {
            this.type = type;
            this.xuanObject = xuanObject;
            this.xueObject = xueObject;
            this.cunObject = cunObject;
            this.huoObject = huoObject;
            this.fuObject = fuObject;
            this.xinObject = xinObject;
        }
    }

    /*Banner适配器*/
    private class BannerAdapter extends BaseAdapter {
        /**
         * Feeds banner pages to UiPagerView. getView reads entries straight from datalist by
         * position.
         */
        LayoutInflater inflater = null;
        List<BannerObject> datalist = null;

        public BannerAdapter(LayoutInflater inflater, List<BannerObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * Swaps in the new list reference and notifies the pager. The list is not copied, so it
         * must not be changed afterwards.
         */
        public void updateData(List<BannerObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The page count equals the banner count. It matches the count given to the indicator
            // in addHeaderView.
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views may be recycled. The image and the click listener are both reset for the
            // current position, so a reused view never keeps an older banner's link.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pageview, null);
            }
            final BannerObject data = datalist.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ImagePool.getInstance().displayCloudImage(imageView, data.webviewpic);/*数据显示*/
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same login rule as the h5 button: 0 opens directly, 1 needs App user data or
                    // opens LoginPage, and other values do nothing.
                    if (data.needconfirmornot == 0) {
                        startBannerClick(data);
                    } else if (data.needconfirmornot == 1) {
                        App app = (App) getApplication();
                        if (app.getUserData() != null) {
                            startBannerClick(data);
                        } else {
                            PageIntent intent = new PageIntent(GroupHomePage.this, LoginPage.class);
                            startPagement(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /*所有适配器*/
    class HomeAdapter extends BaseAdapter {
        /**
         * Every row inflates the same item layout holding all six product blocks. getView shows
         * only the block for the row's type and fills it.
         */
        LayoutInflater inflater = null;
        List<HomeObject> datalist = null;

        public HomeAdapter(LayoutInflater inflater, List<HomeObject> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        /**
         * Swaps in the new list reference and notifies the ListView. The list is not copied.
         */
        public void updateData(List<HomeObject> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One row per HomeObject, including rows of unknown type, which render with every
            // block hidden.
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            /******************************初始化控件***********************************/
            if (convertView == null) {
                // Only a missing view is inflated. A recycled view keeps its previous texts,
                // animations and listeners until they are set again below.
                convertView = inflater.inflate(R.layout.item_home_page, null);
            }
            /*摇钱树模块*/
            LinearLayout xueLayout = (LinearLayout) convertView.findViewById(R.id.xueLayout);
            // All block views are looked up on every call, since the row can be any type and the
            // layout holds every block.
            TextView xueTitle = (TextView) convertView.findViewById(R.id.xueTitle);
            FrameLayout xueMore = (FrameLayout) convertView.findViewById(R.id.xueMore);
            TextView xueYu = (TextView) convertView.findViewById(R.id.xueYu);
            TextView xueFeng = (TextView) convertView.findViewById(R.id.xueFeng);
            HomeCircleView xueView = (HomeCircleView) convertView.findViewById(R.id.xueView);
            /*赎金盒模块*/
            LinearLayout xuanLayout = (LinearLayout) convertView.findViewById(R.id.xuanLayout);
            TextView xuanTitle = (TextView) convertView.findViewById(R.id.xuanTitle);
            FrameLayout xuanMore = (FrameLayout) convertView.findViewById(R.id.xuanMore);
            TextView xuanYu = (TextView) convertView.findViewById(R.id.xuanYu);
            TextView xuanFeng = (TextView) convertView.findViewById(R.id.xuanFeng);
            HomeCircleView xuanView = (HomeCircleView) convertView.findViewById(R.id.xuanView);
            /*存钱模块*/
            LinearLayout cunLayout = (LinearLayout) convertView.findViewById(R.id.cunLayout);
            TextView cunTitle = (TextView) convertView.findViewById(R.id.cunTitle);
            TextView cunMore = (TextView) convertView.findViewById(R.id.cunMore);
            TextView cunYu = (TextView) convertView.findViewById(R.id.cunYu);
            TextView cunMessage = (TextView) convertView.findViewById(R.id.cunMessage);
            /*存钱罐（激活）模块*/
            LinearLayout cunHuoLayout = (LinearLayout) convertView.findViewById(R.id.cunHuoLayout);
            TextView cunHuoTitle = (TextView) convertView.findViewById(R.id.cunHuoTitle);
            TextView cunHuoAccount = (TextView) convertView.findViewById(R.id.cunHuoAccount);
            TextView cunHuoYu = (TextView) convertView.findViewById(R.id.cunHuoYu);
            TextView cunHuoFeng = (TextView) convertView.findViewById(R.id.cunHuoFeng);
            HomeCircle1View cunHuoView = (HomeCircle1View) convertView.findViewById(R.id.cunHuoView);
            /*活期宝模块*/
            LinearLayout huoLayout = (LinearLayout) convertView.findViewById(R.id.huoLayout);
            TextView huoTitle = (TextView) convertView.findViewById(R.id.huoTitle);
            TextView huoMore = (TextView) convertView.findViewById(R.id.huoMore);
            FrameLayout huoYongMore = (FrameLayout) convertView.findViewById(R.id.huoYongMore);
            TextView huoYu = (TextView) convertView.findViewById(R.id.huoYu);
            TextView huoMessage = (TextView) convertView.findViewById(R.id.huoMessage);
            /*新福/尝鲜*/
            LinearLayout fuLayout = (LinearLayout) convertView.findViewById(R.id.fuLayout);
            TextView fuTitle = (TextView) convertView.findViewById(R.id.fuTitle);
            FrameLayout fuMore = (FrameLayout) convertView.findViewById(R.id.fuMore);
            TextView fuYu = (TextView) convertView.findViewById(R.id.fuYu);
            TextView fuFeng = (TextView) convertView.findViewById(R.id.fuFeng);
            HomeCircleView fuView = (HomeCircleView) convertView.findViewById(R.id.fuView);
            /*新手模块*/
            LinearLayout xinLayout = (LinearLayout) convertView.findViewById(R.id.xinLayout);
            TextView xinTitle = (TextView) convertView.findViewById(R.id.xinTitle);
            TextView xinYu = (TextView) convertView.findViewById(R.id.xinYu);
            TextView xinFeng = (TextView) convertView.findViewById(R.id.xinFeng);
            HomeCircleView xinView = (HomeCircleView) convertView.findViewById(R.id.xinView);
			/******************************控件事件处理***********************************/
            final HomeObject object = datalist.get(position);
            /*控制显示隐藏*/
            xuanLayout.setVisibility(object.type == 1 ? View.VISIBLE : View.GONE); //赎金盒
            // The visibility of every block is set on each call because a recycled view may have
            // shown another type. Only the block for this row's type stays visible.
            xueLayout.setVisibility(object.type == 2 ? View.VISIBLE : View.GONE); //摇钱树
            // Type 3 splits on is_activate: 2 shows cunHuoLayout and any other value shows
            // cunLayout. The nested check runs only for type 3, where cunObject is non-null.
            cunLayout.setVisibility(object.type == 3 ? object.cunObject.is_activate == 2 ? View.GONE : View.VISIBLE : View.GONE); //存钱罐（未激活或者1块钱）
            cunHuoLayout.setVisibility(object.type == 3 ? object.cunObject.is_activate == 2 ? View.VISIBLE : View.GONE : View.GONE); //存钱罐（激活）
            huoLayout.setVisibility(object.type == 4 ? View.VISIBLE : View.GONE); //活期宝
            fuLayout.setVisibility(object.type == 5 ? View.VISIBLE : View.GONE); //福
            xinLayout.setVisibility(object.type == 6 ? View.VISIBLE : View.GONE); //新手专享
            /*赎金盒*/
            if (object.type == 1) {
                // A tap on the block opens the product detail, the more button opens the list, and
                // the progress circle asks for purchase through checkIsLogin with clickId 3.
                final XuanObject xuanObject = object.xuanObject;
                xuanTitle.setText(xuanObject.groupproductname);
                // Rate and close time are shown as plain numbers via string concatenation. For
                // example, a rate of 8.5f shows as 8.5.
                xuanYu.setText(xuanObject.groupproductrate + "");
                xuanFeng.setText(xuanObject.closetime + "");
                xuanView.startProgressAnimation(xuanObject.groupproductschedule, true);
                xuanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(getApplicationContext(), "homepage_you_apply", "pass", 1);
                        PageIntent intent = new PageIntent(GroupHomePage.this, PtoDetailsPage.class);
                        Bundle extras = new Bundle();
                        extras.putInt("productid", xuanObject.productid);
                        extras.putInt("type", 1);
                        intent.setExtras(extras);
                        startPagement(intent);
                    }
                });
                xuanMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(getApplicationContext(), "homepage_you_more", "pass", 1);
                        PageIntent intent = new PageIntent(GroupHomePage.this, PtoListPage.class);
                        Bundle extras = new Bundle();
                        extras.putInt("type", 1);
                        intent.setExtras(extras);
                        startPagement(intent);
                    }
                });
                xuanView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkIsLogin(object, 3);
                    }
                });
                /*摇钱树*/
            } else if (object.type == 2) {
                final XueObject xueObject = object.xueObject;
                xueTitle.setText(xueObject.groupproductname);
                xueYu.setText(xueObject.groupproductrate + "");
                xueFeng.setText(xueObject.closetime + "");
                // The circle animates to the sale schedule. The same value later gates purchase in
                // onIsLoginResult.
                xueView.startProgressAnimation(xueObject.groupproductschedule, true);
                xueLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(getApplicationContext(), "homepage_you_apply", "pass", 1);
                        PageIntent intent = new PageIntent(GroupHomePage.this, PtoDetailsPage.class);
                        Bundle extras = new Bundle();
                        extras.putInt("productid", xueObject.productid);
                        extras.putInt("type", 2);
                        intent.setExtras(extras);
                        startPagement(intent);
                    }
                });
                xueMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(getApplicationContext(), "homepage_you_more", "pass", 1);
                        PageIntent intent = new PageIntent(GroupHomePage.this, PtoListPage.class);
                        Bundle extras = new Bundle();
                        extras.putInt("type", 2);
                        intent.setExtras(extras);
                        startPagement(intent);
                    }
                });
                xueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkIsLogin(object, 3);
                    }
                });
                /*存钱罐*/
            } else if (object.type == 3) {
                final CunObject cunObject = object.cunObject;
                // Both piggy blocks get the same title because either may be the visible one for
                // this row.
                cunTitle.setText("存钱罐");
                cunHuoTitle.setText("存钱罐");/*都给标题存钱罐*/

                // Non-activated states use cunLayout and send clickId 1. The activated state,
                // is_activate 2, uses cunHuoLayout and sends clickId 2.
                if (cunObject.is_activate != 2) {/*选择存钱罐或者 存钱罐（1块钱）*/
                    // is_activate 0 shows the more marker and the 1000 start message. Any other
                    // non-2 value hides the marker and shows the 1 start message.
                    cunMore.setVisibility(cunObject.is_activate == 0 ? View.VISIBLE : View.GONE);
                    cunYu.setText(cunObject.getpersent);
                    cunMessage.setText(cunObject.is_activate == 0 ? "激活1000元" : "起投1元");
                    cunLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkIsLogin(object, 1);
                        }
                    });
                } else {//存钱罐（激活状态）
                    // The float amount is printed with the default float format followed by the
                    // currency unit.
                    cunHuoAccount.setText(cunObject.amount + "元");
                    cunHuoYu.setText(cunObject.getpersent);
                    cunHuoFeng.setText(cunObject.days + "");
                    // days 0 skips the animation to avoid dividing by zero. Otherwise lastdays 12
                    // and days 30 give 12 / 30 = 0.4; the float cast matters, since integer
                    // division would give 0.
                    if (cunObject.days != 0) {
                        float jindu = (float) cunObject.lastdays / cunObject.days;
                        cunHuoView.startProgressAnimation(jindu, true);
                    }
                    /*选择存钱罐*/
                    cunHuoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkIsLogin(object, 2);
                        }
                    });
                }
            } else if (object.type == 4) {
                final HuoObject huoObject = object.huoObject;
                /*活期宝*/
                huoTitle.setText("活期宝");
                huoYu.setText(huoObject.getpersent);
                // is_activate 0 shows the details marker and 1 shows the invest button. The two
                // are exclusive, and any other value hides both.
                huoMore.setVisibility(huoObject.is_activate == 0 ? View.VISIBLE : View.GONE); //显示查看详情
                huoYongMore.setVisibility(huoObject.is_activate == 1 ? View.VISIBLE : View.GONE); //显示立即投资
                huoMessage.setText("起投1000元");
                // The whole block sends clickId 1 and the invest button sends clickId 2, both
                // through checkIsLogin.
                huoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkIsLogin(object, 1);
                    }
                });
                huoYongMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkIsLogin(object, 2);
                    }
                });
            } else if (object.type == 5) {
                /*尝鲜*/
                final FuObject fuObject = object.fuObject;
                fuTitle.setText(fuObject.groupproductname);
                fuYu.setText(fuObject.groupproductrate + "");
                fuFeng.setText(fuObject.closetime + "");
                // The circle animates to the schedule, but the purchase path for type 5 does not
                // check it.
                fuView.startProgressAnimation(fuObject.groupproductschedule, true);
                // The block tap opens the detail page directly with no login check. The more
                // button sends clickId 2 and the circle sends clickId 3.
                fuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(getApplicationContext(), "homepage_you_apply_ti", "pass", 1);
                        PageIntent intent = new PageIntent(GroupHomePage.this, ExperienceDetailPage.class);
                        Bundle extras = new Bundle();
                        extras.putInt("productid", fuObject.productid);
                        intent.setExtras(extras);
                        startPagement(intent);
                    }
                });
                fuMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkIsLogin(object, 2);
                    }
                });
                fuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkIsLogin(object, 3);
                    }
                });
            } else if (object.type == 6) {
                /*新手*/
                final XinObject xinObject = object.xinObject;
                xinTitle.setText(xinObject.groupproductname);
                xinYu.setText(xinObject.groupproductrate + "");
                xinFeng.setText(xinObject.closetime + "");
                // This always animates to 0, because onHomeResult sets no schedule for type 6.
                xinView.startProgressAnimation(xinObject.groupproductschedule, true);
                // The block opens the beginner detail page directly. The circle asks for purchase
                // via checkIsLogin with clickId 2.
                xinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(getApplicationContext(), "homepage_xin_details", "pass", 1);
                        PageIntent intent = new PageIntent(GroupHomePage.this, BeginnerDetailsPage.class);
                        startPagement(intent);
                    }
                });
                xinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkIsLogin(object, 2);
                    }
                });
            }
            // The same view is returned whether it was inflated here or recycled. All state for
            // this row's visible block has been set above.
            return convertView;
        }
    }
}
