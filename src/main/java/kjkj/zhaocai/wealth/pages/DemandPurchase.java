/*
 * Lets a signed-in user buy into a demand product with an amount and a six-digit trade password.
 * On build it wires up the input fields, then fetches the user's balance from the server. The
 * balance is kept in a field, and the amount watcher subtracts the typed amount from it to show
 * what would remain. The confirm button checks the input, then asks a second endpoint for the
 * login status; the purchase is posted only if that status says a trade password is set. Each
 * reply holds a "safejson" string that is decoded and parsed again, and an error_code of 2 clears
 * the token and opens the login page.
 */
package kjkj.zhaocai.wealth.pages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.MessageFormat;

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
import kjkj.zhaocai.wealth.widget.SpecialEdit;

import org.json.JSONObject;

public class DemandPurchase extends PageSingle {
	/**
	 * Passed with the login page so onPagementResult can recognise its result and fetch the
	 * balance again.
	 */
	final int REQUEST_LOGIN = 1;
	/**
	 * Set by the confirm button and read later by getPurchase, after the asynchronous login check,
	 * so they hold the values from the last accepted press.
	 */
	int pamount;
	String paypassword;

	/**
	 * Stays 0 until a successful balance reply; the amount watcher computes the remaining balance
	 * from it.
	 */
	float balance = 0;
	TextView zhanghu_yue;
	EditText shengou_jine;
	SpecialEdit pay_pswd_edit;

	// 操作信息对话框
	TwoButtonDialog twoDialog;
	AlertDialog alertDialog;
	LoadingDialog blockDialog;

