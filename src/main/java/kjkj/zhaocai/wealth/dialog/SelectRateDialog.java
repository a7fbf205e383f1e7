/*
 * Shows a list of rate entries fetched from a POST request, lets the user tick at most one usable
 * entry, and hands the ticked entry to a listener when the bottom button is pressed. setData
 * clears the list, installs an empty adapter and posts userid and productid. Success and failure
 * both end in onRateResult, which decodes the reply's safejson field, appends entries to datalist
 * and preselects the one whose id equals rateid. The dialog, RedAdapter and checkIsSelect all
 * share datalist, and each change is redrawn through the adapter's update. Every section is sized
 * from the screen width so the dialog keeps a fixed shape.
 */
package kjkj.zhaocai.wealth.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.tools.RateData;
import kjkj.zhaocai.wealth.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectRateDialog extends PageDialog {

	private ListView listView;
	private TextView rateTop;
	private RedAdapter mAdapter;
	private List<RateData> datalist;
	private OnItemRateListener mListener;
	public SelectRateDialog(PageSingle pageToken) {
		super(pageToken);
		this.setCloseTouchOutSide(false);
		this.setContentView(R.layout.dialog_rate_select);
		LinearLayout rateLayout = (LinearLayout)this.findViewById(R.id.rateLayout);
		rateTop = (TextView) this.findViewById(R.id.rateTop);
		listView = (ListView) this.findViewById(R.id.listView);
		View downLayout1 = this.findViewById(R.id.downLayout1);
		TextView rateDown = (TextView) this.findViewById(R.id.rateDown);
		View downLayout2 = this.findViewById(R.id.downLayout2);
		
		// Sizes use a 522-wide design scale mapped onto the screen width minus 40 px on each side.
		// For example, on a 1080 px screen, width is 1000 and the container height is 1000*707/522
		// = 1354 with integer division.
		int realMargin = 40;
		int realWidth = 522;
		int realHeight = 707;
		int width = getContext().getResources().getDisplayMetrics().widthPixels - realMargin * 2;
		int height = getContext().getResources().getDisplayMetrics().heightPixels;
		
		int rateWidth = width;
		int rateHeight = width * realHeight / realWidth;
		// The width and height passed to the constructor are replaced below, so only the margins,
		// the final size and the gravity take effect.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		param.leftMargin = realMargin;
		param.rightMargin = realMargin;
		param.width = rateWidth;
		param.height = rateHeight;
		param.gravity = Gravity.CENTER;
		rateLayout.setLayoutParams(param);
		
		// realHeight is reused for each section on the same scale: header 80, list 507, two
		// spacers of 20 and button 80, which add up to the container's 707. With width 1000 this
		// gives a header of 153, a list of 971 and spacers of 38.
		realHeight = 80;
		int topWidth = width;
		int topHeight = realHeight * width / realWidth;
		LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(width, height);
		topParam.width = topWidth;
		topParam.height = topHeight;
		rateTop.setLayoutParams(topParam);
		
		realHeight = 507;
		int listWidth = width;
		int listHeight = realHeight * width / realWidth;
		LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(width, height);
		listParam.width = listWidth;
		listParam.height = listHeight;
		listView.setLayoutParams(listParam);
		
		realHeight = 20;
		int down1Width = width;
		int down1Height = realHeight * width / realWidth;
		LinearLayout.LayoutParams downParam1 = new LinearLayout.LayoutParams(width, height);
		downParam1.width = down1Width;
		downParam1.height = down1Height;
		downLayout1.setLayoutParams(downParam1);
		
		realHeight = 20;
		int down2Width = width;
		int down2Height = realHeight * width / realWidth;
		LinearLayout.LayoutParams downParam2 = new LinearLayout.LayoutParams(width, height);
		downParam2.width = down2Width;
		downParam2.height = down2Height;
		downLayout2.setLayoutParams(downParam2);
		
		realHeight = 80;
		int rate_downWidth = width;
		int rate_downHeight = realHeight * width / realWidth;
		LinearLayout.LayoutParams rateDownParam = new LinearLayout.LayoutParams(width, height);
		// The button is 60 px narrower than the other sections.
		rateDownParam.width = rate_downWidth - 60;
		rateDownParam.height = rate_downHeight;
		rateDown.setLayoutParams(rateDownParam);
		// Nothing happens unless a listener is set, and the dialog then stays open. Otherwise the
		// last entry flagged selected is reported, or null if none is ticked or no list exists,
		// and the dialog hides.
		rateDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null){
					RateData data = null;
					if (datalist != null){
						for(RateData object : datalist){
							if(object.selected) data = object;
						}
					}
					mListener.onRateChange(data);
					hide();
				}
			}
		});
	}
	
	public interface OnItemRateListener{
		public void onRateChange(RateData rate);
	}
	
	/**
	 * The listener is read only when the bottom button is clicked, so it can be set at any time
	 * before then.
	 */
	public void setRateItemChangeListener(OnItemRateListener mListener){
		this.mListener = mListener;
	}
	
	/**
	 * If no adapter exists yet, show() builds one from this list.
	 */
	public void setDatalist(List<RateData> datalist) {
		this.datalist = datalist;
		if (mAdapter != null){
			mAdapter.update(datalist);
		}
	}
	/**
	 * A fresh list and adapter are installed before the request, so entries from an earlier call
	 * disappear while loading. rateid is the entry to preselect once the reply arrives.
	 */
	public void setData(UserData mUser,final int productid,final int rateid) {
		rateTop.setText("红包加载中...");
		datalist = new ArrayList<RateData>();
		mAdapter	= new RedAdapter(getLayoutInflater(),datalist);
		listView.setAdapter(mAdapter);
		
		final String url = "https://api.example//index.php?m=Newthirdone&a=selectjiaxiquan";
		JSONObject json = new JSONObject();
		try {
			json.put("userid", mUser.getUserId());
			json.put("productid", productid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An error passes null as the reply. error_code is set only when a reply parses, so a
		// failed request leaves it at -1 and ends in the message branch.
		HttpRequest.getInstance().executePost(true,url,json,new HttpRequest.ResultListener() {
			
			@Override
			public void onRightResult(String response) {
				onRateResult(response,rateid);
			}
			
			@Override
			public void onErrorResult(String errorMsg) {
				onRateResult(null,rateid);
			}
		});
	}

	/**
	 * error_code starts at -1 so any parse failure takes the error path. The jiaxi array is read
	 * only for code 0, and any other code gives no entries and shows the reply's message.
	 */
	private void onRateResult(String resposne,int rateid) {
		int error_code	= -1;
		String message	= "";
		try {
			String safejson = (String) new JSONObject(resposne).get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			error_code	= json.getInt("error_code");
			message		= json.getString("message");
			
			JSONArray array = error_code == 0 ? json.getJSONArray("jiaxi") : new JSONArray();
			int length = array.length();
			for(int i=0;i<length;i++){
				JSONObject child = array.getJSONObject(i);
				datalist.add(new RateData(
						JSONUtils.getJSONInt(child, "id"),
						JSONUtils.getJSONDouble(child,"amount"),
						JSONUtils.getJSONString(child,"title"),
						JSONUtils.getJSONInt(child,"is_select")
				));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null reply gets the load-failure text, and any other unparsable reply gets the
			// parse-failure text.
			if(resposne == null){
				message = "数据加载异常";
			}else{
				message = "数据解析异常";
			}
		}
		
		if(error_code == 0){
			// Preselects only usable entries matching rateid; the adapter never shows unusable
			// entries as ticked.
			for(RateData object : datalist){
				if(object.id == rateid && object.is_select == 1){
					object.selected = true;
				}
			}
			if (mAdapter == null){
				mAdapter = new RedAdapter(getLayoutInflater(),datalist);
				listView.setAdapter(mAdapter);
			}else{
				mAdapter.update(datalist);
			}
			rateTop.setText("选择加息劵");
		}else{
			rateTop.setText(message);
		}
	}
	
	@Override
	public void show() {
		// An adapter is built here only when none exists and a list was supplied through
		// setDatalist.
		if(mAdapter == null && datalist != null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			mAdapter = new RedAdapter(inflater,datalist);
			listView.setAdapter(mAdapter);
		}
		super.show();
	}
	
	/**
	 * The adapter keeps the list reference it was given. getItem and getItemId return fixed
	 * values, and getView reads the list directly.
	 */
	class RedAdapter extends BaseAdapter{

		LayoutInflater inflater;
		List<RateData> list;
		public RedAdapter(LayoutInflater inflater,List<RateData> datalist){
			this.inflater = inflater;
			this.list = datalist;
		}
		public void update(List<RateData> datalist){
			this.list = datalist;
			notifyDataSetChanged();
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
			// Rows are recycled, so every call below resets the colour, text, tick state and click
			// handler to keep a row from showing its previous entry.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_dialog_rate, null);
			}
			final RateData data = list.get(position);
			TextView dialogText = (TextView)convertView.findViewById(R.id.dialogText);
			//0:不可用     1:可用
			dialogText.setTextColor(data.is_select == 1 ? 0xff030303 : 0xffdddddd);
			// For example, amount 1.5 shows as 加1.5% followed by tab padding and the title.
			dialogText.setText("加"+data.amount+"%\t\t\t\t"+data.title);
			
			ImageView dialogSelect = (ImageView) convertView.findViewById(R.id.dialogSelect);
			// Unusable entries always show unticked, even when their selected flag is true.
			dialogSelect.setSelected(data.is_select == 1 ? data.selected : false);
			dialogSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data.is_select == 1){
						checkIsSelect(data);
					}else{
						Toast.makeText(getContext(), "该加息劵不可用", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Flips the tapped entry and clears every other one, so at most one stays selected. Tapping an
	 * already ticked entry leaves none selected. Entries are matched by id, not by reference.
	 */
	private void checkIsSelect(RateData data) {
		for(RateData object:datalist){
			if(object.id == data.id){
				object.selected = !data.selected;
			}else{
				object.selected = false;
			}
		}
		mAdapter.update(datalist);
	}
}
