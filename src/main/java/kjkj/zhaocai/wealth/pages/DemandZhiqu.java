/*
 * Runs a withdrawal screen for one product: it reads the product id, yearly rate and term from the
 * page extras, asks the server how much can be withdrawn, then posts the chosen amount with a
 * six-character pay password. getDemandZhiQu and getZhiQu each build a JSON body from the stored
 * user id and token. They hand the reply, or null on a transport error, to onDemandZhiQuResult or
 * onZhiQuResult. The first reply fills ramount and earnings, which the amount field's watcher uses
 * to cap input and show the expected payout. Error code 2 clears the token and opens the login
 * page, and a successful login reloads the limit.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.AlertDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.SpecialEdit;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DemandZhiqu extends PageSingle {

	/**
	 * Request code for the login page; onPagementResult reacts only to this code.
	 */
	private static final int	REQUEST_LOGIN	= 1;
	int pid;
	/**
	 * Extra return paid on withdrawal as sent by the server; it is shown as the second term of the
	 * payout text, such as "0+1.5".
	 */
	float earnings;
	LinearLayout pageZhiQu;
	EditText zhiquMoney;
	ImageView aboutZhiqu;
	TextView getShouYi;
	SpecialEdit payPassword;
	TextView forgetPassword;
	
	Button commitBtn;
	FrameLayout aboutShuoMing;
	ImageView closeShuoMing;
	
	/**
	 * Return per unit withdrawn over the product term, as a fraction; onBuild derives it from the
	 * extras.
	 */
	float rate;
	/**
	 * Largest amount that may be withdrawn, in whole units, set only when the limit request
	 * returns error code 0; until then it stays 0, so any positive input is over the cap.
	 */
	int ramount;
	/**
	 * Copied from the "ramount" page extra, separately from the server limit held in ramount.
	 */
	int zhiQu = -1;
	AlertDialog alertDialog;
	LoadingDialog blockDialog;
	ImageView loadImage = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.demand_zhiqu);
		alertDialog = new AlertDialog(getActivity());
		blockDialog = new LoadingDialog(this);
		Bundle data = getExtras();
		pid = data.getInt("id");
		// Scales the yearly percentage to the term: rate "5" with days 365 gives 5*365/365/100 =
		// 0.05, so 1000 withdrawn shows 50.00 extra; the float product keeps the divisions
		// fractional.
		rate = Float.valueOf(data.getString("rate"))*data.getInt("days")/365/100;
		zhiQu = getExtras().getInt("ramount");
		loadImage = (ImageView) findViewById(R.id.loadImage);
		final ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		pageZhiQu = (LinearLayout) findViewById(R.id.pageZhiQu);
		zhiquMoney = (EditText) findViewById(R.id.zhiquMoney);
		// Blocks long-press selection and the copy/paste action bar on the amount field; returning
		// false from onCreateActionMode cancels the mode before it shows. Older versions only turn
		// off long clicks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			zhiquMoney.setLongClickable(false);
			zhiquMoney.setTextIsSelectable(false);
			zhiquMoney.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}
			});
		} else
			zhiquMoney.setLongClickable(false);
		aboutZhiqu = (ImageView) findViewById(R.id.aboutZhiqu);
		getShouYi = (TextView) findViewById(R.id.getShouYi);
		payPassword = (SpecialEdit) findViewById(R.id.payPassword);
		forgetPassword = (TextView) findViewById(R.id.forgetPassword);
		commitBtn = (Button) findViewById(R.id.commitBtn);
		aboutShuoMing = (FrameLayout) findViewById(R.id.aboutShuoMing);
		closeShuoMing = (ImageView) findViewById(R.id.closeShuoMing);
		
		
		zhiquMoney.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rejects a leading zero by clearing the whole field and showing a toast; clearing
				// fires the watcher again with empty text.
				if (s.toString().startsWith("0")) {
					zhiquMoney.setText("");
					doToast("输入数字不符合要求");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text counts as 0, so the payout line falls back to the base earnings.
				int zhi = Integer.valueOf(s.toString().equals("") ? "0" : s.toString());
				// Within the cap the payout reads principal plus return, for example 1000 at rate
				// 0.05 gives "1000+50.00"; at 0 it shows "0+" followed by earnings.
				if(zhi <= ramount){
					getShouYi.setText(Html.fromHtml(MessageFormat.format("实际到账<font color=#E84744>{0}</font>元", zhi==0?"0+"+earnings:(zhi+"+"+new DecimalFormat("########0.00").format(zhi*rate) ))));
				}else{
					alertDialog.setMessage("支取最大金额"+ramount);
					alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							zhiquMoney.setText("");
							getShouYi.setText(Html.fromHtml(MessageFormat.format("实际到账<font color=#E84744>{0}</font>元", "0+"+earnings)));
						}
					});
					alertDialog.show();
				}
			}
		});
		aboutZhiqu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before swapping the form for the explanation panel;
				// closeShuoMing swaps them back.
				hideInputMethod();
				pageZhiQu.setVisibility(View.GONE);
				aboutShuoMing.setVisibility(View.VISIBLE);
			}
		});
		
		closeShuoMing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageZhiQu.setVisibility(View.VISIBLE);
				aboutShuoMing.setVisibility(View.GONE);
			}
		});
		payPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Hides the keyboard once six characters are typed, the length the submit check
				// requires.
				if (s.toString().length() == 6)
					hideInputMethod();
			}
		});

		forgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(DemandZhiqu.this, RetrieveBuinessPage.class);
				startPagement(intent);
			}
		});
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String zhiqu = zhiquMoney.getText().toString().trim();
				// Parsed before the checks, so an empty field becomes 0; that case is then stopped
				// by the first check and never sent.
				int money = Integer.parseInt(zhiqu.equals("") ? "0": zhiqu);
				String password = payPassword.getText().toString().trim();

				// Checks run in order and only the first failure is shown: amount, then password
				// presence, then a length of exactly six.
				if (TextUtils.isEmpty(zhiqu))
					doToast("请输入支取金额");
				else if (TextUtils.isEmpty(password))
					doToast("请输入支付密码");
				else if (password.length() != 6) {
					doToast("请输入6位支付密码");
				} else
					getZhiQu(money,password);
			}
		});
		
		getDemandZhiQu();
	}


	private void getDemandZhiQu(){
		// Shows the looping loading animation; onDemandZhiQuResult clears and hides it whatever
		// the outcome.
		AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		String remoteServer = "https://api.server.example//index.php?m=Huoqibao&a=checkwithdrawal";
		final JSONObject json = new JSONObject();
		try {

			// The body carries the stored user id, token and product id; a put failure is only
			// printed, and the request is sent anyway.
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
			json.put("pid", pid);

		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, remoteServer, json, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onDemandZhiQuResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onDemandZhiQuResult(null);
			}
		});
	}
	/**
	 * A null response means the request failed. Any parse failure leaves error_code at -1 and its
	 * message is shown like a refusal's.
	 */
	public void onDemandZhiQuResult(String resposne) {
		// 根据返回的Json，决定成功失败。
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);

		String message;
		int error_code = -1;
		try {
			// The reply carries its payload in the "safejson" string, which is decoded and parsed
			// as a second JSON object holding error_code and message.
			JSONObject rootJson = new JSONObject(JSONUtils.removeBOM(resposne));

			String safejson = (String) rootJson.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			message = json.getString("message");
			if (error_code == 0) { //ramount:可支取的金额，earnings：支取时额外获得的收益
				ramount = json.getInt("ramount");
				earnings = Float.valueOf(json.getString("earnings"));
			} 
		} catch (Exception e) {
			if (resposne == null)
				message = getResources().getString(R.string.network_falied);
			else
				message = getResources().getString(R.string.json_falied);
		}
		// Codes 1 and -1 show the message as a toast, and code 2 means the login is no longer
		// valid; any other code changes nothing on screen.
		if (error_code == 0) {
			zhiquMoney.setHint(MessageFormat.format("可支取{0}元", ramount));
			getShouYi.setText(Html.fromHtml(MessageFormat.format("实际到账<font color=#E84744>{0}</font>元", "0+"+earnings)));
		} else if (error_code == 1 || error_code == -1) {
			doToast(message);
		} else if (error_code == 2) {
			App app = (App) getApplication();
			app.setUserToken(null);
			PageIntent intent = new PageIntent(this, LoginPage.class);
			// After login succeeds, onPagementResult calls getDemandZhiQu again to reload the
			// limit.
			startPagementForResult(intent, REQUEST_LOGIN);
		}
	}
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Reloads only when the login page returns RESULT_OK with a bundle whose "login" flag is
		// true; cancelling login leaves the page without a limit.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null && data.getBoolean("login")) {
			getDemandZhiQu();
		}
	}

	private void getZhiQu(int money,String password){
		// Blocks the screen while the withdrawal request is in flight; onZhiQuResult hides it
		// first.
		blockDialog.show();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		String remoteServer = "https://api.server.example//index.php?m=Huoqibao&a=withdrawal";
		final JSONObject json = new JSONObject();
		try {

			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
			json.put("pid", pid);
			// wamount is the whole-unit amount from the field, and paypassword is the
			// six-character password as typed.
			json.put("wamount", money);
			json.put("paypassword", password);

		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, remoteServer, json, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onZhiQuResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onZhiQuResult(null);
			}
		});
	}
	public void onZhiQuResult(String resposne) {
		// 根据返回的Json，决定成功失败。
		blockDialog.hide();

		String message;
		int error_code = -1;
		try {
			JSONObject rootJson = new JSONObject(JSONUtils.removeBOM(resposne));

			String safejson = (String) rootJson.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			message = json.getString("message");
		} catch (Exception e) {
			if (resposne == null)
				message = getResources().getString(R.string.network_falied);
			else
				message = getResources().getString(R.string.json_falied);
		}
		// On success the server message is shown in a dialog. Only its button returns RESULT_OK
		// with "zhiqu" set to true and closes the page, so the caller can tell the withdrawal went
		// through.
		if (error_code == 0) {
			alertDialog.setMessage(message);
			alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("zhiqu", true);
					setResult(Activity.RESULT_OK, bundle);
					close();
					dialog.dismiss();
				}
			});
			alertDialog.show();
			
		} else if (error_code == 1 || error_code == -1) {
			doToast(message);
		} else if (error_code == 2) {
			App app = (App) getApplication();
			app.setUserToken(null);
			// Here the message is toasted before login opens; the login result then reloads the
			// limit rather than resending the withdrawal.
			doToast(message);
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagementForResult(intent, REQUEST_LOGIN);
		}
	}
	

}
