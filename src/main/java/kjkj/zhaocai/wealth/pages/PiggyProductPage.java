/*
 * Shows a savings product's figures: total earnings, amount held, annual rate and term progress.
 * It also lets the user open the product description, the investment records and the service
 * agreement, and it starts an investment only after the agreement box is ticked and the server
 * confirms the balance is enough. onBuild fires the isActivate request, which fills is_activate
 * and detail_url, and the index request, whose reply goes through onProductResult. The invest
 * button runs clickToNext, which posts balanceEnough and hands the reply to onBalanceResult. Each
 * reply is unwrapped the same way: BOM removed, the outer JSON's safejson string decoded with
 * SafeEncode, then parsed as the inner JSON.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpRequest.ResultListener;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.HorizontalProgress;
import kjkj.zhaocai.wealth.widget.RiseNumberTextView;

import org.json.JSONObject;

public class PiggyProductPage extends PageSingle{

	/**
	 * Holds the loading animation while the product request runs; onProductResult clears it on
	 * both success and failure.
	 */
	ImageView loadImage = null;
	/**
	 * Request codes passed to startPagementForResult and matched in onPagementResult to decide
	 * when to reload the product data.
	 */
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_PIGG = 2;
	private RiseNumberTextView totalIncome;
	private TextView cominMoney;
	private TextView incomeLiLv;
	HorizontalProgress progress;
	private FrameLayout historyFrame;
	private ImageView xieyiImage;
	private TextView xieyiText;
	private Button investBtn;
	TextView proTitle;
	LoadingDialog blockDialog;
	TwoButtonDialog twoDialog;
	/**
	 * Stays -1 until the isActivate reply arrives; onBalanceResult forwards whatever value it
	 * holds at that moment.
	 */
	int is_activate = -1;
	/**
	 * Empty until the isActivate reply sets it, so a tap on the description before then opens the
	 * web page with an empty url.
	 */
	String detail_url = "";

	@Override
	public void onBuild() {
		super.onBuild();
		
		// The request is asynchronous and its reply only writes fields, so starting it before the
		// views exist is harmless.
		getFirstData();
		
		setContentView(R.layout.piggy_product_detail);

		blockDialog = new LoadingDialog(this);
		twoDialog = new TwoButtonDialog(this);

		ImageView pageBack = (ImageView) findViewById(R.id.appBack);
		Bundle extras = getExtras();
		// The back arrow becomes visible only when the page was opened with extras; its click
		// handler closes the page either way.
		if (extras != null) {
			pageBack.setVisibility(View.VISIBLE);
		}
		pageBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		loadImage = (ImageView) findViewById(R.id.loadImage);
		
		TextView piggyDescribe = (TextView) findViewById(R.id.piggyDescribe);
		piggyDescribe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(PiggyProductPage.this, WebViewPage.class);
			
				Bundle bundle = new Bundle();
				bundle.putString("title", "产品简介");
				bundle.putString("url",detail_url);
				bundle.putBoolean("isShare", false);
				intent.setExtras(bundle);
				PiggyProductPage.this.startPagement(intent);
				
			}
		});

		totalIncome = (RiseNumberTextView) findViewById(R.id.totalIncome);
		cominMoney = (TextView) findViewById(R.id.cominMoney);
		incomeLiLv = (TextView) findViewById(R.id.incomeLiLv);
		proTitle = (TextView) findViewById(R.id.proTitle);
		historyFrame = (FrameLayout) findViewById(R.id.historyFrame);
		xieyiImage = (ImageView) findViewById(R.id.xieyiImage);
		xieyiText = (TextView) findViewById(R.id.xieyiText);
		investBtn = (Button) findViewById(R.id.investBtn);

		// 点击投资记录
		historyFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The records page needs a logged-in user; without one the login page opens
				// instead.
				App app = (App) getApplication();
				UserData user = app.getUserData();
				if (user != null) {
					PageIntent intent = new PageIntent(PiggyProductPage.this, PiggyInvestmentDetails.class);
					startPagement(intent);
				} else {
					PageIntent intent = new PageIntent(PiggyProductPage.this,
							LoginPage.class);
					startPagement(intent);
				}
			}
		});

		// One ClickableSpan covers the whole title, from 0 to its length, so any tap on it opens
		// the agreement.
		SpannableString spStr = new SpannableString("《投资咨询与管理服务协议书》");
		spStr.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xffe85551);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {

				App app = (App) getApplication();
				UserData user = app.getUserData();
				// A visitor who is not logged in goes to login, and no stat event is sent.
				if (user == null) {
					PageIntent loginIntent = new PageIntent(PiggyProductPage.this,
							LoginPage.class);
					startPagement(loginIntent);
					return;
				}
				
				StatService.onEvent(PiggyProductPage.this.getApplicationContext(), "cun-agreement", "pass",1);
				
				PageIntent intent = new PageIntent(PiggyProductPage.this,
						WebViewPage.class);
		
				Bundle bundle = new Bundle();
				bundle.putBoolean("isShare", false);
				// The agreement URL carries the current user's id as a query parameter, so the
				// page is built per user.
				bundle.putString("url", "http://api.example//index.php?m=Moneybox&a=showProtocol&userid="+user.getUserId());
				bundle.putString("title",
						"《投资咨询与管理服务协议书》");
				intent.setExtras(bundle);
				PiggyProductPage.this.startPagement(intent);
			}
		}, 0, spStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A transparent highlight keeps the text from flashing a colored background when the link
		// is tapped.
		xieyiText.setHighlightColor(Color.TRANSPARENT);
		
		xieyiText.append("阅读并同意");
		xieyiText.append(spStr);
		// LinkMovementMethod is required for the ClickableSpan to receive taps at all.
		xieyiText.setMovementMethod(LinkMovementMethod.getInstance());

		xieyiImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state of the image acts as the agreement checkbox; the invest
				// button reads it.
				xieyiImage.setSelected(!xieyiImage.isSelected());
			}
		});
		
		

		// -----------------------马上投资------------
		investBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				StatService.onEvent(PiggyProductPage.this.getApplicationContext(), "cun_renew", "pass",1);

				// 判断是否同意协议
				if (xieyiImage.isSelected()) {
					clickToNext();
				} else {
					doToast("请先阅读协议书");
				}
			}
		});

		// 请求产品详情
		requestProductTask();
	}

	/**
	 * Animates the earnings number up to totalEarnings over 2000 ms. It starts only when no
	 * animation is running, so a second reply does not restart one already in progress; the end
	 * listener does nothing.
	 */
	private void setUpViews(float totalEarnings) {

		totalIncome.withNumber(totalEarnings);
		totalIncome.setDuration(2000);
		totalIncome.setOnEndListener(new RiseNumberTextView.EndListener() {
			@Override
			public void onEndFinish() {
			}
		});

		if (!totalIncome.isRunning())
			totalIncome.start();
	}

	/**
	 * Starts the loading animation, then posts the user's id and token. Success and error both go
	 * to onProductResult; on error it passes null, which is how that method tells a network
	 * failure from a bad reply.
	 */
	private void requestProductTask() {

		AnimationDrawable drawable = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();

		JSONObject params = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			params.put("userid", user.getUserId());
			params.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,
				"https://api.example//index.php?m=Moneybox&a=index",
				params, new ResultListener() {
					@Override
					public void onRightResult(String response) {
						onProductResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onProductResult(null);
					}
				});
	}

	private void onProductResult(String response) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);

		String message = null;
		int error_code = -1;
		/*
		 * total_earnings 累计收益 total_amount 当前持有总额 rate 年化利率 days产品期限 yudays
		 * 剩余期限
		 */
		float total_earnings = 0.f;
		float total_amount = 0.f;
		float rate = 0.f;
		int yuedays = 0;
		int days = 0;
		try {
			// Any failure in this chain, or a missing field, lands in the catch below.
			JSONObject obj = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) obj.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			message = json.getString("message");
			error_code = json.getInt("error_code");
			if (error_code == 0) {
				// The amounts and the rate arrive as strings and are parsed here, so a non-numeric
				// value throws NumberFormatException into the catch.
				total_earnings = Float.valueOf(json.getString("total_earnings"));
				total_amount = Float.valueOf(json.getString("total_amount"));
				rate = Float.valueOf(json.getString("rate"));
				yuedays = json.getInt("yudays");
				days = json.getInt("days");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Error code -1 sends the flow to the toast branch. A null response gives the
			// network-failure text; anything else gives the JSON-failure text.
			error_code = -1;
			message = response == null ? getResources().getString(
					R.string.network_falied) : getResources().getString(
					R.string.json_falied);
		}

		if (error_code == 0) {
			
			setUpViews(total_earnings);

			proTitle.setText(MessageFormat.format("投资期限{0}天", days));

			// The pattern always gives two decimals and at least one integer digit, so 1234.5
			// becomes "1234.50" and 0 becomes "0.00"; the rate 7.2 is shown as "7.20%".
			cominMoney.setText(new DecimalFormat("########0.00")
					.format(total_amount));

			incomeLiLv.setText(new DecimalFormat("########0.00").format(rate)
					+ "%");

			// -------------------------进度条 ---------------------
			progress = (HorizontalProgress) findViewById(R.id.progress);

			// Elapsed share of the term, divided as floats because of the cast: days 30 with
			// yudays 12 gives 18/30 = 0.6.
			progress.setProgress((float) (days - yuedays) / days, days);

		} else if (error_code == 2) {
			
			App app = (App) getApplication();
			// Error code 2 means the token is no longer valid, so it is cleared. The login page
			// opens for a result, and a successful login reloads through onPagementResult.
			app.setUserToken(null);
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagementForResult(intent, REQUEST_LOGIN);
		} else if(error_code == 4)
		{
			PageIntent intent = new PageIntent(this, PiggyUnActPage.class);
			Bundle bundle = new Bundle();
			// This branch always passes 1 for is_activate, not the field, together with the
			// current detail_url.
			bundle.putInt("is_activate", 1);
			bundle.putString("detail_url", detail_url);
			intent.setExtras(bundle);
			startPagement(intent);
		}
		else {
			doToast(message);
		}

	}
	/**
	 * Without a user, only the login page opens. Otherwise the blocking dialog appears, and it
	 * stays until onBalanceResult hides it on either outcome.
	 */
	private void clickToNext()
	{
		App app = (App) getApplication();
		UserData user = app.getUserData();
		if (user == null)
		{
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		}else
		{
			blockDialog.show();
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("userid", user.getUserId());
				obj.put("token", user.getUserToken());
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpRequest.getInstance().executePost(true,
					"https://api.example//index.php?m=Moneybox&a=balanceEnough",
					obj, new ResultListener() {

						@Override
						public void onRightResult(String response) {
							onBalanceResult(response);
						}

						@Override
						public void onErrorResult(String errorMsg) {
							onBalanceResult(null);
						}
					});
			
		}
	}
	/**
	 * Code 0 logs a stat event and opens the activation page for a result, carrying is_activate
	 * and detail_url. Code 3 shows the server message with cancel and recharge buttons, and any
	 * other code becomes a toast.
	 */
	private void onBalanceResult(String resposne)
	{
		blockDialog.hide();
		int error_code = -1;
		String message = null;
		try {
			JSONObject obj;

			obj = new JSONObject(JSONUtils.removeBOM(resposne));

			String safejson = (String) obj.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			message = json.getString("message");
		} catch (Exception e1) {
			// Here the catch sets only the message; error_code keeps whatever value was read
			// before the failure.
			message = resposne == null ? getResources().getString(
					R.string.network_falied) : getResources().getString(
					R.string.json_falied);
		}
		if (error_code == 0) {
			StatService.onEvent(PiggyProductPage.this.getApplicationContext(), "piggy_zhuanru", "pass",1);
			PageIntent intent = new PageIntent(this,PiggyActivatePage.class);
			Bundle extras = new Bundle();
			extras.putInt("is_activate", is_activate);
			extras.putString("detail_url", detail_url);
			intent.setExtras(extras);
			startPagementForResult(intent, REQUEST_PIGG);
		} else if (error_code == 3) {
			twoDialog.setMessage(message);
			// The button labelled cancel only closes the dialog.
			twoDialog.setPositiveButton("取消",
					new PageDialog.OnClickListener() {
						@Override
						public void onClick(PageDialog dialog) {
							dialog.hide();
						}
					});

			twoDialog.setNegativeButton("充值",
					new PageDialog.OnClickListener() {
						@Override
						public void onClick(PageDialog dialog) {
							// Recharge needs a logged-in user; without one the login page opens.
							// The dialog is hidden in both cases.
							App app = (App) getApplication();
							UserData user = app.getUserData();
							if (user != null) {
								PageIntent intent = new PageIntent(
										PiggyProductPage.this,
										ChongZhiPage.class);
								startPagement(intent);
							} else {
								PageIntent intent = new PageIntent(
										PiggyProductPage.this, LoginPage.class);
								startPagement(intent);
							}
							dialog.hide();
						}
					});
			twoDialog.show();
		} else {
			doToast(message);
		}

	}

	/**
	 * Fetches the activation flag and the description URL. A reply that fails to parse leaves both
	 * fields at their previous values, and a network error shows a toast.
	 */
	private void getFirstData() {
		
		App app = (App) getApplication();
		UserData user = app.getUserData();
		JSONObject params = new JSONObject();

		try {
			params.put("userid", user.getUserId());
			params.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,
				"https://api.example//index.php?m=Moneybox&a=isActivate",
				params, new ResultListener() {

					@Override
					public void onRightResult(String response) {
						try {
							JSONObject obj = null;
							obj = new JSONObject(JSONUtils.removeBOM(response));
							String safejson = (String) obj.get("safejson");
							safejson = SafeEncode.decodeZhaocai(safejson);
							JSONObject json = new JSONObject(safejson);
							is_activate = json.getInt("is_activate");
							detail_url = json.getString("detail_url");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onErrorResult(String errorMsg) {
						doToast(getResources().getString(R.string.network_falied));
					}
				});
		
		
	}
	@Override
	public void onClose() {
		super.onClose();
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// The product data reloads only when login returns OK with "login" true, or the activation
		// page returns OK with "close" true. All other results are ignored.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK
				&& data != null && data.getBoolean("login")) {
			requestProductTask();
		} else if (requestCode == REQUEST_PIGG
				&& resultCode == Activity.RESULT_OK
				&& data != null && data.getBoolean("close")) {
			requestProductTask();
		}
	}
}
