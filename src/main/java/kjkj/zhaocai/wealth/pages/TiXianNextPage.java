/*
 * Final step of a withdrawal: it takes the amount, bank card number and charge passed in by the
 * previous page and asks for the trade password. A password of at least six characters is posted
 * with the session's user id, token and phone. On status 0 the server's reason is shown in an
 * alert whose button returns RESULT_OK and closes the page; otherwise the reason or an error text
 * is toasted. With no stored user the login page opens instead, and the forgot-password link opens
 * RetrieveBuinessPage.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

public class TiXianNextPage extends PageSingle   {
	private SpecialEdit paypswd_edit;
	private Button sureBttn;

	private LoadingDialog blockDialog;

	/**
	 * Filled from the page extras in onBuild.
	 */
	float tiMoney=0;
	String YinHangKaHao;
	float charge;

	AlertDialog alertDialog = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.tixian_next_page);

		blockDialog = new LoadingDialog(this);
		alertDialog = new AlertDialog(getActivity());

		// Keys must match the ones the calling page puts into the extras.
		tiMoney = getExtras().getFloat("timoney");
		YinHangKaHao = getExtras().getString("bank_number");
		charge = getExtras().getFloat("charge");

		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();

			}
		});

		paypswd_edit = (SpecialEdit) findViewById(R.id.pay_pswd_edit);
		sureBttn = (Button) findViewById(R.id.sureBttn);
		TextView forget_paypswd = (TextView) findViewById(R.id.forget_paypswd);

		forget_paypswd.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(TiXianNextPage.this, RetrieveBuinessPage.class);
				startPagement(intent);
			}
		});

		sureBttn.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				String password = paypswd_edit.getText().toString().trim();
				// After trimming, an empty entry and one under six characters get separate toasts,
				// e.g. "12345" is told to finish the password.
				if (TextUtils.isEmpty(password)) {
					doToast("请输入交易密码");
				} else if (password.length() < 6) {
					doToast("请填写完整交易密码");
				} else {
					hideInputMethod();
					setTiXian(password);
				}
			}
		});
	}

	/*提现接口*/
	private void setTiXian(String password){
		App app = (App)getApplication();
		UserData user=app.getUserData();

		// Without user data no request is sent; the login page opens and this page stays open.
		if(user ==null){
			PageIntent intent = new PageIntent(TiXianNextPage.this, LoginPage.class);
			startPagement(intent);
		}else{
			blockDialog.show();
			JSONObject obj = new JSONObject();
			try {
				obj.put("userid", user.getUserId());
				obj.put("token",user.getUserToken());
				obj.put("zhifupassword",password);
				// Verification code and payment amount go out as empty strings; the amount is sent
				// as 'account'.
				obj.put("yanzengma","");
				obj.put("zhifujine","");
				obj.put("yinhangkahao",YinHangKaHao);
				// Going through the float's decimal text keeps the value short: 100.1f becomes
				// 100.1, whereas widening the float to double directly would give
				// 100.0999984741211.
				obj.put("account",Double.parseDouble(Float.toString(tiMoney)));
				obj.put("phone",user.getUserPhone());

			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(true,  "https://api.example/index.php?m=newmyzhaocai&a=xinbanzuihouyibu", obj, new HttpRequest.ResultListener() {

				@Override
				public void onRightResult(String response) {
					onTixianResult(response);
				}

				@Override
				public void onErrorResult(String errorMsg) {
					onTixianResult(null);
				}
			});
		}

	}

	public void onTixianResult(String response){
		blockDialog.hide();
		String message = "";
		// Stays -1 when the reply cannot be read, so failures reach the toast branch.
		int statu = -1;
		try {
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			statu = json.getInt("statu");
			message = json.getString("reason");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (statu == 0) {
			alertDialog.setMessage(message);
			alertDialog.setButtonListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No data bundle is returned; the caller sees only RESULT_OK.
					setResult(Activity.RESULT_OK, null);
					close();
					dialog.dismiss();
				}
			});
			alertDialog.show();
		} else {
			doToast(message);
		}
	}


}
