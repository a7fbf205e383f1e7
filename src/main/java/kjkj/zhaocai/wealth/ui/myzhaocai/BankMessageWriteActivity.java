/*
 * Collects the location and bank details for binding a bank card and sends them to the server.
 * Province, city and county are picked in order from bottom popups that hold wheel views. Each
 * level is filled by a query on a local SQLite file, keyed by the id chosen at the level above;
 * the bank list comes from the fixed AddressData.BANKNAME array. The fields Province, City,
 * County, Subbank and BankName are re-read from the views before each check. The flag values
 * decides whether the branch text box takes part. Submitting builds a ListTask whose reloadList
 * sends the data with the login user's id and token, then reports the server's reply.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.MyAddBankCard;
import kjkj.zhaocai.wealth.bean.SQLiteBean;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.AbstractWheelTextAdapter;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.AddressData;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.DqxxUtils;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.OnWheelScrollListener;
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.WheelView;
import kjkj.zhaocai.wealth.utils.CauseMediaDialog;

import org.json.JSONException;

/**
 * Page for one card: the card number arrives in the extras under "cardnumber", and the page closes
 * itself when the bind reply has status 0.
 */
public class BankMessageWriteActivity extends PageSingle implements View.OnClickListener{
	private TextView top_layout_title,bank_message_province,bank_message_city;
	private TextView bank_message_countyorflag,bank_message_next;
	private TextView dialog_title;
	private TextView dialog_webview_name;
	private ImageView top_layout_back;
	private LinearLayout bank_message_diqu;
	private Context context;
	private EditText bank_message_kaihuhangzhihang;
	/**
	 * bank_message_OK submits; everywhere it changes, its clickable state and its background
	 * drawable are set together so the look matches whether a tap works.
	 */
	private Button bank_message_OK,dialog_webview_sure,bank_message_next_Button;
	private CauseMediaDialog team_dialog;
	/**
	 * Snapshots of the on-screen texts, refreshed from the views in onClick, onTextChanged and
	 * each popup builder; the latest snapshot is what the request in initMyTianJia sends.
	 */
	private String Province,City,County,Subbank,CardNo,BankName;
	private AppApplication mAppApplication;
	private ListTask<MyAddBankCard>tianjiaTask;
	public final static  int REQUSETCODE=1;
	private SharedPreferences mPrefs;
	/**
	 * Sent unchanged with every bind request.
	 */
	private int SafeType=1;
	/**
	 * When false, submitting also skips the isCorrectName check on the branch text.
	 */
	private boolean values=true;//开户支行输入框是否可用
	/**
	 * Rows of the level most recently queried; each initProviceMap, initCityMap or initCountryMap
	 * call replaces it, and the wheel listeners index into it.
	 */
	private List<SQLiteBean> list=null;
	/**
	 * sheng_id is the chosen province's getNumber2 value and stays 0 until a province is picked;
	 * sheng_id1 keeps the previous id so that a change can clear the city and county texts.
	 */
	private int sheng_id=0,sheng_id1=0;
	/**
	 * Same scheme one level down: shi_id feeds the county query, and a change from shi_id1 clears
	 * the county text.
	 */
	private int shi_id=0,shi_id1=0;
	/**
	 * Open only inside an init...Map call; it is set back to null after the rows are read, so the
	 * next call reopens it.
	 */
	private SQLiteDatabase db;
	private final static String TABLE_NAME_P="T_Province";
	private final static String DBNAME="china_province_city_zone.zone";
	private final static String TABLE_NAME_C="T_City";
	private final static String TABLE_NAME_A="T_Zone";
	 /**
	  * Screen size read in setListener; every popup takes the full width and half the height, e.g.
	  * a 1080x1920 display gives 1080x960 popups.
	  */
	 int width ;
	 /**
	  * Root view that each popup is shown against, anchored at bottom centre.
	  */
	 LinearLayout pop_anchor_layout;
	 int height ;
	@Override
	public void onBuild(Bundle data) {
		// The layout must be set before init looks up views, and init must run before setListener
		// uses them.
		setContentView(R.layout.my_bank_message_write_activity);
		mAppApplication=(AppApplication) getApplication();
		mPrefs= PreferenceManager.getDefaultSharedPreferences(activity);
		init();
		setListener();
		
	}
	private void init() {
		context=activity;
		top_layout_back=(ImageView) findViewById(R.id.top_layout_back);
		top_layout_title=(TextView) findViewById(R.id.top_layout_title);
		bank_message_diqu=(LinearLayout) findViewById(R.id.bank_message_diqu);
		bank_message_province=(TextView) findViewById(R.id.bank_message_province);
		bank_message_city=(TextView) findViewById(R.id.bank_message_city);
		bank_message_countyorflag=(TextView) findViewById(R.id.bank_message_countyorflag);
		bank_message_next=(TextView) findViewById(R.id.bank_message_next);
		bank_message_kaihuhangzhihang=(EditText) findViewById(R.id.bank_message_kaihuhangzhihang);
		bank_message_OK=(Button) findViewById(R.id.bank_message_OK);
		bank_message_next_Button=(Button) findViewById(R.id.bank_message_next_Button);
		
	}
	
	
	private void setListener() {
		this.makeHideInputOnEnter(bank_message_kaihuhangzhihang);	
		
		// Display.getWidth and getHeight give the size the popups are built from, so this has to
		// run before any popup opens.
		Display display=activity.getWindowManager().getDefaultDisplay();
	    width = display.getWidth();
	     height = display.getHeight();
	     pop_anchor_layout=(LinearLayout) findViewById(R.id.bank_message_write);
		
		top_layout_title.setText(R.string.my_bank_message);
		// Kept for the request; it is not shown or edited on this page.
		CardNo=getExtras().getString("cardnumber");
		top_layout_back.setOnClickListener(this);
		bank_message_OK.setOnClickListener(this);
		bank_message_next_Button.setOnClickListener(this);
		bank_message_province.setOnClickListener(this);
		bank_message_city.setOnClickListener(this);
		bank_message_countyorflag.setOnClickListener(this);
		bank_message_diqu.setOnClickListener(this);
		bank_message_next.setOnClickListener(this);
		// OK starts unclickable and is enabled only by the rules below.
		bank_message_OK.setClickable(false);
		bank_message_kaihuhangzhihang.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the cursor at the end of the text after every change.
				bank_message_kaihuhangzhihang.setSelection(s.length());
				// Refreshes the snapshots here because TextWatcher calls onTextChanged before
				// afterTextChanged, which reads them.
				Province=bank_message_province.getText().toString()	;
				City=bank_message_city.getText().toString();
				County=bank_message_countyorflag.getText().toString();
				Subbank=bank_message_kaihuhangzhihang.getText().toString();
				BankName=bank_message_next.getText().toString();			
				bank_message_kaihuhangzhihang.setCursorVisible(true);	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// OK is enabled only if all of these hold: each location text is neither empty nor
				// its placeholder label, the bank is not the placeholder, the branch box is in
				// use, and it holds text. When values is false and everything is filled, the
				// button is left as it was.
				if(!Province.equals("省")&&!Province.equals("")&&!City.equals("市")&&!City.equals("")&&!County.equals("县、旗")&&!County.equals("")&&!BankName.equals("请选择银行")){
					if(values){
						if(bank_message_kaihuhangzhihang.getText().toString().length()>0){
							bank_message_OK.setClickable(true);
							bank_message_OK.setBackgroundResource(R.drawable.my_add_bankid);
						}else{
							bank_message_OK.setClickable(false);
							bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
						}
					}
				}else{
					bank_message_OK.setClickable(false);
					bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
				}
			}
		});
			
		
	}

	/**
	 * Builds and shows a new non-cancellable notice dialog on each call. Callers set the message
	 * and the dismiss handler after it returns, because the dialog's views are looked up only
	 * here.
	 */
	private void initDialog(){
		team_dialog=new CauseMediaDialog(activity, R.style.customDialog,R.layout.notice_dialog );
		team_dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		team_dialog.show();
		team_dialog.setCancelable(false);
		team_dialog.setCanceledOnTouchOutside(false);
		dialog_webview_name=(TextView) team_dialog.findViewById(R.id.dialog_webview_name);
		dialog_title=(TextView) team_dialog.findViewById(R.id.dialog_title);
		dialog_title.setText("提示");
		dialog_webview_sure=(Button) team_dialog.findViewById(R.id.dialog_webview_sure);
		dialog_webview_sure.setText("确定");
		
	}


	@Override
	public void onClick(View v) {
		// Colour 0 makes a transparent background, which every popup opened from this click uses.
		ColorDrawable bg_g = new ColorDrawable(0);
		// Refreshes the snapshots so that every case below, and any request started here, sees the
		// current texts.
		Province=bank_message_province.getText().toString();
		City=bank_message_city.getText().toString();
		County=bank_message_countyorflag.getText().toString();
		Subbank=bank_message_kaihuhangzhihang.getText().toString();
		BankName=bank_message_next.getText().toString();
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17,7);
			break;
		// Shows row 0 at once because the wheel starts at index 0, and ProvicePopupWindow takes
		// sheng_id from that same row. This relies on the query returning at least one row.
		case R.id.bank_message_province://省
			initProviceMap();
			bank_message_province.setText(list.get(0).getName());
			PopupWindow popupWindow_provice=ProvicePopupWindow(context);
			popupWindow_provice.setBackgroundDrawable(bg_g);
			popupWindow_provice.showAtLocation(pop_anchor_layout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
			break;
		case R.id.bank_message_city:
			// sheng_id starts at 0, so the toast shows until a province popup has been opened.
			if(sheng_id>0){
				initCityMap();
				bank_message_city.setText(list.get(0).getName());	
				PopupWindow popupWindow_city=cityPopupWindow(context);
				popupWindow_city.setBackgroundDrawable(bg_g);
				popupWindow_city.showAtLocation(pop_anchor_layout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
			}else{
				Toast.makeText(context, "请先选择省份", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bank_message_countyorflag:
			// Unlike the upper levels, an empty county list is allowed: the county text is cleared
			// and no popup opens. OK then stays disabled, because an empty county counts as
			// unfilled.
			if(shi_id>0){
				initCountryMap();
				if(list.size()>0){
					bank_message_countyorflag.setText(list.get(0).getName());
					PopupWindow popupWindow_county=countyPopupWindow(context);
					popupWindow_county.setBackgroundDrawable(bg_g);
					popupWindow_county.showAtLocation(pop_anchor_layout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
				}else{
					bank_message_countyorflag.setText("");
				}
			}else{
				Toast.makeText(context, "请先选择城市", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bank_message_next://选择银行
			// Shows the first bank entry at once to match the wheel's starting index.
			bank_message_next.setText(AddressData.BANKNAME[0]);
			// Because BANKNAME[0] was just written, the toggle button is enabled whenever that
			// first entry differs from the placeholder label.
			if(!bank_message_next.getText().toString().equals("请选择银行")){
				bank_message_next_Button.setBackgroundResource(R.drawable.my_add_bankid);
				bank_message_next_Button.setClickable(true);
			}
			PopupWindow popupWindow_bank=bankPopupWindow(context);
			popupWindow_bank.setBackgroundDrawable(bg_g);
			popupWindow_bank.showAtLocation(pop_anchor_layout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
			break;
		// Flips values. Going from true, the branch box is disabled and OK is enabled once
		// location and bank are filled. Going from false, the box is re-enabled and OK also needs
		// non-empty branch text.
		case R.id.bank_message_next_Button:
			if(values){
				bank_message_next_Button.setBackgroundResource(R.drawable.myzhaocai_renzheng_bu_show);
				bank_message_kaihuhangzhihang.setEnabled(false);
				values=false;
				if(Province.equals("省")||Province.equals("")||City.equals("市")||City.equals("")||County.equals("县、旗")||County.equals("")||BankName.equals("请选择银行")){
					bank_message_OK.setClickable(false);
					bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
				}else{
					bank_message_OK.setClickable(true);
					bank_message_OK.setBackgroundResource(R.drawable.my_add_bankid);
				}
			}else{
				bank_message_next_Button.setBackgroundResource(R.drawable.myzhaocai_tixian_button);
				bank_message_kaihuhangzhihang.setEnabled(true);
					values=true;
					if(Province.equals("省")||Province.equals("")||City.equals("市")||City.equals("")||County.equals("县、旗")||County.equals("")||BankName.equals("请选择银行")){
						bank_message_OK.setClickable(false);
						bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
					}else{
						if(bank_message_kaihuhangzhihang.getText().toString().length()>0){
						bank_message_OK.setClickable(true);
						bank_message_OK.setBackgroundResource(R.drawable.my_add_bankid);
						}else{
						bank_message_OK.setClickable(false);
						bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
						}
					}
			}
			break;
		case R.id.bank_message_OK://确定
				// Only emptiness is tested here for the location texts; placeholder labels are
				// screened out by the clickable state the other handlers keep on OK.
				if(Province.isEmpty()||City.isEmpty()||County.isEmpty()||BankName.equals("请选择银行")){
					ZhaoCaiTools.ToastShow(context, "请完善绑定银行卡信息");
				}else{
					if(values){
						//是正确的字符 true
						if(isCorrectName(bank_message_kaihuhangzhihang.getText().toString())){
							initMyTianJia();
							tianjiaTask.reloadList();
							
						}else{
							initDialog();
							dialog_webview_name.setText("开户支行为字母、汉字");
							dialog_webview_sure.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									team_dialog.dismiss();
								}
							});
						}
					}else{
						// With the box disabled the request goes out without the pattern check,
						// and Subbank still carries whatever text the box held.
						initMyTianJia();
						tianjiaTask.reloadList();
					}
				}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Builds the province wheel over the current list and sets sheng_id from row 0, to match the
	 * text onClick just showed. The OK rule used here, both at build time and after each scroll,
	 * differs from the text watcher's: with everything filled, OK is enabled only when values is
	 * false.
	 */
	private PopupWindow ProvicePopupWindow(Context cx) {
		PopupWindow window = new PopupWindow(cx);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.bank_name_message_pop, null);
		window.setContentView(contentView);
		
		WheelView provinceWheel = (WheelView) contentView
				.findViewById(R.id.bank_name);	
		sheng_id=list.get(0).getNumber2();
		// A different province makes the old city and county invalid, so both texts are cleared.
		// Those empty texts then block OK until they are picked again.
		if(sheng_id1!=sheng_id){
			bank_message_city.setText("");
			bank_message_countyorflag.setText("");
		}
		sheng_id1=sheng_id;
		
		provinceWheel.setVisibleItems(3);
		provinceWheel.setViewAdapter(new RegionAdapter(activity,list));
		provinceWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Reads the activity's list field, not the adapter's reference, so the index
				// matches only while that field still holds the province rows.
				sheng_id=list.get(provinceWheel.getCurrentItem()).getNumber2();
				bank_message_province.setText(list.get(provinceWheel.getCurrentItem()).getName());
				if(sheng_id1!=sheng_id){
					bank_message_city.setText("");
					bank_message_countyorflag.setText("");
				}
				sheng_id1=sheng_id;
		
				Province=bank_message_province.getText().toString()	;
				City=bank_message_city.getText().toString();
				County=bank_message_countyorflag.getText().toString();
				BankName=bank_message_next.getText().toString();			
				// Example: province and city picked, county empty. County equals "", so OK is
				// disabled whatever values holds.
				if(Province.equals("省")||Province.equals("")||City.equals("市")||City.equals("")||County.equals("县、旗")||County.equals("")||BankName.equals("请选择银行")){
					bank_message_OK.setClickable(false);
					bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
				}else{
					if(values){
						bank_message_OK.setClickable(false);
						bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
					}else{
						bank_message_OK.setClickable(true);
						bank_message_OK.setBackgroundResource(R.drawable.my_add_bankid);
					}
				}
			}
		});
		
		// Width and height must be set explicitly; otherwise the popup would have no usable size.
		window.setWidth(width);
		window.setHeight(height/2);
		// 设置弹出窗体可点击
		window.setFocusable(true);
		window.setTouchable(true);
		// 设置弹出窗体可点击
		window.setOutsideTouchable(true);	
		
		Province=bank_message_province.getText().toString()	;
		City=bank_message_city.getText().toString();
		County=bank_message_countyorflag.getText().toString();
		BankName=bank_message_next.getText().toString();			
		if(Province.equals("省")||Province.equals("")||City.equals("市")||City.equals("")||County.equals("县、旗")||County.equals("")||BankName.equals("请选择银行")){
			bank_message_OK.setClickable(false);
			bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
		}else{
			if(values){
				bank_message_OK.setClickable(false);
				bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
			}else{
				bank_message_OK.setClickable(true);
				bank_message_OK.setBackgroundResource(R.drawable.my_add_bankid);
			}
		}
		return window;
	}
	
	/**
	 * Builds the city wheel over the rows initCityMap just loaded and sets shi_id from row 0 to
	 * match the text shown in onClick. A change from the previous city clears the county text.
	 */
	private PopupWindow cityPopupWindow(Context cx) {
		PopupWindow window = new PopupWindow(cx);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.bank_name_message_pop, null);
		window.setContentView(contentView);
		
		WheelView cityWheel = (WheelView) contentView
				.findViewById(R.id.bank_name);	
		
		shi_id=list.get(0).getNumber2();
		if(shi_id1!=shi_id){
			bank_message_countyorflag.setText("");
		}
		shi_id1=shi_id;
		
		cityWheel.setVisibleItems(3);
		cityWheel.setViewAdapter(new RegionAdapter(activity,list));
		cityWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {	
				// The chosen row's getNumber2 becomes shi_id, which initCountryMap uses to query
				// the county rows.
				shi_id=list.get(cityWheel.getCurrentItem()).getNumber2();
				bank_message_city.setText(list.get(cityWheel.getCurrentItem()).getName());
				// Shrinks the text for long names: up to 7 characters uses size 14, 8 or 9 uses
				// 10, and longer uses 9. For example, a 9-character name gets size 10.
				if(list.get(cityWheel.getCurrentItem()).getName().length()<=7){
					bank_message_city.setTextSize(14);
				}else if(list.get(cityWheel.getCurrentItem()).getName().length()>7&&list.get(cityWheel.getCurrentItem()).getName().length()<=9){
					bank_message_city.setTextSize(10);
				}else{
					bank_message_city.setTextSize(9);
				}
		
				// A city change clears the county, so an old county is never kept under a new
				// city.
				if(shi_id1!=shi_id){
					bank_message_countyorflag.setText("");
				}
				shi_id1=shi_id;
				
			}
		});
		
		window.setWidth(width);
		window.setHeight(height/2);
		// 设置弹出窗体可点击
		window.setFocusable(true);
		window.setTouchable(true);
		// 设置弹出窗体可点击
		window.setOutsideTouchable(true);
		
		
		Province=bank_message_province.getText().toString()	;
		City=bank_message_city.getText().toString();
		County=bank_message_countyorflag.getText().toString();
		BankName=bank_message_next.getText().toString();			
		if(Province.equals("省")||Province.equals("")||City.equals("市")||City.equals("")||County.equals("县、旗")||County.equals("")||BankName.equals("请选择银行")){
			bank_message_OK.setClickable(false);
			bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
		}else{
			if(values){
				bank_message_OK.setClickable(false);
				bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
			}else{
				bank_message_OK.setClickable(true);
				bank_message_OK.setBackgroundResource(R.drawable.my_add_bankid);
			}
		}
		return window;
	}
	
	/**
	 * Builds the county wheel over the county rows. Nothing is keyed on the county, so scrolling
	 * only sets its text and font size.
	 */
	private PopupWindow countyPopupWindow(Context cx) {
		PopupWindow window = new PopupWindow(cx);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.bank_name_message_pop, null);
		window.setContentView(contentView);
		
		WheelView countyWheel = (WheelView) contentView
				.findViewById(R.id.bank_name);		
		
		countyWheel.setVisibleItems(3);
		countyWheel.setViewAdapter(new RegionAdapter(activity, list));
		countyWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Uses the same length thresholds as the city: 7 or fewer characters gives size
				// 14, 8 or 9 gives 10, and more gives 9.
				bank_message_countyorflag.setText(list.get(countyWheel.getCurrentItem()).getName());
				if(list.get(countyWheel.getCurrentItem()).getName().length()<=7){
					bank_message_countyorflag.setTextSize(14);
				}else if(list.get(countyWheel.getCurrentItem()).getName().length()>7&&list.get(countyWheel.getCurrentItem()).getName().length()<=9){
					bank_message_countyorflag.setTextSize(10);
				}else{
					bank_message_countyorflag.setTextSize(9);
				}
			
			}
		});
		window.setWidth(width);
		window.setHeight(height/2);
		// 设置弹出窗体可点击
		window.setFocusable(true);
		window.setTouchable(true);
		// 设置弹出窗体可点击
		window.setOutsideTouchable(true);
		
		Province=bank_message_province.getText().toString()	;
		City=bank_message_city.getText().toString();
		County=bank_message_countyorflag.getText().toString();
		BankName=bank_message_next.getText().toString();			
		if(Province.equals("省")||Province.equals("")||City.equals("市")||City.equals("")||County.equals("县、旗")||County.equals("")||BankName.equals("请选择银行")){
			bank_message_OK.setClickable(false);
			bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
		}else{
			if(values){
				bank_message_OK.setClickable(false);
				bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
			}else{
				bank_message_OK.setClickable(true);
				bank_message_OK.setBackgroundResource(R.drawable.my_add_bankid);
			}
		}	
		return window;
	}
	
	/**
	 * Builds the bank wheel over the fixed name array. Stopping on a bank also resets values and
	 * the toggle button.
	 */
	private PopupWindow bankPopupWindow(Context cx) {
		PopupWindow window = new PopupWindow(cx);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.bank_name_message_pop, null);
		window.setContentView(contentView);
		// The listener indexes this same array, so wheel positions and the shown names always
		// agree.
		final String[] bank_name=AddressData.BANKNAME;	
		
		WheelView bankWheel = (WheelView) contentView
				.findViewById(R.id.bank_name);
		bankWheel.setVisibleItems(3);
		bankWheel.setViewAdapter(new BankAdapter(activity));
		bankWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				bank_message_next.setText(bank_name[bankWheel.getCurrentItem()]);
				// The bank thresholds sit two higher than the region ones: up to 9 characters
				// gives size 14, 10 or 11 gives 10, and more gives 9.
				if(bank_name[bankWheel.getCurrentItem()].length()<=9){
					bank_message_next.setTextSize(14);
				}else if(bank_name[bankWheel.getCurrentItem()].length()>9&&bank_name[bankWheel.getCurrentItem()].length()<=11){
					bank_message_next.setTextSize(10);
				}else{
					bank_message_next.setTextSize(9);
				}
			
				if(!bank_message_next.getText().toString().equals("请选择银行")){
					bank_message_next_Button.setBackgroundResource(R.drawable.my_add_bankid);
					bank_message_next_Button.setClickable(true);
				}
				// BankName holds the value from its last refresh (at the latest, when this popup
				// was built), not the text set above. A placeholder there sets values to false and
				// disables the toggle button; anything else sets values to true and enables it.
				if(BankName.equals("请选择银行")){
					values=false;
					bank_message_next_Button.setBackgroundResource(R.drawable.my_ti_bu_noshow);
					bank_message_next_Button.setClickable(false);
				}else{
					
					values=true;
					bank_message_next_Button.setBackgroundResource(R.drawable.my_add_bankid);
					bank_message_next_Button.setClickable(true);
				}
				
				
			}
		});
		// Same half-screen size as the region popups.
		window.setWidth(width);
		window.setHeight(height/2);
		// 设置弹出窗体可点击
		window.setFocusable(true);
		window.setTouchable(true);
		// 设置弹出窗体可点击
		window.setOutsideTouchable(true);
		
		
		// Runs once at build time; the scroll listener above does not apply this OK rule again.
		Province=bank_message_province.getText().toString()	;
		City=bank_message_city.getText().toString();
		County=bank_message_countyorflag.getText().toString();
		BankName=bank_message_next.getText().toString();			
		if(Province.equals("省")||Province.equals("")||City.equals("市")||City.equals("")||County.equals("县、旗")||County.equals("")||BankName.equals("请选择银行")){
			bank_message_OK.setClickable(false);
			bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
		}else{
			if(values){
				bank_message_OK.setClickable(false);
				bank_message_OK.setBackgroundResource(R.drawable.my_ti_bu_noshow);
			}else{
				bank_message_OK.setClickable(true);
				bank_message_OK.setBackgroundResource(R.drawable.my_add_bankid);
			}
		}
		return window;
	}
	
	
	
	
	
	@Override
	public void onFocus() {
		
	}
	/**
	 * 校验是否只含数字、字母、汉字
	 */
	 public static boolean isCorrectName(String str) {
		  // matches() requires the whole string to fit: one or more digits, ASCII letters or
		  // characters in U+4E00..U+9FA5. "abc123" passes, "a b" fails because of the space, and
		  // an empty string fails because of the +.
		  String regEx = "[0-9a-zA-Z\u4e00-\u9fa5]+";
		  Pattern p = Pattern.compile(regEx);
		  Matcher m = p.matcher(str);
		  return m.matches();
	 }
	 /**
	 * 绑定银行卡
	 */
	private void initMyTianJia(){
		// Only builds the task; callers must call reloadList next. getDataFromTask reads the
		// snapshot fields when it runs, so those fields must be refreshed before the call.
		tianjiaTask=new ListTask<MyAddBankCard>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				// Shows the loading indicator before the network call.
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				// Hides the indicator again once the reload ends.
				hideLoading();
			}

			@Override
			protected MyAddBankCard getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"wealth.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				// Stays null if the call throws IOException or JSONException; resetData reports
				// that case as having no data.
				MyAddBankCard temp = null;
				try {
					// Sends the login user's member id and token along with the snapshot fields,
					// the card number and SafeType.
					temp = wealth.getMyAddBankCardMessage(mAppApplication.getLoginUser().getMemberid(), mAppApplication.getLoginUser().getToken(), Province, City, County, CardNo, Subbank, BankName, SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return temp;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(MyAddBankCard result) {
				
			}

			@Override
			protected void resetData(MyAddBankCard temp) {
				// Status 0 shows the server's reason and closes the page. Status 1 shows the
				// reason and keeps the page open. Any other status shows nothing.
				if(temp!=null){
					if (temp.getStatu()==0) { 
						Toast.makeText(context,temp.getReason(),Toast.LENGTH_SHORT).show();
						close(17, 7);
					}else if(temp.getStatu()==1){
						Toast.makeText(context,temp.getReason(),Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context,"没有数据",Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	/**
	 * Wheel adapter that shows the getName text of each SQLiteBean row.
	 */
	private class RegionAdapter extends AbstractWheelTextAdapter {
		/**
		 * Shadows the activity's list: the adapter keeps the reference it was built with, even
		 * after the activity's field is replaced.
		 */
		private List<SQLiteBean> list ;

		protected RegionAdapter(Context context,List<SQLiteBean> list) {
			super(context, R.layout.bank_name_whele_item, 0);
			this.list=list;
			// Points the item text at the bank_name view inside bank_name_whele_item.
			setItemTextResource(R.id.bank_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// An empty list yields zero items, so the wheel shows nothing.
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index).getName();
		}
	}
	
	/**
	 * Adapter for bank names
	 */
	private class BankAdapter extends AbstractWheelTextAdapter {
		/**
		 * Shares the array with bankPopupWindow, so adapter indexes and listener indexes refer to
		 * the same names.
		 */
		private String [] bankNames=AddressData.BANKNAME;

		protected BankAdapter(Context context) {
			super(context, R.layout.bank_name_whele_item, 0);

			setItemTextResource(R.id.bank_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return bankNames.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return bankNames[index];
		}
	}
	
	/*
	 * 初始化SQLiteDatabase 
	 */
	
	public  void initProviceMap() {
		// Runs DqxxUtils.copyDB, then opens the file of that name under getFilesDir, reads all
		// province rows and closes it. On IOException, list keeps its previous rows and the caller
		// goes on to use them.
		try {
			DqxxUtils.copyDB(context, DBNAME);
			// The database handle is opened when needed and closed once the rows are loaded.
			if (db == null) {
				db = activity.openOrCreateDatabase(activity.getFilesDir()
						.getAbsolutePath()
						+ "/"
						+ DBNAME,
						SQLiteDatabase.OPEN_READWRITE, null);
			}
			// Replaces list with the province rows, which onClick and ProvicePopupWindow then read
			// by index.
			list=DqxxUtils.getProvinceIn(db, TABLE_NAME_P);
			db.close();
			db=null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public  void initCityMap() {
		try {
			DqxxUtils.copyDB(context, DBNAME);
			if (db == null) {
				db = activity.openOrCreateDatabase(activity.getFilesDir()
						.getAbsolutePath()
						+ "/"
						+ DBNAME,
						SQLiteDatabase.OPEN_READWRITE, null);
			}
			// Loads only the cities whose parent is sheng_id, so the province popup must set it
			// first.
			list=DqxxUtils.getCityIn(db, TABLE_NAME_C,sheng_id);
			db.close();
			// Resetting to null lets the next call's null check reopen the closed handle.
			db=null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public  void initCountryMap() {
		try {
			DqxxUtils.copyDB(context, DBNAME);
			if (db == null) {
				db = activity.openOrCreateDatabase(activity.getFilesDir()
						.getAbsolutePath()
						+ "/"
						+ DBNAME,
						SQLiteDatabase.OPEN_READWRITE, null);
			}
			// Loads the counties of shi_id. An empty result is handled by the county case in
			// onClick.
			list=DqxxUtils.getAreaIn(db, TABLE_NAME_A, shi_id);
			db.close();
			db=null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
