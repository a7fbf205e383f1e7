/*
 * Runs the second step of a withdrawal, where the user asks for an SMS code, then enters that code
 * and a six-digit payment password split across six single-character boxes. onBuild binds the
 * views and reads the amount, bank card number and account from the launching extras, and the
 * shared TextWatcher keeps box focus, box enablement and the confirm button in step with what has
 * been typed. The code button starts a ListTask that requests the SMS along with a 60-second
 * TimeCount lock on the button. The confirm button checks both lengths and then starts a second
 * ListTask that submits every value and shows the server's reason in a dialog. Each request builds
 * a fresh task, so per-request state never carries over between clicks.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.MyAddBankCard;
import kjkj.zhaocai.wealth.bean.MyTiXianZhuiHou;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;

import org.json.JSONException;

public class TiXianNextActivity extends PageSingle implements View.OnClickListener,
		TextWatcher {
	private SharedPreferences mPrefs;
	private AppApplication mAppApplication;
	private Context context;
	private View rootView;
	private int view_id;
	/**
	 * Rebuilt by initMyTiXIanRenZheng on every accepted confirm click, so reloadList always runs a
	 * task whose answered flag starts false.
	 */
	private ListTask<MyTiXianZhuiHou> tixian_renzheng_Task;
	/**
	 * Rebuilt by initMyTiXIanNextMessage on every code-button click, in the same way as the
	 * withdrawal task.
	 */
	private ListTask<MyAddBankCard> tixiannext_message_Task;
	/**
	 * Account, YinHangKaHao and ZhiFuJinE are read once from the extras "TX_values", "bank_number"
	 * and "charge" and sent unchanged with the withdrawal request.
	 */
	private String Account;
	private String YinHangKaHao;
	private String Phone;  //绑定过的手机号码。
	private int SafeType=1; //安全验证方式 1：短信验证
	/**
	 * Non-null only after the first code request. The failure path of the SMS task checks it
	 * before cancelling.
	 */
	private TimeCount timeCount;
	/**
	 * Rebuilt from the six boxes on every box edit and again on confirm, so the request sends
	 * whatever the boxes held at that click.
	 */
	private String ZhiFuPassWord = null;
	private String YanZengMa = null;
	private String ZhiFuJinE;
	private ImageView top_layout_back;

	private TextView top_layout_title;

	private EditText zhaocai_anquanrenzheng_yanzhengma;
	private TextView zhaocai_anquanrenzheng_tishi;

	private Button zhaocai_anquanrenzheng_yanzhengButton;
	private Button zhaocai_anquanrenzheng_querentixian;
	private EditText chongzhi_jiaoyi_password1;

	private EditText chongzhi_jiaoyi_password2;

	private EditText chongzhi_jiaoyi_password3;

	private EditText chongzhi_jiaoyi_password4;

	private EditText chongzhi_jiaoyi_password5;

	private EditText chongzhi_jiaoyi_password6;
	private static String passwordPart1, passwordPart2, passwordPart3, passwordPart4, passwordPart5, passwordPart6;

	@Override
	public void onBuild(Bundle savedInstanceState) {
		// The layout must be set before init looks up views, and init must run before setListener,
		// which uses those views.
		setContentView(R.layout.myzhaocai_tixian_nextactivity);
		rootView = activity.getWindow().getDecorView();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mAppApplication = (AppApplication) getApplication();
		init();
		setListener();

	}

	private void init() {
		context = activity;
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		zhaocai_anquanrenzheng_tishi = (TextView) findViewById(R.id.zhaocai_anquanrenzheng_tishi);
		zhaocai_anquanrenzheng_yanzhengma = (EditText) findViewById(R.id.zhaocai_anquanrenzheng_yanzhengma);
		zhaocai_anquanrenzheng_querentixian = (Button) findViewById(R.id.zhaocai_anquanrenzheng_querentixian);
		zhaocai_anquanrenzheng_yanzhengButton = (Button) findViewById(R.id.zhaocai_anquanrenzheng_yanzhengButton);
		chongzhi_jiaoyi_password1 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password1);
		chongzhi_jiaoyi_password2 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password2);
		chongzhi_jiaoyi_password3 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password3);
		chongzhi_jiaoyi_password4 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password4);
		chongzhi_jiaoyi_password5 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password5);
		chongzhi_jiaoyi_password6 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password6);

	}

	private void setListener() {
		makeHideInputOnEnter(zhaocai_anquanrenzheng_yanzhengma);
		// getExtras must hold these keys. A missing key leaves the field null, and that null is
		// sent as-is in the withdrawal request.
		Account = getExtras().getString("TX_values");
		Phone = mAppApplication.getLoginUser().getPhone();
		YinHangKaHao = getExtras().getString("bank_number");
		ZhiFuJinE = getExtras().getString("charge");
		top_layout_title.setText(R.string.my_tixian_renzheng);
		top_layout_back.setOnClickListener(this);
		zhaocai_anquanrenzheng_yanzhengButton.setOnClickListener(this);
		// Listeners are registered before the confirm button is made non-clickable, because
		// setOnClickListener makes a view clickable again.
		zhaocai_anquanrenzheng_querentixian.setOnClickListener(this);
		// 验证码输入监听
		zhaocai_anquanrenzheng_querentixian.setClickable(false);
		zhaocai_anquanrenzheng_yanzhengma
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// This watcher only ever enables confirm once exactly 6 characters are
						// present and never disables it. The shared afterTextChanged below is what
						// turns the button off again.
						if (zhaocai_anquanrenzheng_yanzhengma.getText()
								.toString().length() == 6) {
							zhaocai_anquanrenzheng_querentixian
									.setClickable(true);
							zhaocai_anquanrenzheng_querentixian
									.setBackgroundResource(R.drawable.my_add_bankid);

						}
					}
				});

		// ---------------------监听密码的输入长度--------------------
		// 密码1监听
		chongzhi_jiaoyi_password1.addTextChangedListener(this);
		// 密码2监听
		chongzhi_jiaoyi_password2.addTextChangedListener(this);
		// 密码3监听
		chongzhi_jiaoyi_password3.addTextChangedListener(this);
		// 密码4监听
		chongzhi_jiaoyi_password4.addTextChangedListener(this);
		// 密码5监听
		chongzhi_jiaoyi_password5.addTextChangedListener(this);
		// 密码6监听
		chongzhi_jiaoyi_password6.addTextChangedListener(this);

		// Turning off long-press on each box blocks the paste menu, so characters reach the boxes
		// one at a time through the keyboard.
		chongzhi_jiaoyi_password1.setLongClickable(false);
		chongzhi_jiaoyi_password2.setLongClickable(false);
		chongzhi_jiaoyi_password3.setLongClickable(false);
		chongzhi_jiaoyi_password4.setLongClickable(false);
		chongzhi_jiaoyi_password5.setLongClickable(false);
		chongzhi_jiaoyi_password6.setLongClickable(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.zhaocai_anquanrenzheng_yanzhengButton:
			// Masks the bound phone as its first three characters, four asterisks and its last
			// four, e.g. "12345678901" gives "123****8901". A phone shorter than four characters
			// makes substring throw.
			String phone = mAppApplication.getLoginUser().getPhone()
					.substring(0, 3)
					+ "****"
					+ mAppApplication
							.getLoginUser()
							.getPhone()
							.substring(
									mAppApplication.getLoginUser().getPhone()
											.length() - 4,
									mAppApplication.getLoginUser().getPhone()
											.length());
			zhaocai_anquanrenzheng_tishi.setText("您所申请的提现验证码已下发至您绑定的手机号为"
					+ phone + "的手机上,请注意查收，验证码有效期为3分钟。");
			zhaocai_anquanrenzheng_yanzhengButton
					.setBackgroundResource(R.drawable.my_ti_bu_noshow);
			// The task is built before reloadList and the countdown starts right away, so the
			// button stays locked even while the request is still pending.
			initMyTiXIanNextMessage();
			tixiannext_message_Task.reloadList();
			timeCount = new TimeCount(60000, 1000,
					zhaocai_anquanrenzheng_yanzhengButton);
			timeCount.start();

			break;
		case R.id.zhaocai_anquanrenzheng_querentixian:
			// Trimmed box contents are joined in box order. An empty box adds nothing, so five
			// filled boxes give a 5-character string that the check below rejects.
			ZhiFuPassWord = chongzhi_jiaoyi_password1.getText().toString()
					.trim()
					+ chongzhi_jiaoyi_password2.getText().toString().trim()
					+ chongzhi_jiaoyi_password3.getText().toString().trim()
					+ chongzhi_jiaoyi_password4.getText().toString().trim()
					+ chongzhi_jiaoyi_password5.getText().toString().trim()
					+ chongzhi_jiaoyi_password6.getText().toString().trim();
			YanZengMa = zhaocai_anquanrenzheng_yanzhengma.getText().toString()
					.trim();
			// These length checks are the real gate on submission, since afterTextChanged enables
			// the confirm button as soon as each field has at least one character.
			if (ZhiFuPassWord.length() < 6) {
				ZhaoCaiTools.ToastShow(context, "支付密码位数不足");
			} else if (YanZengMa.length() < 6) {
				ZhaoCaiTools.ToastShow(context, "验证码位数不足");
			} else {
				initMyTiXIanRenZheng();
				tixian_renzheng_Task.reloadList();
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs for any of the six boxes, with s holding the edited box's text. A box that becomes
		// one character long passes focus forward, and one that becomes empty passes it back. Box
		// 6 never moves forward and box 1 never moves back.
		if (s.toString().length() == 1) {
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
		if (s.toString().length() == 0) {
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

		// Rebuilds the password after every box edit so that the enablement test below sees all
		// six boxes, not only the one just edited.
		ZhiFuPassWord = chongzhi_jiaoyi_password1.getText().toString().trim()
				+ chongzhi_jiaoyi_password2.getText().toString().trim()
				+ chongzhi_jiaoyi_password3.getText().toString().trim()
				+ chongzhi_jiaoyi_password4.getText().toString().trim()
				+ chongzhi_jiaoyi_password5.getText().toString().trim()
				+ chongzhi_jiaoyi_password6.getText().toString().trim();
		// Here any non-empty code and password enable confirm, e.g. one password digit plus one
		// code digit, and the exact lengths are enforced later in onClick.
		if (zhaocai_anquanrenzheng_yanzhengma.getText().toString().length() > 0
				&& ZhiFuPassWord.length() > 0) {
			zhaocai_anquanrenzheng_querentixian.setClickable(true);
			zhaocai_anquanrenzheng_querentixian
					.setBackgroundResource(R.drawable.my_add_bankid);
		} else {
			zhaocai_anquanrenzheng_querentixian.setClickable(false);
			zhaocai_anquanrenzheng_querentixian
					.setBackgroundResource(R.drawable.my_ti_bu_noshow);
		}
		// Runs last, so enablement reflects the boxes after every focus move and text change
		// above.
		editableButtonStatus();
	}

	// 当密码框的font为0时，其后的font不可编辑
	private void editableButtonStatus() {
		// Box n+1 stays enabled only while box n is non-empty, so characters go in from the first
		// box onward. Box 1 is never disabled here. passwordPart1 to passwordPart6 are static but serve only as scratch
		// values within this call.
		passwordPart1 = chongzhi_jiaoyi_password1.getText().toString();
		// For example, if boxes 1 and 2 are filled and box 3 is empty, boxes 2 and 3 end enabled
		// and boxes 4 to 6 end disabled.
		passwordPart2 = chongzhi_jiaoyi_password2.getText().toString();
		passwordPart3 = chongzhi_jiaoyi_password3.getText().toString();
		passwordPart4 = chongzhi_jiaoyi_password4.getText().toString();
		passwordPart5 = chongzhi_jiaoyi_password5.getText().toString();
		passwordPart6 = chongzhi_jiaoyi_password6.getText().toString();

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
	 * Picks the target box by matching the passed view's id against the six box ids rather than
	 * calling setEnabled on v directly. A view whose id is not one of the six is left unchanged.
	 */
	private void isEditable(View v, boolean tag) {
		switch (v.getId()) {
		case R.id.chongzhi_jiaoyi_password1:

			chongzhi_jiaoyi_password1.setEnabled(tag);

			break;
		case R.id.chongzhi_jiaoyi_password2:

			chongzhi_jiaoyi_password2.setEnabled(tag);

			break;
		case R.id.chongzhi_jiaoyi_password3:

			chongzhi_jiaoyi_password3.setEnabled(tag);
			break;
		case R.id.chongzhi_jiaoyi_password4:

			chongzhi_jiaoyi_password4.setEnabled(tag);
			break;
		case R.id.chongzhi_jiaoyi_password5:

			chongzhi_jiaoyi_password5.setEnabled(tag);
			break;
		case R.id.chongzhi_jiaoyi_password6:

			chongzhi_jiaoyi_password6.setEnabled(tag);

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A delete key pressed while any box holds focus clears all six boxes, so the password can
		// only be re-entered from scratch. Each setText fires afterTextChanged, and the last call
		// sees every box empty, leaving boxes 2 to 6 disabled.
		if (event.KEYCODE_DEL == keyCode) {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			view_id = rootView.findFocus().getId();
			switch (view_id) {
			case R.id.chongzhi_jiaoyi_password1:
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

		// The key is always passed on to the superclass, whether or not the boxes were cleared
		// here.
		return super.onKeyDown(keyCode, event);
	}

	private void initMyTiXIanRenZheng() {
		tixian_renzheng_Task = new ListTask<MyTiXianZhuiHou>(activity) {
			// Set only inside resetData, so the failure toast in beforeReloadEnd appears whenever
			// that method runs without resetData having run first for this task.
			private boolean answered;

			@Override
			protected void beforeReloadBegine(int method) {
				// The loading indicator shown here is hidden in beforeReloadEnd, on success and
				// failure alike.
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
				if (!answered) {
					Toast.makeText(TiXianNextActivity.this.context, "提现失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected MyTiXianZhuiHou getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi api = new WealthHttpApi("api.example/",
						"");

				Wealth wealth = new Wealth(api);
				try {
					// Sends member id, token, joined password, SMS code, amount, card number,
					// account, phone and SafeType in one call, all read from fields at the moment
					// the task runs.
					return wealth.getMyTiXianZhuiHou(mAppApplication
							.getLoginUser().getMemberid(), mAppApplication
							.getLoginUser().getToken(), ZhiFuPassWord,
							YanZengMa, ZhiFuJinE, YinHangKaHao, Account,
							Phone, SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// An IOException or JSONException is printed and ends here with null, which
				// resetData skips, so beforeReloadEnd reports it with a toast instead of a dialog.
				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				// Returning null gives ListTask no preferences name for this one-off request.
				return null;
			}

			@Override
			protected void combineData(MyTiXianZhuiHou result) {
			}

			@Override
			protected void resetData(MyTiXianZhuiHou result) {
				answered = true;
				if (result != null) {
					// Status 0 shows the reason in a dialog whose button also closes this page.
					// Any other status shows the same dialog, but its button only dismisses it, so
					// the user can correct the input and confirm again.
					if (result.getStatu() == 0) {
						final AlertDialog myDialog = new AlertDialog.Builder(
								TiXianNextActivity.this.activity).create();
						// The dialog cannot be cancelled, so the button is the only way out and
						// status 0 always ends on close.
						myDialog.setCancelable(false);
						myDialog.show();
						// The custom layout is set after show because AlertDialog installs its own
						// content when it is first shown, which would replace a layout set
						// earlier.
						myDialog.getWindow().setContentView(
								R.layout.dialog_renzheng);
						TextView dialog_title = (TextView) myDialog
								.findViewById(R.id.tishi);
						dialog_title.setText("提示");
						TextView tishi_values = (TextView) myDialog
								.findViewById(R.id.tishi_values);
						tishi_values.setText(result.getReason());
						Window window = myDialog.getWindow();
						window.findViewById(R.id.dialog_dismiss)
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										myDialog.dismiss();
										close(17, 7);
									}
								});

					} else {
						// Built the same way as the status-0 dialog, except that dismissing it
						// keeps this page open.
						final AlertDialog myDialog = new AlertDialog.Builder(
								TiXianNextActivity.this.activity).create();
						myDialog.setCancelable(false);
						myDialog.show();
						myDialog.getWindow().setContentView(
								R.layout.dialog_renzheng);
						TextView dialog_title = (TextView) myDialog
								.findViewById(R.id.tishi);
						dialog_title.setText("提示");
						TextView tishi_values = (TextView) myDialog
								.findViewById(R.id.tishi_values);
						tishi_values.setText(result.getReason());
						Window window = myDialog.getWindow();
						window.findViewById(R.id.dialog_dismiss)
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										myDialog.dismiss();

									}
								});
					}
				}
			}
		};
	}

	private void initMyTiXIanNextMessage() {
		tixiannext_message_Task = new ListTask<MyAddBankCard>(activity) {
			private boolean answered;

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
				// If no answer arrived, the countdown is stopped and onFinish is called by hand,
				// since cancel does not run onFinish. This re-enables the code button straight
				// away instead of after 60 seconds.
				if (!answered) {
					if (timeCount != null) {
						timeCount.cancel();
						timeCount.onFinish();
					}
					Toast.makeText(TiXianNextActivity.this.context, "验证码发送失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected MyAddBankCard getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi api = new WealthHttpApi("api.example/",
						"");

				Wealth wealth = new Wealth(api);
				try {
					// Requests the SMS for the logged-in user's phone with a second argument of 0.
					return wealth.getMyTiXIanNextMessage(mAppApplication
							.getLoginUser().getPhone(), 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(MyAddBankCard result) {
			}

			@Override
			protected void resetData(MyAddBankCard result) {
				answered = true;
				if (result != null) {
					// A status of 1 shows the server's reason as a toast. Any other status shows
					// nothing, and the countdown keeps running.
					if (result.getStatu() == 1) {
						Toast.makeText(TiXianNextActivity.this.context, result.getReason(), Toast.LENGTH_SHORT).show();
					} else {
						int statu = result.getStatu();
					}
				}
			}
		};
	}

	/**
	 * Drives the code button's lock. It ticks every countDownInterval, relabels and disables the
	 * button on each tick, and restores the label, background and clickability when time runs out
	 * or onFinish is called directly.
	 */
	class TimeCount extends CountDownTimer {
		private Button btn;

		public TimeCount(long millisInFuture, long countDownInterval, Button btn) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
		}

		@Override
		public void onFinish() {
			// Called both when time runs out and directly from the SMS task's failure path, so it
			// has to leave the button usable from either state.
			btn.setText("重新获取");
			btn.setBackgroundResource(R.drawable.my_add_bankid);
			btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn.setClickable(false);
			btn.setBackgroundResource(R.drawable.my_ti_bu_noshow);
			// The seconds left are found by integer division, e.g. with 60000 and 1000, a tick at
			// 59400 ms left shows 59, and the label counts down to about 1 before onFinish.
			btn.setText("再次获取" + millisUntilFinished / 1000);
		}

	}

}
