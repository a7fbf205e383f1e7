/*
 * Shows the logged-in user's saved products in a list, lets the user pick products for
 * side-by-side comparison, and deletes saved entries. onBuild binds the views, writes an empty
 * comparison selection and a cleared delete mode to preferences, then calls Collect_Data, which
 * checks network and login before running collectTask. That task's resetData puts kind 1 and 4
 * entries, then kind 0 entries, into list_next1. It then restores the stored selection and builds
 * the parallel lists collecBoolList and list_next2, which the adapter and the compare button read.
 * Index i in list_next1, list_next2 and collecBoolList refers to the same product, so every add or
 * remove has to touch all three, while visflag switches all rows between compare and delete
 * controls.
 */
package kjkj.zhaocai.wealth.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Collection;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.myzhaocai.ZhaoCaiTools;
import kjkj.zhaocai.wealth.ui.purchase.MarketInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;
import kjkj.zhaocai.wealth.ui.soucang.CollectDuiBiActivity;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.widget.NetworkDetector;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;

public class CollectFragment extends PageSingle implements OnClickListener, OnItemClickListener {

	public static final int REQUSET = 10010;

	private RelativeLayout collect_duibi;
	private ListView collect_listView;
	private TextView collect_list_tishi;
	private TextView collect_duibi_number;
	private ImageView collect_delect;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Rows shown by the adapter, rebuilt in collectTask's resetData: kind 1 and 4 products first,
	 * then kind 0, each as a map keyed by field names such as title, productid and kindid.
	 */
	private List<Map<String, Object>> list_next1;
	/**
	 * Parallel to list_next1 by index. An unselected row holds only item=false and productid; a
	 * row selected for comparison holds item=true plus every display field as a string.
	 */
	private List<Map<String, Object>> list_next2;
	private CollectAdapter collectadapter;
	/**
	 * Sent unchanged with both the list request and the delete request; no code here assigns it
	 * anything but 0.
	 */
	private int SafeType = 0;
	private Dialog myDialog;
	private SharedPreferences mPrefs;
	private Editor mEditor;
	/**
	 * Comparison selection read back from preferences in resetData, used to mark which fetched
	 * products start out selected.
	 */
	private List<Map<String, Object>> result_back;
	/**
	 * Per-row selected flag at the same index as list_next1; the adapter reads it to choose the
	 * compare icon for each row.
	 */
	private List<Boolean> collecBoolList = new ArrayList<Boolean>();
	/**
	 * Selected rows copied out of list_next2. It is serialized to preferences in onBuild and
	 * handed to the compare screen when the compare button is tapped.
	 */
	private ArrayList<Map<String, Object>> list_next = new ArrayList<Map<String, Object>>();
	/**
	 * Delete mode. When true, each row shows its delete control, and both comparison and opening a
	 * product's details are refused with a toast.
	 */
	boolean visflag = false;
	/**
	 * Count of rows selected for comparison, shown in collect_duibi_number; a count of zero is
	 * shown as blank text.
	 */
	private int number = 0;
	private ListTask<Collection> collectTask;
	/**
	 * Set from the row being deleted just before collectDeleteTask runs; getDataFromTask sends
	 * them as the product and kind of the delete request.
	 */
	private String ProductId;
	private String ClassId;
	private ListTask<kjkj.zhaocai.wealth.bean.Result> collectDeleteTask;

