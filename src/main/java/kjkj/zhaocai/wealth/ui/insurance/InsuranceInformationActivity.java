/*
 * Collects a departure and a destination for an insurance order, then forwards them to
 * InsuranceConfirmActivity together with the product extras received at launch. The places are
 * picked in a popup with two wheels, first a province wheel and then a city wheel. Tapping a
 * location row sets items to choose which text view the popup writes to, and resets times to the
 * province stage. The province and city lists are reloaded from a bundled SQLite region database
 * each time the popup opens and on each OK press. The wheels write straight into the text views,
 * so the shown text is the selection, and the next button checks both texts before starting the
 * next page.
 */
package kjkj.zhaocai.wealth.ui.insurance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.IOException;
import java.util.List;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.SQLiteBean;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.AbstractWheelTextAdapter;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.DqxxUtils;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.OnWheelScrollListener;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.WheelView;
import kjkj.zhaocai.wealth.utils.CauseMediaDialog;
import kjkj.zhaocai.wealth.utils.ClickTools;

/**
 * 保险信息填写
 * @FileName InsuranceInformationActivity.java
 */
@SuppressLint("InflateParams")
public class InsuranceInformationActivity extends PageSingle implements View.OnClickListener {

	private TextView top_layout_title;
	private ImageView top_layout_back;
	
	/**
	 * Also the anchor view that the picker popup is centred over.
	 */
	private RelativeLayout insurance_information_layout;//主布局
	private RelativeLayout start_from_layout;
	private RelativeLayout end_to_layout;
	private TextView start_from_text;
	private TextView end_to_text;
	private Button insurance_next;
	
	/**
	 * A new popup is created each time the picker opens, and the OK and cancel handlers dismiss
	 * the one created last.
	 */
	private PopupWindow window;
	
	private TextView insurance_cancel;
	private TextView insurance_ok;
	
	//连接数据库
	private static final String DBNAME = "china_province_city_zone.zone";
	/**
	 * Province rows come from T_Province, and city rows come from T_City filtered by the chosen
	 * province's number held in sheng_id.
	 */
	private static final String TABLE_NAME_P = "T_Province";
	private static final String TABLE_NAME_C = "T_City";
	private SQLiteDatabase db;
	//查询获取到的省
	private List<SQLiteBean> list_provice=null;
	//查询获取到的市
	private List<SQLiteBean> list_city=null;
	/**
	 * Index of the province wheel's current item after its last settled scroll, used to look up
	 * the name and id in list_provice.
	 */
	private int strip;
	/**
	 * Name of the chosen province and the prefix of every text the city stage writes: province A
	 * with city B gives "A,B".
	 */
	private String provice_name;
	//点击时获取省级列表id
	private int sheng_id=0;
		
	/**
	 * 1 while the province wheel is shown, and 2 once OK has switched to the city wheel; an OK
	 * press while it is 2 closes the popup.
	 */
	private int times;//判断是第几次滚动
	/**
	 * 1 makes the picker write to start_from_text and 2 to end_to_text, set by which row was
	 * tapped.
	 */
	private int items;//判断第一个还是第二个选择
	private CauseMediaDialog market_dialog; 
	
	//投保须知
	private TextView dialog_title;
	private TextView dialog_webview_name;
	private Button dialog_webview_sure;
	
	/**
	 * These four values are read from the launch extras and passed unchanged to
	 * InsuranceConfirmActivity.
	 */
	private String productid;
	private int kindid;
	private double qishoujine;
	private int step_min;
		
	
	
