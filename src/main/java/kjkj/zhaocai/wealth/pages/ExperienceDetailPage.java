/*
 * Shows one experience product's details, fetched by product id, and runs the buy flow from them.
 * onBuild wires the views and starts getDetailsData, whose reply fills the fields later read by
 * the buy button and the purchase page extras (biaoshi, salebegin, stillhave, step,
 * agreementwebview). Buying is an ordered chain of asynchronous steps: the agreement checkbox,
 * then requestIsLogin and onIsLoginResult, then requestProIsSell and onIsSellResult, then the
 * purchase page opened for a result. The loading dialog is shown at the start of that chain and
 * hidden in the branch that ends it.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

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
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.LineProgress;

import org.json.JSONObject;

public class ExperienceDetailPage extends PageSingle {

	/**
	 * Request code that onPagementResult matches to recognise the reply from the purchase page.
	 */
	private static final int REQUEST_BUY = 5;
	TextView productName = null;
	TextView shouyiText = null;
	TextView moneyText = null;
	TextView timeText = null;
	TextView lowText = null;
	LineProgress jinduView = null;
	TextView mujiMoney = null;
	FrameLayout jieshaoFrame = null;
	TextView startText = null;
	TextView endText = null;
	TextView messageText = null;
	ImageView agreeImage = null;
	TextView agreeText = null;
	Button sureBttn = null;
	TextView nullText = null;
	ImageView loadImage = null;

	/**
	 * Stays -1 until details arrive, so before that a buy tap with the agreement checked matches
	 * no branch and does nothing.
	 */
	int biaoshi = -1;
	int salebegin = 0;
	int stillhave = 0;
	int step = 0;// 步长
	int productid = -1;

	/**
	 * Both URLs stay null until a details reply carries them. The first feeds the intro frame and
	 * the second feeds the agreement link and the purchase page.
	 */
	String p2pwebview;
	String agreementwebview;
	float jindu;

	AlertDialog alertDialog = null;
	TwoButtonDialog twoDialog = null;
	LoadingDialog loadDialog = null;

	@Override
	public void onBuild() {
		super.onBuild();

		setContentView(R.layout.experience_details_page);

		alertDialog = new AlertDialog(getActivity());
		twoDialog = new TwoButtonDialog(this);
		loadDialog = new LoadingDialog(this);
		
		// Bundle.getInt gives 0 when the caller put no "productid", and that 0 is then sent to the
		// server as is.
		productid = getExtras().getInt("productid");

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		productName = (TextView) findViewById(R.id.productName);
		shouyiText = (TextView) findViewById(R.id.shouyiText);
		moneyText = (TextView) findViewById(R.id.moneyText);
		timeText = (TextView) findViewById(R.id.timeText);
		lowText = (TextView) findViewById(R.id.lowText);
		jinduView = (LineProgress) findViewById(R.id.jinduView);
		mujiMoney = (TextView) findViewById(R.id.mujiMoney);
		jieshaoFrame = (FrameLayout) findViewById(R.id.jieshaoFrame);
		startText = (TextView) findViewById(R.id.startText);
		endText = (TextView) findViewById(R.id.endText);
		messageText = (TextView) findViewById(R.id.messageText);
		agreeImage = (ImageView) findViewById(R.id.agreeImage);
		agreeText = (TextView) findViewById(R.id.agreeText);
		sureBttn = (Button) findViewById(R.id.sureBttn);
		nullText = (TextView) findViewById(R.id.nullText);
		loadImage = (ImageView) findViewById(R.id.loadImage);

		// Opens the intro page at p2pwebview. The frame is hidden when that URL is empty, so a tap
		// only happens with a loaded URL.
		jieshaoFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(ExperienceDetailPage.this,
						WebViewPage.class);
				Bundle extras = new Bundle();
				extras.putString("url", p2pwebview);
				extras.putString("title", "产品介绍");
				extras.putBoolean("isShare", false);
				intent.setExtras(extras);
				startPagement(intent);
			}
		});

		// The span runs from 0 to the full title length, so the whole bracketed title is the link.
		// The rest of the sentence, appended before it, stays plain text.
		SpannableString spStr = new SpannableString("《招财福利标说明书》");
		spStr.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xffE85551);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				PageIntent intent = new PageIntent(ExperienceDetailPage.this,
						WebViewPage.class);
				Bundle extras = new Bundle();
				extras.putString("url", agreementwebview);
				extras.putString("title", "《招财福利标说明书》");
				extras.putBoolean("isShare", false);
				intent.setExtras(extras);
				startPagement(intent);
			}
		}, 0, "《招财福利标说明书》".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight stops a tapped link from leaving a coloured background behind.
		agreeText.setHighlightColor(0x00000000);
		agreeText.append("我已阅读并同意");
		agreeText.append(spStr);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
		// the agreement link would not respond.
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());

		agreeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image's selected state acts as the agreement checkbox. The buy button reads
				// it, and it starts unselected.
				agreeImage.setSelected(!agreeImage.isSelected());
			}
		});

		sureBttn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The agreement is checked before the product state. Then biaoshi 1 starts the
				// login check, 2 and 3 show the sold-out message, and any other value is ignored.
				if (!agreeImage.isSelected()) {
					alertDialog.setMessage("请先阅读并同意《招财福利标说明书》");
					alertDialog.show();
				} else if (biaoshi == 1) {
					requestIsLogin();
				} else if (biaoshi == 2) {
					alertDialog.setMessage("该产品已售罄");
					alertDialog.show();
				} else if (biaoshi == 3) {
					alertDialog.setMessage("该产品已售罄");
					alertDialog.show();
				}
			}
		});

		// 请求产品明细信息
		getDetailsData();
	}

	/**
	 * Shows the spinning loader, then posts productid with the user's id and token, which are
	 * empty strings when no user is stored. Both callbacks end in onDetailsResult, and the error
	 * path passes null so that method can tell a network failure from a bad reply.
	 */
	private void getDetailsData() {

		// 旋转加载图
		AnimationDrawable drawable = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();

		// 请求参数
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("productid", productid);
			obj.put("userid", user == null ? "" : user.getUserId());
			obj.put("token", user == null ? "" : user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 提交
		HttpRequest.getInstance().executePost(false,
				"https://xinban.service.example//index.php?m=Newthirdtwo&a=tiyanbiaoDetail", obj,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						onDetailsResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onDetailsResult(null);
					}
				});
	}

	/**
	 * Resets the locals and salebegin before parsing. biaoshi, stillhave and step are only
	 * reassigned inside the data block, so they keep earlier values when a reply has no data.
	 * error_code stays -1 unless the reply is parsed, and that -1 drives the failure branch.
	 */
	public void onDetailsResult(String response) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);

		int error_code = -1;
		String message;
		// 数据
		int totalaccount = 0;
		float getin = 0;
		int closetime = 0;
		String productname = "";
		salebegin = 0;
		float jindu = 0;
		String fengbikaishi = "";
		String fengbijieshu = "";
		String daoqitxt = "";

		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = JSONUtils.getJSONString(json, "message");

			// The data fields are read only when JSONUtils reports a "data" object. Otherwise
			// error_code is still taken from the top level.
			if (JSONUtils.getJSONObjectText(json, "data")) {
				json = json.getJSONObject("data");

				productname = JSONUtils.getJSONString(json, "productname");
				JSONUtils.getJSONString(json, "producttype");
				totalaccount = JSONUtils.getJSONInt(json, "totalaccount");
				getin = JSONUtils.getJSONFloat(json, "getin");
				closetime = JSONUtils.getJSONInt(json, "closetime");
				salebegin = JSONUtils.getJSONInt(json, "salebegin");
				step = JSONUtils.getJSONInt(json, "step");
				jindu = JSONUtils.getJSONFloat(json, "jindu");
				stillhave = JSONUtils.getJSONInt(json, "stillhave");
				biaoshi = JSONUtils.getJSONInt(json, "biaoshi");
				fengbikaishi = JSONUtils.getJSONString(json, "fengbikaishi");
				fengbijieshu = JSONUtils.getJSONString(json, "fengbijieshu");
				// Unlike the JSONUtils reads, getString throws when the key is missing. Control
				// then goes to the catch after error_code has already been read.
				p2pwebview = json.getString("p2pwebview");
				json.getString("planwebview");
				agreementwebview = json.getString("agreementwebview");
				daoqitxt = JSONUtils.getJSONString(json, "daoqitxt");

			}
		} catch (Exception e) {
			// new JSONObject(null) throws, so a null response from the error callback gets the
			// network-failure text, and any other parse failure gets the JSON-failure text.
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}

		// 请求结果
		if (error_code == 0) {

			// The intro frame is shown only when the server sent a non-empty intro URL.
			jieshaoFrame.setVisibility(p2pwebview.equals("") ? View.GONE
					: View.VISIBLE);
			// 显示页面
			productName.setText(productname);
			// Float concatenation prints a decimal point, so getin 8.5 shows "8.5" and 8 shows
			// "8.0".
			shouyiText.setText(getin + "");
			moneyText.setText(salebegin + "元");
			timeText.setText(closetime + "天");
			lowText.setText(stillhave + "元");
			mujiMoney.setText(totalaccount + "元");
			startText.setText(fengbikaishi);
			endText.setText(fengbijieshu);
			messageText.setText(daoqitxt);
			jinduView.setProgress(jindu);
		} else {
			// On failure the server or parse message is toasted and the placeholder text is set.
			// The product views keep whatever they showed before.
			doToast(message);
			nullText.setText("暂无数据\n点击重载");
		}
	}

	/**
	 * Shows the loading dialog, which stays up through the login and sale checks until
	 * onIsLoginResult or onIsSellResult hides it. It posts only the user id and token.
	 */
	private void requestIsLogin() {
		loadDialog.show();
		
		
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user == null ? "" : user.getUserId());
			obj.put("token", user == null ? "" : user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,
				"https://service.example/xinbanceshibaofu/cheakon.php", obj,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						onIsLoginResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onIsLoginResult(null);
					}
				});
	}

	// 登陆状态判断
	public void onIsLoginResult(String resposne) {
		// statu becomes 0 only after every field has been read from the decoded payload, so a
		// missing key or a null response leaves it at -1 and takes the toast branch.
		int statu = -1;
		String message = "";
		LoginStatus loginStatus = null;
		try {
			JSONObject json = new JSONObject(resposne);
			// The status fields arrive as a string under "safejson". It is passed through
			// SafeEncode.decodeZhaocai and parsed a second time as JSON.
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			int loginornot = json.getInt("loginornot");
			int phoneornot = json.getInt("phoneornot");
			int safecodeornot = json.getInt("safecodeornot");
			int idcardornot = json.getInt("idcardornot");
			int haverightornot = json.getInt("haverightornot");
			double balancemyzhaocai = json.getDouble("balancemyzhaocai");
			int balancebank = json.getInt("balancebank");
			loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot, idcardornot,
					haverightornot, balancemyzhaocai, balancebank);
			statu = 0;
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					resposne == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (statu == 0) {
			// loginornot 0 sends the user to login. 1 goes on to the trade password and ID checks.
			// Other values match no branch.
			if (loginStatus.getLoginornot() == 0) {
				doToast("您没有登录，请登录");
				loadDialog.hide();
				PageIntent intent = new PageIntent(this, LoginPage.class);
				startPagement(intent);
			} else if (loginStatus.getLoginornot() == 1) {
				// safecodeornot and idcardornot pick the next step. 0/0 opens IdCardBuinessSet,
				// 0/1 opens BuinessSetPage, and 1/0 opens CertificationPage, each from a confirm
				// dialog. Only 1/1 reaches the purchase-right check.
				if (loginStatus.getSafecodeornot() == 0
						&& loginStatus.getIdcardornot() == 0) {
					loadDialog.hide();
					twoDialog.setMessage("请设置交易密码");
					twoDialog.setPositiveButton("确认",
							new PageDialog.OnClickListener() {

								@Override
								public void onClick(PageDialog dialog) {
									PageIntent intent = new PageIntent(
											ExperienceDetailPage.this,
											IdCardBuinessSet.class);
									startPagement(intent);
									dialog.hide();
								}
							});
					twoDialog.show();
				} else if (loginStatus.getSafecodeornot() == 0
						&& loginStatus.getIdcardornot() == 1) {
					loadDialog.hide();
					twoDialog.setMessage("请设置交易密码");
					twoDialog.setPositiveButton("确认",
							new PageDialog.OnClickListener() {

								@Override
								public void onClick(PageDialog dialog) {
									PageIntent intent = new PageIntent(
											ExperienceDetailPage.this,
											BuinessSetPage.class);
									startPagement(intent);
									dialog.hide();
								}
							});
					twoDialog.show();
				} else if (loginStatus.getSafecodeornot() == 1
						&& loginStatus.getIdcardornot() == 0) {
					loadDialog.hide();
					twoDialog.setMessage("实名认证");
					twoDialog.setPositiveButton("确认",
							new PageDialog.OnClickListener() {

								@Override
								public void onClick(PageDialog dialog) {
									PageIntent intent = new PageIntent(
											ExperienceDetailPage.this,
											CertificationPage.class);
									startPagement(intent);
									dialog.hide();
								}
							});
					twoDialog.show();
				} else if (loginStatus.getSafecodeornot() == 1
						&& loginStatus.getIdcardornot() == 1) {
					// haverightornot 0 refuses the purchase with an alert. 1 goes on to the
					// sale-open check and leaves the loading dialog showing for it.
					if (loginStatus.getHaverightornot() == 0) {
						loadDialog.hide();
						alertDialog.setMessage("您不能购买该产品，亲");
						alertDialog.show();
					} else if (loginStatus.getHaverightornot() == 1) {
						requestProIsSell();
					}
				}
			}
		} else {
			loadDialog.hide();
			doToast(message);
		}
	}

	/**
	 * Posts no body: whether sales are open does not depend on the user or product here.
	 */
	private void requestProIsSell() {
		HttpRequest.getInstance().executePost(false,
				"http://service.example/xinbanceshibaofu/cheakopen.php",
				null, new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						onIsSellResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onIsSellResult(null);
					}
				});
	}

	// 验证是否售出
	public void onIsSellResult(String response) {
		// Hides the loading dialog first, so it closes on every outcome of this last step.
		loadDialog.hide();
		int start = -1;
		String reason = "";
		int statu = -1;
		String message = "";
		try {
			// Strips a byte order mark before parsing. The payload is then decoded from "safejson"
			// the same way as the login status.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			start = json.getInt("start");
			reason = json.getString("reason");
			statu = 0;
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (statu == 0) {

			// 获取用户数据
			App app = (App) getApplication();
			UserData user = app.getUserData();

			// start 1 opens the purchase page, or the login page if no user is stored now. start 0
			// shows the server's reason. Any other value does nothing.
			if (start == 1) {
				if (user == null) {
					PageIntent intent = new PageIntent(this, LoginPage.class);
					startPagement(intent);
				} else {
					PageIntent intent = new PageIntent(this,
							ExperiencePurchase.class);
					Bundle extras = new Bundle();
					// Values come from the last details reply. For example salebegin 100,
					// stillhave 5000 and step 100 arrive as qishoujine 100, shengyujine 5000 and
					// step_min 100.
					extras.putInt("qishoujine", salebegin);
					extras.putInt("productid", productid);
					extras.putInt("shengyujine", stillhave);
					extras.putInt("step_min", step);
					extras.putBoolean("isXieYi", true);
					extras.putString("agreementwebview", agreementwebview);
					intent.setExtras(extras);
					// Opened for a result so a finished purchase can close this page through
					// onPagementResult.
					startPagementForResult(intent, REQUEST_BUY);
				}
			} else if (start == 0) {
				alertDialog.setMessage(reason);
				alertDialog.show();
			}
		} else {
			doToast(message);
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Closes only when the purchase page returns RESULT_OK with "close" set to true.
		// getBoolean is false when the key is absent. The same bundle is passed back to this
		// page's caller before closing.
		if (requestCode == REQUEST_BUY && resultCode == Activity.RESULT_OK
				&& data != null && data.getBoolean("close")) {
			setResult(RESULT_OK, data);
			close();
		}
	}

	/**
	 * 统计相关
	 */

	// 百度统计
	@Override
	public void onPause() {
		super.onPause();
		// Reports this page's pause to Baidu Mobile Statistics after the base class handles it.
		StatService.onPause(this);
	}
}
