/*
 * Screen that either activates the savings box or tops it up, depending on the is_activate extra.
 * In activation mode it first loads the term/rate list and preselects the first term. It then asks
 * the server for a preview of rate, balance and minimum, and repeats that preview on every term
 * change. Next validates the amount and six-digit trade password, reruns the preview with confirm
 * set, shows a confirmation dialog, and only then submits with the password. error_code 2 sends
 * the user to login; a successful login restarts from firstData.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.ListPickDialog;
import kjkj.zhaocai.wealth.dialog.ListPickDialog.Pickdata;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.SpecialEdit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存钱罐激活/转入(续存)页。
 * extras："is_activate"(2 = 已激活，转入续存，期限不变；0/1 = 未激活，选期限后激活)，"detail_url" 产品简介。
 * 激活：selectRate 取期限利率表，setActivate(第一步)按期限和金额算利率、收益，submitActivate(第二步)带交易密码提交。
 * 续存：renewAmount(第一步)，submitRenew(第二步)。
 * 成功后以 RESULT_OK 和 "close"=true 关闭。
 */
public class PiggyActivatePage extends PageSingle {
	/**
	 * Request code for the login page started by toLogin; onPagementResult matches it before
	 * reloading.
	 */
	private static final int REQUEST_LOGIN = 1;

	/**
	 * Stays -1 when the extra is absent; only 2 selects top-up mode, and every other value means
	 * activation.
	 */
	int is_activate = -1;
	String detail_url = "";
	boolean renew = false;// 已激活，续存

	/**
	 * Sent to the server only in activation mode; every successful step-one reply overwrites it
	 * with the server's days value, in both modes.
	 */
	int days = 0;// 所选期限(天)，续存时由服务器给出
	/**
	 * Checked against the typed amount only when activating; it is 0 until the first successful
	 * step-one reply.
	 */
	int minmoney = 0;// 起投金额
	/**
	 * Filled from the step-one reply. Until that reply arrives it is 0, so clickToNext rejects
	 * every positive amount as exceeding the balance.
	 */
	float balance = 0;// 账户余额
	int amount = 0;
	/**
	 * Read in clickToNext and sent only by stepTwoTask, so the password submitted is the one
	 * present when next was pressed.
	 */
	String paypassword = "";
	/**
	 * Options for timeDialog; each code is a term's day count as a string, parsed back to an int
	 * by selectTime and onRateListResult.
	 */
	List<Pickdata> datalist = new ArrayList<Pickdata>();

	ImageView loadImage;
	TextView pigYue;
	EditText pigIncom;
	TextView pigShowTime;
	TextView pigShowLilv;
	SpecialEdit pay_pswd_edit;

