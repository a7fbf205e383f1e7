/*
 * dialog for choosing one red envelope for a purchase. setData posts the user, product and amount,
 * decodes the "safejson" reply into the list, and preselects the usable envelope with the given
 * id. Tapping a row's selector toggles that row. The bottom text hands the selected envelope, or
 * null, to the listener and then hides the dialog.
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
import kjkj.zhaocai.wealth.tools.EnvelopeData;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectEnvelopeDialog extends PageDialog {
	private OnItemChangeListener mListener;

	private TextView envelopeTop;
	private ListView listView;

	private RedAdapter mAdapter;
	/**
	 * filled in place by the response, so the adapter created in setData sees the new rows after
	 * update
	 */
	private List<EnvelopeData> datalist;

	public SelectEnvelopeDialog(PageSingle pageToken) {
		super(pageToken);

		// outside taps do not close it; the bottom text hides it only when a listener is set
		setCloseTouchOutSide(false);

		setContentView(R.layout.dialog_envelope_select);

		LinearLayout envelopeLayout = (LinearLayout) findViewById(R.id.envelopeLayout);

		int marginHorizon = 40;
		int width = getContext().getResources().getDisplayMetrics().widthPixels - marginHorizon * 2;
		int height = getContext().getResources().getDisplayMetrics().heightPixels;
		int baseWidth = 520, baseHeight = 707;
		int changeWidth = baseWidth, changeHeight = baseHeight;

		// scale the dialog from its 520x707 design size to the screen width
		changeHeight = width * changeHeight / changeWidth;
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		param.leftMargin = marginHorizon;
		param.rightMargin = marginHorizon;
		param.width = width;
		param.height = changeHeight;
		param.gravity = Gravity.CENTER;
		envelopeLayout.setLayoutParams(param);

		envelopeTop = (TextView) findViewById(R.id.envelopeTop);
		listView = (ListView) findViewById(R.id.listView);
		TextView envelopeDown = (TextView) findViewById(R.id.envelopeDown);
		baseWidth = 520;
		baseHeight = 81;

		// the top and bottom bars take 81 and the list 545 of the 707 design units, so with width
		// 1000 they get 155, 155 and 1048 pixels
		changeHeight = width * baseHeight / baseWidth;
		LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(width, height);
		topParam.width = width;
		topParam.height = changeHeight;
		envelopeTop.setLayoutParams(topParam);
		envelopeDown.setLayoutParams(topParam);

		changeHeight = width * 545 / baseWidth;
		LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(width, height);
		listParam.width = width;
		listParam.height = changeHeight;
		listView.setLayoutParams(listParam);

		envelopeDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// without a listener the tap does nothing, not even hide
				if (mListener != null) {
					EnvelopeData cData = null;
					if (datalist != null) {
						for (EnvelopeData object : datalist) {
							if (object.selected) {
								// there is no break, so the last selected entry wins, though
								// checkIsSelect leaves at most one selected
								cData = object;
							}
						}
					}
					// cData is null when nothing is selected or no list is set
					mListener.onPickChange(cData);
					hide();
				}
			}
		});

	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mListener = listener;
	}

	public void setDatalist(List<EnvelopeData> list) {
		datalist = list;

		if (mAdapter != null) {
			mAdapter.update(datalist);
		}
	}

	public void setData(UserData mUser,int productid,int amount,final int hongbaoid){
		envelopeTop.setText("红包加载中...");

		// a fresh empty list and adapter are bound before the request, so earlier rows are cleared
		// while loading
		datalist = new ArrayList<EnvelopeData>();
		mAdapter = new RedAdapter(getLayoutInflater(),datalist);
		listView.setAdapter(mAdapter);

		JSONObject json = new JSONObject();
		try {
			json.put("userid",mUser.getUserId());
			json.put("productid",productid);
			json.put("amount",amount);
		}catch(Exception e){
			e.printStackTrace();
		}

		// both callbacks go to onPtoPurchaseResult; an error passes null, which fails parsing and
		// so shows the load-failure message
		HttpRequest.getInstance().executePost(true,"http://service.example//index.php?m=Newthirdone&a=selectHongbao",json,new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String response) {
				onPtoPurchaseResult(response, hongbaoid);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onPtoPurchaseResult(null, hongbaoid);
			}
		});

	}


	private void onPtoPurchaseResult(String resposne,int hongbaoid){
		// stays -1 unless the payload decodes and carries error_code, so any failure before that
		// point takes the error branch
		int error_code = -1;
		String message;
		try{
			JSONObject object = new JSONObject(resposne);
			String safejson = (String)object.get("safejson");

			safejson = SafeEncode.decodeZhaocai(safejson);

			JSONObject json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			message = json.getString("message");

			JSONArray array = error_code == 0 ? json.getJSONArray("hongbao") : new JSONArray();
			int length = array.length();
			JSONObject child;
			for(int i =0;i<length ;i++){
				child = array.getJSONObject(i);
				// isselect == 1 marks an envelope the user may pick; selected is local state set
				// below
				datalist.add(new EnvelopeData(child.getInt("id"),child.getInt("amount"),child.getInt("buyamount"),child.getString("title"),child.getInt("isselect")));
			}


		}catch(Exception e){
			e.printStackTrace();
			// a null response means the request failed; anything else that throws is treated as a
			// parse failure
			if(resposne == null){
				message = "数据加载异常" ;
			}else{
				message = "数据解析异常";
			}
		}

		if (error_code == 0){
			for(EnvelopeData object : datalist){
				// preselect only a usable envelope with the requested id, so hongbaoid 7 with
				// isselect 0 leaves nothing selected
				if(object.id == hongbaoid && object.isselect == 1) {
					object.selected = true;
				}
			}

			// setData always creates the adapter first, so the else branch is the usual one
			if (mAdapter == null) {
				mAdapter = new RedAdapter(getLayoutInflater(),datalist);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.update(datalist);
			}
			envelopeTop.setText("选择红包");
		}else{
			envelopeTop.setText(message);
		}

	}


	@Override
	public void show() {
		// binds here only when setDatalist supplied a list before any setData or show
		if (mAdapter == null && datalist != null) {
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			mAdapter = new RedAdapter(inflater, datalist);
			listView.setAdapter(mAdapter);
		}

		super.show();
	}
	class RedAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<EnvelopeData> list;

		public RedAdapter(LayoutInflater inflater,
				List<EnvelopeData> datalist) {
			this.inflater = inflater;
			list = datalist;
		}

		public void update(List<EnvelopeData> datalist) {
			list = datalist;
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_dialog_envelope, null);
			}

			final EnvelopeData data = list.get(position);
			TextView dialogText = (TextView) convertView
					.findViewById(R.id.dialogText);
			// unusable envelopes are drawn in light gray and usable ones near black
			dialogText.setTextColor(data.isselect == 1 ? 0xff030303
					: 0xffdddddd);
			dialogText.setText(data.title);

			final ImageView dialogSelect = (ImageView) convertView
					.findViewById(R.id.dialogSelect);
			dialogSelect.setSelected(data.isselect == 1 ? data.selected
					: false);
			dialogSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data.isselect == 1){
						checkIsSelect(data);
					}else{
						Toast.makeText(getContext(),"该红包不可用",Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}

	// toggles the given envelope and clears every other selection
	private void checkIsSelect(EnvelopeData envelopeData){
		// with A selected, tapping A leaves none selected, while tapping B selects B and clears A
		for(EnvelopeData object : datalist){
			if(object.id == envelopeData.id){
				object.selected = !envelopeData.selected;
			}else{
				object.selected = false;
			}
		}
		mAdapter.update(datalist);
	}

	public static interface OnItemChangeListener {
		public void onPickChange(EnvelopeData data);
	}

}
