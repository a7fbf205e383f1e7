/*
 * Runs a top-up screen. It shows the balance from the "zican" extra and previews that balance plus
 * a typed amount. It collects a transaction code one character per box across six boxes. Text
 * watchers keep the submit button's clickable state and background in step with whether both the
 * amount and the code hold text, move focus between the boxes, and enable each box only after the
 * one before it is filled. Submitting checks the code, a minimum amount of 1 and network access,
 * then builds a ListTask that asks the server to approve the top-up; an approval hands the amount,
 * order number and return address to OrderService. The result returned through onActivityResult is
 * shown in a dialog whose confirm button closes the page.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;
import java.math.BigDecimal;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.baofoo.OrderService;
import kjkj.zhaocai.wealth.bean.MyChongZhi;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;

import org.json.JSONException;

public class ChongZhiActivity extends PageSingle implements View.OnClickListener,
		TextWatcher {
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private TextView zhaocaizichan_chongzhi;
	private EditText chongzhi_jine;
	private Context context;
	private View rootView;
	private SharedPreferences mPrefs;
	private TextView chongzhi_daozhangjine;
	private Button chongzhi_next_Button;
	/**
	 * Built anew by initChongZhi on every accepted submit, so it stays null until the first one.
	 */
	private ListTask<MyChongZhi> chongzhi;
	/**
	 * Kept as the raw extra text so that both the initial display and every preview fallback show
	 * the balance exactly as received; it is parsed with BigDecimal only to compute a preview.
	 */
	private String zichan;

	/**
	 * Second view of the balance pair; both views are always passed together with one full string
	 * to ZhaoCaiTools.ZhaoCaiSetText.
	 */
	private TextView zhaocaizichan_chongzhi_decimal;
	private TextView chongzhi_daozhangjine_decimal;

	@Override
	public void onBuild(Bundle data) {
		// Order matters: the layout must be set before init looks up views, and init must run
		// before setListener, which uses every looked-up view.
		setContentView(R.layout.myzhaocai_chongzhiactivity);
		// Stored so onKeyDown can ask which view currently has focus.
		rootView = activity.getWindow().getDecorView();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		init();
		setListener();
	}

	private void init() {
		context = activity;
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		zhaocaizichan_chongzhi = (TextView) findViewById(R.id.zhaocaizichan_chongzhi);
		zhaocaizichan_chongzhi_decimal = (TextView) findViewById(R.id.zhaocaizichan_chongzhi_decimal);

		chongzhi_jine = (EditText) findViewById(R.id.chongzhi_jine);
		chongzhi_daozhangjine = (TextView) findViewById(R.id.chongzhi_daozhangjine);
		chongzhi_daozhangjine_decimal = (TextView) findViewById(R.id.chongzhi_daozhangjine_decimal);
		chongzhi_next_Button = (Button) findViewById(R.id.chongzhi_next_Button);

		chongzhi_jiaoyi_password1 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password1);
		chongzhi_jiaoyi_password2 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password2);
		chongzhi_jiaoyi_password3 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password3);
		chongzhi_jiaoyi_password4 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password4);
		chongzhi_jiaoyi_password5 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password5);
		chongzhi_jiaoyi_password6 = (EditText) findViewById(R.id.chongzhi_jiaoyi_password6);

	}

	/**
	 * Static, so shared by every instance of this page; editableButtonStatus overwrites all six on
	 * each code-box change and reads them straight back.
	 */
	private static String savedPassword1;
	private static String savedPassword2;
	private static String savedPassword3;
	private static String savedPassword4;
	private static String savedPassword5;
	private static String savedPassword6;
	private EditText chongzhi_jiaoyi_password1, chongzhi_jiaoyi_password2,
			chongzhi_jiaoyi_password3, chongzhi_jiaoyi_password4,
			chongzhi_jiaoyi_password5, chongzhi_jiaoyi_password6;

	private void setListener() {
		makeHideInputOnEnter(chongzhi_jiaoyi_password6);

		top_layout_title.setText(R.string.my_chongzhi);
		// Must be assigned before any submit, because onClick uses it for the network check and
		// the task reads the logged-in user from it.
		mAppApplication = (AppApplication) getApplication();
		top_layout_back.setOnClickListener(this);
		chongzhi_next_Button.setOnClickListener(this);
		// 获取焦点
		chongzhi_jine.requestFocus();
		// The button starts inert; only the two afterTextChanged handlers make it clickable again.
		chongzhi_next_Button.setClickable(false);

		// The caller must pass a "zican" string extra; if it is absent, calling toString on null
		// throws NullPointerException before any view is filled.
		zichan = getExtras().getString("zican").toString();

		// With no amount typed yet, the balance and the preview both start with the same balance.
		ZhaoCaiTools.ZhaoCaiSetText(zhaocaizichan_chongzhi,
				zhaocaizichan_chongzhi_decimal, zichan, context);
		ZhaoCaiTools.ZhaoCaiSetText(chongzhi_daozhangjine,
				chongzhi_daozhangjine_decimal, zichan, context);

		// All six boxes share this activity as their watcher, so afterTextChanged cannot tell
		// which box changed and relies on which box has focus instead.
		chongzhi_jiaoyi_password1.addTextChangedListener(this);
		chongzhi_jiaoyi_password2.addTextChangedListener(this);

		chongzhi_jiaoyi_password3.addTextChangedListener(this);

		chongzhi_jiaoyi_password4.addTextChangedListener(this);

		chongzhi_jiaoyi_password5.addTextChangedListener(this);

		chongzhi_jiaoyi_password6.addTextChangedListener(this);
		// 输入框禁止长按有关
		chongzhi_jiaoyi_password1.setLongClickable(false);
		chongzhi_jiaoyi_password2.setLongClickable(false);
		chongzhi_jiaoyi_password3.setLongClickable(false);
		chongzhi_jiaoyi_password4.setLongClickable(false);
		chongzhi_jiaoyi_password5.setLongClickable(false);
		chongzhi_jiaoyi_password6.setLongClickable(false);
		chongzhi_jine.addTextChangedListener(new TextWatcher() {

			// 不能以0开头
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the first character is checked. Typing "0", "05" or "0.5" clears the field
				// and shows a toast. The clear fires this watcher again with empty text, and the
				// isEmpty guard stops it there.
				if (!chongzhi_jine.getText().toString().isEmpty())
					if (chongzhi_jine.getText().toString().substring(0, 1)
							.equals("0")) {
						chongzhi_jine.setText("");
						ZhaoCaiTools.ToastShow(context, "输入数字不符合要求");
					}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty amount resets the preview to the plain balance.
				if (chongzhi_jine.getText().toString().isEmpty()) {

					ZhaoCaiTools.ZhaoCaiSetText(chongzhi_daozhangjine,
							chongzhi_daozhangjine_decimal, zichan, context);
				} else {

					// The preview adds the amount to the balance as decimals. For example, balance
					// "100.5" and amount "20" display as 120.5.
					try {
						BigDecimal zichan_values = new BigDecimal(zichan.trim());

						BigDecimal chongzhi_values = new BigDecimal(chongzhi_jine
								.getText().toString().trim());

						ZhaoCaiTools.ZhaoCaiSetText(chongzhi_daozhangjine,
								chongzhi_daozhangjine_decimal,
								zichan_values.add(chongzhi_values).toPlainString(),
								context);
					} catch (NumberFormatException e) {
						ZhaoCaiTools.ZhaoCaiSetText(chongzhi_daozhangjine,
								chongzhi_daozhangjine_decimal, zichan, context);
					}

				}

				// Same enabling rule as in the boxes' watcher: the amount must be non-empty and at
				// least one code box must hold text. For example, amount "20" with only box 1
				// filled makes the button clickable.
				SafeCode = chongzhi_jiaoyi_password1.getText().toString()
						.trim()
						+ chongzhi_jiaoyi_password2.getText().toString().trim()
						+ chongzhi_jiaoyi_password3.getText().toString().trim()
						+ chongzhi_jiaoyi_password4.getText().toString().trim()
						+ chongzhi_jiaoyi_password5.getText().toString().trim()
						+ chongzhi_jiaoyi_password6.getText().toString().trim();
				if (chongzhi_jine.getText().toString().length() > 0
						&& SafeCode.length() > 0) {
					chongzhi_next_Button.setClickable(true);
					chongzhi_next_Button
							.setBackgroundResource(R.drawable.my_add_bankid);
				} else {
					chongzhi_next_Button.setClickable(false);
					chongzhi_next_Button
							.setBackgroundResource(R.drawable.my_ti_bu_noshow);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.chongzhi_next_Button:
			// The amount is captured into a field here because the task's resetData later passes
			// it to OrderService; edits made after the click do not reach the order.
			jine = chongzhi_jine.getText().toString();

			SafeCode = chongzhi_jiaoyi_password1.getText().toString().trim()
					+ chongzhi_jiaoyi_password2.getText().toString().trim()
					+ chongzhi_jiaoyi_password3.getText().toString().trim()
					+ chongzhi_jiaoyi_password4.getText().toString().trim()
					+ chongzhi_jiaoyi_password5.getText().toString().trim()
					+ chongzhi_jiaoyi_password6.getText().toString().trim();

			// Checks run in order: code present, amount present, amount at least 1, network up.
			// Only the first failing check shows its toast.
			if (SafeCode.isEmpty()) {
				ZhaoCaiTools.ToastShow(context, "交易密码不能为空");
			} else if (jine.isEmpty()) {
				ZhaoCaiTools.ToastShow(context, "充值金额不能为空");
			} else if (Double.valueOf(chongzhi_jine.getText().toString()) < 1.0) {
				ZhaoCaiTools.ToastShow(context, "充值金额不能小于1元");
			} else if (mAppApplication.isNetworkConnected(activity)) {
				// The task is rebuilt on each submit, and getDataFromTask reads SafeCode when the
				// task runs, so the code used is the one assembled in this click.
				initChongZhi();
				chongzhi.reloadList();
			} else {
				ZhaoCaiTools.ToastShow(context, "无网络连接，请设置网络");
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

	/**
	 * One character in the focused box moves focus to the next box. For example, typing into box 3
	 * moves focus to box 4. Box 6 has no next box, so focus stays there.
	 */
	@Override
	public void afterTextChanged(Editable s) {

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
		// Emptying the focused box moves focus back one box. For example, deleting box 4's
		// character moves focus to box 3. Box 1 stays focused.
		if (s.toString().length() == 0) {
			// 设置每个输入框向前移动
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

		// Recomputed here as well so a change in either the amount or any code box updates the
		// button.
		SafeCode = chongzhi_jiaoyi_password1.getText().toString().trim()
				+ chongzhi_jiaoyi_password2.getText().toString().trim()
				+ chongzhi_jiaoyi_password3.getText().toString().trim()
				+ chongzhi_jiaoyi_password4.getText().toString().trim()
				+ chongzhi_jiaoyi_password5.getText().toString().trim()
				+ chongzhi_jiaoyi_password6.getText().toString().trim();

		if (chongzhi_jine.getText().toString().length() > 0
				&& SafeCode.length() > 0) {
			chongzhi_next_Button.setClickable(true);
			chongzhi_next_Button
					.setBackgroundResource(R.drawable.my_add_bankid);

		} else {
			chongzhi_next_Button.setClickable(false);
			chongzhi_next_Button
					.setBackgroundResource(R.drawable.my_ti_bu_noshow);
		}

		// Runs after the focus move so that box enabling reflects the box contents just written.
		editableButtonStatus();

	}

	/**
	 * Enables each of boxes 2 to 6 only when the box before it is non-empty. Box 1 is never
	 * changed here. For example, box 1 "5" with box 2 empty enables box 2 and disables boxes 3 to
	 * 6.
	 */
	private void editableButtonStatus() {
		savedPassword1 = chongzhi_jiaoyi_password1.getText().toString();
		savedPassword2 = chongzhi_jiaoyi_password2.getText().toString();
		savedPassword3 = chongzhi_jiaoyi_password3.getText().toString();
		savedPassword4 = chongzhi_jiaoyi_password4.getText().toString();
		savedPassword5 = chongzhi_jiaoyi_password5.getText().toString();
		savedPassword6 = chongzhi_jiaoyi_password6.getText().toString();
		// 设置输入框是否可编辑

		if (savedPassword1 == null || savedPassword1.isEmpty()) {// 当前框现在的密码为空
			isEditable(chongzhi_jiaoyi_password2, false);// 本框之后的框就不能输入
		} else {
			isEditable(chongzhi_jiaoyi_password2, true);// 否则，之后的框就能输入
		}
		if (savedPassword2 == null || savedPassword2.isEmpty()) {
			isEditable(chongzhi_jiaoyi_password3, false);
		} else {
			isEditable(chongzhi_jiaoyi_password3, true);
		}
		if (savedPassword3 == null || savedPassword3.isEmpty()) {
			isEditable(chongzhi_jiaoyi_password4, false);
		} else {
			isEditable(chongzhi_jiaoyi_password4, true);
		}
		if (savedPassword4 == null || savedPassword4.isEmpty()) {
			isEditable(chongzhi_jiaoyi_password5, false);
		} else {
			isEditable(chongzhi_jiaoyi_password5, true);
		}
		if (savedPassword5 == null || savedPassword5.isEmpty()) {
			isEditable(chongzhi_jiaoyi_password6, false);
		} else {
			isEditable(chongzhi_jiaoyi_password6, true);
		}
	}

	/**
	 * Finds the field by the view's id and calls setEnabled on it. Callers pass the field itself,
	 * and an id outside the six boxes changes nothing.
	 */
	private void isEditable(View v, boolean status) {

		switch (v.getId()) {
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

		}
	}

	/**
	 * The six boxes joined in order, rebuilt by both watchers and by onClick, and sent as the code
	 * in the server request.
	 */
	private String SafeCode;
	/**
	 * Passed unchanged to getMyChongZhi, together with KindId.
	 */
	private int SafeType = 1;
	private String jine;
	/**
	 * Only holds the id of the focused view while onKeyDown runs.
	 */
	private int view_id;
	private int KindId = 2;
	private AppApplication mAppApplication;
	public static final int REQUSETCODE = 1;

	/**
	 * A delete key press while any code box has focus empties all six boxes. Each setText fires
	 * afterTextChanged, which disables boxes 2 to 6 and the button. The key press is then passed
	 * on to the superclass in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 删除键：清空全部密码框
		if (keyCode == KeyEvent.KEYCODE_DEL) {

			@SuppressWarnings("static-access")
			InputMethodManager inputmanger = (InputMethodManager) activity
					.getSystemService(activity.INPUT_METHOD_SERVICE);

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

			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocus() {

	}

	/**
	 * The task's hooks show the loading indicator before a reload and hide it afterwards, fetch
	 * the approval in getDataFromTask, and act on it in resetData. combineData is empty.
	 */
	private void initChongZhi() {
		chongzhi = new ListTask<MyChongZhi>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				ChongZhiActivity.this.showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				ChongZhiActivity.this.hideLoading();
			}

			@Override
			protected void combineData(MyChongZhi listVo) {

			}

			@Override
			protected void resetData(MyChongZhi listVo) {
				// A null result shows the "没有权限" toast rather than starting a payment.
				if (null != listVo) {

					String reason = listVo.getReason();
					// Only the exact reason "通过" starts the payment; any other reason text is
					// shown to the user as a toast.
					if (reason.equals("通过")) {
						OrderService order = new OrderService(
								ChongZhiActivity.this.activity, jine,
								listVo.getDingdanhao(),
								listVo.getFanhuiaddress());
						// The order takes the amount captured at click time, plus the order number
						// and return address from the server's reply.
						order.execute();
					} else {
						ZhaoCaiTools.ToastShow(ChongZhiActivity.this.context,
								listVo.getReason());
					}
				} else {
					Toast.makeText(ChongZhiActivity.this.context, "没有权限",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected MyChongZhi getDataFromTask(int page)
					throws WealthException, WealthParseException {
				// A new API client is built for every request; the member id and token come from
				// the logged-in user on the application object.
				WealthHttpApi api = new WealthHttpApi("wealth.example/", "");
				Wealth wealth = new Wealth(api);
				try {
					return wealth.getMyChongZhi(mAppApplication.getLoginUser()
							.getMemberid(), mAppApplication.getLoginUser()
							.getToken(), KindId, SafeCode, SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when an IOException or JSONException is caught, after its stack trace is
				// printed.
				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

		};
	}

	/**
	 * Any non-null result intent is treated as a payment result. pay_result is matched
	 * case-insensitively against three values, and any other value leaves the message empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// 接收支付结果
			Bundle bundle = data.getExtras();
			String pay_result = bundle.getString("pay_result");
			String str = "";
			if (pay_result.equalsIgnoreCase("success")) {
				str = "支付成功";
			} else if (pay_result.equalsIgnoreCase("fail")) {
				str = "支付失败";
			} else if (pay_result.equalsIgnoreCase("cancel")) {
				str = "支付已被取消";
			}

			// Touching outside cannot dismiss the dialog. Cancel only dismisses it and leaves the
			// page open; confirm closes the page and then dismisses it.
			final Dialog gprsDialog = new Dialog(context, R.style.app_Dialog);
			gprsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			gprsDialog.setContentView(R.layout.app_update_message_dialog);
			gprsDialog.setCanceledOnTouchOutside(false);
			gprsDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			((TextView) gprsDialog.findViewById(R.id.dialog_title))
					.setText("宝付控件");
			((TextView) gprsDialog.findViewById(R.id.dialog_message))
					.setText(str);

			// 确定
			Button ok = (Button) gprsDialog.findViewById(R.id.ok);
			ok.setText("确定");

			Button cancel = (Button) gprsDialog.findViewById(R.id.cancel);
			cancel.setText("取消");

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gprsDialog.dismiss();
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					close(17, 7);
					gprsDialog.dismiss();
				}
			});
			gprsDialog.show();
		}
	}
}