	LoadingDialog blockDialog;
	TwoButtonDialog twoDialog;
	ListPickDialog timeDialog;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.piggy_invest_layout);

		blockDialog = new LoadingDialog(this);
		twoDialog = new TwoButtonDialog(this);
		timeDialog = new ListPickDialog(this);

		Bundle extras = getExtras();
		if (extras != null) {
			is_activate = extras.getInt("is_activate", -1);
			detail_url = extras.getString("detail_url", "");
		}
		// Decided once at build time; every later request uses this flag to pick its endpoint and
		// to decide whether to send days.
		renew = (is_activate == 2);

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText(renew ? "存钱罐转入" : "激活存钱罐");

		loadImage = (ImageView) findViewById(R.id.loadImage);
		pigYue = (TextView) findViewById(R.id.pigYue);
		pigIncom = (EditText) findViewById(R.id.pigIncom);
		pigShowTime = (TextView) findViewById(R.id.pigShowTime);
		pigShowLilv = (TextView) findViewById(R.id.pigShowLilv);
		pay_pswd_edit = (SpecialEdit) findViewById(R.id.pay_pswd_edit);
		hideInputOnEnter(pigIncom);
		hideInputOnEnter(pay_pswd_edit);

		// 期限：激活时可选，续存时不变
		ImageView is_first_iv = (ImageView) findViewById(R.id.is_first_iv);
		// The arrow icon is hidden in top-up mode because the term cannot be changed there.
		is_first_iv.setVisibility(renew ? View.GONE : View.VISIBLE);
		FrameLayout pigFrameTime = (FrameLayout) findViewById(R.id.pigFrameTime);
		pigFrameTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only when activating and only after the rate list has filled
				// datalist.
				if (!renew && datalist.size() > 0) {
					hideInputMethod();
					timeDialog.show();
				}
			}
		});
		timeDialog.setOnItemChangeListener(new ListPickDialog.OnItemChangeListener() {
			@Override
			public void onPickChange(Pickdata data) {
				selectTime(data);
			}
		});

		TextView piggyDescribe = (TextView) findViewById(R.id.piggyDescribe);
		piggyDescribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(PiggyActivatePage.this, WebViewPage.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "产品简介");
				bundle.putString("url", detail_url);
				bundle.putBoolean("isShare", false);
				intent.setExtras(bundle);
				startPagement(intent);
			}
		});

		TextView forget_paypswd = (TextView) findViewById(R.id.forget_paypswd);
		forget_paypswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(PiggyActivatePage.this, RetrieveBuinessPage.class);
				startPagement(intent);
			}
		});

		Button nextBttn = (Button) findViewById(R.id.nextBttn);
		nextBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickToNext();
			}
		});

		// Runs after all views are found, because the requests it starts write into pigYue,
		// pigShowTime, pigShowLilv and loadImage.
		firstData();
	}

	/** 选了期限：按新期限重算利率 */
	void selectTime(Pickdata data) {
		// Codes come from the integer keys built in onRateListResult, so they parse back to the
		// term in days.
		days = Integer.parseInt(data.code);
		// Amount 0 with confirm false only refreshes the rate, term, balance and minimum; no
		// dialog follows.
		stepOneTask(0, false);
	}

	/** 激活先取期限利率表，续存直接算 */
	private void firstData() {
		if (renew) {
			stepOneTask(0, false);
		} else {
			rateListTask();
		}
	}

	/**
	 * Inline spinner for non-blocking requests; the confirm path uses blockDialog instead.
	 */
	private void showLoading(boolean show) {
		if (show) {
			AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
			loadImage.setImageDrawable(animation);
			loadImage.setVisibility(View.VISIBLE);
			animation.start();
		} else {
			loadImage.setImageDrawable(null);
			loadImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Common request body; with no user, both userid and token are empty strings.
	 */
	private JSONObject userParams() {
		App app = (App) getApplication();
		UserData user = app.getUserData();
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", user == null ? "" : user.getUserId());
			obj.put("token", user == null ? "" : user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/** 登录过期：清除令牌，去登录 */
	private void toLogin() {
		App app = (App) getApplication();
		// The expired token is cleared, then login is started for a result so onPagementResult can
		// reload the page.
		app.setUserToken(null);
		PageIntent intent = new PageIntent(this, LoginPage.class);
		startPagementForResult(intent, REQUEST_LOGIN);
	}

	/** 期限利率表 */
	private void rateListTask() {
		showLoading(true);
		// Unlike the other requests here, this one passes false as the first argument, and its
		// reply is read as plain JSON with no safejson wrapper.
		HttpRequest.getInstance().executePost(false, "https://server.example//index.php?m=Moneybox&a=selectRate",
				userParams(), new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onRateListResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onRateListResult(null);
					}
				});
	}

	private void onRateListResult(String response) {
		showLoading(false);
		int error_code = -1;
		String message;
		List<Pickdata> list = new ArrayList<Pickdata>();
		try {
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			error_code = json.getInt("error_code");
			message = json.getString("message");
			if (error_code == 0) {
				JSONArray array = json.getJSONArray("datainfo");
				for (int i = 0, len = array.length(); i < len; i++) {
					JSONObject object = array.getJSONObject(i);
					int key = object.getInt("key");
					// Example: key 30 with value "4.5" gives code "30" and the label "30天
					// 年化4.5%".
					list.add(new Pickdata(String.valueOf(key), key + "天    年化" + object.getString("value") + "%"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		// A success with at least one term stores the list, preselects its first entry and
		// immediately requests that term's preview; a success with an empty list only shows a
		// toast.
		if (error_code == 0 && list.size() > 0) {
			datalist = list;
			timeDialog.setDatalist(datalist);
			days = Integer.parseInt(datalist.get(0).code);
			stepOneTask(0, false);
		} else if (error_code == 2) {
			toLogin();
		} else if (error_code == 0) {
			doToast("暂无可选期限");
		} else {
			doToast(message);
		}
	}

	/**
	 * 第一步：按期限和金额算利率、到期收益，并取余额和起投金额。
	 * confirm 为 true 时算完请用户确认，确认后提交第二步。
	 */
	private void stepOneTask(final int amount, final boolean confirm) {
		// The confirm path blocks the screen because a confirmation dialog follows; the plain
		// preview shows only the inline spinner.
		if (confirm) {
			blockDialog.show();
		} else {
			showLoading(true);
		}
		JSONObject obj = userParams();
		try {
			// Top-up keeps the existing term, so days is sent only when activating.
			if (!renew) {
				obj.put("days", days);
			}
			obj.put("amount", amount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = renew ? "https://server.example//index.php?m=Moneybox&a=renewAmount"
				: "https://server.example//index.php?m=Moneybox&a=setActivate";
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String response) {
				onStepOneResult(response, amount, confirm);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onStepOneResult(null, amount, confirm);
			}
		});
	}

	/**
	 * Both indicators are hidden because either one may be showing, depending on confirm.
	 */
	private void onStepOneResult(String response, final int amount, boolean confirm) {
		blockDialog.hide();
		showLoading(false);
		int error_code = -1;
		String message;
		float rate = 0;
		float earnings = 0;
		try {
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json2 = new JSONObject(safejson);
			error_code = json2.getInt("error_code");
			message = json2.getString("message");
			if (error_code == 0) {
				// The term is always taken from the reply, which is how top-up mode learns it.
				days = json2.getInt("days");
				// rate, balance and earnings arrive as strings; a malformed number throws and is
				// reported as a parse failure.
				rate = Float.valueOf(json2.getString("rate"));
				balance = Float.valueOf(json2.getString("balance"));
				minmoney = json2.getInt("minmoney");
				earnings = Float.valueOf(json2.getString("earnings"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}

		if (error_code == 0) {
			// Two decimal places without grouping; for example, a balance of 1234.5 shows as
			// "1234.50".
			DecimalFormat format = new DecimalFormat("########0.00");
			pigYue.setText(MessageFormat.format("可用余额: {0}元", format.format(balance)));
			pigShowTime.setText(days + "天");
			pigShowLilv.setText(format.format(rate) + "%");
			if (!renew) {
				pigIncom.setHint(minmoney + "元起投");
			}
			if (confirm) {
				// amount and days are passed as strings so MessageFormat does not group them; for
				// example, 1000 would otherwise print as "1,000". Example: 1000, 90 days, rate 4.5
				// and earnings 11.1 give "转入1000元，期限90天，年化4.50%，到期预计收益11.10元".
				twoDialog.setMessage(MessageFormat.format("转入{0}元，期限{1}天，年化{2}%，到期预计收益{3}元", String.valueOf(amount),
						String.valueOf(days), format.format(rate), format.format(earnings)));
				// The positive button is labelled cancel and only hides the dialog; the negative
				// button submits.
				twoDialog.setPositiveButton("取消", new PageDialog.OnClickListener() {
					@Override
					public void onClick(PageDialog dialog) {
						dialog.hide();
					}
				});
				twoDialog.setNegativeButton("确认转入", new PageDialog.OnClickListener() {
					@Override
					public void onClick(PageDialog dialog) {
						dialog.hide();
						// Submits the amount captured when next was pressed, not whatever the
						// field holds now.
						stepTwoTask(amount);
					}
				});
				twoDialog.show();
			}
		} else if (error_code == 2) {
			toLogin();
		} else {
			doToast(message);
		}
	}

	/**
	 * Checks run in a fixed order: empty, not an integer, not positive, below the minimum
	 * (activation only), above the balance, missing password, password length not 6. The first
	 * failure shows a toast and stops.
	 */
	private void clickToNext() {
		String jine = pigIncom.getText().toString().trim();
		paypassword = pay_pswd_edit.getText().toString().trim();
		if (TextUtils.isEmpty(jine)) {
			doToast("请输入转入金额");
			return;
		}
		try {
			// Only whole yuan are accepted; "100.5" fails parseInt and is rejected.
			amount = Integer.parseInt(jine);
		} catch (NumberFormatException e) {
			doToast("输入数字不符合要求");
			return;
		}
		if (amount <= 0) {
			doToast("输入数字不符合要求");
		} else if (!renew && amount < minmoney) {
			doToast("转入金额不能少于" + minmoney + "元");
		} else if (amount > balance) {
			doToast("招财余额不足");
		} else if (TextUtils.isEmpty(paypassword)) {
			doToast("请输入交易密码");
		} else if (paypassword.length() != 6) {
			doToast("请输入6位交易密码");
		} else {
			hideInputMethod();
			// Passing validation does not submit yet. Step one runs again with this amount to get
			// the expected earnings for the confirmation dialog.
			stepOneTask(amount, true);
		}
	}

	/** 第二步：带交易密码提交 */
	private void stepTwoTask(int amount) {
		blockDialog.show();
		JSONObject obj = userParams();
		try {
			if (!renew) {
				obj.put("days", days);
			}
			obj.put("amount", amount);
			// The trade password is sent only in this second step.
			obj.put("paypassword", paypassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = renew ? "https://server.example//index.php?m=Moneybox&a=submitRenew"
				: "https://server.example//index.php?m=Moneybox&a=submitActivate";
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String response) {
				onStepTwoResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onStepTwoResult(null);
			}
		});
	}

	private void onStepTwoResult(String response) {
		blockDialog.hide();
		int error_code = -1;
		String message;
		try {
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json2 = new JSONObject(safejson);
			error_code = json2.getInt("error_code");
			message = json2.getString("message");
		} catch (Exception e) {
			// error_code keeps -1 here unless parsing got as far as reading it, so a failed parse
			// falls through to the toast branch.
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		if (error_code == 0) {
			doToast(message);
			App app = (App) getApplication();
			// After success the app is flagged with setHomeChanged, and the caller receives
			// RESULT_OK with close=true before the page closes.
			app.setHomeChanged();
			Bundle data = new Bundle();
			data.putBoolean("close", true);
			setResult(Activity.RESULT_OK, data);
			close();
		} else if (error_code == 2) {
			toLogin();
		} else {
			// On any other failure the password field is cleared so it must be typed again; the
			// amount is kept.
			pay_pswd_edit.setText("");
			doToast(message);
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Reloads only when login returned RESULT_OK with login=true; a cancelled login leaves the
		// page unchanged.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null
				&& data.getBoolean("login")) {
			firstData();
		}
	}
}
