/*
 * Shows the signed-in user's rate coupons from the "nouseddata" array in a list. onBuild wires the
 * back button, looks up the views and calls getEnvelopeData. That method shows a loading animation
 * and posts the user id and token. Both the success and the error callback end in
 * onEnvelopeResult, with null standing for a failed request. onEnvelopeResult decodes the
 * "safejson" payload and fills datalist. Then, by error_code, it either binds a RateAdapter or
 * shows the message in the noData panel. Each RateObject holds one row's strings, which
 * RateAdapter writes into a list item.
 */
package kjkj.zhaocai.wealth.pages;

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

public class RateCouponList extends PageSingle {
	ListView  				listView   =null;
	RateAdapter				mAdapter   =null;
	List<RateObject>       	datalist   =null;
	
	LinearLayout			noData     =null;
	ImageView				loadImage  =null;
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.rate_coupons_list);
		
		 ImageView appBack = (ImageView) findViewById(R.id.appBack);	 
		 appBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				close();
			}
		});
		
		listView=(ListView) findViewById(R.id.listView);
		noData=(LinearLayout) findViewById(R.id.noData);
		loadImage=(ImageView) findViewById(R.id.loadImage);
		getEnvelopeData();
	}
	
	@Override
	public void onClose() {
		// Reports RESULT_OK with no data whenever the page closes.
		setResult(RESULT_OK, null);
	}
	
	private void getEnvelopeData() {		
		// The loading frames keep running until onEnvelopeResult clears the image.
		AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
        loadImage.setImageDrawable(anim);
        loadImage.setVisibility(View.VISIBLE);
        anim.start();	
	    App app = (App) getApplication();
        UserData user = app.getUserData();  
        JSONObject json=new JSONObject();
		// A failure to put a field is only logged, so the request is still sent with whatever
		// fields were added.
		try {
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        HttpRequest.getInstance().executePost(true, "https://app.example//index.php?m=Newthirdone&a=myJiaXiQuan", json, new HttpRequest.ResultListener() {			
			@Override
			public void onRightResult(String reposon) {
				onEnvelopeResult(reposon);
			}
			
			@Override
			public void onErrorResult(String msg) {
				// Passing null lets onEnvelopeResult tell a network failure from a malformed reply
				// in its catch block.
				onEnvelopeResult(null);
			}
		});
	}
		
	public void onEnvelopeResult(String result) {	
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		// A fresh list per response, so rows from an earlier reply are not kept.
		datalist=new ArrayList<RateObject>();
		String message = "";
		// Stays -1 if parsing fails before error_code is read, which routes to the last branch and
		// shows the failure message.
		int error_code = -1;
		try {
		   JSONObject   json  = new JSONObject(JSONUtils.removeBOM(result));
		   // The outer object only wraps an encoded string; the real fields sit in the decoded
		   // JSON.
		   String       text  = (String)json.get("safejson");
		   String  decodejson = SafeEncode.decodeZhaocai(text);
		   JSONObject   jsons = new JSONObject(decodejson);
		   error_code = jsons.getInt("error_code");
		   message    = jsons.getString("message");
		   String  Jstr = JSONUtils.getJSONArrayText(jsons, "nouseddata");
		   JSONArray jsa=new JSONArray(Jstr);
		   int size=jsa.length();
		   // Any item missing one of the five fields throws and ends the loop; rows added before
		   // it stay in datalist.
		   for(int x=0;x<size;x++){
			   JSONObject data=jsa.getJSONObject(x);
			   datalist.add(new RateObject(
					   data.getInt("id"),
					   data.getString("amount"), 
					   data.getString("title"), 
					   data.getString("scope"),
					   data.getString("usedate")
					   ));
		   }		   
		}catch ( Exception e ) {	
	       e.printStackTrace();	
	       // A null result reaching here came from onErrorResult, so the network message is
	       // chosen; anything else counts as a bad reply.
	       if(result==null){
	    	  message=getResources().getString(R.string.network_falied);
	       } else{
	    	  message = getResources().getString(R.string.json_falied); 
	       }
		}
		// If an exception hit after error_code was read, its value still picks the branch below,
		// so a 0 shows whatever rows were parsed.
		if(error_code == 0){
			noData.setVisibility(datalist.size()==0?View.VISIBLE:View.GONE);			
			// Child index 1 of the noData layout must be its TextView.
			TextView nullText=(TextView) noData.getChildAt(1);
			nullText.setText("暂无可使用加息劵哦~");
			mAdapter = new RateAdapter(getLayoutInflater(), datalist);
			listView.setAdapter(mAdapter);	
		} else if(error_code==2) {
			App app = (App)getApplication();
			// Code 2 clears the stored token on App before showing the server's message.
			app.setUserToken(null);
			noData.setVisibility(View.VISIBLE);			
			TextView nullText=(TextView) noData.getChildAt(1);
			nullText.setText(message);
		} else {
			noData.setVisibility(View.VISIBLE);			
			TextView nullText=(TextView) noData.getChildAt(1);
			nullText.setText(message);
		}
	}
	
	/**
	 * getItem and getItemId return placeholders, so getView reads the backing list directly by
	 * position.
	 */
	class RateAdapter extends BaseAdapter{
		LayoutInflater   inflater = null;
		List<RateObject>        list     = null;
		
		public RateAdapter(LayoutInflater inflater,List<RateObject>list){
			this.inflater = inflater;
			this.list     = list;		  
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {		
			return null;
		}

		public long getItemId(int position) {		
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and inflates only when none is given; the four views are
			// looked up again on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_ratecoupon_list, null);
			}
			RateObject data = list.get(position);
			TextView  rateText  = (TextView) convertView.findViewById(R.id.rateText);
			TextView  titleText = (TextView) convertView.findViewById(R.id.titleText);
			TextView  statuText = (TextView) convertView.findViewById(R.id.statuText);
			TextView  timeText  = (TextView) convertView.findViewById(R.id.timeText);
			titleText.setText(data.title);
			// For example, amount "1.5" shows as "+1.5%".
			rateText.setText("+"+data.amount+"%");
			statuText.setText(data.scope);		
			timeText.setText(data.usedate);
			return convertView;
		}
		
	}
	
	class RateObject {
		int id;		
		String amount;	
		String	title;
		String  scope;
		String usedate;
		
		public RateObject(int id,String amount,String title,String scope,String usedate){
			this.id           = id;       
			this.amount       = amount;
			this.title        = title;
			this.scope        = scope;
		    this.usedate      = usedate;
		}
	}	

	@Override
	public void onFocus() {
		super.onFocus();
		// Reports the page as resumed to the Baidu stats service, paired with the onPause call
		// below.
		StatService.onResume(this);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
