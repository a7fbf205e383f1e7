/*
 * Shows an insurance purchase confirmation page. On build it reads the logged-in user and the
 * launch extras. Each time the page gains focus, a ListTask fetches the applicant's details and
 * fills the name, ID card and phone fields. Tapping confirm runs a second ListTask that submits
 * the product id with the start and end station names. Both tasks show a loading indicator before
 * the request and hide it when the task ends.
 */
package kjkj.zhaocai.wealth.ui.insurance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.InsuranceProduct;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.CauseMediaDialog;
import kjkj.zhaocai.wealth.utils.ClickTools;

import org.json.JSONException;

public class InsuranceConfirmActivity extends PageSingle implements
		View.OnClickListener {
	private ImageView top_layout_back;
	private TextView top_layout_title;

	private SharedPreferences sp;
	private TextView name, card_number, phone_number, startplace, endplace;
	private Button confirm_btn;
	
	/**
	 * Both station names come from the launch extras, not from the server. They are displayed in
	 * resetData and sent with the confirm request.
	 */
	private String endplace_text, startplace_text;
	/**
	 * Product id from the "productid" extra, passed to both network calls; it is null if the extra
	 * is absent.
	 */
	private String id;
	private int kindid;
	private double qishoujine;
	private int step_min;
	private String userid, token;
	private TextView dialog_webview_name;
	private ListTask<InsuranceProduct> insuranceMemberTask;
	private CauseMediaDialog market_dialog;
	private Button dialog_webview_sure;
	private ListTask<kjkj.zhaocai.wealth.bean.Result> confirmResultTask;

	@Override
	public void onBuild(Bundle savedInstanceState) {
		super.onBuild(savedInstanceState);
		setContentView(R.layout.activity_insurance_confirm);
		initView();
		setListener();
	}

	private void setListener() {
		top_layout_back.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
	}

	@Override
	public void onFocus() {
		super.onFocus();
		// Builds a fresh task and reloads on every focus, so the applicant fields refresh whenever
		// the user returns to this page.
		requestContactData();
	}

	private void initDialog() {
		market_dialog = new CauseMediaDialog(activity, R.style.customDialog, R.layout.notice_dialog);
		// -2 is WRAP_CONTENT for both width and height.
		market_dialog.getWindow().setLayout(-2, -2);
		// Neither the back key nor a touch outside dismisses the dialog, so it can only be closed
		// from its own views.
		market_dialog.setCancelable(false);
		market_dialog.setCanceledOnTouchOutside(false);
		market_dialog.show();
		dialog_webview_name = (TextView) market_dialog.findViewById(R.id.dialog_webview_name);
		dialog_webview_sure = (Button) market_dialog.findViewById(R.id.dialog_webview_sure);

	}
	
	private void requestContactData() {
		initInsuranceMemberTask();
		insuranceMemberTask.reloadList();
	}

	/**
	 * A new anonymous ListTask is created per request, each bound to the current activity.
	 */
	private void initInsuranceMemberTask() {
		insuranceMemberTask = new ListTask<InsuranceProduct>(activity) {

			@Override
			protected void beforeReloadBegine(int reloadMethod) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int reloadMethod) {
				hideLoading();
			}

			@Override
			protected InsuranceProduct getDataFromTask(int page)
					throws WealthException, WealthParseException {
				// The page argument is not used; each call builds its own client and makes one
				// request.
				Wealth wealth = new Wealth(new WealthHttpApi("insurance.example/", ""));
				InsuranceProduct target = null;
				try {
					AppApplication app = (AppApplication) getApplication();
					User user = app.getLoginUser();
					// ||---   获取投保人信息
					target = wealth.getInsuranceMemberInfo(user.getMemberid(), user.getToken(), id, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return target;
			}

			@Override
			protected void combineData(InsuranceProduct result) {
				
			}

			@Override
			protected void resetData(InsuranceProduct result) {
				// A null result (failed request) leaves the fields showing whatever the layout or
				// a previous load set.
				if (result != null) {
					//赋值初始化参数
					name.setText(result.getName());
					card_number.setText(result.getIdcardno());
					phone_number.setText(result.getPhone());
					
					//赋值起点站和终点站
					startplace.setText(startplace_text);
					endplace.setText(endplace_text);
				}
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
	}

	private void initView() {
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("投保确认");
		
		name = (TextView) findViewById(R.id.name);
		card_number = (TextView) findViewById(R.id.card_number);
		phone_number = (TextView) findViewById(R.id.phone_number);
		startplace = (TextView) findViewById(R.id.startplace);
		endplace = (TextView) findViewById(R.id.endplace);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		
		// Precondition: a user must be logged in, or getMemberid() below throws
		// NullPointerException.
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		AppApplication app = (AppApplication) getApplication();
		User user = app.getLoginUser();
		userid = user.getMemberid();
		token = user.getToken();
		//id获取
		id = getExtras().getString("productid");
		//险种类型id获取
		kindid = getExtras().getInt("kindid", 5);
		//起售价获取
		qishoujine = getExtras().getDouble("qishoujine", 1);
		//起始站名称
		startplace_text = getExtras().getString("startplace");
		//终点站名称
		endplace_text = getExtras().getString("endplace");
		
		step_min = getExtras().getInt("step_min", 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			//点击返回按钮
			close(17, 7);
			break;
		case R.id.confirm_btn:
			//点击确定按钮
			if (!ClickTools.isFastDoubleClick()) {
				requestConfirmData();
			}
			break;
		}
	}

	private void requestConfirmData() {
		initConfirmResult();
		confirmResultTask.reloadList();
	}

	private void initConfirmResult() {
		// The confirm response is fetched but never used: combineData and resetData are empty, so
		// the page shows nothing after a successful confirm.
		confirmResultTask = new ListTask<kjkj.zhaocai.wealth.bean.Result>(activity) {

			@Override
			protected void beforeReloadBegine(int reloadMethod) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int reloadMethod) {
				hideLoading();
			}

			@Override
			protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int page)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("insurance.example/", ""));
				kjkj.zhaocai.wealth.bean.Result target = null;
				try {
					AppApplication app = (AppApplication) getApplication();
					User user = app.getLoginUser();
					// Sends the product id and both station names taken at startup. The trailing
					// argument is the literal 0.
					target = wealth.getInsuranceConfirmResult(user.getMemberid(), user.getToken(), id, startplace_text, endplace_text, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return target;
			}

			@Override
			protected void combineData(kjkj.zhaocai.wealth.bean.Result result) {
				
			}

			@Override
			protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
				
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
	}
}
