/*
 * Runs a purchase page where the user enters an amount and a six-digit trade password, then buys a
 * product either from the in-app account or through a bank card, as chosen by the account_biaoshi
 * extra. initView reads the product and limit values from the page extras and labels the page, and
 * setListener attaches the input rules. onClick checks the password and then the amount in a fixed
 * order, shows a one-button dialog through initDialog and stops at the first failure. Valid input
 * goes to requestByZhaocaiAccount or requestByBankAccount, and each builds a fresh ListTask that
 * calls the Wealth API with this activity's fields and turns the reply into a dialog or a next
 * page. The six password boxes share this activity as their TextWatcher, which moves focus between
 * boxes and enables a box only once the box before it holds text.
 */
package kjkj.zhaocai.wealth.ui.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.baofoo.BaoFuActivity;
import kjkj.zhaocai.wealth.bean.MyChongZhi;
import kjkj.zhaocai.wealth.bean.ZhaoCaiAccount;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.LoginActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInfoActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.ZhaoCaiTools;
import kjkj.zhaocai.wealth.utils.CauseMediaDialog;
import kjkj.zhaocai.wealth.utils.ClickTools;

/**
 * 描述：招财账户/银行卡账户购买页面
 */
@SuppressLint("ClickableViewAccessibility")
public class AccountZhaocaiActivity extends PageSingle implements
		OnClickListener, TextWatcher {

	private LinearLayout activity_main;// 主面板
	private ImageView top_layout_back;// 返回按钮控件
	private TextView top_layout_title;// 标题
	private TextView account_name;// 账户名

	private ImageView img;// 图形

	private TextView accounttoubao;// 投保账户
	private TextView zhanghutoubao;// 账户投保

	/**
	 * When kindid is 5 this field is filled from qishoujine and disabled, so the user cannot
	 * change the amount.
	 */
	private EditText purchase_account_input_money;// 购买金额输入栏
	private String productid;// 产品id

	private AppApplication mApplication;
	private EditText chongzhi_jiaoyi_password1, chongzhi_jiaoyi_password2,// 交易密码
			chongzhi_jiaoyi_password3, chongzhi_jiaoyi_password4,
			chongzhi_jiaoyi_password5, chongzhi_jiaoyi_password6;
	private CauseMediaDialog market_dialog;
	private TextView dialog_title, dialog_webview_name;
	private Button dialog_webview_sure;
	/**
	 * password is rebuilt on each press of the finish button and read later by getDataFromTask on
	 * the task's worker path, so it must be set before reloadList runs.
	 */
	private String token, password, userid;

	/**
	 * qishoujine is the minimum amount and step_min the increment above it; they default to 1 when
	 * the extras are missing, so the checks in onClick still run.
	 */
	private int qishoujine, step_min;
	/**
	 * shengoujine is parsed from the amount box in onClick and then read by both request tasks,
	 * shengyujine is the product's remaining quota, and accountyue is the account balance used
	 * when goumaileixing is 0.
	 */
	private double shengoujine, shengyujine, accountyue;

	/**
	 * kindid selects the wording, the quota check, the fixed amount and the detail page opened
	 * after success; the code treats 5 as the insurance case.
	 */
	private int kindid;
	private Button purchase_account_finish_btn;// 完成购买

	/**
	 * Snapshots of boxes one to five, rewritten on every change by editableButtonStatus; box six
	 * is never read here because no box follows it.
	 */
	private static String passwordPart1, passwordPart2, passwordPart3,
			passwordPart4, passwordPart5;

	// 购买类型
	private int goumaileixing;
	/**
	 * The window's decor view, kept so onKeyDown can ask which view holds focus.
	 */
	private View rootView;
	InputMethodManager manager; // 输入法管理器
	/**
	 * Both tasks are rebuilt on every request, so each request uses a new task object rather than
	 * reusing an old one.
	 */
	private ListTask<MyChongZhi> bankTask;
	private ListTask<ZhaoCaiAccount> zhaocaiTask;
	/**
	 * 0 means the in-app account and 1 means the bank card; any other value labels nothing and
	 * sends no request.
	 */
	private int accountNum;// 账户类型

	/**
	 * initView must run before setListener, because setListener reads kindid and the views that
	 * initView fills in.
	 */
	@Override
	public void onBuild(Bundle savedInstanceState) {
		mApplication = (AppApplication) getApplication();
		setContentView(R.layout.activity_account_zhaocai);
		rootView = activity.getWindow().getDecorView();
		initView();
		setListener();
	}

	public void initView() {
		// 主面板
		activity_main = (LinearLayout) findViewById(R.id.activity_main);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);

		account_name = (TextView) findViewById(R.id.account_name);
		// 图片
		img = (ImageView) findViewById(R.id.img);
		zhanghutoubao = (TextView) findViewById(R.id.zhanghutoubao);
		accounttoubao = (TextView) findViewById(R.id.accounttoubao);

		// Missing extras fall back to the defaults given here, for example no qishoujine extra
		// gives a minimum of 1 and no step_min gives an increment of 1.
		Bundle bundle = getExtras();
		userid = bundle.getString("userid");
		token = bundle.getString("token");
		// 产品类型
		kindid = bundle.getInt("kindid", 0);
		productid = bundle.getString("productid");
		shengyujine = bundle.getDouble("shengyujine", 0);
		// The fallback is the field's own value, which is still 0 at this point, so a missing
		// extra selects the balance check in onClick.
		goumaileixing = bundle.getInt("goumaileixing", goumaileixing);
		qishoujine = bundle.getInt("qishoujine", 1);
		accountyue = bundle.getDouble("accountyue", 0);
		step_min = bundle.getInt("step_min", 1);
		accountNum = bundle.getInt("account_biaoshi", 0);
		// Only the labels and the icon change here; the request path chosen by accountNum is
		// decided again in onClick.
		switch (accountNum) {
		case 0:// 招财账户
			// In the insurance case the account name label keeps its layout text and only the
			// amount and account captions are renamed.
			if (kindid == 5) {
				top_layout_title.setText("招财账户投保");
				zhanghutoubao.setText("投保金额");
				accounttoubao.setText("投保账户");
			} else {
				top_layout_title.setText("招财账户申购");
				account_name.setText("我的招财账户");
			}
			break;
		case 1:// 银行卡账户
			top_layout_title.setText("银行卡账户申购");
			account_name.setText("银行账户");
			img.setBackgroundResource(R.drawable.account_bank);
			break;
		default:
			break;
		}

		// 输入法管理器
		manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		purchase_account_input_money = (EditText) findViewById(R.id.purchase_account_input_money);
		chongzhi_jiaoyi_password1 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password1);
		chongzhi_jiaoyi_password2 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password2);
		chongzhi_jiaoyi_password3 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password3);
		chongzhi_jiaoyi_password4 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password4);
		chongzhi_jiaoyi_password5 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password5);
		chongzhi_jiaoyi_password6 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password6);
		purchase_account_finish_btn = (Button) findViewById(R.id.purchase_account_finish_btn);
	}

	public void setListener() {

		// 回车时隐藏软键盘
		makeHideInputOnEnter(purchase_account_input_money);
		makeHideInputOnEnter(chongzhi_jiaoyi_password1);
		makeHideInputOnEnter(chongzhi_jiaoyi_password2);
		makeHideInputOnEnter(chongzhi_jiaoyi_password3);
		makeHideInputOnEnter(chongzhi_jiaoyi_password4);
		makeHideInputOnEnter(chongzhi_jiaoyi_password5);
		makeHideInputOnEnter(chongzhi_jiaoyi_password6);

		top_layout_back.setOnClickListener(this);
		// 购买金额
		if (kindid == 5) {
			// The insurance amount is fixed: for example qishoujine 100 is shown as "100.00",
			// which parses back to 100.0 and passes the minimum and step checks.
			purchase_account_input_money.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
			purchase_account_input_money.setPadding(0, 0, 30, 0);
			purchase_account_input_money.setText(String.format("%.2f",
					(double) qishoujine));
			purchase_account_input_money.setEnabled(false);
		} else {
			purchase_account_input_money.requestFocus();
			// 输入栏禁用长按
			purchase_account_input_money.setLongClickable(false);
			// This watcher exists only on the editable path; with kindid 5 the box is disabled and
			// needs no leading-zero rule.
			purchase_account_input_money
					.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// 不允许以0开头
							if (!purchase_account_input_money.getText()
									.toString().isEmpty()) {
								// Any text whose first character is 0 is cleared, for example "05"
								// or "0.5", so amounts below 1 cannot be typed.
								if (purchase_account_input_money.getText()
										.toString().substring(0, 1)
										.equals("0")) {
									purchase_account_input_money.setText("");
									ZhaoCaiTools.ToastShow(activity, "输入数字不符合要求");
								}
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});

		}
		// 密码输入栏
		chongzhi_jiaoyi_password1.addTextChangedListener(this);
		// All six boxes report to the one TextWatcher that this activity implements, and
		// afterTextChanged uses focus to tell which box changed.
		chongzhi_jiaoyi_password2.addTextChangedListener(this);
		chongzhi_jiaoyi_password3.addTextChangedListener(this);
		chongzhi_jiaoyi_password4.addTextChangedListener(this);
		chongzhi_jiaoyi_password5.addTextChangedListener(this);
		chongzhi_jiaoyi_password6.addTextChangedListener(this);

		// 密码输入栏全部禁用长按
		chongzhi_jiaoyi_password1.setLongClickable(false);
		chongzhi_jiaoyi_password2.setLongClickable(false);
		chongzhi_jiaoyi_password3.setLongClickable(false);
		chongzhi_jiaoyi_password4.setLongClickable(false);
		chongzhi_jiaoyi_password5.setLongClickable(false);
		chongzhi_jiaoyi_password6.setLongClickable(false);

		// 完成购买的事件
		purchase_account_finish_btn.setOnClickListener(this);
	}

	/**
	 * 初始化dialog
	 */
	private void initDialog() {
		// Each call makes a new dialog and shows it at once, then rebinds the three dialog fields
		// to it, so a caller must call initDialog before setting the title, the text or the button
		// listener.
		market_dialog = new CauseMediaDialog(activity, R.style.customDialog,
				R.layout.notice_dialog);
		market_dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// With both cancel paths off, the only way to close the dialog is the button that each
		// caller wires to dismiss.
		market_dialog.setCancelable(false);
		market_dialog.setCanceledOnTouchOutside(false);
		market_dialog.show();
		dialog_title = (TextView) market_dialog.findViewById(R.id.dialog_title);
		dialog_webview_name = (TextView) market_dialog
				.findViewById(R.id.dialog_webview_name);
		dialog_webview_sure = (Button) market_dialog
				.findViewById(R.id.dialog_webview_sure);
	}

	@Override
	public void onClick(View v) {

		// The back button closes the page without setting a result; only the success paths set
		// "close" to true.
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.purchase_account_finish_btn:
			// A second press that follows too closely is dropped, so two requests cannot start
			// from one double tap.
			if (ClickTools.isFastDoubleClickImportant()) {
				break;
			}
			// 接收密码控件输入框输入的密码并储存在String中
			password = chongzhi_jiaoyi_password1.getText().toString().trim()
					+ chongzhi_jiaoyi_password2.getText().toString().trim()
					+ chongzhi_jiaoyi_password3.getText().toString().trim()
					+ chongzhi_jiaoyi_password4.getText().toString().trim()
					+ chongzhi_jiaoyi_password5.getText().toString().trim()
					+ chongzhi_jiaoyi_password6.getText().toString().trim();
			// Each box is trimmed before joining, so an empty result and a result that is not six
			// characters both give the same dialog text.
			if (password.isEmpty() || password == null) {
				// 提示请输入正确的交易密码
				initDialog();
				dialog_title.setText("交易密码");
				dialog_webview_name.setText("请输入正确的交易密码");
				dialog_webview_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						market_dialog.dismiss();
					}
				});
				break;
			} else if (password.length() != 6) {
				// 提示密码必须为6位
				initDialog();
				dialog_title.setText("交易密码");
				dialog_webview_name.setText("请输入正确的交易密码");
				dialog_webview_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						market_dialog.dismiss();
					}
				});
				break;
			}
			/**
			 * 以上是密码的验证
			 */

			String strshengoujine = purchase_account_input_money.getText()
					.toString().trim();
			// 首先判断购买金额是否合法
			if (strshengoujine == null || strshengoujine.isEmpty()) {
				// 提示请输入购买额度
				initDialog();
				dialog_title.setText("支付金额");
				dialog_webview_name.setText("请输入购买额度");
				dialog_webview_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						market_dialog.dismiss();
					}
				});
				break;
			}
			// The order of the checks below matters: the balance check comes first, then the
			// minimum, then the step, then the remaining quota, and the first failure opens a
			// dialog and ends the handler with break.
			shengoujine = Double.parseDouble(strshengoujine);
			// 选择购买对象是账户时，购买金额验证
			if (goumaileixing == 0) {
				// This check is skipped for any goumaileixing other than 0, so only the account
				// payment path compares the amount with the balance.
				if (shengoujine > accountyue) {
					// 提示可用额度不足，请先充值
					initDialog();
					dialog_title.setText("支付金额");
					dialog_webview_name.setText("可用额度不足，请先充值");
					dialog_webview_sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							market_dialog.dismiss();
						}
					});
					break;
				}
			}
			// 验证最低购买额度
			if (shengoujine < qishoujine) {

				// 提示：限购金额小于最低购买额度
				initDialog();
				dialog_title.setText("支付金额");
				dialog_webview_name.setText("购买额度不能小于最低购买额度" + qishoujine + "元");
				dialog_webview_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						market_dialog.dismiss();
					}
				});
				break;
			}
			// The amount above the minimum must be a whole multiple of step_min; with a minimum of
			// 100 and a step of 50, an amount of 250 leaves 150 % 50 = 0 and passes, while 260
			// leaves 10 and is rejected.
			int count = (int) ((shengoujine - qishoujine) % step_min);
			if (count != 0) {
				initDialog();
				dialog_title.setText("支付金额");
				dialog_webview_name.setText("支付金额的递增金额需为" + step_min + "元整数倍");
				dialog_webview_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						market_dialog.dismiss();
					}
				});
				break;
			}
			// 判断剩余额度限制
			if (kindid == 1) {
				// Only kindid 1 and 3 are capped by the remaining quota; the two branches differ
				// only in the message, and other kinds skip this check.
				if (shengoujine > shengyujine) {
					// 提示支付金额应小于 产品剩余限购额度
					initDialog();
					dialog_title.setText("支付金额");
					dialog_webview_name.setText("购买额度超过剩余一元起购额度");
					dialog_webview_sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							market_dialog.dismiss();
						}
					});
					break;
				}
			} else if (kindid == 3) {
				if (shengoujine > shengyujine) {
					// 提示支付金额应小于 产品剩余限购额度
					initDialog();
					dialog_title.setText("支付金额");
					dialog_webview_name.setText("购买额度超过剩余产品的起购额度");
					dialog_webview_sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							market_dialog.dismiss();
						}
					});
					break;
				}
			}
			/**
			 * 首先判断购买的对象是哪一种，点击完成购买按钮接口
			 */
			switch (accountNum) {
			// This switch is reached only after every check above has passed, and it sends the
			// request that matches the account type chosen in initView.
			case 0:// 招财账户申购接口
				requestByZhaocaiAccount();
				break;
			case 1:// 银行卡账户申购接口
				requestByBankAccount();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 银行卡账户申购数据请求
	 */
	private void requestByBankAccount() {
		// 判断网络状态
		if (mApplication.isNetworkConnected(activity)) {
			// The task is rebuilt right before reloadList, so it reads the password and amount
			// that onClick has just stored.
			initBankTask();
			bankTask.reloadList();
		} else {
			Toast.makeText(activity, "无网络连接，请设置网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化asyntask
	 */
	private void initBankTask() {
		// Loading is shown in beforeReloadBegine and hidden in beforeReloadEnd, and resetData
		// receives what getDataFromTask returned.
		bankTask = new ListTask<MyChongZhi>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				AccountZhaocaiActivity.this.showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				AccountZhaocaiActivity.this.hideLoading();
			}

			@Override
			protected MyChongZhi getDataFromTask(int method)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthApi = new WealthHttpApi(
						"api.example/",
						"");
				Wealth wealth = new Wealth(wealthApi);
				MyChongZhi myChongZhi = null;
				try {
					// The bank request sends the ids, kindid and password but not the amount; the
					// amount reaches the next screen only as an intent extra in resetData.
					myChongZhi = wealth.getBankShengou(userid, token,
							productid, kindid, password, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception is printed and null is returned here, and resetData does nothing
				// with null, so the user sees no dialog in that case.
				return myChongZhi;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(MyChongZhi result) {

			}

			@Override
			protected void resetData(MyChongZhi result) {
				// A null reply leaves the page as it was, with no dialog.
				MyChongZhi backresult = result;
				if (backresult != null) {
					// Only the exact reason "通过" counts as approval; any other reason text is
					// shown to the user as is. On approval, the page closes with a "close" result
					// before BaoFuActivity is started. It receives the amount as String.valueOf,
					// so 1500 becomes "1500.0", plus the returned order number and address.
					if ("通过".equals(backresult.getReason())) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("close", true);
						AccountZhaocaiActivity.this.setResult(bundle);
						AccountZhaocaiActivity.this.close(17, 7);
						AccountZhaocaiActivity.this.activity.startActivity(new Intent(AccountZhaocaiActivity.this.activity, BaoFuActivity.class)
								.putExtra("jine", String.valueOf(shengoujine))
								.putExtra("dingdanhao", backresult.getDingdanhao())
								.putExtra("fanhuiaddress", backresult.getFanhuiaddress()));
					} else {
						initDialog();
						dialog_title.setText("提示");
						dialog_webview_name.setText(backresult.getReason());
						dialog_webview_sure.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								market_dialog.dismiss();
							}
						});

					}
				}
			}
		};

	}

	/**
	 * 招财账户申购数据请求
	 */
	private void requestByZhaocaiAccount() {
		// 判断网络状态
		if (mApplication.isNetworkConnected(activity)) {
			// Same flow as the bank path, but the amount and goumaileixing are part of the request
			// itself.
			initZhaocaiAccountTask();
			zhaocaiTask.reloadList();
		} else {
			Toast.makeText(activity, "无网络连接，请设置网络", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * asyntask的创建
	 */
	private void initZhaocaiAccountTask() {
		zhaocaiTask = new ListTask<ZhaoCaiAccount>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				AccountZhaocaiActivity.this.showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				AccountZhaocaiActivity.this.hideLoading();
			}

			@Override
			protected ZhaoCaiAccount getDataFromTask(int method)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthApi = new WealthHttpApi(
						"api.example/",
						"");
				Wealth wealth = new Wealth(wealthApi);
				ZhaoCaiAccount zhaoCaiAccount = null;
				try {
					// Any exception is printed and null is returned, and resetData then does
					// nothing.
					zhaoCaiAccount = wealth.getZhaocaiResult(userid, token,
							kindid, productid, goumaileixing, password,
							shengoujine, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return zhaoCaiAccount;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(ZhaoCaiAccount result) {

			}

			@Override
			protected void resetData(ZhaoCaiAccount result) {
				ZhaoCaiAccount backzhaocai = result;
				if (backzhaocai != null) {
					// The success code picks the outcome: 1 opens the login page, 2 shows the
					// success dialog, 3 reports a low balance and 4 a wrong password; any other
					// code shows nothing.
					if (backzhaocai.getSuccess() == 1) {

						// 未登陆
						Toast.makeText(AccountZhaocaiActivity.this.activity, "您没有登录，请登录", Toast.LENGTH_SHORT)
								.show();
						PageIntent intent = new PageIntent(
								AccountZhaocaiActivity.this,
								LoginActivity.class);
						intent.setAnim(5, 17);
						AccountZhaocaiActivity.this.start(intent);
					} else if (backzhaocai.getSuccess() == 2) { // 交易成功
						// 提示：投保成功，分享后投保金额立即返还！
						initDialog();
						// Only kindid 5 gets the insurance wording; every other kind sees the
						// plain purchase success text.
						dialog_title.setText("交易成功");
						if (kindid == 5) {
							dialog_webview_name.setText("投保成功，分享后投保金额立即返还！");
						} else {
							dialog_webview_name.setText("购买成功");
						}
						dialog_webview_sure.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								market_dialog.dismiss();
								// On confirm the page closes with "close" set to true and then
								// opens the detail page for the product, so returning from that
								// page does not land back here.
								Bundle bundle = new Bundle();
								bundle.putBoolean("close", true);
								AccountZhaocaiActivity.this.setResult(bundle);
								AccountZhaocaiActivity.this.close(17, 7);
								Bundle bundlechild = new Bundle();
								bundlechild.putString("productid", productid);

								PageIntent backintent = null;
								// kindid 0 and 4 both open MarketInformationActivity and pass
								// kindid along, 1 opens TeamInformationActivity, 3 and 5 open
								// their pages with only productid, and any other kind, such as 2,
								// opens nothing.
								if (kindid == 0) {
									bundlechild.putInt("kindid", 0);
									backintent = new PageIntent(
											AccountZhaocaiActivity.this,
											MarketInformationActivity.class);
								} else if (kindid == 1) {
									bundlechild.putInt("kindid", 1);
									backintent = new PageIntent(
											AccountZhaocaiActivity.this,
											TeamInformationActivity.class);
								} else if (kindid == 3) {
									backintent = new PageIntent(
											AccountZhaocaiActivity.this,
											PtoPInformationActivity.class);
								} else if (kindid == 4) {
									bundlechild.putInt("kindid", 4);
									backintent = new PageIntent(
											AccountZhaocaiActivity.this,
											MarketInformationActivity.class);
								} else if (kindid == 5) {// 保险详情页面
									backintent = new PageIntent(
											AccountZhaocaiActivity.this,
											InsuranceInfoActivity.class);
								}
								if (backintent != null) {
									backintent.setAnim(5, 17);
									backintent.setData(bundlechild);
									AccountZhaocaiActivity.this.start(backintent);
								}
							}
						});
					} else if (backzhaocai.getSuccess() == 3) {// 余额不足

						// 可用余额不足请执行充值！
						initDialog();
						// This is the server's low-balance answer, which can occur even after the
						// local accountyue check has passed.
						dialog_title.setText("支付金额");
						dialog_webview_name.setText("可用余额不足，请先充值");
						dialog_webview_sure.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								market_dialog.dismiss();
							}
						});
					} else if (backzhaocai.getSuccess() == 4) {// 交易密码错误

						// 提示交易密码错误,请重新输入！
						initDialog();
						// The password boxes are left as they are, so the user must clear them
						// before entering the password again.
						dialog_title.setText("支付失败");
						dialog_webview_name.setText("交易密码错误，请重新输入");
						dialog_webview_sure.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								market_dialog.dismiss();
							}
						});

					}
				}
			}
		};
	}

	/*******
	 * 监听TextView变化，当TextView输入字符串长度为1（0）时自动跳到下一TextView（上一个TextView）输入
	 ************************/
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example, typing one digit into box 3 while it has focus moves focus to box 4; box 6
		// is the last box and keeps its focus.
		if (s.toString().length() == 1) {// 如果输入的字符串长度为1，则TextView下一个TextView获取焦点，本身失去焦点
			if (chongzhi_jiaoyi_password1.isFocused()) {
				chongzhi_jiaoyi_password2.requestFocus();
				chongzhi_jiaoyi_password1.clearFocus();
			} else if (chongzhi_jiaoyi_password2.isFocused()) {
				chongzhi_jiaoyi_password3.requestFocus();
				chongzhi_jiaoyi_password2.clearFocus();
			} else if (chongzhi_jiaoyi_password3.isFocused()) {
				chongzhi_jiaoyi_password4.requestFocus();
				chongzhi_jiaoyi_password3.clearFocus();
			} else if (chongzhi_jiaoyi_password4.isFocused()) {
				chongzhi_jiaoyi_password5.requestFocus();
				chongzhi_jiaoyi_password4.clearFocus();
			} else if (chongzhi_jiaoyi_password5.isFocused()) {
				chongzhi_jiaoyi_password6.requestFocus();
				chongzhi_jiaoyi_password5.clearFocus();
			} else if (chongzhi_jiaoyi_password6.isFocused()) {
			}
		}
		// 删除文字
		if (s.toString().length() == 0) {// 如果输入的字符串长度为0时，TextView上一个TextView获取焦点，本身失去焦点
			// When a box becomes empty, focus steps back one box; box 1 is the first box and keeps
			// its focus.
			if (chongzhi_jiaoyi_password6.isFocused()) {
				chongzhi_jiaoyi_password5.requestFocus();
				chongzhi_jiaoyi_password6.clearFocus();
			} else if (chongzhi_jiaoyi_password5.isFocused()) {
				chongzhi_jiaoyi_password4.requestFocus();
				chongzhi_jiaoyi_password5.clearFocus();

			} else if (chongzhi_jiaoyi_password4.isFocused()) {
				chongzhi_jiaoyi_password3.requestFocus();
				chongzhi_jiaoyi_password4.clearFocus();

			} else if (chongzhi_jiaoyi_password3.isFocused()) {
				chongzhi_jiaoyi_password2.requestFocus();
				chongzhi_jiaoyi_password3.clearFocus();

			} else if (chongzhi_jiaoyi_password2.isFocused()) {
				chongzhi_jiaoyi_password1.requestFocus();
				chongzhi_jiaoyi_password2.clearFocus();
			} else if (chongzhi_jiaoyi_password1.isFocused()) {
			}
		}
		// This runs after every change to any password box, so which boxes are enabled always
		// follows the text in the boxes before them.
		editableButtonStatus();
	}

	/**
	 * Box n+1 is enabled only while box n holds text, for example emptying box 2 disables box 3
	 * even if box 3 still has a digit; box 1 is never disabled here.
	 */
	private void editableButtonStatus() {
		passwordPart1 = chongzhi_jiaoyi_password1.getText().toString();
		passwordPart2 = chongzhi_jiaoyi_password2.getText().toString();
		passwordPart3 = chongzhi_jiaoyi_password3.getText().toString();
		passwordPart4 = chongzhi_jiaoyi_password4.getText().toString();
		passwordPart5 = chongzhi_jiaoyi_password5.getText().toString();

		if (passwordPart1 != null && !passwordPart1.isEmpty()) {
			isEditable(chongzhi_jiaoyi_password2, true);
		} else {
			isEditable(chongzhi_jiaoyi_password2, false);
		}
		if (passwordPart2 != null && !passwordPart2.isEmpty()) {
			isEditable(chongzhi_jiaoyi_password3, true);
		} else {
			isEditable(chongzhi_jiaoyi_password3, false);
		}
		if (passwordPart3 != null && !passwordPart3.isEmpty()) {
			isEditable(chongzhi_jiaoyi_password4, true);
		} else {
			isEditable(chongzhi_jiaoyi_password4, false);
		}
		if (passwordPart4 != null && !passwordPart4.isEmpty()) {
			isEditable(chongzhi_jiaoyi_password5, true);
		} else {
			isEditable(chongzhi_jiaoyi_password5, false);
		}
		if (passwordPart5 != null && !passwordPart5.isEmpty()) {
			isEditable(chongzhi_jiaoyi_password6, true);
		} else {
			isEditable(chongzhi_jiaoyi_password6, false);
		}
	}

	/**
	 * The switch on view ids amounts to calling setEnabled on the given view when it is one of the
	 * six password boxes; any other view is left unchanged.
	 */
	private void isEditable(View view, boolean status) {
		switch (view.getId()) {
		case R.id.chongzhi_jiaoyi_password1:
			chongzhi_jiaoyi_password1.setEnabled(status);
			break;
		case R.id.chongzhi_jiaoyi_password2:
			chongzhi_jiaoyi_password2.setEnabled(status);
			break;
		case R.id.chongzhi_jiaoyi_password3:
			chongzhi_jiaoyi_password3.setEnabled(status);
			break;
		case R.id.chongzhi_jiaoyi_password4:
			chongzhi_jiaoyi_password4.setEnabled(status);
			break;
		case R.id.chongzhi_jiaoyi_password5:
			chongzhi_jiaoyi_password5.setEnabled(status);
			break;
		case R.id.chongzhi_jiaoyi_password6:
			chongzhi_jiaoyi_password6.setEnabled(status);
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the id of the view that had focus at the last delete key press.
	 */
	private int view_id;

	/**************** 重写onKeyDown并设置逻辑删除 *****************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the delete key is handled; all other keys go straight to the superclass.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			InputMethodManager manager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The focused view is read from the whole window, so a delete press in the amount box
			// falls through to the default case and clears nothing.
			View v = rootView.findFocus();
			view_id = v.getId();

			switch (view_id) {
			case R.id.chongzhi_jiaoyi_password1:
				// Whichever password box has focus, all six are emptied; each setText also runs
				// the shared watcher, which through editableButtonStatus disables boxes two to six
				// once they are empty.
				chongzhi_jiaoyi_password1.setText("");
				chongzhi_jiaoyi_password2.setText("");
				chongzhi_jiaoyi_password3.setText("");
				chongzhi_jiaoyi_password4.setText("");
				chongzhi_jiaoyi_password5.setText("");
				chongzhi_jiaoyi_password6.setText("");
				break;
			case R.id.chongzhi_jiaoyi_password2:
				chongzhi_jiaoyi_password1.setText("");
				chongzhi_jiaoyi_password2.setText("");
				chongzhi_jiaoyi_password3.setText("");
				chongzhi_jiaoyi_password4.setText("");
				chongzhi_jiaoyi_password5.setText("");
				chongzhi_jiaoyi_password6.setText("");
				break;
			case R.id.chongzhi_jiaoyi_password3:
				chongzhi_jiaoyi_password1.setText("");
				chongzhi_jiaoyi_password2.setText("");
				chongzhi_jiaoyi_password3.setText("");
				chongzhi_jiaoyi_password4.setText("");
				chongzhi_jiaoyi_password5.setText("");
				chongzhi_jiaoyi_password6.setText("");
				break;
			case R.id.chongzhi_jiaoyi_password4:
				chongzhi_jiaoyi_password1.setText("");
				chongzhi_jiaoyi_password2.setText("");
				chongzhi_jiaoyi_password3.setText("");
				chongzhi_jiaoyi_password4.setText("");
				chongzhi_jiaoyi_password5.setText("");
				chongzhi_jiaoyi_password6.setText("");
				break;
			case R.id.chongzhi_jiaoyi_password5:
				chongzhi_jiaoyi_password1.setText("");
				chongzhi_jiaoyi_password2.setText("");
				chongzhi_jiaoyi_password3.setText("");
				chongzhi_jiaoyi_password4.setText("");
				chongzhi_jiaoyi_password5.setText("");
				chongzhi_jiaoyi_password6.setText("");
				break;
			case R.id.chongzhi_jiaoyi_password6:
				chongzhi_jiaoyi_password1.setText("");
				chongzhi_jiaoyi_password2.setText("");
				chongzhi_jiaoyi_password3.setText("");
				chongzhi_jiaoyi_password4.setText("");
				chongzhi_jiaoyi_password5.setText("");
				chongzhi_jiaoyi_password6.setText("");
				break;
			default:
				break;
			}
		}
		// The key event is always passed on, even after the boxes are cleared, so the default
		// delete handling still runs.
		return super.onKeyDown(keyCode, event);
	}

}
