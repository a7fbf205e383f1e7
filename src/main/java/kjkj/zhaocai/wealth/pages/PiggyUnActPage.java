/*
 * Shows a savings product page where the user picks a rate on a scale and then activates or adds
 * money. On build it asks the server for the activation state and, separately, for the rate list.
 * The activation state fills `is_activate` and `detail_url`, which set the button label and are
 * later passed to PiggyActivatePage. The activate button works only when the agreement image is
 * selected. It then needs a logged-in user and a balance check whose error code picks the next
 * page, a recharge dialog or a toast. Results from the next page or from login can close this page
 * or reload the rates.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.tools.ScaleObject;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.ScaleView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PiggyUnActPage extends PageSingle {
	/**
	 * Request code for PiggyActivatePage; onPagementResult matches it to close this page when that
	 * page asks to close.
	 */
	private final static int PIGGY_UNACTION = 101;// 启动激活页
	/**
	 * Request code for the login opened when the rate request returns error_code 2; a successful
	 * login reloads the rates.
	 */
	private final static int REQUEST_LOGIN = 1;// 启动登录激活
	/**
	 * Rebuilt on every rate response; its indexes are the ScaleView positions, so onScaleChange
	 * reads the rate straight from it.
	 */
	List<ScaleObject> datalist = null; // 利率
	private ScaleView scaleView; // 利率选择图
	private TextView product_describe_tv;// 产品简介
	private TextView percent_tv; // 利率百分比
	private Button activateBtn; // 激活按钮
	/**
	 * Starts at -1, may come from extras, and is overwritten by the isActivate response; a value
	 * other than 0 or 1 leaves the button label and the stats events untouched.
	 */
	int is_activate = -1;// 是否激活（0=未激活，1=已激活）
	/**
	 * Stays empty until the isActivate response arrives, so tapping the product description
	 * earlier opens WebViewPage with an empty url.
	 */
	String detail_url = ""; // 产品简介
	TwoButtonDialog twoDialog;
	LoadingDialog blockDialog;
	ImageView loadImage = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.piggy_unactivate_layout);
		// Both dialogs are created once and reused; the two-button dialog gets its message and
		// buttons set again each time error_code 3 comes back.
		twoDialog = new TwoButtonDialog(this);
		blockDialog = new LoadingDialog(this);

		Bundle bundle = getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is missing, so a bundle without "is_activate" counts
			// as not activated.
			is_activate = bundle.getInt("is_activate");
		}
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		activateBtn = (Button) findViewById(R.id.activateBtn);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		product_describe_tv = (TextView) findViewById(R.id.product_describe_tv);
		percent_tv = (TextView) findViewById(R.id.percent_tv);
		// The selected state of this image serves as the agreement checkbox that the activate
		// button checks.
		final ImageView xieyiImage = (ImageView) findViewById(R.id.xieyiImage);
		final TextView xieyiText = (TextView) findViewById(R.id.xieyiText);
		String title = "《投资咨询与管理服务协议书》";
		SpannableString spStr = new SpannableString(title);
		// 设置点击事件
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// 设置颜色及下划线
				ds.setColor(0xffe85551);
				ds.setUnderlineText(false);
			}

			public void onClick(View widget) {

				App app = (App) getApplication();
				UserData user = app.getUserData();
				StatService.onEvent(getApplicationContext(), "cun-agreement",
						"pass", 1);
				PageIntent intent = new PageIntent(PiggyUnActPage.this,
						WebViewPage.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isShare", false);
				// The userid part is left empty when no user is logged in.
				bundle.putString("url", "http://server.example//index.php?m=Moneybox"
						+ "&a=showProtocol&userid=" + (user == null ? "" : user.getUserId()));
				bundle.putString("title", "《投资咨询与管理服务协议书》");
				intent.setExtras(bundle);
				startPagement(intent);
			}
		};
		// 当有多处需要变颜色时，调用多次
		spStr.setSpan(clickSpan, 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight hides the tap box; the LinkMovementMethod set below is what lets
		// the ClickableSpan receive taps.
		xieyiText.setHighlightColor(Color.TRANSPARENT);
		xieyiText.append("阅读并同意");
		// Only the appended title carries the span, so the leading "阅读并同意" text is not clickable.
		xieyiText.append(spStr);
		xieyiText.setMovementMethod(LinkMovementMethod.getInstance());

		xieyiImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xieyiImage.setSelected(!xieyiImage.isSelected());
			}
		});
		// 激活状态
		getFirstData();
		// 利率
		dataListTask();

		product_describe_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				PageIntent intent = new PageIntent(PiggyUnActPage.this,
						WebViewPage.class);

				Bundle bundle = new Bundle();
				bundle.putString("name", "产品简介");
				bundle.putString("url", detail_url);
				bundle.putString("share", "share");
				intent.setExtras(bundle);
				startPagement(intent);

			}
		});

		scaleView = (ScaleView) findViewById(R.id.scal_view);
		scaleView
				.setValueChangeListener(new ScaleView.OnScaleChangeListener() {
					@Override
					public void onScaleChange(int position) {
						// The position indexes datalist, which setData filled from the same list
						// in onPercentListResult.
						percent_tv.setText(datalist.get(position).scaleValue
								+ "%");
					}

				});
		// The click goes on only when the agreement image is selected; otherwise it shows a toast.
		activateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 进入下一界面
				if (xieyiImage.isSelected()) {
					clickToNext();
				} else {
					doToast("请先阅读协议书");
				}
			}
		});
	}

	/** 利率列表数据获取任务 */
	private void dataListTask() {

		// The loading animation runs until onPercentListResult hides it, on both the success and
		// the error callback.
		AnimationDrawable animation = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(animation);
		loadImage.setVisibility(View.VISIBLE);
		animation.start();
		// Posts with no body, and the reply is read as plain JSON, unlike the isActivate and
		// balanceEnough replies, which wrap their data in "safejson".
		HttpRequest.getInstance().executePost(false,
				"http://server.example//index.php?m=Moneybox&a=getRate", null,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onPercentListResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						// Passing null tells onPercentListResult that the network failed, which
						// picks the error message there.
						onPercentListResult(null);
					}
				});

	}

	/** 利率列表数据获取回调 */
	private void onPercentListResult(String response) {
		String message;
		int error_code = -1;
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		// A fresh list on every call means a reload after login replaces the old rates instead of
		// adding to them.
		datalist = new ArrayList<ScaleObject>();
		try {

			// Any parse failure goes to the catch, which resets error_code to -1 and picks the
			// network message when response is null and the JSON message otherwise.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));// 去BOM
			message = json.getString("message");
			error_code = json.getInt("error_code");
			if (error_code == 0) {
				String data = JSONUtils.getJSONArrayText(json, "datainfo");
				JSONArray array = new JSONArray(data);
				for (int i = 0, len = array.length(); i < len; i++) {
					JSONObject object = array.getJSONObject(i);
					// Each element needs an int "key" and a string "value"; one bad element throws
					// and ends in the catch with error_code -1.
					datalist.add(new ScaleObject(object.getInt("key"), object
							.getString("value")));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			error_code = -1;
			if (response == null) {
				message = getResources().getString(R.string.network_falied);
			} else {
				message = getResources().getString(R.string.json_falied);
			}
		}
		// Success needs at least one rate: error_code 0 with an empty "datainfo" falls through to
		// the toast.
		if (error_code == 0 && !datalist.isEmpty()) {
			percent_tv.setText(datalist.get(0).scaleValue + "%");

			// The picker spans positions 0 to size, starts at the first rate and uses "天" as its
			// unit.
			scaleView.setData(0, datalist.size(), datalist, "天");
		} else if (error_code == 2) {
			// Error code 2 is treated as an expired login: the token is cleared and the login page
			// is started for a result so the rates can be reloaded.
			App app = (App) getApplication();
			// 清除登录令牌
			app.setUserToken(null);
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagementForResult(intent, REQUEST_LOGIN);

		} else {
			doToast(message);
		}

	}

	/**
	 * 下一步
	 */
	private void clickToNext() {

		App app = (App) getApplication();
		UserData user = app.getUserData();
		// Without a user, the login page opens without a request code, so the balance check does
		// not resume after login.
		if (user == null) {
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		} else {
			// The blocking dialog stays up until onBalanceResult hides it, which happens on both
			// callbacks.
			blockDialog.show();
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("userid", user.getUserId());
				jObject.put("token", user.getUserToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(true,
					"https://server.example//index.php?m=Moneybox&a=balanceEnough",
					jObject, new HttpRequest.ResultListener() {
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

	/** 余额是否充足回调 */
	private void onBalanceResult(String resposne) {
		// Hiding first closes the dialog on every path, including parse failures.
		blockDialog.hide();
		String message;
		// error_code stays -1 when parsing fails, so those cases reach the toast branch.
		int error_code = -1;

		try {
			JSONObject object = new JSONObject(resposne);
			String safejson = (String) object.get("safejson");
			// 成功处理方法（解密）
			safejson = SafeEncode.decodeZhaocai(safejson);

			JSONObject json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			message = json.getString("message");

		} catch (Exception e) {
			if (resposne == null) {
				message = getResources().getString(R.string.network_falied);
			} else {
				message = getResources().getString(R.string.json_falied);
			}
		}
		if (error_code == 0) {
			if (is_activate == 0) {
				// （小金猪）界面进行激活成功
				StatService.onEvent(getApplicationContext(),
						"piggy_activation", "pass", 1);
			} else if (is_activate == 1) {
				// （小金猪）界面进行续存成功
				StatService.onEvent(getApplicationContext(), "piggy_xucun",
						"pass", 1);
			}

			// Passes the mode and detail_url on, and waits for a result under PIGGY_UNACTION so
			// the child can ask this page to close.
			PageIntent intent = new PageIntent(this, PiggyActivatePage.class);
			Bundle bundle = new Bundle();
			bundle.putInt("is_activate", is_activate);
			bundle.putString("detail_url", detail_url);
			intent.setExtras(bundle);
			startPagementForResult(intent, PIGGY_UNACTION);

		} else if (error_code == 3) {
			// Error code 3 shows the server message with a cancel button and a recharge button.
			StatService.onEvent(getApplicationContext(),
					"piggy_recharge_dialog", "pass", 1);
			twoDialog.setMessage(message);
			twoDialog.setPositiveButton("取消", new PageDialog.OnClickListener() {
				@Override
				public void onClick(PageDialog dialog) {
					dialog.hide();
				}
			});
			twoDialog.setNegativeButton("充值", new PageDialog.OnClickListener() {
				@Override
				public void onClick(PageDialog dialog) {
					// (小金猪)界面的充值按钮点击
					StatService.onEvent(getApplicationContext(),
							"piggy_recharge_bttn", "pass", 1);

					App app = (App) getApplication();
					// The user is read again at click time because the login state may have
					// changed while the dialog was open.
					UserData user = app.getUserData();
					if (user != null) {

						PageIntent intent = new PageIntent(
								PiggyUnActPage.this, ChongZhiPage.class);

						startPagement(intent);
					} else {
						PageIntent intent = new PageIntent(
								PiggyUnActPage.this, LoginPage.class);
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
	 * 获取信息
	 */
	private void getFirstData() {
		App app = (App) getApplication();
		UserData user = app.getUserData();
		// 是否激活（0=未激活，1=已激活）
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userid", user.getUserId());
			jObject.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The reply carries its data under "safejson"; it is decoded, then it sets is_activate and
		// detail_url and labels the button.
		HttpRequest.getInstance().executePost(
				true,
				"https://server.example//index.php?m=Moneybox&a=isActivate",
				jObject, new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						try {

							JSONObject object = new JSONObject(response);
							String safejson = (String) object.get("safejson");
							// 成功处理方法（解密）
							safejson = SafeEncode.decodeZhaocai(safejson);

							JSONObject json = new JSONObject(safejson);
							is_activate = json.getInt("is_activate");
							detail_url = json.getString("detail_url");

							if (is_activate == 0) {// 未激活
								activateBtn.setText("去激活");
							} else if (is_activate == 1) {
								// 已激活
								StatService.onEvent(getApplicationContext(),
										"cun_into", "pass", 1);
								activateBtn.setText("转    入");
							}

						} catch (Exception e) {
							e.printStackTrace();
							// Parse failures reuse the error path, so the label falls back to the
							// is_activate value taken from extras.
							onErrorResult(null);
						}

					}

					@Override
					public void onErrorResult(String errorMsg) {
						// Leaves is_activate as it was (from extras, or -1) and labels the button
						// from it; -1 keeps the layout's label.
						if (is_activate == 0) {// 未激活
							activateBtn.setText("去激活");
						} else if (is_activate == 1) {
							activateBtn.setText("转    入");
						}

					}
				});
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// The page closes only when the child returns RESULT_OK with "close" set, and it passes
		// the same bundle up as its own result.
		if (requestCode == PIGGY_UNACTION && resultCode == Activity.RESULT_OK
				&& data != null && data.getBoolean("close")) {
			setResult(Activity.RESULT_OK, data);
			close();
		}
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			// A null data bundle counts as not logged in, which guards the getBoolean call below.
			boolean login = (data == null) ? false : true;
			if (login && data.getBoolean("login")) {
				// 利率
				dataListTask();
			}
		}
	}

	@Override
	public void onFocus() {
		super.onFocus();
		// Resume and pause are reported in pairs so the stats service can time the page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
