/*
 * Shows a paged list of products fetched by POST from a remote endpoint, with pull-to-refresh and
 * load-more driven by FreshLayout. onBuild wires the views and requests page 1; initTask builds
 * the request for page 1 or the next page and cancels any pending one, and onDataResult parses the
 * reply under the same lock, replacing or appending rows and telling FreshLayout whether more
 * pages remain. Tapping a row opens a details page for a result, and a positive result reloads
 * page 1 and may close this page. The inner adapter draws each row's status icon, image and
 * clamped progress value.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.utils.ImagePool;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.FreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtoListPage extends PageSingle {
	/**
	 * Tags the details-page request so onPagementResult can recognise its result.
	 */
	public static final int REQUESTCODE = 5;
	/**
	 * Lock shared by initTask and both result callbacks, so load_page, curr_page and datalist
	 * change under one monitor.
	 */
	Object syncObjec;
	/** loading image */
	ImageView loadImage = null;
	LinearLayout nullProduct = null;
	ListView listView = null;
	FreshLayout freshLayout = null;
	P2PAdapter mAdapter = null;
	private List<PtoListObject> datalist = null;
	final int PAGE_FROM = 1;
	final int PAGE_SIZE = 10;
	/**
	 * curr_page is the last page parsed without error, and load_page is the page of the latest
	 * request; replies for any other page are dropped in onDataResult.
	 */
	int curr_page = 0;
	int load_page = 0;
	HttpSubtask mRequest = null;
	/**
	 * Stays true until the first reply arrives, so the loading animation shows only for refreshes
	 * started before then.
	 */
	boolean isFirst = true;
	int type = -1;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.pto_list_page);
		syncObjec = new Object();
		datalist = new ArrayList<PtoListObject>();
		// Picks the title (1 gives the first title, anything else the second) and is sent with
		// every request and passed on to the details page.
		type = getExtras().getInt("type");

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		String sTitle = type == 1 ? "招财优选列表" : "招财优学列表";
		appTitle.setText(sTitle);

		loadImage = (ImageView) findViewById(R.id.loadImage);
		nullProduct = (LinearLayout) findViewById(R.id.nullProduct);
		freshLayout = (FreshLayout) findViewById(R.id.freshLayout);
		listView = (ListView) findViewById(R.id.listView);

		datalist = new ArrayList<PtoListObject>();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PageIntent intent = new PageIntent(PtoListPage.this, PtoDetailsPage.class);
				Bundle extras = new Bundle();
				// position indexes datalist directly; this is the same list reference the adapter
				// draws from, so a row and its productid match.
				extras.putInt("productid", datalist.get(position).productid);
				extras.putInt("type", type);
				intent.setExtras(extras);
				startPagementForResult(intent, REQUESTCODE);
			}

		});

		freshLayout.setRefreshOrLoadListener(new FreshLayout.RefreshOrLoadListener() {

			@Override
			public void onRefresh() {
				initTask(true);
			}

			@Override
			public void onGetmore() {
				initTask(false);
			}

		});
		initTask(true);
	}

	/**
	 * b true reloads from PAGE_FROM, and false asks for the page after curr_page; for example,
	 * curr_page 3 gives load_page 4.
	 */
	private void initTask(boolean b) {
		synchronized (syncObjec) {
			if (b && isFirst) {
				AnimationDrawable anm = (AnimationDrawable) getResources()
						.getDrawable(R.drawable.ui_loading);
				loadImage.setImageDrawable(anm);
				loadImage.setVisibility(View.VISIBLE);
				anm.start();
			}
			// Cancels the previous request; if its reply still arrives, its taskid no longer
			// equals load_page and onDataResult ignores it.
			if (mRequest != null) {
				mRequest.cancle();
			}
			load_page = (b) ? PAGE_FROM : curr_page + 1;
			JSONObject obj = new JSONObject();
			App app = (App) getApplication();
			app.getUserData();
			try {
				obj.put("pageno", load_page);
				obj.put("countperpage", PAGE_SIZE);
				obj.put("type", type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Captured per request so each callback reports which page it belongs to.
			final int taskid = load_page;
			mRequest = HttpRequest.getInstance().executePost(false,
					"http://api.example/index.php?m=newp2p&a=index", obj,
					new HttpRequest.ResultListener() {

						@Override
						public void onRightResult(String jbody) {
							synchronized (syncObjec) {
								onDataResult(jbody, taskid);
							}
						}

						@Override
						public void onErrorResult(String msg) {
							// With a null body, parsing throws, and the catch picks the
							// network-failure message because jbody is null.
							synchronized (syncObjec) {
								onDataResult(null, taskid);
							}
						}

					});
		}
	}

	/**
	 * Always hides the loading image and clears isFirst, even for a superseded reply, but changes
	 * the list and FreshLayout only when taskid equals load_page.
	 */
	public void onDataResult(String jbody, int taskid) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		isFirst = false;
		if (taskid == load_page) {
			String errmsg = "";
			boolean isOk = false;
			int size = 0;
			try {
				JSONObject result = new JSONObject(jbody);
				// A page-1 reply clears the list so a refresh replaces the rows, while later pages
				// append to them.
				if (taskid == PAGE_FROM) {
					datalist.clear();
				}
				isOk = JSONUtils.getJSONObjectText(result, "result");
				String listJson = JSONUtils.getJSONArrayText(result, "result");
				JSONArray list = new JSONArray(listJson);
				size = list.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = list.getJSONObject(i);
					datalist.add(new PtoListObject(JSONUtils.getJSONInt(item, "productid"), JSONUtils
							.getJSONString(item, "productname"), JSONUtils.getJSONString(item, "getin"),
							JSONUtils.getJSONString(item, "closetime"), JSONUtils.getJSONString(
									item, "salebegin"),
							JSONUtils.getJSONString(item, "pic"), JSONUtils.getJSONString(item,
									"jindu"), JSONUtils.getJSONInt(item, "biaoshi")));
				}
				// Reached only if every row parsed, so a failure leaves curr_page unchanged and
				// the next load-more asks for the same page again.
				curr_page = taskid;
			} catch (Exception e) {
				e.printStackTrace();
				errmsg = getResources().getString(
						jbody == null ? R.string.network_falied : R.string.json_falied);
			}
			freshLayout.noticeRefreshDone(isOk);
			freshLayout.noticeGetmoreDone(isOk);
			// A short page marks the end; for example, 7 rows with PAGE_SIZE 10 tells FreshLayout
			// that all data is loaded.
			freshLayout.noticeDataAllLoad(isOk && size < PAGE_SIZE);
			if ("".equals(errmsg)) {
				// A successful reply that leaves no rows swaps the list for the empty-product
				// view.
				if (datalist.size() > 0) {
					// The adapter is created on the first non-empty reply; later replies hand it
					// the same list and reset its animation flags.
					if (mAdapter == null) {
						mAdapter = new P2PAdapter(getLayoutInflater(), datalist);
						listView.setAdapter(mAdapter);
					} else {
						mAdapter.updateData(datalist);
					}
				} else {
					nullProduct.setVisibility(View.VISIBLE);
					freshLayout.setVisibility(View.GONE);
				}
			} else {
				doToast(errmsg);
			}
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Any OK result that carries data reloads page 1; if the data also holds close=true, the
		// page then closes as well.
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK && data != null) {
			initTask(true);
		}
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK && data != null
				&& data.getBoolean("close")) {
			close();
		}
	}

	/**
	 * P2P适配器
	 */
	class P2PAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<PtoListObject> datalist;
		/**
		 * One flag per row, set true whenever data is set, so a row passes true to
		 * startProgressAnimation only the first time it is drawn after each update.
		 */
		boolean[] wheelRunnings = null;

		public P2PAdapter(LayoutInflater inflater, List<PtoListObject> datalist) {
			this.mInflater = inflater;
			this.datalist = datalist;
			wheelRunnings = new boolean[datalist.size()];
			for (int i = 0; i < datalist.size(); i++) {
				wheelRunnings[i] = true;
			}
		}

		/**
		 * Reallocates the flags to the new size so getView can index them by position without
		 * running past the end.
		 */
		public void updateData(List<PtoListObject> datalist) {
			wheelRunnings = new boolean[datalist.size()];
			for (int i = 0; i < datalist.size(); i++) {
				wheelRunnings[i] = true;
			}
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_ptolist_page, null);
			}
			ImageView bank_img = (ImageView) convertView.findViewById(R.id.bank_view);
			FrameLayout itemFrame = (FrameLayout) convertView.findViewById(R.id.itemFrame);
			TextView bank_name = (TextView) convertView.findViewById(R.id.bank_name);
			TextView pro_name = (TextView) convertView.findViewById(R.id.pro_name);
			ImageView img_today = (ImageView) convertView.findViewById(R.id.img_today);
			TextView closetime = (TextView) convertView.findViewById(R.id.closetime);
			TextView product_view = (TextView) convertView.findViewById(R.id.getin);
			PtpScheduleView jindu_view = (PtpScheduleView) convertView
					.findViewById(R.id.pto_jindu_view);
			PtoListObject item = datalist.get(position);
			// biaoshi picks the status icon and background; 2 and 3 share one icon, and any other
			// value leaves whatever a recycled convertView already showed.
			if (item.biaoshi == 1)// 售卖中
			{
				img_today.setBackgroundResource(R.drawable.ic_pto_selling);
				itemFrame.setBackgroundColor(getActivity().getResources().getColor(
						R.color.app_base_white));
			} else if (item.biaoshi == 2)// 售卖结束
			{
				img_today.setBackgroundResource(R.drawable.ic_pto_sell_out);
				itemFrame.setBackgroundColor(getActivity().getResources().getColor(
						R.color.app_base_white));
			} else if (item.biaoshi == 4)// 售卖结束
			{
				img_today.setBackgroundResource(R.drawable.ic_pto_over);
				itemFrame.setBackgroundColor(getActivity().getResources().getColor(
						R.color.colorf8f6f6));
			} else if (item.biaoshi == 3) {
				img_today.setBackgroundResource(R.drawable.ic_pto_sell_out);
				itemFrame.setBackgroundColor(getActivity().getResources().getColor(
						R.color.app_base_white));
			}
			closetime.setText(item.closetime + "天");
			if ("".equals(item.pic)) {
				bank_img.setBackgroundResource(R.drawable.ic_white_image);
			} else {
				ImagePool.getInstance().displayCloudImage(bank_img, item.pic);
			}
			pro_name.setText(item.productname);
			product_view.setText(item.getin);
			String jindustr = item.jindu;
			// Clamps progress: exactly 0 stays 0, values in (0, 0.01] become 0.01, values in
			// [0.99, 1) become 0.99, and anything else outside (0.01, 0.99), including negatives,
			// becomes 1; for example, 0.005 gives 0.01 and 0.995 gives 0.99.
			double jindudata = Double.parseDouble(jindustr);
			float jindu = 0;
			if (jindudata == 0) {
				jindu = 0;
			} else if (jindudata > 0 && jindudata <= 0.01) {
				jindu = (float) 0.01;
			} else if (jindudata > 0.01 && jindudata < 0.99) {
				jindu = Float.parseFloat(jindustr);
			} else if (jindudata >= 0.99 && jindudata < 1) {
				jindu = (float) 0.99;
			} else {
				jindu = 1;
			}
			// Clears the flag after the first draw, so scrolling back to a row passes false
			// instead of true.
			if (wheelRunnings[position]) {
				jindu_view.startProgressAnimation(jindu, true);
				wheelRunnings[position] = false;
			} else {
				jindu_view.startProgressAnimation(jindu, false);
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's fields as read from the reply; jindu stays a string and is parsed to a
	 * number only in getView.
	 */
	class PtoListObject {
		int productid;
		String productname;
		String getin;
		String closetime;
		String salebegin;
		String pic;
		String jindu;
		int biaoshi;

		public PtoListObject(int productid, String productname, String getin, String closetime,
				String salebegin, String pic, String jindu, int biaoshi) {
			this.productid = productid;
			this.productname = productname;
			this.getin = getin;
			this.closetime = closetime;
			this.salebegin = salebegin;
			this.pic = pic;
			this.jindu = jindu;
			this.biaoshi = biaoshi;
		}
	}
}
