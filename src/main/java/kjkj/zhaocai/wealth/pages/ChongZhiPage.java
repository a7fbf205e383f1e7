/*
 * Lets the user enter an amount and a six-character pay password, then hands them to the
 * SelectChongzhiMode page. On build it fetches a minimum amount from the server, which becomes the
 * field hint and the lower bound. Pressing next sends the password to the server first. Only after
 * the server accepts it is the amount compared with that minimum. When the opened page returns
 * RESULT_OK with a true "close" flag, this page passes the same bundle back and closes too. Until
 * the minimum response arrives, min_chongjine stays 0, so an early press is checked against 0.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.SpecialEdit;

import org.json.JSONObject;

public class ChongZhiPage extends PageSingle {

	private EditText chongzhi_jine_edit;
	private SpecialEdit pay_pswd_edit;
	private TextView forget_paypswd_tv;
	private Button next_step_btn;

	private String chongzhi_jine, password;
	/**
	 * Fixed at 2 in this page and forwarded as the "kindid" extra.
	 */
	private int kindid = 2;
	private int min_chongjine = 0;
	/**
	 * Shared by both requests: shown before each POST and hidden first thing in each result
	 * handler.
	 */
	LoadingDialog loadDialog = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.chongzhi_page);
		// Has to exist before chongzhiTask below, because that call shows it.
		loadDialog = new LoadingDialog(this);
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		chongzhi_jine_edit = (EditText) findViewById(R.id.chongzhi_jine);
		pay_pswd_edit = (SpecialEdit) findViewById(R.id.pay_pswd_edit);
		forget_paypswd_tv = (TextView) findViewById(R.id.forget_paypswd);
		next_step_btn = (Button) findViewById(R.id.next_step_btn);

		forget_paypswd_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(ChongZhiPage.this,
						RetrieveBuinessPage.class);
				startPagement(intent);
			}
		});

		next_step_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				StatService.onEvent(getApplicationContext(), "recharge_next",
						"pass", 1);
				// Both inputs are captured into fields at click time because onResult runs later
				// and reads chongzhi_jine and password from here.
				password = pay_pswd_edit.getText().toString();
				chongzhi_jine = chongzhi_jine_edit.getText().toString();
				verifyPassword();
			}
		});

		// Runs once per build, so the minimum is not refreshed while the page stays open.
		chongzhiTask();

		chongzhi_jine_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String values = chongzhi_jine_edit.getText().toString().trim();
				if (!values.equals("")) {
					// Any amount whose trimmed text starts with "0", for example "0" or "05", is
					// wiped and a toast is shown. The setText("") fires this watcher again, but
					// the text is then empty, so it does not loop.
					if (values.startsWith("0")) {
						chongzhi_jine_edit.setText("");
						doToast("输入数字不符合要求");
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Same enable rule as the password watcher: the password must be exactly 6 characters
			// and the trimmed amount non-empty. Editing either field re-checks it.
			public void afterTextChanged(Editable s) {
				password = pay_pswd_edit.getText().toString();
				String values = chongzhi_jine_edit.getText().toString().trim();
				if (password.length() == 6 && !values.equals("")) {
					next_step_btn.setEnabled(true);
				} else {
					next_step_btn.setEnabled(false);
				}
			}
		});

		pay_pswd_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				password = pay_pswd_edit.getText().toString();
				String values = chongzhi_jine_edit.getText().toString().trim();
				if (password.length() == 6 && !values.equals("")) {
					next_step_btn.setEnabled(true);
				} else {
					next_step_btn.setEnabled(false);
				}
			}
		});

	}

	/**
	 * Request code for SelectChongzhiMode, matched in onPagementResult.
	 */
	public static final int REQUEST_CHONGZHI = 100;

	private void chongzhiTask() {
		loadDialog.show();
		String url = "http://app.example//zunxiangbaofu/getminrecharge.php";
		HttpRequest.getInstance().executePost(false, url, null,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String result) {
						onLimitResult(result);
					}

					@Override
					public void onErrorResult(String error) {
						onLimitResult(null);
					}
				});
	}

	/**
	 * A network error arrives as null and lands in the catch. The toast text then depends on
	 * whether result was null (network message) or present but unparsable (JSON message).
	 */
	private void onLimitResult(String result) {
		loadDialog.hide();
		boolean success;
		int tmp_amount = 0;
		String reason = "";
		try {
			JSONObject object = new JSONObject(result);
			tmp_amount = object.getInt("amount");
			// The value is discarded, but a response without "title" still throws and counts as a
			// failure.
			object.getString("title");
			success = true;
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
			reason = getResources().getString(
					result == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (success) {
			min_chongjine = tmp_amount;
			// For example, an amount of 100 becomes the hint "充值100元起" and sets the minimum to
			// 100.
			chongzhi_jine_edit.setHint("充值" + tmp_amount + "元起");
		} else {
			doToast(reason);
		}
	}

	private void verifyPassword() {

		loadDialog.show();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		JSONObject json = new JSONObject();
		try {
			// With no logged-in user, empty strings are sent for userid and token.
			json.put("userid", user == null ? "" : user.getUserId());
			json.put("token", user == null ? "" : user.getUserToken());
			json.put("safecode", password);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String url = "https://app.example//zunxiangbaofu/orderstepone.php";
		HttpRequest.getInstance().executePost(true, url, json,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String result) {
						onResult(result);
					}

					@Override
					public void onErrorResult(String error) {
						onResult(null);
					}
				});
	}

	private void onResult(String result) {
		loadDialog.hide();
		boolean success;
		String reason;
		try {
			// The payload sits under "safejson" and is passed through SafeEncode.decodeZhaocai
			// before its error_code and reason are read. Only error_code 0 counts as success.
			JSONObject rootJson = new JSONObject(JSONUtils.removeBOM(result));
			String safejson = (String) rootJson.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			final JSONObject root = new JSONObject(safejson);
			int error_code = root.getInt("error_code");
			success = error_code == 0 ? true : false;
			reason = root.getString("reason");
		} catch (Exception e) {
			success = false;
			reason = result == null ? "网络连接失败" : "解析数据错误";
		}
		if (success) {
			// For example, with a minimum of 100 and amount "50" only a toast appears; "100" or
			// more opens the next page.
			if (Integer.parseInt(chongzhi_jine) < min_chongjine) {
				doToast("最低" + min_chongjine + "元起");

			} else {
				PageIntent intent = new PageIntent(ChongZhiPage.this,
						SelectChongzhiMode.class);
				Bundle bundle = new Bundle();
				bundle.putString("chongzhi_jine", chongzhi_jine);
				bundle.putString("safecode", password);
				bundle.putInt("kindid", kindid);
				intent.setExtras(bundle);
				startPagementForResult(intent, REQUEST_CHONGZHI);
			}
		} else {
			doToast(reason);
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Only a RESULT_OK from the recharge-mode page whose bundle has "close" true ends this
		// page, forwarding that bundle as its own result.
		if (requestCode == REQUEST_CHONGZHI && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getBoolean("close")) {
				setResult(Activity.RESULT_OK, data);
				close();
			}
		}
	}

	@Override
	public void onFocus() {
		super.onFocus();
		// Pairs with StatService.onPause below so the statistics session follows page visibility.
		StatService.onResume(ChongZhiPage.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
