/*
 * Shows the detail of one account operation, identified by the "caozuoid" extra. initHuizhidanTask
 * posts that id with the user's id and token while a spinner runs. onHuiZhidanResult decodes the
 * "safejson" reply into a title, a subtitle, a status icon and a list of rows. Each row is carried
 * as "title1$$//$$account" and split back apart by HuiZhiDanAdapter. Closing the page reports
 * RESULT_OK to the page that opened it.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.WrapListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回滋单界面
 */
public class HuiZiDanPage extends PageSingle{
    TextView appTitle=null;
    ImageView loadImage=null;
    /**
     * Rows packed as title and account joined by "$$//$$". The list is rebuilt on each result.
     */
    List<String> datalist=null;
	private WrapListView huizhidan_listview;
	private ImageView huizhi_values_image;
	private TextView huizhi_values;
	private TextView huizhi_bank_shiji_message;
	private ImageView huizhi_bank_shiji_message_image;
	private String CaoZuoId;
	@Override
	public void onBuild() {
	    super.onBuild();
	    setContentView(R.layout.huizhidan_page);
	    ImageView appBack=(ImageView)findViewById(R.id.appBack);
	    appTitle=(TextView)findViewById(R.id.appTitle);
	    huizhidan_listview = (WrapListView) findViewById(R.id.huizhidan_listview);
	    huizhi_values_image = (ImageView) findViewById(R.id.huizhi_values_image);
	    huizhi_values = (TextView) findViewById(R.id.huizhi_values);
	    huizhi_bank_shiji_message = (TextView) findViewById(R.id.huizhi_bank_shiji_message);
	    huizhi_bank_shiji_message_image = (ImageView) findViewById(R.id.huizhi_bank_shiji_message_image);
	    loadImage=(ImageView)findViewById(R.id.loadImage);
	    CaoZuoId=this.getExtras().getString("caozuoid");
	    appBack.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		close();
	    	}
	    });
	    initHuizhidanTask();
	}
	@Override
	public void onClose() {
		super.onClose();
		this.setResult(RESULT_OK, null);
	}
	
    /**
     * Starts the animated loading image before the request. onHuiZhidanResult clears it on both
     * the success and error paths.
     */
    private void initHuizhidanTask(){
    	AnimationDrawable mask=(AnimationDrawable)this.getResources().getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(mask);
		loadImage.setVisibility(View.VISIBLE);
		mask.start();
		JSONObject obj = new JSONObject();
		App app =  ((App) getApplication());
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("caozuoid", CaoZuoId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true,"https://xinban.app.example/index.php?m=newmyzhaocai&a=xinbanmingxidetail", obj,
	    	new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				onHuiZhidanResult(result);
			}
			@Override
			public void onErrorResult(String result) {
				// A null response makes parsing throw, which ends in the failure toast.
				onHuiZhidanResult(null);
					
			}
		});
    }
    /**
     * Parses the decoded reply and fills the views. Any exception sets response to null, so every
     * failure, network or format, shows the same toast.
     */
    public void onHuiZhidanResult(String response) {
    	loadImage.setImageDrawable(null);
    	loadImage.setVisibility(View.GONE);
    	datalist=new ArrayList<String>();
		  String maintitle ="";
		  String title2 = "";
		  int pic=-1;//0:对勾；1:?；2：叉
		  String bottompic="";
		  try{
		  // The BOM is stripped first, since a leading BOM would stop JSONObject from parsing the
		  // reply.
		  JSONObject json=new JSONObject(JSONUtils.removeBOM(response));
		  String safejson=(String)json.get("safejson");
		  safejson=SafeEncode.decodeZhaocai(safejson);
		  JSONObject json1 =new JSONObject(safejson);
		  // The value is not kept, but a missing "success" key throws and sends the reply to the
		  // failure path.
		  json1.getInt("success");
		  maintitle=json1.getString("maintitle");
		  title2=json1.getString("title2");
		  pic=json1.getInt("pic");
		  bottompic=json1.getString("bottompic");
		  String data =JSONUtils.getJSONArrayText(json1, "result");
		  JSONArray array= new JSONArray(data);
		  for(int i=0,len=array.length();i<len;i++){
			  // Each array element must have both "title1" and "account", or the whole parse
			  // fails.
			  datalist.add(array.getJSONObject(i).getString("title1")+"$$//$$"+array.getJSONObject(i).getString("account"));
		  }
	  }catch(Exception e){
		  e.printStackTrace();
		  response=null;
	  }
	  if(null!=response){ 
		    appTitle.setText(maintitle);
		    huizhi_values.setText(title2);
		    // Only pic values 0, 1 and 2 set an icon. Any other value leaves the image view's
		    // background as the layout set it.
		    if (pic == 0) {
			     huizhi_values_image.setBackgroundResource(R.drawable.my_huizhi_dui);
			   } else if (pic == 1) {
			     huizhi_values_image.setBackgroundResource(R.drawable.my_huizhi_tan);
			   } else if (pic == 2) {
			      huizhi_values_image.setBackgroundResource(R.drawable.my_huizhi_cha);
			    }
			    // bottompic only switches the bottom message and its image on or off. Its content
			    // is not shown.
			    if (bottompic.equals("")) {  
			      huizhi_bank_shiji_message_image.setVisibility(View.GONE);
			      huizhi_bank_shiji_message.setVisibility(View.GONE);
			    } else {
			      huizhi_bank_shiji_message_image.setVisibility(View.VISIBLE);
			      huizhi_bank_shiji_message.setVisibility(View.VISIBLE);
			    }
			    huizhidan_listview.setAdapter(new HuiZhiDanAdapter(this.getLayoutInflater(), datalist));
	  }else{
		  doToast("网络连接失败");
	  }
    }
    /**
     * Turns the packed strings back into title and value for each row. getItem and getItemId
     * return placeholders, so nothing may rely on them.
     */
    class HuiZhiDanAdapter extends BaseAdapter{
    	private LayoutInflater mInflater;
    	private List<String> resultData;
    	public HuiZhiDanAdapter(LayoutInflater mInflater, List<String> data) {
    		this.mInflater = mInflater;
    		this.resultData = data;
    	}
    	@Override
    	public int getCount() {
    		return resultData.size();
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
    	  if (convertView == null) { 
    	    convertView = mInflater.inflate(R.layout.item_huizhidan, null);
    	  }
    	  TextView huizhi_listview_title = (TextView)convertView.findViewById(R.id.huizhi_listview_title);
    	  TextView huizhi_listview_values = (TextView)convertView.findViewById(R.id.huizhi_listview_values);
    	  String result = resultData.get(position);
    	  // The split uses the last separator. The value starts 6 characters later, the
    	  // separator's length: "Fee$$//$$12.00" gives value "12.00" and title "Fee". A separator
    	  // inside the title stays in the title.
    	  String value = result.substring(result.lastIndexOf("$$//$$")+6, result.length());
    	  String title = result.substring(0, result.lastIndexOf("$$//$$"));
    	  huizhi_listview_title.setText(title);
    	  huizhi_listview_values.setText(value);
    	  return convertView;
    	}
    }
}
