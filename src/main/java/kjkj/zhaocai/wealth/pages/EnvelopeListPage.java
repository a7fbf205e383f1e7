/*
 * Shows the signed-in user's red envelopes in one list with two tabs, not yet used and used.
 * getEnvelopeData posts the user id and token, and onEnvelopeResult decodes the reply into two
 * EnvelopeObject lists, flagging each item as used or not. updateList puts a new EnvelopeAdapter
 * on the list view for whichever list a tab picks, and the page opens on the unused tab. Tab
 * clicks, page focus and pause are reported to Baidu StatService, and closing always returns
 * RESULT_OK.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvelopeListPage extends PageSingle {

	ListView listView = null;
	EnvelopeAdapter enAdapter = null;
	/**
	 * Both lists stay null until the first reply arrives, so tab clicks before then only move the
	 * underline.
	 */
	List<EnvelopeObject> nouseddata = null;
	List<EnvelopeObject> useddata = null ;
	LinearLayout noData = null;
	ImageView loadImage = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.envelope_list_page);
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		TextView noUsed = (TextView) findViewById(R.id.noUsed);
		final View noLine = findViewById(R.id.noLine);
		TextView hasUsed = (TextView) findViewById(R.id.hasUsed);
		final View hasLine = findViewById(R.id.hasLine);
		noUsed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the tab event and redraws only once data exists; the underline moves either
				// way.
				if(nouseddata != null){
					StatService.onEvent(getApplicationContext(), "account_hongbao_notused", "pass", 1);
					updateList(nouseddata,0); 
				}
				noLine.setVisibility(View.VISIBLE);
				hasLine.setVisibility(View.INVISIBLE);
			}
		});

		hasUsed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(useddata != null){
					StatService.onEvent(getApplicationContext(), "account_hongbao_used", "pass", 1);
					updateList(useddata,1);
				}
				noLine.setVisibility(View.INVISIBLE);
				hasLine.setVisibility(View.VISIBLE);
			}
		});
		
		listView = (ListView) findViewById(R.id.listView);
		noData = (LinearLayout) findViewById(R.id.noData);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		
		getEnvelopeData();
	}

	@Override
	public void onClose() {
		// Every close reports RESULT_OK with no data, whether or not anything loaded.
		setResult(Activity.RESULT_OK, null);
	}
	
	private void getEnvelopeData(){
		AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		String remoteServer = "https://api.server.example/index.php?m=Newthirdone&a=myHongbao";
		final JSONObject json = new JSONObject();
		try {
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, remoteServer, json, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onEnvelopeResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onEnvelopeResult(null);
			}
		});
	}
	
	public void onEnvelopeResult(String response) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		// The lists are replaced before parsing, so after any reply, even a failed one, tab clicks
		// show at least an empty list.
		nouseddata  = new ArrayList<EnvelopeObject>();
		useddata = new ArrayList<EnvelopeObject>();
		String message ;
		int error_code = -1;
		try {
			JSONObject rootJson = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) rootJson.get("safejson");
			String inData = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(inData);
			error_code = json.getInt("error_code");
			message = json.getString("message");
			// Each entry needs id, amount, title, scope and usedate. A missing field throws and
			// ends the parse, keeping the items added so far, while error_code keeps whatever
			// value was already read.
			String data = JSONUtils.getJSONArrayText(json, "nouseddata");
			JSONArray array = new JSONArray(data);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject cj = array.getJSONObject(i);
				nouseddata.add(new EnvelopeObject(cj.getInt("id"),cj.getInt("amount"), cj.getString("title"), cj.getString("scope") ,cj.getString("usedate"), false));
			} 
			data = JSONUtils.getJSONArrayText(json, "useddata");
			array = new JSONArray(data);
			length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject cj = array.getJSONObject(i);
				useddata.add(new EnvelopeObject(cj.getInt("id"),cj.getInt("amount"), cj.getString("title"), cj.getString("scope") ,cj.getString("usedate"), true));
			} 
		}catch (Exception e) {
			e.printStackTrace();
			if (response == null)
				message = getResources().getString(R.string.network_falied);
			else
				message = getResources().getString(R.string.json_falied);
		}
		
		// A code of 0 still lists what was parsed, even if parsing stopped early.
		if(error_code == 0){
			//默认进去是 可使用
			updateList(nouseddata,0);
		}else if(error_code == 2){
			App app = (App) getApplication();
			app.setUserToken(null);
			noData.setVisibility(View.VISIBLE);
			// The empty-state layout must keep its text view as the second child, which this
			// branch and updateList both rely on.
			TextView nullText = (TextView) noData.getChildAt(1);
			nullText.setText(message);
		}else{
			noData.setVisibility(View.VISIBLE);
			TextView nullText = (TextView) noData.getChildAt(1);
			nullText.setText(message);
		}
	}
	
	private void updateList(List<EnvelopeObject> listdata ,int style){
		// The empty panel shows only for an empty list. Its text is picked by style: 0 for the
		// unused tab, anything else for the used tab.
		noData.setVisibility(listdata.size() == 0 ?View.VISIBLE:View.GONE);
		TextView nullText = (TextView) noData.getChildAt(1);
		nullText.setText(style == 0 ? "暂无可使用红包哦~" : "暂无已使用红包哦~");
		// A fresh adapter per switch, so the list view always shows exactly the list passed in.
		enAdapter = new EnvelopeAdapter(getLayoutInflater(), listdata);
		listView.setAdapter(enAdapter);
	}
	
	class EnvelopeAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<EnvelopeObject> list;

		public EnvelopeAdapter(LayoutInflater inflater, List<EnvelopeObject> list) {
			this.inflater = inflater;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given; every field below is set on
			// each call, so a reused row keeps nothing from its last item.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_envelope_page, null);
			EnvelopeObject data = list.get(position);

			LinearLayout envelopeLayout = (LinearLayout) convertView.findViewById(R.id.envelopeLayout);
			TextView envelTitle = (TextView) convertView.findViewById(R.id.envelTitle);
			TextView envelAccount = (TextView) convertView.findViewById(R.id.envelAccount);
			TextView envelvalues = (TextView) convertView.findViewById(R.id.envelvalues);
			TextView envelStatus = (TextView) convertView.findViewById(R.id.envelStatus);
			TextView envelTime = (TextView) convertView.findViewById(R.id.envelTime);
			View bottomView = convertView.findViewById(R.id.bottomView);
			// The bottom spacer shows only under the last row.
			bottomView.setVisibility((position == list.size()-1) ? View.VISIBLE :View.GONE );
			envelopeLayout.setBackgroundResource(data.isUsed ? R.drawable.envelope_hasused : R.drawable.envelope_noused);
			envelTitle.setText(data.title);
			envelAccount.setText(""+data.amount);
			envelvalues.setText("元红包");
			// Used envelopes get white amount text on the used background, and unused ones get the
			// other color.
			envelAccount.setTextColor(data.isUsed ? 0xffffffff : 0xfff3b216);
			envelvalues.setTextColor(data.isUsed ? 0xffffffff : 0xfff3b216);
			envelStatus.setText("("+data.scope+")");
			envelTime.setText(data.usedate);
			return convertView;
		}
	}
	
	class EnvelopeObject {
		int id,amount;
		String title,scope,usedate;
		boolean isUsed;
		/**
		 * Holds one envelope as parsed from the reply; isUsed records which of the two arrays it
		 * came from.
		 */
		public EnvelopeObject(int id,int amount,String title, String scope,String usedate, boolean isUsed) {
			this.id = id;
			this.amount = amount;
			this.title = title;
			this.scope = scope;
			this.usedate = usedate;
			this.isUsed = isUsed;
		}
		
	}
	
	@Override
	public void onFocus() {
		super.onFocus();
		// Reports the page to StatService when it gains focus, paired with the onPause call below.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
