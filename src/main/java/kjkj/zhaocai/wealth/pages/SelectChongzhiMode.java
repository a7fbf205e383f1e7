/*
 * Lets the user choose between two payment tabs for a recharge amount passed in the page extras,
 * then runs a chain of asynchronous POST requests that ends on a follow-up page or the
 * BaofooPayActivity SDK screen. On build, a server call decides which tabs are visible and
 * preselected, and the next button then branches on whichever tab is selected. Each request method
 * posts a JSON body through HttpRequest and hands the raw response, or null on error, to a
 * matching result method. Most result methods decode a "safejson" field with SafeEncode, then
 * either start the next request or show a toast. Results come back through onPagementResult and
 * onActivityResult, which set a bundle carrying close=true and the amount before closing the page.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baofoo.sdk.vip.BaofooPayActivity;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.AlertDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.tools.OrderService;
import kjkj.zhaocai.wealth.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChongzhiMode extends PageSingle {

	private TextView chongzhi_jine_tv;
	private FrameLayout baofoo_tab, beifoo_tab;
	private ImageView isChoose_baofoo,isChoose_beifoo;
	private Button next_step_btn;
	/**
	 * kindid, safecode and chongzhi_jine are read once from the extras in onBuild, then forwarded
	 * unchanged into order requests and child page extras.
	 */
	private int kindid;
	private String safecode;
	private String chongzhi_jine;
	/**
	 * The request codes are 100 for the BaofuExtrasPage result, 101 for both beifoo pages and 300
	 * for the SDK activity; the two result callbacks branch on them.
	 */
	public static final int REQUEST_BAOFOOZHUNXIANG = 100;
	public static final int REQUEST_BEIFOOZHIFU = 101;
	public static final int REQUEST_CODE_BAOFOO_SDK_LIST = 300;

	/**
	 * Set to 1 when the baofoo tab drives the next step and to 2 when the beifoo tab does.
	 */
	private int pay_code = 2;
	AlertDialog alertDialog = null;
	/**
	 * Becomes true only after onChongZhiResult1 starts OrderService. From then on,
	 * onActivityResult reads "pay_result" from any non-null result whose request code is not 300.
	 */
	private boolean isOld = false;

	/**
	 * Shared loading dialog. It is shown at the start of a request chain and stays up across
	 * chained requests until the result method that ends the chain hides it.
	 */
	private LoadingDialog loadDialog;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.chongzhi_select_mode);
		loadDialog = new LoadingDialog(this);
		alertDialog = new AlertDialog(getActivity());
		chongzhi_jine = getExtras().getString("chongzhi_jine");
		safecode = getExtras().getString("safecode");
		// Bundle.getInt returns 0 when "kindid" is absent, so a missing extra is sent to the
		// server as 0.
		kindid = getExtras().getInt("kindid");

		ImageView back = (ImageView) findViewById(R.id.appBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		chongzhi_jine_tv = (TextView) findViewById(R.id.jiaoyi_jine_tv);
		baofoo_tab = (FrameLayout) findViewById(R.id.baofoo_tab);
		beifoo_tab = (FrameLayout) findViewById(R.id.beifoo_tab);
		isChoose_baofoo = (ImageView) findViewById(R.id.isChoose_baofoo);
		isChoose_beifoo = (ImageView) findViewById(R.id.isChoose_beifoo);
		next_step_btn = (Button) findViewById(R.id.next_step_btn);

		chongzhi_jine_tv.setText(String.valueOf(chongzhi_jine));
		// The two tab listeners keep exactly one tab selected and move the check icon with it. The
		// next button reads the views' selected state, not the icons.
		baofoo_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baofoo_tab.setSelected(true);
				beifoo_tab.setSelected(false);
				isChoose_baofoo.setVisibility(View.VISIBLE);
				isChoose_beifoo.setVisibility(View.INVISIBLE);
			}
		});
		beifoo_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baofoo_tab.setSelected(false);
				beifoo_tab.setSelected(true);
				isChoose_baofoo.setVisibility(View.INVISIBLE);
				isChoose_beifoo.setVisibility(View.VISIBLE);
			}
		});
		// If neither tab is selected, a click does nothing. This happens when hiddenMode failed,
		// because no tab was preselected.
		next_step_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (baofoo_tab.isSelected()) {
					pay_code = 1;
					isUseRenzhengTask();
				} else if (beifoo_tab.isSelected()) {
					pay_code = 2;
					dingdanTask();
				}
			}
		});

		// Called after every view is bound, because the response callback changes their selection
		// and visibility.
		hiddenMode();

	}
	/**
	 * Asks the server which payment modes to offer for this amount; the amount is sent as a string
	 * under "countinfo".
	 */
	private void hiddenMode() {
		loadDialog.show();
		String url = "http://xinban.company.example//renzhengzhifu/useornot.php";
		JSONObject obj = new JSONObject();
		try {
			obj.put("countinfo", String.valueOf(chongzhi_jine));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onHiddenResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onHiddenResult(null);
			}
		});
	}

	/**
	 * Hides the loader before parsing. A null response shows a network toast. Unparseable JSON or
	 * a missing "startornot" shows a parse toast and leaves the tabs as the layout set them.
	 */
	private void onHiddenResult(String response) {
		loadDialog.hide();
		boolean success = false;
		String msg = "";
		int type = 0;

		try {
			JSONObject json = new JSONObject(response);
			// getString coerces a numeric JSON value to text, so both "3" and 3 parse. A
			// non-numeric value throws and takes the failure path.
			type = Integer.parseInt(json.getString("startornot"));
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			msg = response == null ? "网络连接失败" : "数据解析错误";
		}

		// Values 0, 1 and 2 show only the baofoo tab, selected. A value of 3 shows only the beifoo
		// tab, selected. A value of 4 shows both tabs with baofoo preselected. Any other number
		// matches no case, so the tabs stay unchanged and no toast appears.
		if (success) {
			switch (type) {
				case 0:
					beifoo_tab.setSelected(false);
					baofoo_tab.setSelected(true);
					baofoo_tab.setVisibility(View.VISIBLE);
					beifoo_tab.setVisibility(View.GONE);
					isChoose_beifoo.setVisibility(View.GONE);
					isChoose_baofoo.setVisibility(View.VISIBLE);
					break;
				case 1:
					beifoo_tab.setSelected(false);
					baofoo_tab.setSelected(true);
					baofoo_tab.setVisibility(View.VISIBLE);
					beifoo_tab.setVisibility(View.GONE);
					isChoose_beifoo.setVisibility(View.GONE);
					isChoose_baofoo.setVisibility(View.VISIBLE);
					break;
				case 2:
					beifoo_tab.setSelected(false);
					baofoo_tab.setSelected(true);
					baofoo_tab.setVisibility(View.VISIBLE);
					beifoo_tab.setVisibility(View.GONE);
					isChoose_beifoo.setVisibility(View.GONE);
					isChoose_baofoo.setVisibility(View.VISIBLE);
					break;
				case 3:
					beifoo_tab.setSelected(true);
					baofoo_tab.setSelected(false);
					baofoo_tab.setVisibility(View.GONE);
					beifoo_tab.setVisibility(View.VISIBLE);
					isChoose_baofoo.setVisibility(View.INVISIBLE);
					isChoose_beifoo.setVisibility(View.VISIBLE);
					break;
				case 4:
					beifoo_tab.setSelected(false);
					baofoo_tab.setSelected(true);
					baofoo_tab.setVisibility(View.VISIBLE);
					beifoo_tab.setVisibility(View.VISIBLE);
					isChoose_beifoo.setVisibility(View.INVISIBLE);
					isChoose_baofoo.setVisibility(View.VISIBLE);
					break;
			}
		} else
			doToast(msg);
	}

	// 查看保付是否专享
	private void isUseRenzhengTask() {
		// The loader shown here stays up through chongzhiTask1 or bankListTask; isRenzhengResult
		// hides it only on failure.
		loadDialog.show();
		String url = "http://xinban.company.example//zunxiangbaofu/useornot.php";
		JSONObject obj = new JSONObject();
		try {
			obj.put("countinfo", chongzhi_jine);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				isRenzhengResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				isRenzhengResult(null);
			}
		});
	}

	/**
	 * A "startornot" of 0 takes the regular order path through chongzhiTask1. A value of 1 takes
	 * the saved-bank-card path through bankListTask.
	 */
	private void isRenzhengResult(String response) {
		boolean success = false;
		String msg = "";
		int start = 0;
		try {
			JSONObject json = new JSONObject(response);
			start = Integer.parseInt(json.getString("startornot"));
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			msg = response == null ? "网络连接失败" : "数据解析错误";
		}

		if (success) {
			if (start == 0) {
				chongzhiTask1();
			} else if (start == 1) {
				bankListTask();
			}
		} else {
			loadDialog.hide();
			doToast(msg);
		}
	}

	/**
	 * Beifoo branch. Creates an order for the amount, then onDindanResult reads the order number
	 * it returns.
	 */
	private void dingdanTask() {
		loadDialog.show();
		String url = "https://xinban.company.example//index.php?m=Beifu&a=createorder_android";
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {

			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("productid", "");
			obj.put("kindid", kindid);
			obj.put("safecode", safecode);
			obj.put("amount", chongzhi_jine);
			obj.put("tagfrom", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onDindanResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onDindanResult(null);
			}
		});
	}

	/**
	 * Parses the outer JSON, decodes its "safejson" string, and reads "reason" and "dingdanhao".
	 * The loader stays up only when reason equals the success literal, because beifuBankList
	 * continues the chain.
	 */
	public void onDindanResult(String response) {
		String reason = "";
		String dingdanhao = "";
		try {
			JSONObject Response = new JSONObject(response);
			String safejson = (String) Response.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			reason = JSONUtils.getJSONString(json, "reason");
			dingdanhao = JSONUtils.getJSONString(json, "dingdanhao");
			JSONUtils.getJSONString(json, "fanhuiaddress");
			JSONUtils.getJSONString(json, "MemberID");
			JSONUtils.getJSONString(json, "TerminalID");
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception, reason becomes a resource message: the network one when response
			// is null, otherwise the parse one. That message never equals the success literal, so
			// the toast branch runs.
			reason = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		if (response != null) {
			if (reason.equals("通过")) {
				beifuBankList(dingdanhao);
			} else {
				loadDialog.hide();
				doToast(reason);
			}
		} else {
			loadDialog.hide();
			doToast(reason);
		}
	}

	/**
	 * 普通保付,非专享
	 */
	private void chongzhiTask1() {

		// Runs while the loader from isUseRenzhengTask is still showing; onChongZhiResult1 hides
		// it. Unlike the other order requests, this body carries no amount.
		String url = "https://company.example/xinbanceshibaofu/createorder.php";
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {

			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("kindid", kindid);
			obj.put("safecode", safecode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onChongZhiResult1(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onChongZhiResult1(null);
			}
		});
	}

	/**
	 * Unlike the other result methods, this one hides the loader first, because every outcome ends
	 * the chain here.
	 */
	public void onChongZhiResult1(String response) {
		loadDialog.hide();
		String reason = "";
		String dingdanhao = "";
		String fanhuiaddress = "";
		try {
			JSONObject Response = new JSONObject(response);
			String safejson = (String) Response.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			reason = JSONUtils.getJSONString(json, "reason");
			dingdanhao = JSONUtils.getJSONString(json, "dingdanhao");
			fanhuiaddress = JSONUtils.getJSONString(json, "fanhuiaddress");
			JSONUtils.getJSONString(json, "MemberID");
			JSONUtils.getJSONString(json, "TerminalID");
		} catch (Exception e) {
			e.printStackTrace();
			reason = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		if (response != null) {
			if (reason.equals("通过")) {
				// isOld is set before OrderService starts, so a later onActivityResult with a
				// request code other than 300 is handled as a "pay_result" outcome.
				isOld = true;
				new OrderService(getActivity(), String.valueOf(chongzhi_jine), dingdanhao, fanhuiaddress).execute();
			} else {
				doToast(reason);
			}
		} else {
			doToast(reason);
		}
	}

	// 保付终端订单号
	private void baofudingdanTask(final String bankcard_id) {
		String url = "https://xinban.company.example//zunxiangbaofu/createorder.php";
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {

			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("productid", "");
			obj.put("kindid", kindid);
			obj.put("safecode", safecode);
			obj.put("amount", chongzhi_jine);
			obj.put("tagfrom", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onBaofuDingdan(response, bankcard_id);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onBaofuDingdan(null, bankcard_id);
			}
		});
	}

	/**
	 * On the success literal, the loader stays up while buyStepLast fetches the trade number.
	 * Every other outcome hides the loader and shows a toast.
	 */
	public void onBaofuDingdan(String response, String bankcard_id) {
		String reason = "";
		String dingdanhao = "";
		try {

			JSONObject Response = new JSONObject(response);
			String safejson = (String) Response.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			reason = JSONUtils.getJSONString(json, "reason");
			dingdanhao = JSONUtils.getJSONString(json, "dingdanhao");
		} catch (Exception e) {
			e.printStackTrace();
			reason = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		if (response != null) {
			if (reason.equals("通过")) {
				buyStepLast(dingdanhao, bankcard_id);
			} else {
				loadDialog.hide();
				doToast(reason);
			}
		} else {
			loadDialog.hide();
			doToast(reason);
		}
	}

	/**
	 * Sends the user id and the new order number. The response decides whether the user goes to
	 * first-time verification or straight to the code page.
	 */
	private void beifuBankList(final String dingdanhao) {
		String url = "http://xinban.company.example//index.php?m=Beifu&a=BankList";
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData userData = app.getUserData();
		try {
			obj.put("uid", userData.getUserId());
			obj.put("dingdanhao", dingdanhao);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onBeifooBankResult(response, dingdanhao);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onBeifooBankResult(null, dingdanhao);
			}
		});
	}

	/**
	 * isFirst starts true, so a non-null response that fails to parse still opens BeifooExtraPage.
	 * Only a parsed "JudgeUserFirst" other than 1 opens BeifooSendCodePage.
	 */
	private void onBeifooBankResult(String response, String dingdanhao) {
		loadDialog.hide();
		JSONObject json = new JSONObject();
		String str = "";
		boolean isFirst = true;
		try {
			JSONObject Response = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) Response.get("safejson");
			str = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(str);
			// JudgeUserFirst: 0代表以认证/授权过 1代表没有认证（第一次）
			int JudgeUserFirst = json.getInt("JudgeUserFirst");
			if (JudgeUserFirst == 1) {
				isFirst = true;
			} else {
				isFirst = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response != null) {
			if (isFirst == true) {
				PageIntent intent = new PageIntent(SelectChongzhiMode.this, BeifooExtraPage.class);
				Bundle extras = new Bundle();
				extras.putString("dingdanhao", dingdanhao);
				extras.putString("chongzhi_jine", chongzhi_jine);
				extras.putInt("insure", 0);
				intent.setExtras(extras);
				startPagementForResult(intent, REQUEST_BEIFOOZHIFU);
			} else {
				PageIntent intent = new PageIntent(SelectChongzhiMode.this, BeifooSendCodePage.class);
				Bundle extras = new Bundle();
				// Re-parses the decoded text and copies fields only from the first "bankcardlist"
				// entry. If a key is missing, getString throws after the earlier keys are copied,
				// and the page still opens with those partial extras.
				if (str != null && !str.equals("")) {
					try {
						json = new JSONObject(str);
						Object obj = json.get("bankcardlist");
						if (obj instanceof JSONArray) {
							JSONArray array = (JSONArray) obj;
							Object object = array.get(0);
							if (object instanceof JSONObject) {
								json = (JSONObject) object;
                                extras.putString("username", json.getString("name"));
								extras.putString("idcard", json.getString("idcard"));
								extras.putString("bankname", json.getString("bankname"));
								extras.putString("bankcard", json.getString("cardno"));
								extras.putString("bankcode", json.getString("bankcode"));
								extras.putString("phone", json.getString("phone"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// These three extras are set on both branches, so both pages receive the order
				// number, the amount and insure=0.
				extras.putString("dingdanhao", dingdanhao);
				extras.putString("chongzhi_jine", chongzhi_jine);
				extras.putInt("insure", 0);
				intent.setExtras(extras);
				startPagementForResult(intent, REQUEST_BEIFOOZHIFU);
			}
		} else {
			doToast("网络连接失败");

		}
	}

	/**
	 * Fetches the user's saved bank cards. onBankListResult then chooses between adding a card and
	 * ordering with the first saved card.
	 */
	private void bankListTask() {
		String url = "https://xinban.company.example//zunxiangbaofu/getbankcard.php";
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onBankListResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onBankListResult(null);
			}
		});
	}

	/**
	 * jsonarray stays empty when parsing fails or "bankcards" is not an array. With a non-null
	 * response, both cases open BaofuExtrasPage with the decoded text as "content", which is empty
	 * if decoding failed.
	 */
	private void onBankListResult(String response) {
		JSONObject json = new JSONObject();
		JSONArray jsonarray = new JSONArray();
		String str = "";
		try {
			JSONObject Response = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) Response.get("safejson");
			str = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(str);
			Object obj = json.get("bankcards");
			if (obj instanceof JSONArray) {
				JSONArray array = (JSONArray) obj;
				jsonarray = array;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response != null) {
			if (jsonarray.length() == 0) {
				loadDialog.hide();
				PageIntent intent = new PageIntent(this, BaofuExtrasPage.class);
				Bundle extras = new Bundle();
				extras.putString("content", str);
				extras.putString("productid", "");
				extras.putInt("kindid", kindid);
				extras.putString("safecode", safecode);
				extras.putString("shengou_jine", chongzhi_jine);
				extras.putInt("isinsure", 0);
				intent.setExtras(extras);
				startPagementForResult(intent, REQUEST_BAOFOOZHUNXIANG);
			} else {
				try {
					// Parses the decoded text a second time and takes the first card's "id". The
					// loader stays up while baofudingdanTask runs.
					JSONObject json2 = new JSONObject(JSONUtils.removeBOM(str));
					Object obj = json2.get("bankcards");
					if (obj instanceof JSONArray) {
						JSONArray array = (JSONArray) obj;
						if (array.length() > 0) {
							Object object = array.get(0);
							if (object instanceof JSONObject) {
								json = (JSONObject) object;
								String bankcard_id = json.getString("id");
								baofudingdanTask(bankcard_id);// 创建保付订单
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else {

			loadDialog.hide();
			doToast("网络连接失败");
		}

	}

	/**
	 * Exchanges the order number and card id for a trade number, which onBaofuResult passes to the
	 * SDK.
	 */
	private void buyStepLast(String dingdanhao, String bankcard_id) {
		String url = "https://xinban.company.example//zunxiangbaofu/get_trade_no.php";
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {

			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("dingdanhao", dingdanhao);
			obj.put("bankcard_id", bankcard_id);
			obj.put("isinsure", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onBaofuResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onBaofuResult(null);
			}
		});

	}

	/**
	 * isOK starts at 100, so a parse failure with a non-null response gets the generic
	 * order-failed toast. An "error_code" of 0 launches the SDK, and 1 shows the server's reason.
	 */
	private void onBaofuResult(String response) {
		loadDialog.hide();
		int isOK = 100;
		String reason = "";
		String orderNo = "";
		try {
			JSONObject Response = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) Response.get("safejson");
			String str = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(str);
			isOK = json.getInt("error_code");
			reason = json.getString("reason");
			orderNo = json.getString("tradeNo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response != null) {
			if (isOK == 0) {

				Intent intent = new Intent(getApplicationContext(), BaofooPayActivity.class);
				// The trade number is passed as "PAY_TOKEN"; onActivityResult reads the SDK's
				// answer under request code 300.
				intent.putExtra("PAY_TOKEN", orderNo);// 订单号
				intent.putExtra("PAY_BUSINESS", true);
				startActivityForResult(intent, REQUEST_CODE_BAOFOO_SDK_LIST);
			} else if (isOK == 1) {
				doToast(reason);
			} else {
				doToast("创建订单失败");
			}
		} else {
			doToast("网络连接失败");
		}
	}

	/**
	 * Request code 100 closes the page only when the result bundle has "close" set to true.
	 * Request code 101 closes on a true "zhifuResult", and otherwise shows an alert whose button
	 * also closes the page.
	 */
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {

		if (requestCode == REQUEST_BAOFOOZHUNXIANG && resultCode == Activity.RESULT_OK && data != null && data.getBoolean("close")) {
			Bundle extras = new Bundle();
			extras.putBoolean("close", true);
			extras.putString("chongzhi", String.valueOf(chongzhi_jine));
			setResult(Activity.RESULT_OK, extras);
			close();
		} else if (requestCode == REQUEST_BEIFOOZHIFU && resultCode == Activity.RESULT_OK) {
			if (data.getBoolean("zhifuResult")) {
				Bundle extras = new Bundle();
				extras.putBoolean("close", true);
				extras.putString("chongzhi", String.valueOf(chongzhi_jine));
				setResult(Activity.RESULT_OK, extras);
				close();
			} else {
				alertDialog.setMessage(" 充值失败");
				alertDialog.show();
				alertDialog.setButtonListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						close();
					}
				});
			}

		}
	}


	/**
	 * A null intent is ignored entirely. The isOld check comes first, so once OrderService has
	 * run, every non-null result with a request code other than 300 takes the "pay_result" branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			if (isOld && requestCode != REQUEST_CODE_BAOFOO_SDK_LIST) {
				final String str = data.getExtras().getString("pay_result");

                String msg = "";
				// The value is matched case-insensitively against success, fail and cancel. Any
				// other value leaves the message empty, and the alert shows blank text.
				if (str.equalsIgnoreCase("success")) {
					msg = "支付成功";
				} else if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "支付已被取消";
				}
				alertDialog.setMessage(msg);
				alertDialog.show();
				alertDialog.setButtonListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This check is case-sensitive, so only the exact lowercase "success" sets
						// the close result. Every other value just dismisses the alert.
						if (str.equals("success")) {

							Bundle data = new Bundle();
							data.putBoolean("close", true);
							data.putString("chongzhi", String.valueOf(chongzhi_jine));
							setResult(Activity.RESULT_OK, data);
							close();

						}
						alertDialog.dismiss();
					}
				});

			} else if (requestCode == REQUEST_CODE_BAOFOO_SDK_LIST) {
				Bundle extras = null;
				String result = "";
				String msg = "";
				if (data != null && (extras = data.getExtras()) != null) {
					result = data.getExtras().getString("PAY_RESULT");
					msg = data.getExtras().getString("PAY_MESSAGE");
				} else {
					msg = "支付已被取消";
				}
				doToast(msg);
				if (result.equals("1")) {
					Bundle extras2 = new Bundle();
					extras2.putBoolean("close", true);
					extras2.putString("chongzhi", String.valueOf(chongzhi_jine));
					setResult(Activity.RESULT_OK, extras2);
					close();
				}
			}
		}

	}

}
