/*
 * Lets a logged-in user set a payment password and give a real name and an ID card number with it.
 * One TextWatcher is shared by the four fields and runs commitBtnStatus after every edit, so the
 * submit button is enabled only when the input is complete. A tap then runs commitSet, which
 * checks the name and the ID card on the device and only then sends them with the password through
 * set_task. On success the stored user is marked as having a payment password and an ID card, and
 * the page closes.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ClickTools;
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONException;

/**
 * 设置支付密码：真实姓名 + 身份证号 + 6 位支付密码（两次一致）。
 */
public class PayPswdSetActivity extends PageSingle implements View.OnClickListener {

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private EditText real_name_edit;
	private EditText idcard_edit;
	private EditText pay_pswd_edit;
	private EditText pay_pswd_agin_edit;
	private Button commit_set_btn;
	private ListTask<kjkj.zhaocai.wealth.bean.Result> set_task;
	private AppApplication mAppApplication;

	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.set_pay_pswd_activity);
		mAppApplication = (AppApplication) getApplication();
		initView();
	}

	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("设置支付密码");
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(this);
		real_name_edit = (EditText) findViewById(R.id.real_name_edit);
		idcard_edit = (EditText) findViewById(R.id.idcard_edit);
		pay_pswd_edit = (EditText) findViewById(R.id.pay_pswd_edit);
		pay_pswd_agin_edit = (EditText) findViewById(R.id.pay_pswd_agin_edit);
		commit_set_btn = (Button) findViewById(R.id.commit_set_btn);
		commit_set_btn.setOnClickListener(this);
		makeHideInputOnEnter(pay_pswd_agin_edit);

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				commitBtnStatus();
			}
		};
		real_name_edit.addTextChangedListener(watcher);
		idcard_edit.addTextChangedListener(watcher);
		pay_pswd_edit.addTextChangedListener(watcher);
		pay_pswd_agin_edit.addTextChangedListener(watcher);
		// This is called once at the start, so the button begins disabled while all the fields are
		// empty.
		commitBtnStatus();
	}

	/**
	 * 四项都填了、两次密码都是 6 位且一致时按钮才可点。
	 */
	private void commitBtnStatus() {
		String pswd = pay_pswd_edit.getText().toString();
		String pswd1 = pay_pswd_agin_edit.getText().toString();
		// Only lengths and equality are checked here, before any trimming: with the name and ID
		// card filled and both password fields "123456", able is true; "12345" or two different
		// entries keep it false.
		boolean able = real_name_edit.getText().length() > 0
				&& idcard_edit.getText().length() > 0
				&& pswd.length() == 6 && pswd.equals(pswd1);
		commit_set_btn.setEnabled(able);
		commit_set_btn.setBackgroundResource(able ? R.drawable.red_btn_selected
				: R.drawable.gray_btn_selected);
	}

	private void commitSet() {
		final String name = real_name_edit.getText().toString().trim();
		// The ID card number is trimmed and upper-cased, so a last character typed as a lowercase
		// x is checked, sent and stored as X.
		final String idcard = idcard_edit.getText().toString().trim().toUpperCase();
		// The password is neither trimmed nor checked again here, because commitBtnStatus already
		// required six characters and a matching confirmation.
		final String pswd = pay_pswd_edit.getText().toString();
		if (!RegHelper.checkNameChese(name)) {
			Toast.makeText(activity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		String idError = RegHelper.IDCardValidate(idcard);
		// Any non-empty result from IDCardValidate is treated as the error message to show, and
		// the request is not sent.
		if (!"".equals(idError)) {
			Toast.makeText(activity, idError, Toast.LENGTH_SHORT).show();
			return;
		}
		set_task = new ListTask<kjkj.zhaocai.wealth.bean.Result>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			@Override
			protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.wealth.example/", ""));
				try {
					// The user is read inside the task when the request runs, not when the button
					// was tapped.
					User user = mAppApplication.getLoginUser();
					return wealth.setPayPswd(user.getMemberid(), user.getToken(), pswd,
							idcard, name, 1);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void combineData(kjkj.zhaocai.wealth.bean.Result extraData) {
			}

			@Override
			protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
				if (result == null) {
					return;
				}
				if (result.getStatu() == 0) {
					// 已设置支付密码并绑定身份证
					User user = mAppApplication.getLoginUser();
					// The cached user is changed in place and then saved through updateUser, so
					// other pages that read the login user see the new flags and the ID card.
					user.setSafecodeornot(1);
					user.setHaveornot(1);
					user.setIdcard(idcard);
					mAppApplication.updateUser(user);
					Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
					close(17, 7);
				} else if (result.getStatu() == 2) {
					// Status 2 asks the user to log in again, and the page stays open.
					Toast.makeText(activity, "没有权限，请重新登录", Toast.LENGTH_SHORT).show();
				} else {
					// Any other status shows the server's reason, or a fixed failure text when the
					// reason is missing or empty.
					String reason = result.getReason();
					Toast.makeText(activity, reason == null || reason.isEmpty() ? "设置失败" : reason,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
		set_task.reloadList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.commit_set_btn:
			// Fast repeated taps are dropped, so one tap sends one request.
			if (!ClickTools.isFastDoubleClick()) {
				commitSet();
			}
			break;
		}
	}
}