	/**
	 * Shows a looping loading animation while the balance request is pending;
	 * onDemandPurchaseResult clears it.
	 */
	ImageView loadImage = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.demand_purchase);

		twoDialog = new TwoButtonDialog(this);
		alertDialog = new AlertDialog(getActivity());
		blockDialog = new LoadingDialog(this);

		loadImage = (ImageView) findViewById(R.id.loadImage);

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		shengou_jine = (EditText) findViewById(R.id.shengou_jine);
		// On KitKat and later, the selection callback below keeps the copy and paste menu from
		// opening; older versions only lose long click.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 禁止长按
			shengou_jine.setLongClickable(false);
			// 屏蔽长按弹出复制菜单
			shengou_jine.setTextIsSelectable(false);
			// 屏蔽文本选择操作菜单
			shengou_jine.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					// Returning false cancels the action mode, so no selection menu appears.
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
		} else {
			shengou_jine.setLongClickable(false);
		}
		shengou_jine.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text starting with a zero, such as "0" or "05", is cleared at once; setText("")
				// runs this watcher again with empty text, which does not match, so it stops
				// there.
				if (s.toString().startsWith("0")) {
					shengou_jine.setText("");
					doToast("输入数字不符合要求");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field counts as 0. Example: a balance of 2500 and a typed 1000 show
				// "1500.00"; a typed 3000 gives -500, so the label shows 0.00 and the
				// insufficient-balance alert opens.
				float balan = balance - Float.valueOf(s.toString().equals("") ? "0" : s.toString());
				if (balan < 0) {
					zhanghu_yue.setText(MessageFormat.format(
							"我的招财余额: {0}",
							new DecimalFormat("########0.00").format(0)));
					alertDialog.setMessage("招财余额不足");
					// OK restores the full balance label and clears the amount; clearing runs this
					// watcher again with 0, so the label ends at the full balance.
					alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							zhanghu_yue.setText(MessageFormat.format(
									"我的招财余额: {0}",
									new DecimalFormat("########0.00").format(balance)));
							shengou_jine.setText("");
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					zhanghu_yue.setText(MessageFormat.format(
							"我的招财余额: {0}",
							new DecimalFormat("########0.00").format(balan)));
				}
			}
		});

		// Assigned after the amount watcher is registered; the watcher reads it only when the text
		// changes.
		zhanghu_yue = (TextView) findViewById(R.id.zhanghu_yue);

		pay_pswd_edit = (SpecialEdit) findViewById(R.id.pay_pswd_edit);
		pay_pswd_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Hides the keyboard once the sixth character is typed.
				if (s.toString().length() == 6) {
					hideInputMethod();
				}
			}
		});

		TextView forget_paypswd = (TextView) findViewById(R.id.forget_paypswd);
		forget_paypswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(DemandPurchase.this, RetrieveBuinessPage.class);
				startPagement(intent);
			}
		});

		Button sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String jine = shengou_jine.getText().toString().trim();
				// The amount is parsed before the checks, so an empty field becomes 0 here, and
				// the empty check below still rejects it.
				pamount = Integer.parseInt(jine.equals("") ? "0" : jine);
				paypassword = pay_pswd_edit.getText().toString().trim();
				if (TextUtils.isEmpty(jine)) {
					doToast("请输入申购金额");
					return;
				} else if (TextUtils.isEmpty(paypassword)) {
					doToast("请输入交易密码");
					return;
				} else if (paypassword.length() != 6) {
					doToast("请输入6位交易密码");
					return;
				}

				// Example: 999 only shows a toast; 1000 goes on to the login check, which may then
				// start the purchase.
				if (pamount < 1000) {
					doToast("申购1000元起");
				} else {
					checkIsLogin();
				}
			}
		});

		getDemandPurchase();
	}

	private void getDemandPurchase() {
		// The animation keeps running until the result handler removes the drawable from the image
		// view.
		AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();

		App app = (App) getApplication();
		UserData user = app.getUserData();

		// The body carries the user id and token; a failed put is only printed, so the request is
		// still sent with whatever was added.
		JSONObject json = new JSONObject();
		try {
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true, "https://api.wealth.example//index.php?m=Huoqibao&a=checkpurchase", json,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onDemandPurchaseResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						// A network error is passed on as null so the handler can tell it apart
						// from a reply it cannot parse.
						onDemandPurchaseResult(null);
					}
				}
		);
	}

	private void onDemandPurchaseResult(String resposne) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);

		// Stays -1 if parsing fails, which routes to a toast with the network or JSON message.
		int error_code = -1;
		String message;
		try {
			// The outer object's "safejson" string is decoded by SafeEncode.decodeZhaocai and
			// parsed as the inner object that holds error_code, message and balance; on failure
			// the catch picks the message by whether the reply was null.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(resposne));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json1 = new JSONObject(safejson);
			error_code = json1.getInt("error_code");
			message = json1.getString("message");
			if (error_code == 0) {
				balance = Float.valueOf(json1.getString("balance"));
			}
		} catch (Exception e) {
			if (resposne == null) {
				message = getResources().getString(R.string.network_falied);
			} else {
				message = getResources().getString(R.string.json_falied);
			}
		}

		// Code 0 shows the balance, 1 or -1 shows a toast, and 2 clears the token and opens login
		// for a result; other codes change nothing on screen.
		if (error_code == 0) {
			zhanghu_yue.setText(MessageFormat.format(
					"我的招财余额: {0}",
					new DecimalFormat("########0.00").format(balance)));
		} else if (error_code == 1 || error_code == -1) {
			doToast(message);
		} else if (error_code == 2) {
			App app = (App) getApplication();
			app.setUserToken(null);

			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagementForResult(intent, REQUEST_LOGIN);
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Only a login that returns RESULT_OK with login=true in its extras fetches the balance
		// again.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && (data != null && data.getBoolean("login"))) {
			getDemandPurchase();
		}
	}

	private void checkIsLogin() {
		// The blocking dialog stays up through the login check and the purchase; each path that
		// ends the flow hides it.
		blockDialog.show();

		App app = (App) getApplication();
		UserData user = app.getUserData();

		JSONObject json = new JSONObject();
		try {
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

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
				}
		);
	}

	private void onLoginResult(String response) {
		LoginStatus loginStatus = null;
		try {
			// Same two-step decode as the balance reply; any missing or mistyped field leaves
			// loginStatus null, which is reported as a network failure.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json1 = new JSONObject(safejson);
			int loginornot = json1.getInt("loginornot");
			int phoneornot = json1.getInt("phoneornot");
			int safecodeornot = json1.getInt("safecodeornot");
			int idcardornot = json1.getInt("idcardornot");
			int haverightornot = json1.getInt("haverightornot");
			double balancemyzhaocai = json1.getDouble("balancemyzhaocai");
			int balancebank = json1.getInt("balancebank");
			loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot, idcardornot, haverightornot, balancemyzhaocai, balancebank);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response == null || loginStatus == null) {
			blockDialog.hide();
			doToast("网络连接失败");
		} else {
			// Not logged in opens the login page without asking for a result, so the purchase is
			// not retried; a set trade password (safecodeornot 1) goes on to the purchase;
			// otherwise the user is asked to set one.
			if (loginStatus.getLoginornot() == 0) {
				blockDialog.hide();
				PageIntent intent = new PageIntent(this, LoginPage.class);
				startPagement(intent);
			} else if (loginStatus.getSafecodeornot() == 1) {
				getPurchase();
			} else {
				blockDialog.hide();
				// Copied into a final local so the button listener can read it; 0 opens ID card
				// setup, 1 opens password setup, and other values only close the dialog.
				final int Idcardornot = loginStatus.getIdcardornot();
				twoDialog.setMessage("请设置交易密码");
				twoDialog.setPositiveButton("去设置",
						new PageDialog.OnClickListener() {
							@Override
							public void onClick(PageDialog dialog) {
								// Clears the typed password before leaving for setup.
								pay_pswd_edit.setText("");
								if (Idcardornot == 0) {
									PageIntent intent = new PageIntent(DemandPurchase.this, IdCardBuinessSet.class);
									startPagement(intent);
								} else if (Idcardornot == 1) {
									PageIntent intent = new PageIntent(DemandPurchase.this, BuinessSetPage.class);
									startPagement(intent);
								}
								dialog.hide();
							}
						}
				);
				twoDialog.setNegativeButton("以后再说",
						new PageDialog.OnClickListener() {
							@Override
							public void onClick(PageDialog dialog) {
								dialog.hide();
							}
						}
				);
				twoDialog.show();
			}
		}
	}

	private void getPurchase() {
		App app = (App) getApplication();
		UserData user = app.getUserData();

		JSONObject json = new JSONObject();
		try {
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
			// pamount and paypassword are the values captured by the last accepted confirm press.
			json.put("pamount", pamount);
			json.put("paypassword", paypassword);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true, "https://api.wealth.example//index.php?m=Huoqibao&a=purchase", json,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onPurchaseResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onPurchaseResult(null);
					}
				}
		);
	}

	public void onPurchaseResult(String resposne) {
		blockDialog.hide();

		// Stays -1 if parsing fails, as in the balance handler.
		int error_code = -1;
		String message;
		try {
			JSONObject json = new JSONObject(JSONUtils.removeBOM(resposne));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json1 = new JSONObject(safejson);
			error_code = json1.getInt("error_code");
			message = json1.getString("message");
			if (error_code == 0) {
				json1.getInt("pid");
			}
		} catch (Exception e) {
			if (resposne == null) {
				message = getResources().getString(R.string.network_falied);
			} else {
				message = getResources().getString(R.string.json_falied);
			}
		}

		// On success the home data is marked changed; OK then marks the main group with 2, opens
		// the demand product list, returns RESULT_OK with demand=true and closes this page.
		if (error_code == 0) {
			App app = (App) getApplication();
			app.setHomeChanged();

			alertDialog.setMessage(message);
			alertDialog.setButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((App) getApplication()).setMainGroupChanged(2);

					PageIntent intent = new PageIntent(DemandPurchase.this, DemandPrdocutList.class);
					startPagement(intent);

					Bundle extras = new Bundle();
					extras.putBoolean("demand", true);
					setResult(Activity.RESULT_OK, extras);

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
			doToast(message);

			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		}
	}
}
