/*
 * Runs the purchase page for one product: it reads the product limits from the page extras,
 * fetches the user's balance, base yield rate and coupon counts, and then keeps the amount, pay
 * amount, balance and expected income labels in step with what the user types and picks. The
 * envelope and rate-coupon dialogs report back through listeners that write the shared fields
 * hongbaoid, hongbaoMoney, rateid and rateamount, which the confirm button and the income formula
 * then read. Confirming runs local checks first, then a server login-status check, and only then
 * the purchase request. Each server reply arrives as JSON whose safejson field is decoded with
 * SafeEncode.decodeZhaocai before its fields are read.
 */
package kjkj.zhaocai.wealth.pages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.AlertDialog;
import kjkj.zhaocai.wealth.dialog.SelectEnvelopeDialog;
import kjkj.zhaocai.wealth.dialog.SelectRateDialog;
import kjkj.zhaocai.wealth.dialog.ShareEnvelopeDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.tools.EnvelopeData;
import kjkj.zhaocai.wealth.tools.RateData;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.SpecialEdit;

import org.json.JSONObject;

/**
 * 申购计划页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PtoPurchase extends PageUMSingle {

    /**
     * Shared single-button alert, reused for every validation message; each use overwrites its
     * message and sometimes its button listener.
     */
    AlertDialog alertDialog;
    TwoButtonDialog twoDialog;
    /**
     * Selection dialogs are built once in onBuild and their listeners are attached there, so these
     * fields are non-null after onBuild.
     */
    SelectEnvelopeDialog selEnvelDialog = null;
    SelectRateDialog selRateDialog = null;
    ShareEnvelopeDialog envelopeDialog = null;

    EditText purchasMoney = null;//申购金额
    TextView balanceText = null;//账户余额
    TextView shouyiText  = null;//预期收益
    TextView rateNumber = null;//加息券张数
    FrameLayout rateFrame = null;//加息券布局
    TextView rateText = null;//选择加息券
    TextView rateCoupon = null;//预期收益率
    TextView envelopeNumber = null;
    FrameLayout envelFrame = null;
    TextView envelopeText = null;
    TextView payMoney = null;
    SpecialEdit payPswd = null;
    /**
     * Product values below come from the page extras in onBuild; salebegin is the minimum purchase
     * and shengyujine caps what one purchase may ask for.
     */
    int productid = 0;
    int salebegin = 0;
    float getin = 0;
    int shengyujine = 0;//剩余金额
    /**
     * Set only from a successful buyBefore reply; until then it stays 0, so the balance check on
     * confirm fails for any positive pay amount.
     */
    float balance = 0;//余额
    int pamount = 0;//申购金额
    /**
     * Amount of the chosen envelope, subtracted from the purchase amount to get the pay amount; 0
     * means no envelope is chosen.
     */
    int hongbaoMoney = 0;//可使用红包金额
    String paypassword = "";//支付密码
    int hongbaoid = 0;//红包id
    private static final int REQUEST_LOGIN = 1;
    /**
     * Chosen rate coupon id and its extra percent; getpersent is the base percent from the server,
     * and income is always computed from their sum.
     */
    int rateid = 0;
    double rateamount = 0;
    double getpersent = 0;
    ImageView loadImage = null;

    /**
     * Selects the product label text: 1 gives "优选", any other value gives "优学".
     */
    int type = -1;
    /**
     * When true the agreement row is hidden and the checkbox is not required on confirm; when
     * false the agreement URL is read from the extras.
     */
    boolean isXieYi = true;
    /**
     * Number of days used as the term in the expected income formula of setYuQiShouYi.
     */
    int closetime = 0;
    FrameLayout xieyiFrame = null;
    ImageView checkImage = null;
    TextView  xieyiText = null;
    String agreementwebview = "";
    /**
     * Filled from the purchase reply's sharedata and later passed to UMSharedInterface when the
     * user shares.
     */
    int sharetype = -1;
    int shareid = -1;

    @Override
    public void onBuild() {
        super.onBuild();
        // The layout must be set before the findViewById calls below, otherwise they would not
        // find these views.
        this.setContentView(R.layout.pto_purchase);

        // Dialogs are created before their listeners are registered further down;
        // setOnItemChangeListener and setRateItemChangeListener would otherwise run on null.
        twoDialog = new TwoButtonDialog(this);
        alertDialog = new AlertDialog(getActivity());
        selEnvelDialog = new SelectEnvelopeDialog(this);
        selRateDialog = new SelectRateDialog(this);
        envelopeDialog = new ShareEnvelopeDialog(this);

        //获取产品ID，起购金额，剩余金额
        productid = getExtras().getInt("productid");
        // getExtras().getInt and getFloat fall back to 0 for missing keys, so an absent salebegin
        // means no minimum and an absent closetime makes every income 0.
        salebegin = getExtras().getInt("salebegin");
        shengyujine = getExtras().getInt("shengyujine");
        getin = getExtras().getFloat("getin");
        isXieYi = getExtras().getBoolean("isXieYi");
        type = getExtras().getInt("type");
        closetime = getExtras().getInt("closetime");
        // The agreement URL is only read when the agreement row will be shown, so it stays "" when
        // isXieYi is true.
        if(!isXieYi)
            agreementwebview = getExtras().getString("agreementwebview");

        // 返回按钮
        ImageView pageBack = (ImageView) this.findViewById(R.id.appBack);
        pageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        loadImage = (ImageView)this.findViewById(R.id.loadImage);
        purchasMoney = (EditText)this.findViewById(R.id.purchasMoney);
        // Hint shows the minimum, e.g. salebegin 100 gives "100元起".
        purchasMoney.setHint(salebegin+"元起");
        balanceText = (TextView)this.findViewById(R.id.balanceText);
        shouyiText = (TextView)this.findViewById(R.id.shouyiText);
        rateNumber = (TextView)this.findViewById(R.id.rateNumber);
        rateFrame = (FrameLayout)this.findViewById(R.id.rateFrame);
        rateText = (TextView)this.findViewById(R.id.rateText);
        rateCoupon = (TextView)this.findViewById(R.id.rateCoupon);
        envelopeNumber = (TextView)this.findViewById(R.id.envelopeNumber);
        envelFrame = (FrameLayout)this.findViewById(R.id.envelFrame);
        envelopeText = (TextView)this.findViewById(R.id.envelopeText);
        payMoney = (TextView)this.findViewById(R.id.payMoney);
        payPswd = (SpecialEdit)this.findViewById(R.id.payPswd);
        TextView forget_paypswd = (TextView)this.findViewById(R.id.forget_paypswd);
        xieyiFrame = (FrameLayout)this.findViewById(R.id.xieyiFrame);
        checkImage = (ImageView)this.findViewById(R.id.checkImage);
        xieyiText = (TextView)this.findViewById(R.id.xieyiText);
        Button sureBttn = (Button)this.findViewById(R.id.sureBttn);

        // Blocks copy and paste in the amount field: long press is turned off on all versions, and
        // from KitKat on the selection action mode callback also refuses to start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            purchasMoney.setLongClickable(false);
            purchasMoney.setTextIsSelectable(false);
            purchasMoney.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    // Returning false here cancels the action mode, so no cut, copy or paste menu
                    // is shown.
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {

                }
            });
        } else {
            purchasMoney.setLongClickable(false);
        }

        /** 申购金额输入框实时监听 */
        purchasMoney.addTextChangedListener(new TextWatcher() {
            /** 文本变化前调用
             * CharSequence s 改变之前的字符串
             * int start 字符串开始位置
             * int count  字符串长度
             * int after 改变后字符串长度*/
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            //TextWatch内容改变时调用
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // A leading zero is rejected by clearing the whole field rather than stripping the
                // zero; setText("") runs this watcher again with empty text, which resets the pay
                // amount and income.
                if (s.toString().startsWith("0") ){
                    purchasMoney.setText("");
                    payMoney.setText("0元");
                    // Income is recomputed with amount 0 so the label does not keep the old value
                    // after the field is cleared.
                    setYuQiShouYi(rateamount + getpersent, 0);
                    doToast("输入数字不符合要求");
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
                //更改申购金额重置红包状态
                envelopeNumber.setVisibility(View.VISIBLE);
                // Any change of the amount drops the chosen envelope, because an envelope was
                // picked for the previous amount; the user must choose again.
                hongbaoid = 0;
                envelopeText.setTextColor(0xffABABAB);
                envelopeText.setText("未选择");
                hongbaoMoney = 0;

                // Remaining balance after this purchase, e.g. balance 5000.5 and input "1000" give
                // 4000.50 in the label below; empty input counts as 0.
                float balan =0;
                if(s.toString().equals(""))
                    balan = balance - Float.valueOf("0");
                else
                    balan = balance - Float.valueOf(s.toString());
                int inAccount = 0;
                // Amounts above shengyujine are refused: the balance label shows 0.00 and the
                // alert's button clears the field and restores the real balance and the zero pay
                // amount.
                if(Double.valueOf(s.toString().equals("")?"0":s.toString()) > shengyujine){
                    //若本次申购金额超过产品剩余金额，弹框提示
                    balanceText.setText(MessageFormat.format("账户余额: {0}",
                            new DecimalFormat("########0.00").format(0)));
                    alertDialog.setMessage("输入金额大于该产品剩余可申购金额");
                    alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This listener replaces any earlier one on the shared alert, so the
                            // reset happens only for this over-limit message until another caller
                            // sets its own.
                            balanceText.setText(Html.fromHtml(MessageFormat.format("账户余额: <font color=#e84641>{0}</font>",
                                    new DecimalFormat("########0.00").format(balance))));
                            purchasMoney.setText("");
                            payMoney.setText("0元");
                            setYuQiShouYi(rateamount + getpersent, 0);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();

                }else {
                    // Both values are the typed amount; hongbaoMoney was zeroed above, so the pay
                    // amount shown here always equals the input, e.g. "1000" gives "1000元".
                    inAccount = Integer.parseInt(s.toString().equals("")?"0":s.toString());
                    int shouyi = Integer.valueOf(s.toString().equals("")?"0":s.toString());
                    //动态设定支付金额
                    payMoney.setText(MessageFormat.format("{0}元",
                            (inAccount > hongbaoMoney)?inAccount-hongbaoMoney:0));
                    //动态设置账户余额
                    balanceText.setText(Html.fromHtml(MessageFormat.format("账户余额: <font color=#e84641>{0}</font>",
                            new DecimalFormat("########0.00").format(balan))));

                    // Income uses the base rate plus any coupon rate already picked, so a coupon
                    // stays applied while the amount changes.
                    setYuQiShouYi(rateamount + getpersent, shouyi);
                }
            }
        });

        /** 点击选择红包 */
        envelopeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                App app = (App) getApplication();
                UserData user = app.getUserData();

                String jine = purchasMoney.getText().toString().trim();
                // Empty input counts as 0, and the envelope list is only requested for a positive
                // amount, since the dialog is given the amount to match envelopes against.
                pamount = Integer.parseInt(jine.equals("") ? "0" : jine);
                if (pamount > 0) {
                    // The current hongbaoid is passed along so the dialog can mark the envelope
                    // that is already chosen.
                    selEnvelDialog.setData(user, productid, pamount, hongbaoid);
                    selEnvelDialog.show();
                } else
                    //未填写申购金额点击红包
                    {
                    alertDialog.setMessage("请先填写金额");
                    alertDialog.show();
                }
            }
        });
        /** 选择红包回调 */
        selEnvelDialog.setOnItemChangeListener(new SelectEnvelopeDialog.OnItemChangeListener() {
            @Override
            public void onPickChange(EnvelopeData data) {
                // 改变红包按钮状态
                envelopeNumber.setVisibility(data == null ? View.VISIBLE : View.GONE);

                if (data == null) {
                    hongbaoid = 0;
                    envelopeText.setTextColor(0xffABABAB);
                    envelopeText.setText("未选择");
                    hongbaoMoney = 0;
                } else {
                    hongbaoid = data.id;
                    envelopeText.setTextColor(0xffe84641);
                    envelopeText.setText("抵用"+data.amount+"元");
                    // Stored for the pay amount here and for the minimum and balance checks on
                    // confirm.
                    hongbaoMoney = data.amount;
                }

                String jine = purchasMoney.getText().toString().trim();
                pamount = Integer.parseInt(jine.equals("") ? "0" : jine);
                // Pay amount is the typed amount less the envelope, e.g. 1000 with an envelope of
                // 50 gives "950元".
                payMoney.setText(pamount-hongbaoMoney+"元");
            }
        });

        /** 点击选择加息券 */
        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                App app = (App) getApplication();
                UserData user = app.getUserData();
                // rateid is passed so the dialog can mark the current coupon; unlike envelopes,
                // coupons are offered without an amount.
                selRateDialog.setData(user, productid, rateid);
                selRateDialog.show();
            }
        });

        /** 选择加息券回调 */
        selRateDialog.setRateItemChangeListener(new SelectRateDialog.OnItemRateListener() {
            @Override
            public void onRateChange(RateData data) {
                //改变加息券状态
                rateNumber.setVisibility(data == null ? View.VISIBLE : View.GONE);

                if (data == null) {
                    rateid = 0;
                    rateText.setTextColor(0xffABABAB);
                    rateText.setText("未选择");
                    rateamount = 0;
                } else {
                    rateid = data.id;
                    rateText.setTextColor(0xffe84641);
                    rateText.setText("已选取"+data.amount+"%");

                    rateamount = data.amount;
                    // Rate label shows base plus coupon, e.g. getpersent 6.0 and a 1.5 coupon give
                    // "6.0%+1.5%", and income is then figured at 7.5 percent.
                    rateCoupon.setText(getpersent+"%+"+data.amount+"%");
                    String jine = purchasMoney.getText().toString().trim();
                    pamount = Integer.parseInt(jine.equals("") ? "0" : jine);
                }

                // pamount here is either re-read just above or holds the value from the last read
                // of the amount field.
                setYuQiShouYi(getpersent+rateamount,pamount);
            }
        });

        payPswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six characters is the full password length, so the keyboard is hidden as soon as
                // it is complete.
                if(s.toString().length() == 6){
                    hideInputMethod();
                }
            }
        });

        forget_paypswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageIntent intent = new PageIntent(PtoPurchase.this, RetrieveBuinessPage.class);
                startPagement(intent);
            }
        });

        // The agreement row is shown only when isXieYi is false; the checkbox's selected state is
        // what the confirm button checks.
        xieyiFrame.setVisibility(isXieYi?View.GONE:View.VISIBLE);
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkImage.setSelected(!checkImage.isSelected());
            }
        });
        String s1 = (type == 1)?"优选":"优学";
        // Link text names the product by type, matching the title passed to the web page below.
        xieyiText.setText(Html.fromHtml("我已阅读并同意<font color=#cc2522>"+"《招财"+s1+"说明书》"+"</font>"));
        xieyiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageIntent intent2 = new PageIntent(PtoPurchase.this,WebViewPage.class);
                Bundle extras2 = new Bundle();
                // Opens the agreement URL from the extras in the web page with sharing turned off.
                extras2.putString("url", agreementwebview);
                extras2.putString("title", type == 1?"《招财优选说明书》":"《招财优学说明书》");
                extras2.putBoolean("isShare", false);
                intent2.setExtras(extras2);
                startPagement(intent2);
            }
        });

        /** 确定申购按钮 */
        sureBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String jine = purchasMoney.getText().toString().trim();
                // Empty input is read as 0 here; the checks below still reject it through
                // TextUtils.isEmpty on the raw text.
                pamount = Integer.parseInt(jine.equals("") ? "0" : jine);
                paypassword = payPswd.getText().toString().trim();

                // Checks run in a fixed order and only the first failing one is reported:
                // agreement, amount, password present, password length, minimum, then balance.
                if(!isXieYi && !checkImage.isSelected()){
                    String msgString = (type == 1)?"优选":"优学";
                    alertDialog.setMessage("请先阅读《招财"+msgString+"说明书》");
                    alertDialog.show();
                }
                //检查申购金额
                else if (TextUtils.isEmpty(jine)) {
                    doToast("请输入申购金额");
                    //检查支付密码
                } else if (TextUtils.isEmpty(paypassword)) {
                    doToast("请输入交易密码");
                } else if (paypassword.length() != 6) {
                    doToast("请输入6位交易密码");

                //提示充值金额
                } else if (pamount + hongbaoMoney < salebegin) {
                    // Minimum counts the envelope, e.g. salebegin 100 with amount 80 and an
                    // envelope of 20 passes, since 80 + 20 is not below 100.
                    StatService.onEvent(getApplicationContext(), "pto_recharge_dialog", "pass", 1);
                    twoDialog.setMessage("该产品的起购金额为" + salebegin + "元，请先充值。");
                    // On this dialog the positive button is labelled "取消" and only hides it, while
                    // the negative button "充值" leads on to recharge.
                    twoDialog.setPositiveButton("取消", new PageDialog.OnClickListener() {
                        @Override
                        public void onClick(PageDialog dialog) {
                            dialog.hide();
                        }
                    });
                    twoDialog.setNegativeButton("充值", new PageDialog.OnClickListener() {
                        @Override
                        public void onClick(PageDialog dialog) {
                            StatService.onEvent(getApplicationContext(), "pto_recharge_bttn", "pass", 1);
                            App app = (App) getApplication();
                            UserData user = app.getUserData();
                            // Without user data the recharge button opens login instead of the
                            // recharge page.
                            if (user != null) {
                                PageIntent intent = new PageIntent(PtoPurchase.this, ChongZhiPage.class);
                                startPagement(intent);
                            } else {
                                PageIntent intent = new PageIntent(PtoPurchase.this, LoginPage.class);
                                startPagement(intent);
                            }
                            dialog.hide();
                        }
                    });
                    twoDialog.show();

                //是否申购
                }else {
                    // Only the pay amount must be covered, e.g. balance 500, amount 600 and
                    // envelope 50 need 550, which fails and shows "您的账户余额不足550元".
                    if(balance >= pamount-hongbaoMoney){
                        StatService.onEvent(getApplicationContext(), "pto_purchase", "pass", 1);
                        // Passing local checks does not buy yet; checkIsLogin confirms account
                        // state with the server before getPurchase is called.
                        checkIsLogin();
                    }else {
                        StatService.onEvent(getApplicationContext(), "pto_recharge_dialog", "pass", 1);
                        twoDialog.setMessage("您的账户余额不足"+( pamount-hongbaoMoney)+"元，请先充值。");
                        twoDialog.setPositiveButton("取消", new PageDialog.OnClickListener() {
                            @Override
                            public void onClick(PageDialog dialog) {
                                dialog.hide();
                            }
                        });
                        twoDialog.setNegativeButton("充值", new PageDialog.OnClickListener() {
                            @Override
                            public void onClick(PageDialog dialog) {
                                StatService.onEvent(getApplicationContext(), "pto_recharge_bttn", "pass", 1);
                                App app = (App) getApplication();
                                UserData user = app.getUserData();
                                if (user != null) {
                                    PageIntent intent = new PageIntent(PtoPurchase.this, ChongZhiPage.class);
                                    startPagement(intent);
                                } else {
                                    PageIntent intent = new PageIntent(PtoPurchase.this, LoginPage.class);
                                    startPagement(intent);
                                }
                                dialog.hide();
                            }
                        });
                        twoDialog.show();
                    }
                }
            }
        });

        // Loads balance, rate and coupon counts once the views and listeners exist, since the
        // result handler writes to these views.
        this.getPtoPurchase();
    }

    @Override
    public void onMessage(int message) {
        App app = (App) this.getApplication();
        // Handles message 18 only; with user data it opens the holdings list with hongget true and
        // closes this page with a result, otherwise it opens login.
        if (18 == message) {
            PageIntent intents;
            if (app.getUserData() != null){
                intents = new PageIntent(this, PtoPListHas.class);
                Bundle datas = new Bundle();
                datas.putBoolean("hongget", true);
                intents.setExtras(datas);
                // setBackResult sets RESULT_OK with close true and calls close() before the list
                // page is started.
                setBackResult();
            } else{
                intents = new PageIntent(this, LoginPage.class);
            }
            this.startPagement(intents);

        }
    }

    /** 获取申购信息 */
    private void getPtoPurchase() {
        // Loading animation stays on until onPtoPurchaseResult clears it on success or failure.
        AnimationDrawable drawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ui_loading);
        loadImage.setImageDrawable(drawable);
        loadImage.setVisibility(View.VISIBLE);
        drawable.start();

        // 获取用户数据
        App app = (App) this.getApplication();
        UserData user = app.getUserData();

        // 提交数据
        JSONObject json = new JSONObject();
        try {
            // The request is built from the stored user's id and token plus the product; a failed
            // put is only logged and the request is still sent.
            json.put("userid", user.getUserId());
            json.put("token", user.getUserToken());
            json.put("productid", productid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 请求申购前信息
        HttpRequest.getInstance().executePost(true, "https://api.wealth.example//index.php?m=Newthirdone&a=buyBefore", json, new HttpRequest.ResultListener() {
            // Both success and error replies go to one handler; errors pass null so it can tell a
            // network failure from bad JSON.
            @Override
            public void onRightResult(String response) {
                onPtoPurchaseResult(response);
            }

            @Override
            public void onErrorResult(String errorMsg) {
                onPtoPurchaseResult(null);
            }
        });
    }

    /**
     * Parses the buyBefore reply: the outer JSON holds safejson, which is decoded and parsed again
     * before error_code and the fields are read.
     */
    private void onPtoPurchaseResult(String resposne){
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);

        int error_code = -1;
        String message = null;
        int hongbao = -1;
        int jiaxi = -1;

        // 分析服务器返回的数据
        try {
            // Any exception in parsing leaves error_code at -1, so none of the branches below runs
            // and the page keeps its empty labels.
            JSONObject json = new JSONObject(JSONUtils.removeBOM(resposne));
            String safejson = (String) json.get("safejson");
            safejson = SafeEncode.decodeZhaocai(safejson);
            json = new JSONObject(safejson);
            error_code = json.getInt("error_code");
            message = json.getString("message");
            // Balance, rate and coupon counts are only read when the server reports success.
            if(error_code == 0){
                balance = JSONUtils.getJSONFloat(json, "balance");//可用余额
                getpersent = JSONUtils.getJSONDouble(json, "getpersent");//收益率
                hongbao = JSONUtils.getJSONInt(json, "hongbao");//红包张数
                jiaxi = JSONUtils.getJSONInt(json, "jiaxi");//加息券张数
            }
        } catch (Exception e) {
            // 显示友好提示
            if (resposne == null)
                message = getResources().getString(R.string.network_falied);
            else
                message = getResources().getString(R.string.json_falied);
        }

        // On success the labels are filled and income is reset to amount 0 with the base plus any
        // chosen coupon rate.
        if (error_code == 0){
            balanceText.setText(Html.fromHtml(MessageFormat.format("账户余额: <font color=#e84641>{0}</font>",//可用余额
                    new DecimalFormat("########0.00").format(balance))));
            setHongBaoNumber(hongbao);//设置红包张数
            setRateNumber(jiaxi);//设置加息券张数
            payMoney.setText("0元");
            rateCoupon.setText(getpersent+"%");
            setYuQiShouYi(rateamount+getpersent, 0);
        }
        else if (error_code == 1)
            doToast(message);
        else if (error_code == 2) {
            // error_code 2 clears the stored token and opens login for a result; onPagementResult
            // repeats this request when login reports success.
            App app = (App) this.getApplication();
            app.setUserToken(null);
            PageIntent intent = new PageIntent(this, LoginPage.class);
            startPagementForResult(intent, REQUEST_LOGIN);
        }
    }

    /**
     * Shows the envelope count, e.g. 3 gives "3张" in the highlight color and shows the envelope
     * row; 0 gives "0张" in the dim color and hides the row.
     */
    private void setHongBaoNumber(int number) {
        envelopeNumber.setTextColor(number == 0 ? 0xffdddddd : 0xfffc1f1f);
        envelopeNumber.setText(number + "张");
        //有红包显示红包按钮
        envelFrame.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
        if (number > 0) {
            envelopeText.setTextColor(0xffABABAB);
            envelopeText.setText("未选择");
        }
    }

    /**
     * Same display rule as setHongBaoNumber, applied to the rate-coupon count and row.
     */
    private void setRateNumber(int number) {
        rateNumber.setTextColor(number == 0 ? 0xffdddddd : 0xfffc1f1f);
        rateNumber.setText(number + "张");
        //有加息券显示选择加息券栏
        rateFrame.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
        if (number > 0) {
            rateText.setTextColor(0xffABABAB);
            rateText.setText("未选择");
        }
    }

    /** 登陆返回 */
    @Override
    public void onPagementResult(int requestCode, int resultCode, Bundle data) {
        // Only a successful login that returns login true in its data reloads the purchase info;
        // other results leave the page as it is.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBoolean("login"))
                this.getPtoPurchase();
        }
    }

    /**
     * First server step of confirming; the load dialog shown here is hidden in onLoginResult, or
     * in onPurchaseResult when the purchase goes on.
     */
    private void checkIsLogin() {
        loadDialog.show();
        App app = (App) this.getApplication();
        UserData user = app.getUserData();
        JSONObject json = new JSONObject();
        try {
            json.put("userid", user.getUserId());
            json.put("token", user.getUserToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks go to onLoginResult, with null marking a failed request.
        HttpRequest.getInstance().executePost(true, "https://wealth.example/xinbanceshibaofu/cheakon.php", json,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String response) {
                        onLoginResult(response);
                    }

                    @Override
                    public void onErrorResult(String errorMsg) {
                        onLoginResult(null);
                    }
                });
    }

    private void onLoginResult(String response) {
        // loginStatus stays null if any field is missing or the reply can't be parsed, and that
        // null picks the branch below.
        LoginStatus loginStatus = null;
        try {
            JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
            String safejson = (String) json.get("safejson");
            safejson = SafeEncode.decodeZhaocai(safejson);
            json = new JSONObject(safejson);
            int loginornot = json.getInt("loginornot");//主账户状态
            int phoneornot = json.getInt("phoneornot");//手机
            int safecodeornot = json.getInt("safecodeornot");//交易密码
            int idcardornot = json.getInt("idcardornot");//身份证
            int haverightornot = json.getInt("haverightornot");//绑卡
            double balancemyzhaocai = json.getDouble("balancemyzhaocai");//余额
            int balancebank = json.getInt("balancebank");
            loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot, idcardornot, haverightornot, balancemyzhaocai, balancebank);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null response is checked first, so a network failure shows the network message rather
        // than the parse message.
        if (response == null) {
            loadDialog.hide();
            doToast("网络连接失败");
        } else if (loginStatus == null) {
            loadDialog.hide();
            doToast(getResources().getString(R.string.json_falied));
        } else if (loginStatus.getLoginornot() == 0) {
            loadDialog.hide();//主账户无
            PageIntent intent = new PageIntent(this, LoginPage.class);
            startPagement(intent);
        } else {//主账户已登陆
            // Copied to a final local so the dialog listener below can read it.
            final int Idcardornot = loginStatus.getIdcardornot();
            // safecodeornot 1 means a trade password is set, so the purchase goes ahead with the
            // load dialog still showing.
            if (loginStatus.getSafecodeornot() == 1) {
                getPurchase();
            } else {
                loadDialog.hide();
                //未设支付密码
                twoDialog.setMessage("请设置交易密码");
                twoDialog.setPositiveButton("去设置", new PageDialog.OnClickListener() {
                    @Override
                    public void onClick(PageDialog dialog) {
                        // The typed password is cleared before leaving to set one.
                        payPswd.setText("");
                        //判断是否填写身份证
                        //未填身份证，跳转填写身份证页面
                        if (Idcardornot == 0) {
                            // idcardornot 0 leads to the ID card page first, 1 to the password
                            // setup page; any other value only hides the dialog.
                            PageIntent intent = new PageIntent(PtoPurchase.this, IdCardBuinessSet.class);
                            startPagement(intent);
                            //已填身份证，跳转设置交易密码页面
                        } else if (Idcardornot == 1) {
                            PageIntent intent = new PageIntent(PtoPurchase.this, BuinessSetPage.class);
                            startPagement(intent);
                        }
                        dialog.hide();
                    }
                });
                //取消，继续申购
                twoDialog.setNegativeButton("以后再说", new PageDialog.OnClickListener() {
                    @Override
                    public void onClick(PageDialog dialog) {
                        dialog.hide();
                    }
                });
                twoDialog.show();
            }
        }
    }

    /** 确认申购 */
    private void getPurchase() {
        // 获取用户数据
        App app = (App) this.getApplication();
        // Sends the purchase using fields set by the confirm button and the pickers: pamount,
        // paypassword, hongbaoid and rateid, each id 0 when nothing was chosen.
        UserData user = app.getUserData();

        // 提交数据
        JSONObject json = new JSONObject();
        try {
            json.put("userid", user.getUserId());
            json.put("token", user.getUserToken());
            json.put("kindid", 3);
            json.put("productid", productid);
            json.put("account", pamount);
            json.put("hongbaoid", hongbaoid);
            json.put("password", paypassword);
            json.put("jiaxiquanid", rateid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 加入申购队列
        HttpRequest.getInstance().executePost(true, "https://api.wealth.example//index.php?m=Newthirdone&a=buyinmyzhaocai", json,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String response) {
                        onPurchaseResult(response);
                    }

                    @Override
                    public void onErrorResult(String errorMsg) {
                        onPurchaseResult(null);
                    }
                });
    }

    /** 确认申购返回 */
    public void onPurchaseResult(String resposne) {
        // Ends the load dialog started in checkIsLogin, whatever the outcome.
        loadDialog.hide();

        boolean sharedata = false;
        int error_code = -1;
        String message = null;
        int nums = 0;
        String rewardtxt = "";

        // 分析服务器返回的数据
        try {
            JSONObject json = new JSONObject(JSONUtils.removeBOM(resposne));
            String safejson = (String) json.get("safejson");
            safejson = SafeEncode.decodeZhaocai(safejson);
            json = new JSONObject(safejson);
            error_code = json.getInt("error_code");
            message = json.getString("message");
            // sharedata is true only when the helper finds a sharedata object; its nums,
            // sharetype, shareid and rewardtxt are then read.
            sharedata = JSONUtils.getJSONObjectText(json,"sharedata");
            if(sharedata){
                JSONObject data = json.getJSONObject("sharedata");
                nums = data.getInt("nums");
                // Kept in fields because the share button's listener reads them later.
                sharetype = data.getInt("sharetype");
                shareid = data.getInt("shareid");
                rewardtxt = JSONUtils.getJSONString(data,"rewardtxt");
            }

        } catch (Exception e) {
            // 显示友好提示
            if (resposne == null)
                message = getResources().getString(R.string.network_falied);
            else
                message = getResources().getString(R.string.json_falied);
        }

        // On success the home page is flagged as changed via setHomeChanged; the page then closes
        // at once or waits on the share dialog.
        if (error_code == 0) {
            StatService.onEvent(getApplicationContext(), "pto_success", "pass", 1);
            doToast(message);
            // 修改首页状态
            App app = (App) this.getApplication();
            app.setHomeChanged();

            // With share data the page stays open behind the dialog: cancelling opens the holdings
            // list with hongget false and closes this page, while the share button calls
            // UMSharedInterface.
            if(sharedata){
                envelopeDialog.setEnvelope(nums + "个");
                envelopeDialog.setEnvelopeMessage(rewardtxt);
                envelopeDialog.show();

                envelopeDialog.setOnCallCancle(new ShareEnvelopeDialog.onCallCancle() {
                    @Override
                    public void onCancle() {
                        PageIntent intent = new PageIntent(PtoPurchase.this, PtoPListHas.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hongget", false);
                        intent.setExtras(bundle);
                        startPagement(intent);
                        setBackResult();
                    }
                });
                envelopeDialog.setPositiveButton(new PageDialog.OnClickListener() {
                    @Override
                    public void onClick(PageDialog dialog) {
                        UMSharedInterface(sharetype, shareid, true);
                        dialog.hide();
                    }
                });
            }
            else {
                // Without share data the page closes straight away, returning RESULT_OK with close
                // true.
                setBackResult();
            }

        } else if (error_code == 1) {
            doToast(message);
        } else if (error_code == 2) {
            // error_code 2 clears the stored token and shows the server message, but does not open
            // login here.
            App app = (App) this.getApplication();
            app.setUserToken(null);
            doToast(message);
        }
    }

    /**
     * Returns RESULT_OK with close true to the caller and closes this page; every successful path
     * leaves through here.
     */
    private void setBackResult() {
        Bundle data = new Bundle();
        data.putBoolean("close", true);
        setResult(Activity.RESULT_OK, data);
        close();
    }

    private void setYuQiShouYi(double rate,int pamount){
        // Expected income is days × percent ÷ 365 × amount ÷ 100, e.g. closetime 73, rate 5 and
        // amount 1000 give 73 × 5 / 365 × 1000 / 100 = "10.00".
        shouyiText.setText(MessageFormat.format("预期收益: {0}",
                new DecimalFormat("########0.00").format(closetime*(rate)/365*pamount/100)));
    }

    @Override
    public void onFocus() {
        super.onFocus();
        // Statistics resume and pause are paired with the page's focus and pause callbacks so time
        // on the page is recorded.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