	/**
	 * Builds the page: binds views and listeners, resets the stored comparison state, then starts
	 * loading. The reset must come before Collect_Data, because resetData reads the same
	 * preference keys back.
	 */
	@Override
	public void onBuild(Bundle savedInstanceState) {
		// Default shared preferences keep the comparison selection and the delete-mode flag
		// between loads, through the Preferences helpers for collect1 and collect2.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		setContentView(R.layout.collect_fragment);

		mImageDownLoader = new ImageDownLoader(activity);
		collect_delect = (ImageView) findViewById(R.id.collect_delect);
		collect_duibi = (RelativeLayout) findViewById(R.id.collect_duibi_relaivelayout);
		collect_listView = (ListView) findViewById(R.id.collect_listView);
		collect_list_tishi = (TextView) findViewById(R.id.collect_list_tishi);
		collect_duibi_number = (TextView) findViewById(R.id.collect_duibi_number);

		list_next1 = new ArrayList<Map<String, Object>>();
		list_next2 = new ArrayList<Map<String, Object>>();

		collect_delect.setOnClickListener(this);
		collect_duibi.setOnClickListener(this);
		collect_listView.setOnItemClickListener(this);

		// list_next2 was created empty just above, so this copy adds nothing and the list
		// serialized below is empty, which clears any earlier stored selection.
		list_next.clear();
		for (int i = 0; i <= list_next2.size() - 1; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if ((Boolean) list_next2.get(i).get("item")) {
				map.put("item", list_next2.get(i).get("item"));
				map.put("title", list_next2.get(i).get("title"));
				map.put("bankurl", list_next2.get(i).get("bankurl"));
				map.put("bankname", list_next2.get(i).get("bankname"));
				map.put("get", list_next2.get(i).get("get"));
				map.put("productid", list_next2.get(i).get("productid"));
				map.put("closetime", list_next2.get(i).get("closetime"));
				map.put("kindid", list_next2.get(i).get("kindid"));
				map.put("salebegin", list_next2.get(i).get("salebegin"));
				map.put("timetoend", list_next2.get(i).get("timetoend"));
				map.put("safetype", list_next2.get(i).get("safetype"));
				map.put("saleendtime", list_next2.get(i).get("saleendtime"));
				list_next.add(map);
			}
		}

		// Serializes the list with Java object streams and Base64-encodes the bytes so they fit in
		// a string preference; 3000 is only the buffer's starting size, and it grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(3000);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(list_next);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String newWord = new String(Base64.encodeBase64(baos.toByteArray()));
		// Old values under both keys are removed before the new selection and delete-mode flag are
		// stored; visflag still holds its initial false on the first build.
		mEditor.remove("collect1").commit();
		mEditor.remove("collect2").commit();
		Preferences.storeCollect1(mEditor, newWord);
		Preferences.storeCollect2(mEditor, visflag);
		Log.i("Collect", "2" + list_next.toString() + "||" + visflag);
		Collect_Data();
	}

