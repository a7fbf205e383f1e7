/*
 * Shows the signed-in user's messages, loaded from the server one page at a time, and lets the
 * user delete one message from its row or pick several in a selection mode and delete them
 * together. onBuild wires the views and calls switchMenu, which either shows a not-logged-in
 * placeholder or starts requestAllmessage; onAllMsgResult decodes the reply into datalist, and
 * MessageAdapter holds that same list. The title bar has two modes, normal and selection, kept as
 * TitelTab flags and applied by changeTitle. onBuild must run before any handler, since it creates
 * datalist, blockDialog and syncObjec, and mAdapter exists only after a successful load that
 * returned at least one message.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.SwipeListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListPage extends PageSingle {

	boolean account=false;
	private LoadingDialog blockDialog;
	/**
	 * Lock held both while a list request is issued and while its result is handled, so the two
	 * never interleave.
	 */
	Object syncObjec;
	ImageView appBack=null;;
	TextView selectAll = null;
	TextView deleteAll = null;
	TextView okAll=null;
	SwipeListView listView = null;
	LinearLayout nullLayout=null;
	ImageView loadImage = null;

	List<MessageObject> datalist = null;
	MessageAdapter mAdapter = null;
	TitelTab titleTab = null;

	/**
	 * Page number of a refresh; a result for this page clears datalist before the new items are
	 * appended.
	 */
	final int PAGE_FROM= 1;
	final int PAGE_SIZE = 5;

	/**
	 * curr_page is the last page loaded with success, and load_page is the page of the newest
	 * request; a result whose page differs from load_page is dropped as stale.
	 */
	int curr_page = 0;
	int load_page = 0;
	/**
	 * The list request in flight, cancelled before a new one is sent.
	 */
	HttpSubtask mRequest = null;
	/**
	 * Makes the loading animation show only on the first refresh; any list result clears it.
	 */
	boolean isFirst = true;

	class MessageObject{
		boolean isSelect = false;
		/**
		 * 1 is a normal row and 2 a row in selection mode that shows its select toggle.
		 */
		int itemType = 1;
		String title;
		String dealdate;
		int id;
		public MessageObject(int id,String title,String dealdate) {
			this.id = id;
			this.title = title;
			this.dealdate = dealdate;
		}
	}
	
	class MessageAdapter extends BaseAdapter{
		
		LayoutInflater inflater;
		List<MessageObject> datalist;
		public MessageAdapter(LayoutInflater inflater,List<MessageObject> datalist){
			this.inflater = inflater;
			this.datalist = datalist;
		}
		
		public void updataData(List<MessageObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		public int getCount() {return datalist.size();}
		
		/**
		 * Returns null for rows in selection mode, so callers get an item only for normal rows.
		 */
		public Object getItem(int position) {
			MessageObject result = null;
			if(datalist.get(position).itemType == 1){
				result = datalist.get(position);
			}
			return result;
		}
		
		public long getItemId(int position) {return position;}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled views are reused as they are; the listeners below are set again on every
			// bind so each closure holds the message now shown in this row.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_message_list, null);
			}
			ImageView isSelect = (ImageView) convertView.findViewById(R.id.isSelect);
			TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
			TextView timeText = (TextView) convertView.findViewById(R.id.timeText);//显示时间的控件
			Button delete_msgBtn = (Button) convertView.findViewById(R.id.deleteBtn);
			final MessageObject msg = datalist.get(position);
			titleText.setText(msg.title);
			timeText.setText(msg.dealdate);
			delete_msgBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deletes just this message, with type 2 and kind 3.
					requestDeleteToday(msg, 2, 3);
				}
			});
			isSelect.setVisibility(msg.itemType == 2 ? View.VISIBLE :View.GONE);
			isSelect.setSelected(msg.isSelect);
			isSelect.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					checkChanged(msg);
					
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Flips one message's selection, then sets the header label to cancel when every message is
	 * selected and back to select all otherwise.
	 */
	private void checkChanged(MessageObject data) {
		data.isSelect = !data.isSelect;
		mAdapter.notifyDataSetChanged();
		boolean isAll = true;
		for (MessageObject msg : datalist) {
			if(!msg.isSelect){
				isAll = false;
			}
		}
		selectAll.setText(isAll?"取消":"全选");
	}

	/**
	 * Sends a single-message delete and keeps the blocking dialog up until onDeleteResult hides
	 * it; if params cannot be filled, the error is printed and the request is still sent.
	 */
	private void requestDeleteToday(final MessageObject item,final int type,final int kindid){
		blockDialog.show();
		App app = (App) getApplication();
		JSONObject params = new JSONObject();
		UserData user = app.getUserData();
		try {
			params.put("userid", user.getUserId());
			params.put("token", user.getUserToken());
			params.put("id", item.id);
			params.put("kind", kindid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false,
				"https://api.example/index.php?m=newtoday&a=deletesome", params, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String jsonStr) {
						onDeleteResult(jsonStr,item,type);
					}
					@Override
					public void onErrorResult(String errorMsg) {
						onDeleteResult(null,item,type);
					}
				});
		
	}

	/**
	 * Reads the plain reply, not a safejson one; success 0 removes the item, and 1 means no
	 * permission. If parsing fails, success stays -1, so the default branch shows a network or
	 * JSON error string, chosen by whether jsonStr was null.
	 */
	public void onDeleteResult(String jsonStr,MessageObject item,int type) {
		blockDialog.hide();
		int success = -1;
		String reason;
		try {
			JSONObject jsonobj = new JSONObject(jsonStr);
			success = jsonobj.getInt("success");
			reason = jsonobj.getString("reason");
		} catch (Exception e) {
			e.printStackTrace();
			reason = getResources().getString(jsonStr == null ? R.string.network_falied : R.string.json_falied);
		}
		switch (success) {
		case 0:
			datalist.remove(item);
			// Once the last message is gone, the list is swapped for the empty placeholder with
			// its icon shown.
			if(datalist.size() > 0){
				mAdapter.updataData(datalist);
			}else{
				listView.setVisibility(View.GONE);
				nullLayout.setVisibility(View.VISIBLE);
				nullLayout.getChildAt(0).setVisibility(View.VISIBLE);
				TextView text = (TextView) nullLayout.getChildAt(1);
				nullLayout.setEnabled(true);
				text.setText("亲,暂无消息哦");
			}
			break;
		case 1:
			doToast("您没有权限进行删除");
			break;
		default:
			doToast(reason);
			break;
		}
		
	}

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.message_list_page);
		// Created here, before switchMenu, because the request path and its result handlers use
		// both objects.
		blockDialog = new LoadingDialog(MessageListPage.this);
		syncObjec = new Object();

		datalist = new ArrayList<MessageObject>();
		appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
			
		});

		selectAll = (TextView) findViewById(R.id.selectAll);
		deleteAll = (TextView) findViewById(R.id.deleteAll);
		okAll=(TextView) findViewById(R.id.okAll);
		listView = (SwipeListView) findViewById(R.id.listView);
		nullLayout=(LinearLayout) findViewById(R.id.nullLayout);
		loadImage = (ImageView) findViewById(R.id.loadImage);

		// Normal mode: back and delete shown, select-all and confirm hidden.
		titleTab = new TitelTab(true,true,false,false);
		changeTitle(titleTab);

		deleteAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Enters selection mode by marking every row as itemType 2; with no messages it
				// only toasts, and changeTitle then reapplies the unchanged flags.
				if (datalist.size()>0){
					titleTab.BackPage=false;
					titleTab.DeleteImage=false;
					titleTab.SeleteText=true;
					titleTab.OkText=true;
					for(MessageObject data : datalist){
						data.itemType = 2;
					}
					mAdapter.notifyDataSetChanged();
				} else {
					doToast("暂无消息，无法删除");
				}
				changeTitle(titleTab);
			}
		});

		//selectAll完成按钮全选的数据源的刷新
		selectAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The label is read before it flips, so the loop acts on the old text: select all
				// marks every message selected, cancel clears them all, and any other text changes
				// nothing.
				String text = selectAll.getText().toString();
				if(text.equals("全选")){
					selectAll.setText("取消");
				}else if(text.equals("取消")){
					selectAll.setText("全选");
				}

				for (MessageObject msg : datalist) {
					if(text.equals("全选")) {
						msg.isSelect = true;
					} else if(text.equals("取消")) {
						msg.isSelect = false;
					}
				}
				mAdapter.notifyDataSetChanged();
			}});
		
		okAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Joins the ids of the selected messages with commas, e.g. ids 7 and 12 give
				// "7,12".
				StringBuilder sb = new StringBuilder();
				int size = 0;
				// The flags are set to normal mode here but applied at once only when nothing is
				// selected; otherwise onDelAllResult applies them after the server accepts the
				// delete.
				titleTab.BackPage=true;
				titleTab.DeleteImage=true;
				titleTab.SeleteText=false;
				titleTab.OkText=false;
				for (MessageObject msg : datalist) {
					if(msg.isSelect){
						if(size>0){
							sb.append(",");
						}
						sb.append(msg.id);
						size++;
					}
				}
				// With nothing selected, selection mode ends on the device alone and no request is
				// sent.
				if(sb.toString().equals("")){
					changeTitle(titleTab);
					for (MessageObject msg : datalist) {
						msg.itemType = 1;
					}
					mAdapter.notifyDataSetChanged();
				} else {
					setDeleteAll(2, sb.toString(), titleTab);
				}
			}
		});

		switchMenu();
	}

	private void changeTitle(TitelTab titleTab) {
		appBack.setVisibility(titleTab.BackPage?View.VISIBLE	:View.GONE);
		selectAll.setVisibility(titleTab.SeleteText?View.VISIBLE	:View.GONE);
		deleteAll.setVisibility(titleTab.DeleteImage?View.VISIBLE:View.GONE);
		okAll.setVisibility(titleTab.OkText?View.VISIBLE:View.GONE);
	}

	public void switchMenu() {
		App app = (App) getApplication();
		UserData user = app.getUserData();
		// With no user data, a not-logged-in message shows with the icon hidden and the
		// placeholder disabled.
		if (user == null) {
			listView.setVisibility(View.GONE);
			nullLayout.setVisibility(View.VISIBLE);
			nullLayout.getChildAt(0).setVisibility(View.GONE);
			TextView text = (TextView) nullLayout.getChildAt(1);
			nullLayout.setEnabled(false);
			text.setText("亲，还没有登录!");
		} else {
			requestAllmessage(true);
		}
	}

	private void requestAllmessage(boolean reflesh) {
		synchronized (syncObjec) {
			// The animation starts only for the first refresh; later loads run without it.
			if(reflesh && isFirst){
				AnimationDrawable loadAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
				loadImage.setImageDrawable(loadAnim);
				loadImage.setVisibility(View.VISIBLE);
				loadAnim.start();
			}
			if(mRequest != null){
				mRequest.cancle();
			}
			// A refresh asks for page 1; otherwise the next page, e.g. curr_page 3 gives 4. taskid
			// keeps this value so the listener can tell whether its reply is still the newest.
			final int taskid = load_page =  reflesh?1:curr_page+1;
			
			JSONObject params = new JSONObject();
			App app = (App) getApplication();
			UserData user = app.getUserData();
			try {
				params.put("userid", user.getUserId());
				params.put("token", user.getUserToken());
				params.put("pageno", load_page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRequest = HttpRequest.getInstance().executePost(true,
					"https://api.example//index.php?m=Newthirdtwo&a=newsIndex", params, new HttpRequest.ResultListener() {
						@Override
						public void onRightResult(String jsonStr) {
							// Both callbacks take the same lock as the request code, so a reply is
							// not handled while a newer request is being set up.
							synchronized (syncObjec) {
								onAllMsgResult(jsonStr,taskid);								
							}
						}
						@Override
						public void onErrorResult(String errorMsg) {
							synchronized (syncObjec) {
								onAllMsgResult(null,taskid);								
							}
						}
					});
		}
	}

	public void onAllMsgResult(String jsonStr,int taskid) {
		// The animation is hidden for every reply, stale or not.
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		isFirst = false;
 

		if (taskid == load_page) {
			String message = "";
			int erroe_code = -1;
			try {
				JSONObject jsonobj = new JSONObject(jsonStr);
				String safejson = jsonobj.getString("safejson");
				// The payload is in the safejson field and must pass through
				// SafeEncode.decodeZhaocai before it can be parsed.
				safejson = SafeEncode.decodeZhaocai(safejson);
				JSONObject msgjson = new JSONObject(safejson);
				erroe_code = JSONUtils.getJSONInt(msgjson, "error_code");
				message = JSONUtils.getJSONString(msgjson, "message");
				switch (erroe_code) {
					case 0:
						// Only a page-1 reply replaces the list; other pages append.
						if (taskid == PAGE_FROM)
							datalist.clear();
						String JArray = JSONUtils.getJSONArrayText(msgjson, "news");
						JSONArray json = new JSONArray(JArray);
						for (int i = 0, len = json.length(); i < len; i++) {
							JSONObject data = json.getJSONObject(i);
							MessageObject item = new MessageObject(JSONUtils.getJSONInt(data, "id"),
									JSONUtils.getJSONString(data, "title"),
									JSONUtils.getJSONString(data, "dealdate"));
							datalist.add(item);
						}

						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getResources().getString(jsonStr == null ? R.string.network_falied : R.string.json_falied);
			}

			switch (erroe_code) {
				case 0:
					if (datalist.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						nullLayout.setVisibility(View.GONE);
						// The adapter is created on the first non-empty reply and refreshed on
						// later ones.
						if (mAdapter == null) {
							mAdapter = new MessageAdapter(getLayoutInflater(), datalist);
							listView.setAdapter(mAdapter);
						} else {
							mAdapter.updataData(datalist);
						}
					} else {
						listView.setVisibility(View.GONE);
						nullLayout.setVisibility(View.VISIBLE);
						nullLayout.getChildAt(0).setVisibility(View.VISIBLE);
						TextView text = (TextView) nullLayout.getChildAt(1);
						nullLayout.setEnabled(true);
						text.setText("亲,暂无消息哦");
					}
					// The page counter moves forward only on success, so a failed load retries the
					// same page.
					curr_page = load_page;
					break;
				default:
					// Error code 2 clears the stored user token before the message is shown.
					if (erroe_code == 2) {
						App app = (App) getApplication();
						app.setUserToken(null);
					}
					doToast(message);
					nullLayout.setVisibility(View.VISIBLE);
					nullLayout.getChildAt(0).setVisibility(View.GONE);
					TextView text = (TextView) nullLayout.getChildAt(1);
					nullLayout.setEnabled(true);
					text.setText(message);
					break;
			}
		}
	}


	/**
	 * Sends the comma-separated ids for deletion; titleTab is passed along so normal mode is
	 * restored only once the server agrees.
	 */
	private void setDeleteAll(final int kind, String deleteids, final TitelTab titleTab) {
		blockDialog.show();

		App app = (App) getApplication();
		JSONObject params = new JSONObject();
		UserData user = app.getUserData();
		try {
			params.put("userid", user.getUserId());
			params.put("token", user.getUserToken());
			params.put("kind", kind);
			params.put("ids", deleteids);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,
				"https://api.example/index.php?m=Account&a=deleteMessages", params, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String jsonStr) {
						onDelAllResult(jsonStr,kind, titleTab);
					}
					@Override
					public void onErrorResult(String errorMsg) {
						onDelAllResult(null,kind, titleTab);
					}
				});
	}


	public void onDelAllResult(String jsonStr,int kind, TitelTab titleTab) {
		blockDialog.hide();
		JSONObject jsonobj;
		int success = -1;
		String message;
		try {
			// A byte-order mark is stripped first, since it would stop the JSON from parsing.
			jsonobj = new JSONObject(JSONUtils.removeBOM(jsonStr));
			String safejson = (String) jsonobj.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);

			jsonobj = new JSONObject(safejson);
			success = jsonobj.getInt("error_code");
			message = jsonobj.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(jsonStr == null ? R.string.network_falied : R.string.json_falied);
		}

		switch (success) {
			case 0:
				changeTitle(titleTab);
				// Walks from the end so a removal does not shift the rows still to be checked;
				// e.g. with selected rows at 1 and 3, row 3 goes first and row 1 is still at 1.
				for (int i = datalist.size()-1; i >= 0; i--) {
					MessageObject msg=datalist.get(i);
					if (msg.isSelect) {
						datalist.remove(msg);
					}
				}
				if (datalist.size() > 0) {
					// Survivors go back to normal rows, since selection mode ends here.
					for (MessageObject object : datalist) {
						object.itemType = 1;
					}

					mAdapter.updataData(datalist);
				} else{
					listView.setVisibility(View.GONE);
					nullLayout.setVisibility(View.VISIBLE);
					nullLayout.getChildAt(0).setVisibility(View.VISIBLE);
					TextView text = (TextView) nullLayout.getChildAt(1);
					nullLayout.setEnabled(true);
					text.setText("亲,暂无消息哦");
				}
				break;
			default:
				// Error code 2 gets no toast; on any failure the rows stay in selection mode and
				// the title is left unchanged.
				if(success != 2){
					doToast(message);
				}
				break;
		}
	}

	@Override
	public void onClose(){
		// Always closes with RESULT_OK and no extra data.
		setResult(RESULT_OK,null);
	}

	/**
	 * Visibility flags for the four header controls, applied by changeTitle.
	 */
	class TitelTab{
		boolean BackPage = false;
		boolean DeleteImage = false;
		boolean SeleteText = false;
		boolean OkText = false;
		public TitelTab(boolean BackPage,boolean DeleteImage,boolean SeleteText,boolean OkText){
			this.BackPage = BackPage;
			this.DeleteImage = DeleteImage;
			this.SeleteText = SeleteText;
			this.OkText = OkText;
		}
	}
}
