/*
 * Shows a three-tab pager of practice records, where each tab is a list that a ListEntity fills
 * page by page from a POST endpoint. onBuild wires the back button, the tab headers and a
 * PagerView whose CardAdapter supplies each page's view. getPage builds a new ListEntity for that
 * page's type id; the entity binds the list, starts the first request and opens HuiZiDanPage for a
 * tapped row. Each ListEntity guards its paging counters, pending task and row list with netLock,
 * and parseResult turns the decoded reply into DataObject rows that ListAdapter shows.
 */
package kjkj.zhaocai.wealth.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.AutoFreshList;
import kjkj.zhaocai.wealth.widget.PagePlace;
import kjkj.zhaocai.wealth.widget.PagerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperienceRecord extends PageSingle {

	PagerView pageview;
	int id_array[];
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.experience_record);
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		
		// Maps pager position to the typeid sent to the server: position 0 asks for type 1,
		// position 1 for type 2 and position 2 for type 3. Its length must cover pageSize, because
		// getPage indexes it by position.
		id_array = new int[]{1,2,3};
		
		PagePlace pagePlace = (PagePlace) findViewById(R.id.pagePlace);
		pageview = (PagerView) findViewById(R.id.pageview);
		pageview.setPlaceView(pagePlace);
		pageview.setAdapter(new CardAdapter(getLayoutInflater()));
		
		View page_tab1 = findViewById(R.id.page_tab1);
		page_tab1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The tab headers jump the pager to the fixed positions 0, 1 and 2, matching the
				// three pages that pageSize reports.
				pageview.moveToPosition(0);
			}
		});
		
		View page_tab2 = findViewById(R.id.page_tab2);
		page_tab2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pageview.moveToPosition(1);
			}
		});
		
		View page_tab3 = findViewById(R.id.page_tab3);
		page_tab3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pageview.moveToPosition(2);
			}
		});
	}
	
	class CardAdapter implements PagerView.PageAdapter {
		LayoutInflater inflater;
		public CardAdapter(LayoutInflater inflater) {
			super();
			this.inflater = inflater;
		}
		
		@Override
		public int pageSize() {
			return 3;
		}

		@Override
		public View getPage(int position, View convertView) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_experience_page, null);
			}
			// A new ListEntity is made on every call, so even a reused view starts with no rows,
			// no adapter and reset page counters, and bindView immediately requests the first
			// page.
			ListEntity controler = new ListEntity(id_array[position]);
			controler.bindView(convertView);
			return convertView;
		}

		@Override
		public void recycle(int position, View oldView) {
			// Clears the list's adapter when a page leaves the pager, so the recycled view shows
			// no stale rows until its next ListEntity sets a new adapter on its first result.
			AutoFreshList freshlist = (AutoFreshList) oldView
					.findViewById(R.id.freshlist);
			freshlist.setAdapter(null);
		}
		
	}
	
	class ListEntity implements AutoFreshList.OnFreshListener {
		
		ListAdapter mAdapter;
		int type_id;
		
		public ListEntity(int type_id) {
			super();
			this.type_id = type_id;
			netLock = new Object();
			offset = 1;
			current = offset -1;
			datalist = new ArrayList<ExperienceRecord.DataObject>();
		}
		
		AutoFreshList listview;
		TextView errorText;
		
		public void bindView(View child) {
			listview = (AutoFreshList)child.findViewById(R.id.freshlist);
			errorText = (TextView) child.findViewById(R.id.errorText);
			listview.setOnFreshListener(this);
			// Loading is shown before requestList(true), so the first load runs as a fresh request
			// that clears and replaces the rows.
			listview.noticeStartFresh("正在加载数据");
			listview.showLoading();
			requestList(true);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Ignores a position beyond the loaded rows; the row's caozuoid is the only
					// value passed on to HuiZiDanPage.
					if(datalist.size() > position) {
						DataObject data = datalist.get(position);
						PageIntent intent = new PageIntent(ExperienceRecord.this, HuiZiDanPage.class);
						Bundle extras = new Bundle();
						extras.putString("caozuoid", data.caozuoid);
						intent.setExtras(extras);
						startPagement(intent);
					}
				}
			});
		}

		@Override
		public void onNeedFresh() {
			listview.noticeStartFresh("正在刷新");
			errorText.setText("");
			requestList(true);
		}

		@Override
		public void onNeedFetch() {
			listview.noticeStartFresh("正在加载");
			errorText.setText("");
			requestList(false);
		}
		
		Object netLock;
		//init value offset=1,current=offset-1
		int offset,current,request;
		HttpSubtask subTask;
		List<DataObject> datalist;
		/**
		 * A fresh request asks for page offset and a fetch asks for the page after current. With
		 * offset 1, once pages 1 and 2 have loaded current is 2, so a fetch sends pageno 3 while a
		 * refresh sends 1 again.
		 */
		public void requestList(boolean isFresh) {
			synchronized (netLock) {
				// The previous task gets cancle before a new one replaces it, and request is
				// overwritten, so parseResult reads the page number of the most recent call.
				if(subTask != null) {
					subTask.cancle();
				}
				App app = (App) getApplication();
				UserData user = app.getUserData();
				request = isFresh ? offset : (current + 1);
				JSONObject value = new JSONObject();
				try {
					value.put("userid", user.getUserId());
					value.put("token", user.getUserToken());
					value.put("typeid", type_id);
					value.put("pageno", String.valueOf(request));
					value.put("pagepercount", "10");
				} catch (Exception e) {
					e.printStackTrace();
				}
				subTask = HttpRequest
						.getInstance()
						.executePost(
								true,
								"https://server.example/index.php?m=newpractice&a=practicerecord",
								value, new HttpRequest.ResultListener() {
									@Override
									public void onRightResult(String response) {
										parseResult(response);
									}

									@Override
									public void onErrorResult(String errorMsg) {
										// Errors go through parseResult with a null response, so
										// the failure is reported through the same status text and
										// list notices as a bad reply.
										parseResult(null);
									}
								});
			}
		}
		
		public void parseResult(String response) {
			synchronized (netLock) {
				boolean right = false;
				int length = 0;
				try {
					// The reply wraps its payload in a safejson string, which
					// SafeEncode.decodeZhaocai turns into the JSON holding success and result. Any
					// exception in this chain or while reading rows leaves right false.
					String safejson = SafeEncode
							.decodeZhaocai(new JSONObject(JSONUtils
									.removeBOM(response)).getString("safejson"));
					JSONObject jsonObject = new JSONObject(safejson);
					right = jsonObject.getString("success").equals("1");
					if (right) {
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("result"));
						length = jsonArray.length();
						// Only a request for the first page replaces the rows; later pages append
						// to the list that is already shared with ListAdapter.
						if(request == offset) {
							datalist.clear();
						}
						for (int i = 0; i < length; i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String kindid = obj.getString("kindid");;
							String caozuoid = obj.getString("caozuoid");;
							String productname = obj.getString("productname");;
							String bankname = obj.getString("bankname");;
							String account = obj.getString("account");;
							String accountwecanget = obj.getString("accountwecanget");;
							String buydate = obj.getString("buydate");;
							DataObject data = new DataObject(kindid, caozuoid, productname, bankname, account, accountwecanget, buydate);
							datalist.add(data);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					right = false;
				}

				if (right) {
					// current advances only on success, so a failed fetch leaves it unchanged and
					// the next fetch asks for the same page again.
					current = request;
					// An empty list shows a no-data notice after success or a failure notice after
					// an error; when rows exist the text is cleared.
					errorText.setText(datalist.isEmpty() ? "亲，暂无数据哦！" : "");
				} else {
					errorText.setText(datalist.isEmpty() ? "数据加载失败" : "");
				}
				if (listview.isFresh()) {
					listview.noticeFreshResult(right ? "刷新成功" : "刷新失败");
				}
				if (listview.isFetch()) {
					listview.noticeFetchResult(right ? "加载完成" : "加载失败");
				}
				// A successful page with zero rows marks the list as fully loaded; any failure or
				// non-empty page clears that mark.
				listview.noticeAllLoaded(right && length == 0);
				// The adapter is created once per ListEntity on the first result and holds
				// datalist by reference, so later clears and appends only need
				// notifyDataSetChanged.
				if (mAdapter == null) {
					mAdapter = new ListAdapter(getLayoutInflater(), datalist);
					listview.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	class DataObject {
		public DataObject(String kindid, String caozuoid, String productname,
				String bankname, String account, String accountwecanget,
				String buydate) {
			super();
			this.kindid = kindid;
			this.caozuoid = caozuoid;
			this.productname = productname;
			this.bankname = bankname;
			this.account = account;
			this.accountwecanget = accountwecanget;
			this.buydate = buydate;
		}
		
		String kindid;
		String caozuoid;
		String productname;
		String bankname;
		String account;
		String accountwecanget;
		String buydate;
	}
	
	class ListAdapter extends BaseAdapter {
		List<DataObject> datalist;
		LayoutInflater inflater;

		public ListAdapter(LayoutInflater inflater,
				List<DataObject> datalist) {
			super();
			this.inflater = inflater;
			this.datalist = datalist;
		}

		public void update(List<DataObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_experience_list,
						null);
			}
			DataObject data = datalist.get(position);
			TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
			titleText.setText(data.productname);
			TextView moneyText = (TextView) convertView.findViewById(R.id.moneyText);
			moneyText.setText(data.account);
			TextView profitText = (TextView) convertView.findViewById(R.id.profitText);
			profitText.setText(data.accountwecanget);
			TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
			// Drops everything from the last space on, so a buydate of "a b c" shows "a b". With
			// no space (index -1), or with the only space at the start (index 0), the full value
			// is shown.
			int index = data.buydate.lastIndexOf(" ");
			if(index > 0) {
				timeText.setText(data.buydate.substring(0, index));
			} else {
				timeText.setText(data.buydate);
			}
			return convertView;
		}
		
	}
}