	@Override
	public void onBuild(Bundle savedInstanceState) {
		super.onBuild(savedInstanceState);
		setContentView(R.layout.insurance_information_activity);
		// init must run before setListener, because setListener attaches handlers to the views
		// that init looks up.
		init();
		setListener();
	}
	private void init() {
		top_layout_back=(ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		insurance_information_layout=(RelativeLayout) findViewById(R.id.insurance_information_layout);
		start_from_layout = (RelativeLayout) findViewById(R.id.start_from_layout);
		end_to_layout = (RelativeLayout) findViewById(R.id.end_to_layout);
		start_from_text = (TextView) findViewById(R.id.start_from_text);
		end_to_text = (TextView) findViewById(R.id.end_to_text);
		insurance_next=(Button) findViewById(R.id.insurance_next);
		
		
		
	}
	/**
	 * Builds and shows a new dialog on every call, then looks up its title, message and button for
	 * the caller to fill in. Back presses and outside taps are disabled, so callers must give the
	 * button a listener that dismisses it.
	 */
	private void initDialog(){
		market_dialog = new CauseMediaDialog(activity, R.style.customDialog,R.layout.notice_dialog);
		market_dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		market_dialog.setCancelable(false);
		market_dialog.setCanceledOnTouchOutside(false);
		market_dialog.show();
		
		dialog_title= (TextView) market_dialog.findViewById(R.id.dialog_title);
		dialog_webview_name= (TextView) market_dialog.findViewById(R.id.dialog_webview_name);
		dialog_webview_sure= (Button) market_dialog.findViewById(R.id.dialog_webview_sure);
	
	}
	
	private void setListener() {
		top_layout_title.setText(R.string.insurance_information);
		
		// kindid falls back to 5 and qishoujine to 1.0 when these extras are absent.
		kindid=getExtras().getInt("kindid", 5);
		step_min=getExtras().getInt("step_min");
		productid=getExtras().getString("productid");
		qishoujine=getExtras().getDouble("qishoujine", Double.valueOf("1"));
		
		top_layout_back.setOnClickListener(this);
		start_from_layout.setOnClickListener(this);
		end_to_layout.setOnClickListener(this);
		insurance_next.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back://返回按钮
			close(17, 7);
			break;
        case R.id.start_from_layout://出发地
        	// Both rows reset times to 1, so the popup always opens on the province stage.
        	times = 1;
        	items = 1;
        	ProvicePopupWindow(activity);	
			break;
        case R.id.end_to_layout://目的地
        	times = 1;
        	items = 2;
        	ProvicePopupWindow(activity);
        	
			break;	
        case R.id.insurance_next:
        	// The texts are the only record of the selection, so an empty text means that side was
        	// never picked or was cleared by cancel.
        	String start_t=start_from_text.getText().toString();
        	String end_t=end_to_text.getText().toString();
        	
        	
			// The start side is checked first, so when both sides are empty only one dialog
			// appears.
			if("".equals(start_t)){
					initDialog();
					dialog_title.setText("提示");
					dialog_webview_name.setText("请选择投保信息");
					dialog_webview_sure.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v){
							market_dialog.dismiss();
						}
					});
				
        	}else if("".equals(end_t)){
        			initDialog();
        			dialog_title.setText("提示");
        			dialog_webview_name.setText("请选择投保信息");
        			dialog_webview_sure.setOnClickListener(new View.OnClickListener() {	
        				@Override
        				public void onClick(View v){
        					market_dialog.dismiss();
        				}
        			});
        	}else{
        		PageIntent intent = new PageIntent(this, InsuranceConfirmActivity.class);
    			intent.putExtra("productid", productid);
    			intent.putExtra("kindid", kindid);
    			intent.putExtra("qishoujine", qishoujine);
    			intent.putExtra("step_min", step_min);
    			intent.putExtra("startplace", start_from_text.getText().toString());
    			intent.putExtra("endplace", end_to_text.getText().toString());
    			
    			// A tap that ClickTools.isFastDoubleClick() flags is dropped without any feedback.
    			if(!(ClickTools.isFastDoubleClick())){
    				// The full texts are compared, so "A" against "A,B" counts as different; only
    				// identical texts, such as the same province and city, are rejected.
    				if(start_from_text.getText().toString().equals(end_to_text.getText().toString())){
        				initDialog();
            			dialog_title.setText("提示");
            			dialog_webview_name.setText("出发地和目的地相同");
            			dialog_webview_sure.setOnClickListener(new View.OnClickListener() {	
            				@Override
            				public void onClick(View v){
            					market_dialog.dismiss();
            				}
            			});
        			}else{
        				start(intent);
        			}
        			    							
    			}
        	}   	
			break;
		default:
			break;
		}
	}
	//出发地/目的地：滚轮选择
	private void ProvicePopupWindow(Context context) {
		// Provinces are reloaded on every opening, and the lines below read list_provice.get(0),
		// so the table must yield at least one row.
		initProviceMap();
		LayoutInflater mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(
				R.layout.insrance_country_city, null);
        // Created full screen and focusable, but setFocusable(false) further down changes that
        // before the popup is shown.
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		window.setBackgroundDrawable(new BitmapDrawable());
      
        // Preselects the first province, so an OK press without scrolling still has a name for the
        // text and an id for the city query.
        provice_name=list_provice.get(0).getName();
        sheng_id=list_provice.get(0).getNumber2();//获取的id
        if(items==1){
        	start_from_text.setText(list_provice.get(0).getName());
		}else if (items==2){
			end_to_text.setText(list_provice.get(0).getName());
		}
        
        insurance_cancel=(TextView) contentView.findViewById(R.id.insurance_cancel);//取消
        insurance_ok=(TextView) contentView.findViewById(R.id.insurance_ok);//确定
        
        final LinearLayout insurance_provice=(LinearLayout) contentView.findViewById(R.id.insurance_provice);//省布局
        final LinearLayout insurance_city=(LinearLayout) contentView.findViewById(R.id.insurance_city);//城市布局

    	final WheelView provinceWheel=(WheelView) contentView.findViewById(R.id.insurance_wheelview);//省
    	final WheelView cityWheel=(WheelView) contentView.findViewById(R.id.insurance_wheelview1);//市
    	// The popup starts on the province stage, with the city wheel hidden.
    	insurance_provice.setVisibility(View.VISIBLE);
    	insurance_city.setVisibility(View.GONE);
            
        provinceWheel.setVisibleItems(3);//显示3个项
        provinceWheel.setViewAdapter(new RegionAdapter(context,list_provice));
      	provinceWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The position is read only when scrolling settles, so intermediate positions
				// never reach the text.
				strip=provinceWheel.getCurrentItem();
			
				// In the province stage a settled scroll updates provice_name and sheng_id, which
				// the next OK press uses to query cities.
				if(times==1){
					provice_name=list_provice.get(strip).getName();
					sheng_id=list_provice.get(strip).getNumber2();//获取的id
					if(items==1){
						start_from_text.setText(list_provice.get(strip).getName());
					}else if(items==2){
						end_to_text.setText(list_provice.get(strip).getName());
					}
				}else if(times==2){
					
					// In the city stage the province wheel is hidden; a scroll it still reports
					// resets the text to the province alone and leaves provice_name unchanged.
					if(items==1){
						if(list_city.size()==0){
							start_from_text.setText(provice_name);
						}else{
							start_from_text.setText(provice_name);
						}						
			    	}else if(items==2){
			    		if(list_city.size()==0){
							end_to_text.setText(provice_name);
						}else{
							end_to_text.setText(provice_name);
						}
			    	}
				}							
			}
		});
        
      
      insurance_ok.setOnClickListener(new View.OnClickListener() {
				
		@Override
		public void onClick(View v) {																
			// The first OK press switches to the city wheel and queries the cities for sheng_id,
			// the province last settled on.
			insurance_provice.setVisibility(View.GONE);
		    insurance_city.setVisibility(View.VISIBLE);//布局切换
		    initCityMap();
		    // The text is set from the first city right away, so confirming without scrolling
		    // still records a city. With province A and cities B and C it becomes "A,B"; if the
		    // first city is named A, or there are no cities, it stays "A".
		    if(times==1){
        		if(items==1){
        			if(list_city.size()==0){
            			start_from_text.setText(provice_name);
            		}else if(provice_name.equals(list_city.get(0).getName())){
            			start_from_text.setText(provice_name);
            		}else{
            			start_from_text.setText(new StringBuilder(String.valueOf(provice_name)).append(",").append(list_city.get(0).getName()).toString());
            		}
				}else if(items==2){
					if(list_city.size()==0){
						end_to_text.setText(provice_name);
	        		}else if(provice_name.equals(list_city.get(0).getName())){
	        			end_to_text.setText(provice_name);//目的地为市一级
	        		}else{
	        			end_to_text.setText(new StringBuilder(String.valueOf(provice_name)).append(",").append(list_city.get(0).getName()).toString());
	        		}        		
				}						    										
			}
		   cityWheel.setVisibleItems(3);
		   cityWheel.setViewAdapter(new RegionAdapter(context,list_city));		
		   // Each settled scroll rewrites the text by the same province-plus-city rule, indexing
		   // list_city by the wheel's current item.
		   cityWheel.addScrollingListener(new OnWheelScrollListener() {							
			@Override
			public void onScrollingStarted(WheelView wheel) {
					
			}		
			@Override
			public void onScrollingFinished(WheelView wheel) {
					if(items==1){
						if(list_city.size()==0){
		        			start_from_text.setText(provice_name);
						}else if(provice_name.equals(list_city.get(cityWheel.getCurrentItem()).getName())){
		        			start_from_text.setText(provice_name);
						}else{
							start_from_text.setText(new StringBuilder(String.valueOf(provice_name)).append(",").append(list_city.get(cityWheel.getCurrentItem()).getName()).toString());						
						}					
			    	}else if(items==2){
			    		if(list_city.size()==0){
		        			end_to_text.setText(provice_name);
						}else if(provice_name.equals(list_city.get(cityWheel.getCurrentItem()).getName())){
		        			end_to_text.setText(provice_name);
						}else{
							end_to_text.setText(new StringBuilder(String.valueOf(provice_name)).append(",").append(list_city.get(cityWheel.getCurrentItem()).getName()).toString());						
						}	
			    	}
					
				}
			});		  
		   // An OK press while times is already 2 closes the popup. times ends at 2 either way,
		   // and the next tap on a location row resets it to 1.
		   if(times==2){
				window.dismiss();
				times=1;
		   }	  
		times=2;
			
      }
      });
      insurance_cancel.setOnClickListener(new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// Cancel clears only the side being edited and leaves the other text as picked.
			if(items==1){
				start_from_text.setText("");
	    	}else if(items==2){
	    	    end_to_text.setText("");
	    	}
			window.dismiss();		
			times=1;
			
		}
	  });
     
      // Outside touches do not dismiss the popup; the OK and cancel handlers are the paths here
      // that close it.
      window.setFocusable(false);
      window.setTouchable(true);
      window.setOutsideTouchable(false);
      window.showAtLocation(insurance_information_layout, Gravity.CENTER, 0, 0);
    }
	
	//初始化省份
    public void initProviceMap() {
		// If DqxxUtils.copyDB throws an IOException, the query is skipped and the error only
		// printed, so list_provice keeps its previous value (null before the first successful
		// load).
		try {
			// The database is opened for each lookup and closed again once the list is read.
			DqxxUtils.copyDB(activity, DBNAME);
			if (db == null) {
				db = activity.openOrCreateDatabase(activity.getFilesDir()
						.getAbsolutePath() + "/" + DBNAME, Context.MODE_PRIVATE,
						null);
			}
			list_provice = DqxxUtils.getProvinceIn(db, TABLE_NAME_P);
			db.close();
			db = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//初始化城市
  	 public void initCityMap() {
  			// Follows the same open, query and close pattern as initProviceMap, filtered by
  			// sheng_id, so a province must already be chosen or preselected. On an IOException,
  			// list_city keeps its previous contents.
  			try {
  				DqxxUtils.copyDB(activity, DBNAME);
  				if (db == null) {
  					db = activity.openOrCreateDatabase(activity.getFilesDir()
  							.getAbsolutePath() + "/" + DBNAME, Context.MODE_PRIVATE,
  							null);
  				}
  				list_city = DqxxUtils.getCityIn(db, TABLE_NAME_C, sheng_id);
  				db.close();
  				db = null;
  			} catch (IOException e) {
  				e.printStackTrace();
  			}
  	}
  	 
  //滚轮适配器
  	private class RegionAdapter extends AbstractWheelTextAdapter {
  		/**
  		 * Region list shown by this wheel adapter; each row uses bank_name_whele_item and shows
  		 * the bean's name in its bank_name text view.
  		 */
  		private List<SQLiteBean> list;

  		protected RegionAdapter(Context context, List<SQLiteBean> list) {
  			super(context, R.layout.bank_name_whele_item, 0);
  			this.list = list;
  			setItemTextResource(R.id.bank_name);
  		}

  		@Override
  		public View getItem(int index, View cachedView, ViewGroup parent) {
  			return super.getItem(index, cachedView, parent);
  		}

  		@Override
  		public int getItemsCount() {
  			// The count follows the list size, so an empty city list gives an empty wheel.
  			return list.size();
  		}

  		@Override
  		protected CharSequence getItemText(int index) {
  			return list.get(index).getName();
  		}
  		
  		
  	}
}