	/**
	 * Handles the two header controls: the delete-mode toggle and the compare button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.collect_delect:
				// Flips delete mode and swaps the icon to match. The list is redrawn only when it
				// has rows, so every row switches between its compare and delete controls.
				if (visflag) {
					visflag = false;
					collect_delect
							.setBackgroundResource(R.drawable.collect_delect_f);
				} else {
					visflag = true;
					collect_delect
							.setBackgroundResource(R.drawable.collect_delect_fn);
				}
				if (list_next1.size() > 0) {
					collectadapter.notifyDataSetChanged();
				}
				break;

			// Refused in delete mode. Otherwise it rebuilds list_next from the list_next2 entries
			// marked item=true, keeping list order, and passes it to the compare screen under the
			// key collectionList.
			case R.id.collect_duibi_relaivelayout:
				if (visflag) {
					ZhaoCaiTools.ToastShow(activity, "删除时，对比按钮不可点击");
				} else {
					list_next.clear();
					for (int i = 0; i <= list_next2.size() - 1; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						if ((Boolean) list_next2.get(i).get("item")) {
							map.put("item", list_next2.get(i).get("item"));
							map.put("title", list_next2.get(i).get("title"));
							map.put("bankurl", list_next2.get(i).get("bankurl"));
							map.put("bankname", list_next2.get(i).get("bankname"));
							map.put("get", list_next2.get(i).get("get"));
							map.put("productid", list_next2.get(i).get(
									"productid"));
							map.put("closetime", list_next2.get(i)
									.get("closetime"));
							map.put("kindid", list_next2.get(i).get("kindid"));
							map.put("salebegin", list_next2.get(i)
									.get("salebegin"));
							map.put("timetoend", list_next2.get(i).get("timetoend"));
							map.put("safetype", list_next2.get(i).get("safetype"));
							map.put("saleendtime", list_next2.get(i).get("saleendtime"));
							list_next.add(map);
						}
					}
					PageIntent intent = new PageIntent(
							this,
							CollectDuiBiActivity.class);

					Bundle bundle = new Bundle();
					bundle.putSerializable("collectionList",
							list_next);
					intent.setData(bundle);
					// At least two selected products are needed. For example, with one row
					// selected list_next.size() is 1, so only the toast appears and the compare
					// screen does not open.
					if (list_next.size() < 2) {
						Toast.makeText(activity, "对比至少需要2款产品", Toast.LENGTH_LONG)
								.show();
					} else {
						start(intent);
					}
				}

				break;
			default:
				break;
		}

	}

	/**
	 * Opens the detail screen for a tapped row unless delete mode is on. Kind 1 opens
	 * TeamInformationActivity, kinds 0 and 4 open MarketInformationActivity, and any other kind
	 * does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		bundle.putString("productid", list_next1.get(position).get("productid")
				.toString());
		// parseInt needs a numeric kindid; list_next1 entries hold the integer from getKindid, so
		// their text form parses.
		bundle.putInt("kindid", Integer.parseInt(list_next1.get(position).get(
				"kindid").toString()));
		String kindid = list_next1.get(position).get("kindid").toString();

		if (visflag) {
			ZhaoCaiTools.ToastShow(activity, "删除状态下不能查看详情");
		} else {
			if (kindid.equals("1")) {
				PageIntent intent = new PageIntent(this, TeamInformationActivity.class);
				intent.setData(bundle);
				intent.setAnim(5, 17);
				start(intent);
			} else if (kindid.equals("0") || kindid.equals("4")) {
				PageIntent intent = new PageIntent(this, MarketInformationActivity.class);
				intent.setData(bundle);
				intent.setAnim(5, 17);
				start(intent);
			}
		}
	}

	/***
	 * 收藏内容
	 * 
	 */
	private void Collect_Data() {
		// With no network, shows a modal dialog that only the OK button closes and stops there;
		// the list keeps whatever it showed before.
		if (!NetworkDetector.detect(activity)) {
			myDialog = new Dialog(activity, R.style.app_Dialog);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.no_network_dialog);
			myDialog.setCanceledOnTouchOutside(false);// 定义点击屏幕不能删除Dialog
			myDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			((TextView) myDialog.findViewById(R.id.dialog_nonetwork_title))
					.setText("收藏");
			((TextView) myDialog.findViewById(R.id.dialog_nonetwork_message))
					.setText("网络异常，请检查网络设置");
			((Button) myDialog.findViewById(R.id.nonetwork_ok)).setText("确定");
			((Button) myDialog.findViewById(R.id.nonetwork_ok))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
			myDialog.show();
		} else {
			// Without a logged-in user, hides the list and counter and shows a login hint instead
			// of requesting data, because the request needs the user's member id and token.
			AppApplication app = (AppApplication) getApplication();
			if (null == app.getLoginUser()) {
				collect_listView.setVisibility(View.GONE);
				collect_duibi_number.setVisibility(View.GONE);
				collect_list_tishi.setVisibility(View.VISIBLE);
				collect_list_tishi.setText("亲，要先登录哦!");
			} else {
				collect_list_tishi.setVisibility(View.GONE);
				collect_duibi_number.setVisibility(View.VISIBLE);
				collect_listView.setVisibility(View.VISIBLE);
				// A new task is built on each call, so every reload runs with callbacks bound to
				// this fragment's current fields.
				initCollectTask();
				collectTask.reloadList();
			}
		}
	}

	/***
	 * 初始化收藏项
	 */
	private void initCollectTask() {
		// Loads the user's saved products. getDataFromTask performs the request,
		// beforeReloadBegine and beforeReloadEnd show and hide the loading indicator, and
		// resetData rebuilds the page from the result; combineData is left empty.
		collectTask = new ListTask<Collection>(activity) {

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(Collection result) {
			}

			@Override
			protected void resetData(Collection result) {
				// A null result, which getDataFromTask returns when the request throws, only shows
				// a toast. A non-null result with no entries switches to the empty-list hint.
				if (null != result) {
					if (0 != result.getCollectData().size()) {
						collect_list_tishi.setVisibility(View.GONE);
						collect_listView.setVisibility(View.VISIBLE);
						list_next1.clear();
						List<Map<String, Object>> licai = new ArrayList<Map<String, Object>>();
						// Two passes over the same data: this one keeps kind 0, the next keeps
						// kinds 1 and 4, and entries of any other kind are dropped.
						for (int i = 0; i < result.getCollectData().size(); i++) {
							if (result.getCollectData().get(i).getKindid() == 0) {
								Map<String, Object> licai_map = new HashMap<String, Object>();
								licai_map.put("title", result.getCollectData()
										.get(i).getTitle());
								licai_map.put("bankurl", result.getCollectData()
										.get(i).getBankurl());
								licai_map.put("bankname", result.getCollectData()
										.get(i).getBankname());
								licai_map.put("get", result.getCollectData().get(i).getGet());
								licai_map.put("productid", result.getCollectData().get(i)
										.getProductid());
								licai_map.put("closetime", result.getCollectData()
										.get(i).getClosetime());
								licai_map.put("kindid", result.getCollectData().get(i)
										.getKindid());
								licai_map.put("salebegin", result.getCollectData()
										.get(i).getSalebegin());
								licai_map.put("timetoend", result.getCollectData()
										.get(i).getTimetoend());
								licai_map.put("safetype", result.getCollectData()
										.get(i).getSafetype());
								licai_map.put("saleendtime", result.getCollectData()
										.get(i).getSaleendtime());
								licai.add(licai_map);
							}
						}

						List<Map<String, Object>> yiyuangou = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < result.getCollectData().size(); i++) {
							if (result.getCollectData().get(i).getKindid() == 1
									|| result.getCollectData().get(i).getKindid() == 4) {
								Map<String, Object> yiyuangou_map = new HashMap<String, Object>();
								yiyuangou_map.put("title", result.getCollectData()
										.get(i).getTitle());
								yiyuangou_map.put("bankurl", result.getCollectData()
										.get(i).getBankurl());
								yiyuangou_map.put("bankname", result.getCollectData()
										.get(i).getBankname());
								yiyuangou_map.put("get", result.getCollectData().get(i)
										.getGet());
								yiyuangou_map.put("productid", result.getCollectData()
										.get(i).getProductid());
								yiyuangou_map.put("closetime", result.getCollectData()
										.get(i).getClosetime());
								yiyuangou_map.put("kindid", result.getCollectData().get(i)
										.getKindid());
								yiyuangou_map.put("salebegin", result.getCollectData()
										.get(i).getSalebegin());
								yiyuangou_map.put("timetoend", result.getCollectData()
										.get(i).getTimetoend());
								yiyuangou_map.put("safetype", result.getCollectData()
										.get(i).getSafetype());
								yiyuangou_map.put("saleendtime", result.getCollectData()
										.get(i).getSaleendtime());
								yiyuangou.add(yiyuangou_map);

							}
						}
						// Kinds 1 and 4 go before kind 0, so rows of one kind sit together and the
						// adapter's group header appears only where the kind changes. For example,
						// kinds [0,1,4,0] become [1,4,0,0].
						list_next1.addAll(yiyuangou);
						list_next1.addAll(licai);

						// 反序列化已保存的对比列表
						String wordBase64 = Preferences.getCollect1(mPrefs);
						// The delete-mode flag is restored together with the selection, and the
						// delete icon below is set to match it.
						visflag = Preferences.getCollect2(mPrefs);
						byte[] base64Bytes = Base64
								.decodeBase64(wordBase64.getBytes());
						ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
						try {
							ObjectInputStream ois = new ObjectInputStream(bais);
							// A failure to decode or deserialize is only logged, and result_back
							// keeps the value it had before.
							result_back = (List<Map<String, Object>>) ois.readObject();
							Log.e("Collect", "1" + result_back.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (visflag) {
							collect_delect
									.setBackgroundResource(R.drawable.collect_delect_fn);
						} else {
							collect_delect
									.setBackgroundResource(R.drawable.collect_delect_f);
						}

						// collecBoolList and list_next2 are rebuilt to hold one entry per row of
						// list_next1, and number restarts at zero so it counts only the matches
						// found below.
						collecBoolList.clear();
						list_next2.clear();

						number = 0;

						if (result_back.size() > 0) {// 判断标签是否有数据

							for (int i = 0; i < list_next1.size(); i++) {
								collecBoolList.add(false);
							}

							// Every row starts unselected, holding only item=false and its product
							// id.
							for (int j = 0; j <= list_next1
									.size() - 1; j++) {
								Map<String, Object> map = new HashMap<String, Object>();

								map.put("item", false);
								map.put("productid", list_next1.get(j)
										.get("productid").toString());
								list_next2.add(map);
							}

							// Compares product ids as integers. Each match marks the row selected,
							// counts it, and replaces its list_next2 entry with the full field set
							// as strings. For example, rows with ids 7 and 9 and a stored
							// selection of [9] give collecBoolList [false, true] and number 1.
							for (int i = 0; i < list_next1.size(); i++) {
								for (int j = 0; j < result_back.size(); j++) {
									int yuan_a = Integer.parseInt(list_next1
											.get(i).get("productid").toString());
									int jie_a = Integer.parseInt(result_back
											.get(j).get("productid").toString());
									if (yuan_a == jie_a) {
										collecBoolList.set(i, true);
										number++;
										Map<String, Object> map = new HashMap<String, Object>();

										map.put("item", true);
										map.put("title", list_next1.get(i)
												.get("title").toString());
										map.put("bankurl", list_next1.get(i)
												.get("bankurl").toString());
										map.put("bankname", list_next1.get(i)
												.get("bankname").toString());
										map.put("get", list_next1.get(i)
												.get("get").toString());
										map.put("productid", list_next1.get(i)
												.get("productid").toString());
										map.put("closetime", list_next1.get(i)
												.get("closetime").toString());
										map.put("kindid", list_next1.get(i)
												.get("kindid").toString());
										map.put("salebegin", list_next1.get(i)
												.get("salebegin").toString());
										map.put("timetoend", list_next1.get(i)
												.get("timetoend").toString());
										map.put("safetype", list_next1.get(i)
												.get("safetype").toString());
										map.put("saleendtime", list_next1.get(i)
												.get("saleendtime").toString());
										list_next2.set(i, map);
									}
								}
							}

						} else {// 数据为空
							for (int i = 0; i < list_next1.size(); i++) {
								collecBoolList.add(false);
							}

							for (int j = 0; j <= list_next1
									.size() - 1; j++) {
								Map<String, Object> map = new HashMap<String, Object>();

								map.put("item", false);
								map.put("productid", list_next1.get(j)
										.get("productid").toString());
								list_next2.add(map);
							}
						}

						// Zero is shown as blank text rather than 0.
						if(number == 0){
							collect_duibi_number.setText("");
						}
						else{
							collect_duibi_number.setText(""+number);
						}
						

						// The adapter holds list_next1 itself rather than a copy, so rows it
						// removes also disappear from the list the fragment reads.
						collectadapter = new CollectAdapter(list_next1, mImageDownLoader);
						collect_listView.setAdapter(collectadapter);
					} else {
						collect_listView.setVisibility(View.GONE);
						collect_duibi_number.setVisibility(View.GONE);
						collect_list_tishi.setVisibility(View.VISIBLE);
						collect_list_tishi.setText("亲，还没有收藏哦!");
					}
				} else {
					Toast.makeText(activity, "没有更新数据", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			// Sends the request with the logged-in member id and token. Any exception, including
			// one from a missing login user, is printed and null is returned, which resetData
			// reports with a toast.
			@Override
			protected Collection getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/",
						"");
				Wealth wealth = new Wealth(wealthHttpApi);
				Collection result = null;
				try {
					AppApplication app = (AppApplication) getApplication();
					result = wealth.getCollection(app.getLoginUser().getMemberid(),
							app.getLoginUser().getToken(),
							SafeType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

		};
	}


	/****
	 * 初始化删除收藏项
	 */
	private void initCollectDeleteCai() {
		// Sends a delete request for the entry in ProductId and ClassId. resetData only shows a
		// toast when success is 0 and does not reload, because the adapter has already removed the
		// row locally.
		collectDeleteTask = new ListTask<kjkj.zhaocai.wealth.bean.Result>(
				activity) {

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(kjkj.zhaocai.wealth.bean.Result result) {

			}

			@Override
			protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
				if (null != result) {
					if (result.getSuccess() == 0) {
						Toast.makeText(activity, "没有权限", Toast.LENGTH_SHORT).show();
					} else {
						result.getSuccess();
					}
				}
			}

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			@Override
			protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/",
						"");
				Wealth wealth = new Wealth(wealthHttpApi);
				kjkj.zhaocai.wealth.bean.Result result = null;
				try {
					AppApplication app = (AppApplication) getApplication();
					// Only IOException and JSONException are caught and turned into a null result;
					// other exceptions leave this method.
					result = wealth.getCollectDelete(app
							.getLoginUser().getMemberid(), app.getLoginUser()
							.getToken(), ProductId, ClassId, SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

		};
	}

	/**
	 * Draws the shared row list. It reads visflag, collecBoolList, list_next2 and number from the
	 * enclosing fragment, and changes them when a row's compare or delete control is tapped.
	 */
	class CollectAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private ImageDownLoader mImageDownLoaders;
		private LayoutInflater mInflater;
		private Context context;

		public CollectAdapter(List<Map<String, Object>> list,
				ImageDownLoader mImageDownLoader) {
			this.list = list;
			this.mImageDownLoaders = mImageDownLoader;
			mInflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through ViewHolder when one is passed in, so each piece of view state
		 * below is set on both branches of its condition; otherwise a recycled row would keep the
		 * previous row's state.
		 */
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.collect_listview_item,
						parent, false);
				holder.collect_item_left = (RelativeLayout) convertView
						.findViewById(R.id.collect_item_left);
				holder.collect_item_right = (RelativeLayout) convertView
						.findViewById(R.id.collect_item_right);
				holder.collect_item_right1 = (RelativeLayout) convertView
						.findViewById(R.id.collect_item_right1);

				holder.collect_bank_name = (TextView) convertView
						.findViewById(R.id.collect_bank_name);
				holder.collect_chanpin_name = (TextView) convertView
						.findViewById(R.id.collect_chanpin_name);
				holder.collect_yuqishouyi_values = (TextView) convertView
						.findViewById(R.id.collect_yuqishouyi_values);
				holder.collect_chanpin_lishengoujiezhi = (TextView) convertView
						.findViewById(R.id.collect_chanpin_lishengoujiezhi);
				holder.collect_bank = (ImageView) convertView
						.findViewById(R.id.collect_bank);
				holder.collect_bank_tuan = (ImageView) convertView
						.findViewById(R.id.collect_bank_tuan);
				holder.collect_item_duibi = (ImageView) convertView
						.findViewById(R.id.collect_item_duibi);
				holder.collect_item_fenzhu = (TextView) convertView
						.findViewById(R.id.collect_item_fenzhu);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An empty bankurl uses the bundled bank icon. Otherwise the image is fetched through
			// the downloader, with bank_icon also passed in.
			if (list.get(position).get("bankurl").toString().equals("")) {
				holder.collect_bank
						.setBackgroundResource(R.drawable.bank_icon);
			} else {
				mImageDownLoaders.downloadImage(0, activity.getResources(),
						R.drawable.bank_icon, list.get(position).get("bankurl")
								.toString(), holder.collect_bank,
						1);
			}
			holder.collect_chanpin_name.setText(list.get(position).get("title")
					.toString());
			holder.collect_yuqishouyi_values.setText(list.get(position)
					.get("get").toString()
					+ "%");

			// Casts kindid directly to Integer, which works for list_next1 entries because
			// resetData stores getKindid's value; a String kindid, as stored in list_next2 maps,
			// would throw ClassCastException here.
			if ((Integer) list.get(position).get("kindid") == 1) {
				holder.collect_bank_tuan.setVisibility(View.VISIBLE);
			} else {
				holder.collect_bank_tuan.setVisibility(View.GONE);
			}

			// timetoend chooses the deadline text: 5 shows the day count with 天, exactly 1 shows
			// 今日截止, and 0 or less shows 已售罄.
			int day_time = Integer.parseInt(list.get(position).get("timetoend").toString());

			if (day_time > 1) {
				holder.collect_chanpin_lishengoujiezhi.setText(list.get(
						position).get("timetoend").toString()
						+ "天");
			} else if (day_time == 1) {
				holder.collect_chanpin_lishengoujiezhi.setText("今日截止");
			} else if (day_time < 1) {
				holder.collect_chanpin_lishengoujiezhi.setText("已售罄");
			}

			// The group header shows on the first row and wherever kindid differs from the row
			// above. Both values go through String.valueOf, so an Integer and a String with the
			// same digits still count as equal.
			if (position != 0) {
				if (String.valueOf(list.get(position).get("kindid"))
						.equals(String.valueOf(list.get(position - 1).get(
								"kindid")))) {
					holder.collect_item_fenzhu.setVisibility(View.GONE);
				} else {
					holder.collect_item_fenzhu.setVisibility(View.VISIBLE);
				}
			} else {
				holder.collect_item_fenzhu.setVisibility(View.VISIBLE);
			}

			// Delete mode shows the left delete control and normal mode shows the compare control.
			// The confirm control right1 is hidden on every redraw and appears only after the left
			// control is tapped.
			if (visflag) {// 删除
				holder.collect_item_left.setVisibility(View.VISIBLE);
				holder.collect_item_right.setVisibility(View.GONE);
				holder.collect_item_right1.setVisibility(View.GONE);
			} else {// 不删除
				holder.collect_item_left.setVisibility(View.GONE);
				holder.collect_item_right.setVisibility(View.VISIBLE);
				holder.collect_item_right1.setVisibility(View.GONE);
			}

			if (collecBoolList.get(position)) {
				holder.collect_item_duibi
						.setBackgroundResource(R.drawable.collect_main_noduibi);
			} else {
				holder.collect_item_duibi
						.setBackgroundResource(R.drawable.collect_main_duibi);
			}

			// Toggles comparison selection for this row. Deselecting leaves only item=false and
			// the product id in list_next2 and decrements number; selecting stores every field as
			// strings and increments it. notifyDataSetChanged then redraws every row from
			// collecBoolList.
			holder.collect_item_right
					.setOnClickListener(new OnClickListener() {
						@SuppressLint("ResourceAsColor")
						@Override
						public void onClick(View v) {
							if (collecBoolList.get(position)) {
								collecBoolList.set(position, false);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("item", false);
								map.put("productid", list.get(position)
										.get("productid").toString());
								list_next2.set(position, map);
								number--;
								if(number == 0){
									collect_duibi_number.setText("");
								}
								else{
									collect_duibi_number.setText(""+number);
								}
												
								holder.collect_item_duibi
										.setBackgroundResource(R.drawable.collect_main_duibi);
								notifyDataSetChanged();
							} else {
								collecBoolList.set(position, true);

								Map<String, Object> map = new HashMap<String, Object>();

								map.put("item", true);
								map.put("title", list.get(position).get("title")
										.toString());
								map.put("bankurl",
										list.get(position).get("bankurl")
												.toString());
								map.put("bankname",
										list.get(position).get("bankname")
												.toString());
								map.put("get", list.get(position).get("get")
										.toString());
								map.put("productid",
										list.get(position).get("productid")
												.toString());
								map.put("closetime",
										list.get(position).get("closetime")
												.toString());
								map.put("kindid", list.get(position)
										.get("kindid").toString());
								map.put("salebegin",
										list.get(position).get("salebegin")
												.toString());
								map.put("timetoend",
										list.get(position).get("timetoend")
												.toString());
								map.put("safetype", list.get(position)
										.get("safetype").toString());
								map.put("saleendtime",
										list.get(position).get("saleendtime")
												.toString());
								list_next2.set(position, map);

								number++;
								if(number == 0){
									collect_duibi_number.setText("");
								}
								else{
									collect_duibi_number.setText(""+number);
								}
								
								holder.collect_item_duibi
										.setBackgroundResource(R.drawable.collect_main_noduibi);
								notifyDataSetChanged();
							}

						}
					});

			// First tap of the two-step delete: hides the delete control and shows the confirm
			// control in its place, without removing anything yet.
			holder.collect_item_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.collect_item_right1.setVisibility(View.VISIBLE);
					holder.collect_item_left.setVisibility(View.GONE);
				}
			});

			// Confirms the deletion: records the product and kind for the request, removes the row
			// at this index from list (which is list_next1), list_next2 and collecBoolList,
			// adjusts number, redraws, and sends the delete request.
			holder.collect_item_right1
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ProductId = list.get(position).get("productid")
									.toString();
							ClassId = list.get(position).get("kindid")
									.toString();

							list.remove(position);
							if (collecBoolList.get(position)) {

								number--;
								if(number == 0){
									collect_duibi_number.setText("");
								}
								else{
									collect_duibi_number.setText(""+number);
								}
								
							}
							list_next2.remove(position);
							collecBoolList.remove(position);

							notifyDataSetChanged();
							initCollectDeleteCai();
							collectDeleteTask.reloadList();
							// Once the last row is gone, Collect_Data fetches again, which shows
							// the empty-list hint if the server returns no entries.
							if (list.size() == 0) {
								Collect_Data();

							}
							holder.collect_item_right1
									.setVisibility(View.GONE);
						}
					});

			return convertView;
		}

		/**
		 * Caches a row's child views so findViewById runs only when a new row view is inflated.
		 */
		class ViewHolder {
			private RelativeLayout collect_item_right;
			private RelativeLayout collect_item_left;
			private RelativeLayout collect_item_right1;
			private TextView collect_bank_name;
			private TextView collect_chanpin_name;
			private TextView collect_yuqishouyi_values;
			private TextView collect_chanpin_lishengoujiezhi;
			private TextView collect_item_fenzhu;
			private ImageView collect_bank;
			private ImageView collect_bank_tuan;
			private ImageView collect_item_duibi;
		}
	}

}
