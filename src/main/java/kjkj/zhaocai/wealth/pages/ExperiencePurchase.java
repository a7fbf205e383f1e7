/*
 * Shows a purchase form that spends the user's welfare-fund balance on one product, checks the
 * input and submits the order. onBuild reads the product settings from the extras, wires the views
 * and starts getExperBalance; onIsLoginResult stores the returned balance in balance. The amount
 * watcher then shows balance minus the typed amount. The confirm button validates the input,
 * stores pamount and paypassword, and calls checkIsLogin. onLoginResult either redirects the user
 * or calls requestExperineceAccount, which sends those stored values, and onExperineceResult
 * reports the server's reply. blockDialog stays up from checkIsLogin until one of these callbacks
 * hides it.
 */
package kjkj.zhaocai.wealth.pages;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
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

/**
 * 福利金购买界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExperiencePurchase extends PageSingle {
	/**
	 * URL read from the extras; it is handed to WebViewPage when the agreement link span is
	 * tapped.
	 */
	String agreementwebview;
	EditText experienceMoney = null;
	TextView experBalance = null;
	SpecialEdit payPswd = null;
	ImageView agreeImage = null;
	TextView agreeText = null;
	AlertDialog alertDialog;
	LoadingDialog blockDialog;// 阻塞层
	private TwoButtonDialog twoDialog;
	int productid = 0;
	/**
	 * qishoujine and step_min drive the confirm checks. An amount below qishoujine is refused, and
	 * the amount above qishoujine must divide evenly by step_min.
	 */
	int qishoujine = 0;
	int step_min = 0;
	int shengyujine = 0;
	/**
	 * Stays 0 until onIsLoginResult parses a server reply; the amount watcher subtracts the typed
	 * value from it.
	 */
	float balance = 0;
	/**
	 * When true, the agreement row is hidden and the confirm button skips the agreement check.
	 */
	boolean isXieYi = false;

	/**
	 * Set by the confirm click and read later by requestExperineceAccount, after the login-check
	 * round trip.
	 */
	int pamount = 0;
	String paypassword = "";

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.experience_purchase);
		blockDialog = new LoadingDialog(this);
		alertDialog = new AlertDialog(getActivity());
		twoDialog = new TwoButtonDialog(this);
		// Bundle.getInt returns 0 and getBoolean returns false when the key is absent, so missing
		// extras become 0 or false.
		productid = getExtras().getInt("productid");
		qishoujine = getExtras().getInt("qishoujine");
		shengyujine = getExtras().getInt("shengyujine");
		step_min = getExtras().getInt("step_min");
		isXieYi = getExtras().getBoolean("isXieYi");
		agreementwebview = getExtras().getString("agreementwebview");
		ImageView pageBack = (ImageView) findViewById(R.id.appBack);
		pageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		experienceMoney = (EditText) findViewById(R.id.experienceMoney);
		experBalance = (TextView) findViewById(R.id.experBalance);
		payPswd = (SpecialEdit) findViewById(R.id.payPswd);
		TextView forget_paypswd = (TextView) findViewById(R.id.forget_paypswd);
		FrameLayout xieYiFrame = (FrameLayout) findViewById(R.id.xieYiFrame);
		agreeImage = (ImageView) findViewById(R.id.agreeImage);
		agreeText = (TextView) findViewById(R.id.agreeText);
		Button sureBttn = (Button) findViewById(R.id.sureBttn);
		if (isXieYi)
			xieYiFrame.setVisibility(View.GONE);
		else
			xieYiFrame.setVisibility(View.VISIBLE);
		// The span runs from 0 to the full length of the title, so every character of it is
		// tappable.
		SpannableString spStr = new SpannableString("《招财福利标说明书》");

		spStr.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xffe85551);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				PageIntent intent = new PageIntent(ExperiencePurchase.this,
						WebViewPage.class);
				Bundle extras = new Bundle();
				extras.putString("url", agreementwebview);
				extras.putString("title", "《招财福利标说明书》");
				extras.putBoolean("isShare", false);
				intent.setExtras(extras);
				startPagement(intent);
			}
		}, 0, "《招财福利标说明书》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Stops the default highlight colour from being drawn behind the link span while it is
		// pressed.
		agreeText.setHighlightColor(Color.TRANSPARENT);
		agreeText.append("我已阅读并同意");
		agreeText.append(spStr);
		// Without LinkMovementMethod, the ClickableSpan appended above would never receive clicks.
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
		agreeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected state of agreeImage is the agreement flag; the confirm button reads
				// it.
				agreeImage.setSelected(!agreeImage.isSelected());
			}
		});

		// The balance request runs asynchronously. Until it answers, balance is 0, so any typed
		// amount yields a negative remainder and the shortage alert.
		getExperBalance();
		// From KitKat on, text selection is also disabled and onCreateActionMode returns false, so
		// no copy or paste bar appears. Older versions only block long press.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			experienceMoney.setLongClickable(false);
			experienceMoney.setTextIsSelectable(false);
			experienceMoney
					.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

						@Override
						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						@Override
						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {

						}
					});
		} else {

			experienceMoney.setLongClickable(false);

		}
		experienceMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text that begins with "0" is cleared with a toast, so the field never holds
				// 0 or a value such as "05". Clearing it runs afterTextChanged again with empty
				// text.
				if (s.toString().startsWith("0")) {
					experienceMoney.setText("");
					doToast("输入数字不符合要求");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Empty text counts as 0. With balance 100, typing "30" shows 70.00. Typing "150"
				// gives -50.00, which hides the keyboard and raises the shortage alert.
				float balan = balance
						- Float.valueOf(s.toString().equals("") ? "0" : s
								.toString());
				Log.e("BALANCE", balance + "||||"
						+ Float.valueOf(s.toString().equals("") ? "0" : s
								.toString()));
				if (balan < 0) {
					hideInputMethod();
					experBalance.setText(MessageFormat.format("福利金: {0}",
							new DecimalFormat("########0.00").format(balan)));
					alertDialog.setMessage("您的福利金余额不足");
					// Confirming the alert restores the full balance text and empties the field.
					// Emptying the field re-runs this watcher with 0, which shows the same full
					// balance.
					alertDialog
							.setButtonListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									experBalance
											.setText(MessageFormat
													.format(
															"福利金: {0}",
															new DecimalFormat(
																	"########0.00")
																	.format(balance)));
									experienceMoney.setText("");
									dialog.dismiss();
								}
							});
					alertDialog.show();
				} else {
					experBalance.setText(MessageFormat.format("福利金: {0}",
							new DecimalFormat("########0.00").format(balan)));
				}
			}
		});

		payPswd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Hides the keyboard once six characters are entered, which matches the
				// six-character rule on confirm.
				if (s.toString().length() == 6) {
					hideInputMethod();
				}
			}
		});

		forget_paypswd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 忘记交易密码点击事件
				PageIntent intent = new PageIntent(ExperiencePurchase.this,
						RetrieveBuinessPage.class);
				startPagement(intent);
			}
		});
		sureBttn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: empty amount, empty password, password length other
				// than 6, amount below qishoujine, unticked agreement when isXieYi is false, then
				// the step rule. The first failure shows its message; only if all pass is
				// checkIsLogin called.
				String jine = experienceMoney.getText().toString()
						.trim();
				// Parsed before the emptiness check, so an empty field is stored as 0 in pamount.
				pamount = Integer.parseInt((jine.equals("") ? "0" : jine));
				paypassword = payPswd.getText().toString()
						.trim();

				if (TextUtils.isEmpty(jine)) {
					doToast("请输入申购金额");
				} else if (TextUtils.isEmpty(paypassword)) {
					doToast("请输入交易密码");
				} else if (paypassword.length() != 6) {
					doToast("请输入6位交易密码");
				} else if (pamount < qishoujine) {
					alertDialog.setMessage("该产品的起购金额为" + qishoujine + "元，请输入。");
					alertDialog
							.setButtonListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				} else if (!agreeImage.isSelected() && !isXieYi) {
					alertDialog.setMessage("请先阅读并同意《招财福利标说明书》");
					alertDialog
							.setButtonListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				} else if ((pamount - qishoujine) % step_min != 0) {
					alertDialog.setMessage("支付金额的递增金额需为" + step_min + "元整数倍");
					alertDialog
							.setButtonListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				} else {
					checkIsLogin();
				}
			}
		});
	}

	/**
	 * 获取福利金
	 */
	private void getExperBalance() {
		// Exceptions from put are only printed, and the request is sent either way.
		JSONObject obj = new JSONObject();
		App app = (App) this.getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(
				true,
				"https://xinban.finance.example/index.php?m=newrookie&a=beforebuyasrookie",
				obj, new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						// A successful reply is routed to onIsLoginResult; a failed request passes
						// null to the same method.
						onIsLoginResult(response);
					}

					@Override
					public void onErrorResult(String errormsg) {
						onIsLoginResult(null);

					}

				});
	}

	/**
	 * 获取福利金回调
	 */
	public void onIsLoginResult(String response) {
		// The reply holds a "safejson" string, which is decoded with SafeEncode and parsed again;
		// its "account" field becomes balance. Any exception leaves both balance and the label
		// unchanged.
		if (response != null) {
			JSONObject json;
			try {
				json = new JSONObject(response);
				String safejson = (String) json.get("safejson");
				safejson = SafeEncode.decodeZhaocai(safejson);
				JSONObject json1 = new JSONObject(safejson);
				balance = JSONUtils.getJSONFloat(json1, "account");
				// This text uses the raw float, such as 100.0, while the amount watcher formats to
				// two decimals, such as 100.00.
				experBalance.setText("福利金：" + balance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// On a network failure the label shows whatever balance already holds, 0 unless a
			// previous call set it.
			experBalance.setText("福利金：" + balance);
			doToast("网络连接失败");
		}

	}

	/**
	 * 检查用户是否登录及相关信息
	 */
	private void checkIsLogin() {
		// Every branch of onLoginResult hides this dialog, except the one that goes on to
		// requestExperineceAccount; there onExperineceResult hides it.
		blockDialog.show();
		App app = (App) this.getApplication();
		UserData user = app.getUserData();
		JSONObject json = new JSONObject();
		try {
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true,
				"https://finance.example/xinbanceshibaofu/cheakon.php", json,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						onLoginResult(response);
					}

					@Override
					public void onErrorResult(String errormsg) {
						onLoginResult(null);

					}

				});
	}

	/**
	 * 是否登录回调
	 */
	private void onLoginResult(String response) {
		// loginStatus is built only after every field parses, so any exception leaves it null. The
		// defaults below therefore never decide a branch.
		LoginStatus loginStatus = null;
		int loginornot = 1;// 是否登录
		int phoneornot = 0;// 是否设置手机号
		int safecodeornot = 1;// 是否设置交易密码
		int idcardornot = 0;// 是否有身份证验证信息
		int haverightornot = 0;// 是否有投资权限
		double balancemyzhaocai = 0;
		int balancebank = 0;

		try {
			JSONObject json = new JSONObject(
					JSONUtils.removeBOM(response));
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

			loginStatus = new LoginStatus(loginornot, phoneornot,
					safecodeornot, idcardornot, haverightornot,
					balancemyzhaocai, balancebank);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A missing reply or unparseable reply is reported first. loginornot 0 then sends the user
		// to LoginPage. Otherwise the purchase goes ahead only when safecodeornot is 1.
		if (response == null || loginStatus == null) {
			blockDialog.hide();
			doToast("网络连接失败");
		} else if (loginStatus.getLoginornot() == 0) {
			// 未登录，跳转登录界面
			blockDialog.hide();
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		} else {
			// 判断交易密码、身份证信息是否存在
			final int Idcardornot = loginStatus.getIdcardornot();
			if (loginStatus.getSafecodeornot() == 1) {

				requestExperineceAccount();
			} else {
				// With no trading password set, the two-button dialog offers to set one. "以后再说"
				// just closes the dialog.
				blockDialog.hide();
				twoDialog.setMessage("请设置交易密码");
				twoDialog.setPositiveButton("去设置",
						new PageDialog.OnClickListener() {

							@Override
							public void onClick(PageDialog dialog) {
								// Clears the typed password so it is entered again after the setup
								// page returns.
								payPswd.setText("");
								// Idcardornot 0 opens IdCardBuinessSet and 1 opens BuinessSetPage.
								// Any other value opens nothing but still clears the password and
								// closes the dialog.
								if (Idcardornot == 0) {
									// 设置真实姓名和身份证号、交易密码
									PageIntent intent = new PageIntent(
											ExperiencePurchase.this,
											IdCardBuinessSet.class);
									startPagement(intent);
								} else if (Idcardornot == 1) {
									// 跳转到设置交易密码界面
									PageIntent intent = new PageIntent(
											ExperiencePurchase.this,
											BuinessSetPage.class);
									startPagement(intent);
								}
								dialog.hide();
							}
						});
				twoDialog.setNegativeButton("以后再说",
						new PageDialog.OnClickListener() {

							@Override
							public void onClick(PageDialog dialog) {
								dialog.hide();
							}
						});
				twoDialog.show();
			}
		}
	}

	/**
	 * 提交申购金额和交易密码
	 */
	private void requestExperineceAccount() {
		// The dialog is normally still showing from checkIsLogin at this point.
		blockDialog.show();
		App app = (App) this.getApplication();
		UserData user = app.getUserData();
		JSONObject json = new JSONObject();
		try {
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
			json.put("productid", productid);
			// pamount and paypassword hold the values captured by the last confirm click.
			json.put("account", pamount);
			json.put("password", paypassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true,
				"https://xinban.finance.example/index.php?m=newrookie&a=buyasrookie", json,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						onExperineceResult(response);
					}

					@Override
					public void onErrorResult(String errormsg) {
						onExperineceResult(null);
					}

				});
	}

	/**
	 * 提交申购金额和交易密码回调
	 */
	public void onExperineceResult(String response) {
		// Hidden first, so the blocking layer goes away whatever the outcome.
		blockDialog.hide();
		JSONObject json;
		// If a non-null reply fails to parse, success stays -1 and the failure branch shows an
		// alert with an empty reason.
		int success = -1;// 是否成功
		String reason = "";// 返回信息
		try {
			json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json1 = new JSONObject(safejson);
			success = json1.getInt("success");
			reason = json1.getString("reason");

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (response != null) {
			App app = (App) this.getApplication();
			// Called for every server reply, whether the purchase succeeded or not.
			app.setHomeChanged();
			if (success == 1) {
				alertDialog.setMessage(reason);
				alertDialog
						.setButtonListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Bundle data = new Bundle();
								// On success, dismissing the alert returns RESULT_OK with "close"
								// set to true and then closes this page.
								data.putBoolean("close", true);
								setResult(RESULT_OK, data);
								close();
							}
						});
				alertDialog.show();

			} else {
				alertDialog.setMessage(reason);
				alertDialog
						.setButtonListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			}

		} else {
			doToast("网络连接失败");
		}
	}

	@Override
	public void onFocus() {
		super.onFocus();
		// onFocus serves as the resume hook: the statistics calls here and in onPause keep resume
		// and pause paired.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
