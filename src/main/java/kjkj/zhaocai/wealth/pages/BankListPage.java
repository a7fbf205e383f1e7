/*
 * Lists the user's bound bank cards and lets one be picked and handed back to the caller. On build
 * it starts a loading animation and posts the user id and token. It parses the decoded result
 * array into BankObject rows shown by BankAdapter. Tapping a row returns the card's picture, bank
 * name and number as a RESULT_OK bundle and closes the page, while the add icon opens
 * AddBankCardpage.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category 银行卡管理界面
 * 
 * */

public class BankListPage extends PageSingle implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ListView listView;
	/**
	 * Shared with BankAdapter, which holds this same list, so a list position maps straight to an
	 * entry here in onItemClick.
	 */
	private List<BankObject> listitem = new ArrayList<BankObject>();
	public static final int REQUSETCODE = 1;

	@Override
	public void onBuild() {
		super.onBuild();
		this.setContentView(R.layout.bank_list_page);
		ImageView appBack,appImage;
		
		appBack = (ImageView)findViewById(R.id.appBack);
		appImage = (ImageView)findViewById(R.id.appImage);
		
		listView = (ListView)findViewById(R.id.listView);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		
		appBack.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		appImage.setOnClickListener(this);
		AddBanckList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appBack:
			close();
			break;
		case R.id.appImage://添加按钮
		{
			PageIntent intent = new PageIntent(this,AddBankCardpage.class);
			startPagement(intent);
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The Bundle keys "pic", "bank" and "bankId" are what the caller reads back from the
		// result.
		BankObject object = listitem.get(position);
		Bundle data = new Bundle();
		data.putString("pic", object.pic);
		data.putString("bank", object.bankname);
		data.putString("bankId", object.cardno);
		this.setResult(Activity.RESULT_OK, data);
		close();
	}

	/**
	 * Carries the animated loading drawable while the list request is in flight; cleared and
	 * hidden in onBankListResult.
	 */
	ImageView loadImage = null;
	private void AddBanckList() {
	    //启动动画
	    AnimationDrawable ad = (AnimationDrawable)getResources().getDrawable(R.drawable.ui_loading);   
        loadImage.setImageDrawable(ad);
        loadImage.setVisibility(View.VISIBLE);
        ad.start();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();

		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,"https://api.example/index.php?m=newmyzhaocai&a=xinbanyinhangkaliebiao", obj,
				new HttpRequest.ResultListener() {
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
	 * Unwraps the outer "safejson" field with SafeEncode.decodeZhaocai, then reads statu and
	 * reason. Only when statu is 0 does it parse "result" into rows, appending to listitem. A null
	 * response (error callback) selects the network message in the catch.
	 */
	public void onBankListResult(String response){

		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		int statu = -1;
		String reason;
		
		try {
			JSONObject json1 = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json1.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			statu = json.getInt("statu");
			reason = json.getString("reason");
			if (statu == 0) {
				String data = JSONUtils.getJSONArrayText(json, "result");
				JSONArray array = new JSONArray(data);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject child = array.getJSONObject(i);
					listitem.add(new BankObject(
							JSONUtils.getJSONString(child, "bankname"), 
							JSONUtils.getJSONString(child, "cardno"), 
							JSONUtils.getJSONString(child, "pic"), 
							JSONUtils.getJSONString(child, "sheng"), 
							JSONUtils.getJSONString(child, "type")
							));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Reset so a failure after statu was read, such as a bad "result" array, still leads
			// to the toast branch.
			statu = -1;
			if (response == null) {
				reason = getResources().getString(R.string.network_falied);
			} else {
				reason = getResources().getString(R.string.json_falied);
			}
		}

		if (statu == 0) {
			// With status 0 but no rows, no adapter is set and no message is shown, so the list
			// stays blank.
			if(listitem.size() > 0){
				listView.setAdapter(new BankAdapter(getLayoutInflater(), listitem));
			}
		} else {
			doToast(reason);
		}
	}

	/**
	 * One card row from the server; each field is read with JSONUtils.getJSONString.
	 */
	class BankObject {
		String bankname;// 银行名称
		String cardno;// 银行卡号
		String pic;// 缩略图
		String sheng;
		String type;
		public BankObject(String bankname, String cardno, String pic,
				String sheng, String type) {
			super();
			this.bankname = bankname;
			this.cardno = cardno;
			this.pic = pic;
			this.sheng = sheng;
			this.type = type;
		}
	}

	public class BankAdapter extends BaseAdapter {

		private List<BankObject> listview;
		private LayoutInflater inflater;

		public BankAdapter(LayoutInflater inflater, List<BankObject> listview) {

			this.inflater = inflater;
			this.listview = listview;
		}

		@Override
		public int getCount() {
			return listview.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; onItemClick reads listitem directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, but still looks up its three child views on
			// every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_banklist, null);
			}
			
			ImageView myzhaocai_bankchoice_logo = (ImageView) convertView
					.findViewById(R.id.myzhaocai_bankchoice_logo);
			TextView myzhaocai_bankchoice_yinhang = (TextView) convertView
					.findViewById(R.id.myzhaocai_bankchoice_yinhang);
			TextView myzhaocai_bankchoice_banweihao = (TextView) convertView
					.findViewById(R.id.myzhaocai_bankchoice_banweihao);
			
			myzhaocai_bankchoice_logo.setBackgroundResource(RegHelper.BankImage(listview.get(position).bankname));
			myzhaocai_bankchoice_yinhang.setText(listview.get(position).bankname);
			// Masks the card number as its first three characters, eleven asterisks and its last
			// four characters. For example, "6222021234567890123" becomes "622***********0123".
			// The number must have at least four characters for these subSequence bounds to be
			// valid.
			myzhaocai_bankchoice_banweihao.setText(listview.get(position).cardno.subSequence(0, 3) + "***********"+listview.get(position).cardno.subSequence(listview.get(position).cardno.length()-4, listview.get(position).cardno.length()));
			return convertView;
		}
	}
}
