/*
 * Lists the user's new-user products. onBuild binds the views and calls getListData, which posts
 * the user id and token, or empty strings when nobody is logged in. onDataResult unwraps the
 * safejson field and builds a BeginnerObject for each datainfo entry. It then either sets a
 * BeginnerAdapter on the list or shows the empty layout, and failures end in a toast. The adapter
 * picks each row's status badge and start-time line from the status text.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.MessageFormat;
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

/**
 * 	新手专享列表
 */
public class BeginnerListPage extends PageSingle {

	ListView listView = null;
	LinearLayout nullLayout = null ;
	ImageView loadImage = null ;
	
	List<BeginnerObject> datalist = null ;
	BeginnerAdapter mAdapter = null ;
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.beginner_list_page);

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		nullLayout = (LinearLayout) findViewById(R.id.nullLayout);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		
		getListData();
	}

	private void getListData() {
		
		// Hides the empty view while loading so it is never shown next to the spinner.
		nullLayout.setVisibility(View.GONE);
		
		AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();

		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		
		try {
			// A logged-out user still sends the request, with empty id and token values.
			obj.put("userid", user==null?"":user.getUserId());
			obj.put("token", user==null?"":user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,
				"https://api.wealthapp.example//index.php?m=Newthirdtwo&a=xinshouList",
				obj, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onDataResult(response);
					}
					@Override
					public void onErrorResult(String errorMsg) {
						onDataResult(null);
					}
				});
	}
	/**
	 * Always starts with a fresh datalist. If parsing throws after error_code 0 was read,
	 * error_code stays 0 and the entries parsed so far are displayed.
	 */
	public void onDataResult(String resposne){
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		datalist = new ArrayList<BeginnerObject>();
		
		int error_code = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(resposne);
			String safejson = (String)json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			// A missing message makes getString throw, which jumps to the catch block with the
			// error_code already read.
			message = json.getString("message");
			if (error_code == 0) {
				String data = JSONUtils.getJSONArrayText(json, "datainfo");
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject child = array.getJSONObject(i);
					datalist.add(new BeginnerObject(JSONUtils.getJSONString(child, "productname"),//产品名称
							JSONUtils.getJSONString(child, "status"),//标的状态
							JSONUtils.getJSONFloat(child, "amount"),//购买金额
							JSONUtils.getJSONFloat(child, "earnings"),//预期回款金额
							JSONUtils.getJSONString(child, "duetime"),//回款到账时间
							JSONUtils.getJSONString(child, "starttime"),//起息时间
							JSONUtils.getJSONString(child, "getpersent")//获取百分比
							));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(resposne==null?R.string.network_falied:R.string.json_falied);
		}

		if (error_code == 0) {
			if (datalist.size() > 0) {
				mAdapter = new BeginnerAdapter(getLayoutInflater(), datalist);
				listView.setAdapter(mAdapter);
			} else {
				// With success but no entries, the empty layout is shown instead of setting an
				// adapter.
				nullLayout.setVisibility(View.VISIBLE);
			}
		} else {
			doToast(message);
		}	
	}
	
	/**
	 * Holds one list entry as parsed; amount and earnings are floats, and the other fields are
	 * strings.
	 */
	class BeginnerObject {
		
		String productname;
		String status;
		float amount;
		float earnings;
		String duetime;
		String starttime;
		String getpersent ;
		
		public BeginnerObject(String productname,String status,float amount,
				float earnings,String duetime,String starttime,String getpersent) {
			this.productname = productname;//产品名称
			this.status = status;//标的状态
			this.amount = amount;//购买金额
			this.earnings = earnings;//预期回款金额
			this.duetime = duetime;//回款到账时间
			this.starttime = starttime;//起息时间
			this.getpersent = getpersent;//百分比
		}

	}

	
	/**
	 * Reads rows by position from the list it was given. getItem and getItemId return fixed
	 * values, so only getView uses the data.
	 */
	class BeginnerAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		List<BeginnerObject> datalist = null;

		public BeginnerAdapter(LayoutInflater inflater, List<BeginnerObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}

		@Override
		public int getCount() {
			return datalist.size();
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

			// Rows are recycled, which is why every field below, including the status background
			// and the start-time text, is set on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_beginnerlist_page, null);
			}

			BeginnerObject data = datalist.get(position);

			TextView ptoName = (TextView) convertView.findViewById(R.id.ptoName);
			TextView ptoStatus = (TextView) convertView.findViewById(R.id.ptoStatus);
			TextView ptoMoney = (TextView) convertView.findViewById(R.id.ptoMoney);
			TextView ptoShouYi = (TextView) convertView.findViewById(R.id.ptoShouYi);
			TextView ptoTime = (TextView) convertView.findViewById(R.id.ptoTime);
			
			TextView ptoSTime = (TextView) convertView.findViewById(R.id.ptoSTime);
			TextView ptoLiLv = (TextView) convertView.findViewById(R.id.ptoLiLv);
			
			ptoName.setText(data.productname);
			ptoStatus.setText(MessageFormat.format(" {0} ", data.status));
			// Uses Java's float text form; for example, an amount of 1000 shows as "1000.0".
			ptoMoney.setText(new StringBuilder().append(data.amount).toString());
			
			ptoShouYi.setText(new StringBuilder().append(data.earnings).toString());
			ptoTime.setText(data.duetime);
			
			// Only 封闭期 and 已赎回 get a start-time line. 冻结期 gets a badge with an empty line, and any
			// other status clears the background with 0.
			String sTime = "" ;
			if(data.status.equals("冻结期")){
				ptoStatus.setBackgroundResource(R.drawable.pto_dong);
			}else if(data.status.equals("封闭期")){
				sTime = MessageFormat.format("起息时间:{0}",data.starttime);
				ptoStatus.setBackgroundResource(R.drawable.pto_feng);
			}else if(data.status.equals("已赎回")){
				sTime = MessageFormat.format("起息时间:{0}",data.starttime);
				ptoStatus.setBackgroundResource(R.drawable.pto_shu);
			}else{
				ptoStatus.setBackgroundResource(0);
			}
			ptoSTime.setText(sTime);
			
			// Wraps the percent in a colored font tag; for example, getpersent "8.5" shows
			// 年化利率:8.5% with the number and sign colored.
			ptoLiLv.setText(Html.fromHtml("年化利率:<font color=#ea605d>"+data.getpersent+"%</font>"));
			
			return convertView;
		}
	}
	

}
