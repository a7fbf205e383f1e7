/*
 * Second step of changing the payment password: the user types a new password twice. The commit
 * button turns red and enabled only when both entries are exactly 6 characters and equal;
 * otherwise it is gray and disabled. Text watchers on both fields rerun commitAlterBtnStatus,
 * which also copies the entries into the static newpswd fields that the task reads later. A click,
 * filtered by ClickTools.isFastDoubleClick, builds a fresh ListTask that posts newpswd through
 * Wealth.altPayPswd2 with the login user's member id and token. resetData maps status 0 to a
 * success toast and close, and 1 or 2 to error toasts.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import org.json.JSONException;

/**
 * 修改支付密码2
 */
public class PayPswdAlter2Activity extends PageSingle implements
		View.OnClickListener, View.OnFocusChangeListener {
	private TextView top_layout_title;
	private ImageView top_layout_back;
	private EditText new_pay_pswd_edit;
	private EditText new_pay_pswd_agin_edit;
	private Button commit_alter_btn;
	/**
	 * Refreshed on every text change in either field; whenever the button can be enabled, it holds
	 * the same 6-character value as newpswd1.
	 */
	private static String newpswd;
	private static String newpswd1;
	private ListTask<kjkj.zhaocai.wealth.bean.Result> alter_two_task;
	private AppApplication mAppApplication;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mPrefs;

	@Override
	public void onBuild(Bundle saveInstanceState) {
		setContentView(R.layout.alter_pay_pswd2_activity);
		mAppApplication = (AppApplication) getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		initView();
		// Listeners are registered after initView because they use the edit texts and button that
		// initView assigns.
		registerEditTextListener();
	}

	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.alter_zhifu_pswd);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(17, 7);
			}
		});
		new_pay_pswd_edit = (EditText) findViewById(R.id.new_pay_pswd_edit);
		new_pay_pswd_agin_edit = (EditText) findViewById(R.id.new_pay_pswd_agin_edit);
		commit_alter_btn = (Button) findViewById(R.id.commit_alter_btn);
		commit_alter_btn.setOnClickListener(this);

	}

	private void alterTwoStep() {
		// A new task is built for each submit, and it reads newpswd only when it runs.
		initTwoStepTask();
		alter_two_task.reloadList();
	}

	private void initTwoStepTask() {
		alter_two_task = new ListTask<kjkj.zhaocai.wealth.bean.Result>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);// 正在加载数据
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();// 加载数据结束
			}

			@Override
			protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int method)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.wealth.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				kjkj.zhaocai.wealth.bean.Result result = null;
				try {
					AppApplication app = (AppApplication) getApplication();
					User user = app.getLoginUser();
					// Only newpswd is sent; the confirmation entry is used just for the local
					// equality check.
					result = wealth.altPayPswd2(user.getMemberid(),user.getToken(),newpswd,1);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void combineData(kjkj.zhaocai.wealth.bean.Result extraData) {


			}

			@Override
			protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
				if (result != null) {
					// A status other than 0, 1 or 2 produces no toast and leaves the page open.
					if (result.getStatu() == 0) {
						Toast.makeText(activity,"修改成功", Toast.LENGTH_SHORT).show();
						close(17, 7);
					} else if (result.getStatu() == 1)
						Toast.makeText(activity, "验证失败",
								Toast.LENGTH_SHORT).show();
					else if (result.getStatu() == 2)
						Toast.makeText(activity, "没有权限，请重新登录",
								Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
	}

	private void registerEditTextListener() {
		makeHideInputOnEnter(new_pay_pswd_agin_edit);

		new_pay_pswd_edit.setOnFocusChangeListener(this);
		new_pay_pswd_edit.addTextChangedListener(new TextWatcher() {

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
				commitAlterBtnStatus();
				
			}
		});
		new_pay_pswd_agin_edit.addTextChangedListener(new TextWatcher() {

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
				commitAlterBtnStatus();
			}
		});
	}

	private void commitAlterBtnStatus() {
		newpswd = new_pay_pswd_edit.getText().toString();
		newpswd1 = new_pay_pswd_agin_edit
				.getText().toString();
		// An empty first field disables the button at once without looking at the confirmation
		// field.
		if (newpswd == null || newpswd.isEmpty()) {
			isClickAble(commit_alter_btn, false);
		} else {
			boolean  isCommitBtn = true;
			if (newpswd.length() < 6) {
				isCommitBtn &= false;
			}
			if (newpswd1.length() < 6) {

				isCommitBtn &= false;
			}
			// The result depends on this final test, which needs both lengths to be exactly 6 and
			// the strings to be equal. For example, "123456"/"123456" enables the button, while
			// "123456"/"123457", a 5-character pair or a 7-character pair disables it.
			if (newpswd.length() == 6
					&& newpswd1.length() == 6
					&& newpswd.equals(newpswd1))
				isCommitBtn &= true;
			else
				isCommitBtn &= false;

			isClickAble(commit_alter_btn, isCommitBtn);

		}
	}

	/**
	 * Only commit_alter_btn is handled and any other view is ignored. The enabled state and
	 * background always change together: red drawable when enabled, gray when disabled.
	 */
	private void isClickAble(View v, boolean status) {
		switch (v.getId()) {
		case R.id.commit_alter_btn:
			if (status) {
				commit_alter_btn.setEnabled(status);
				commit_alter_btn.setBackgroundResource(R.drawable.red_btn_selected);
			} else {
				commit_alter_btn.setEnabled(status);
				commit_alter_btn.setBackgroundResource(R.drawable.gray_btn_selected);
			}
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the first password field gets this focus highlight, because the confirmation field
		// never has this listener registered.
		switch (v.getId()) {
		case R.id.new_pay_pswd_edit:
			if (hasFocus) {
				new_pay_pswd_edit.setBackgroundResource(R.drawable.red_edit_bg);
			} else {
				new_pay_pswd_edit.setBackgroundResource(R.drawable.gray_edit_bg);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_alter_btn:
			// Fast repeated taps are dropped, so one press does not start two overlapping tasks.
			if (!ClickTools.isFastDoubleClick()) {
				alterTwoStep();
			}
			break;

		}
	}

}
