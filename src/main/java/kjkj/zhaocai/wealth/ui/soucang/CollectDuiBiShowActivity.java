/*
 * Shows two collected products side by side in a fixed six-row comparison list. The product maps
 * arrive in the launching extras under "collectionList": index 1 fills the left column and index 0
 * the right. Tapping a delete icon replaces that side's map in the working list `List` with a
 * blank template and rebuilds the adapter, while the add icons and back button close the page. On
 * pause the working list is Java-serialized, Base64-encoded and stored through
 * Preferences.storeCollect3 under the "collect3" entry. The inner adapter turns each attribute
 * into display text, adding units and mapping days-to-end to labels.
 */
package kjkj.zhaocai.wealth.ui.soucang;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;

import org.apache.commons.codec.binary.Base64;

/**
 * 收藏产品对比展示界面
 */

public class CollectDuiBiShowActivity extends PageSingle implements
		View.OnClickListener {
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private ListView priducts_listView;
	private TextView priducts_left_name_te;
	private TextView priducts_right_name_te;
	private ImageView priducts_left_delete_image;
	private ImageView priducts_left_add_image;
	private ImageView priducts_right_delete_image;
	private ImageView priducts_right_add_image;
	//传递过来的收藏产品对比数据列表
	private ArrayList<Map<String, Object>> collectionList;
	private ArrayList<Map<String, Object>> List_x;
	/**
	 * Working list: it holds the same map references as collectionList, but delete clicks replace
	 * its slots with blank templates, so it is the list that onPause persists.
	 */
	private ArrayList<Map<String, Object>> List;
	/**
	 * Default shared preferences, with one editor created in onBuild and reused by onPause.
	 */
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	private ProductsAdapter product_apapter;

	@Override
	public void onBuild(Bundle savedInstanceState) {
		// The layout must be set before init looks up views, and init must run before setListener,
		// which uses those views.
		setContentView(R.layout.collect_duibi_show_activity);
		mPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		init();
		setListener();
	}

	private void init() {
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		priducts_listView = (ListView) findViewById(R.id.priducts_listView);
		priducts_left_name_te = (TextView) findViewById(R.id.priducts_left_name_te);
		priducts_right_name_te = (TextView) findViewById(R.id.priducts_right_name_te);
		priducts_left_delete_image = (ImageView) findViewById(R.id.priducts_left_delete_image);
		priducts_left_add_image = (ImageView) findViewById(R.id.priducts_left_add_image);
		priducts_right_delete_image = (ImageView) findViewById(R.id.priducts_right_delete_image);
		priducts_right_add_image = (ImageView) findViewById(R.id.priducts_right_add_image);
	}

	private void setListener() {
		top_layout_title.setText(R.string.collect_duibi_product);
		// Requires at least two maps, each with a non-null "title"; otherwise get(1) or toString()
		// throws. Index 1 is the left product and index 0 the right, matching the adapter.
		collectionList = (ArrayList<Map<String, Object>>) getExtras()
				.getSerializable("collectionList");
		List = new ArrayList<Map<String, Object>>();
		List_x = new ArrayList<Map<String, Object>>();
		List.addAll(collectionList);
		priducts_left_name_te.setText(collectionList.get(1).get("title")
				.toString());
		priducts_right_name_te.setText(collectionList.get(0).get("title")
				.toString());
		top_layout_back.setOnClickListener(this);
		priducts_left_delete_image.setOnClickListener(this);
		priducts_left_add_image.setOnClickListener(this);
		priducts_right_delete_image.setOnClickListener(this);
		priducts_right_add_image.setOnClickListener(this);

		// The first adapter reads collectionList directly; after a delete it is rebuilt on List,
		// whose other slot still holds the original map.
		product_apapter = new ProductsAdapter(activity, collectionList);
		priducts_listView.setAdapter(product_apapter);
	}

	// 数据模板
	private Map<String, Object> getListData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("item", "");
		map.put("title", "");
		map.put("bankurl", "");
		map.put("bankname", "");
		map.put("get", "");
		map.put("productid", "0");
		map.put("closetime", "");
		map.put("kindid", "");
		map.put("salebegin", "");
		map.put("timetoend", "0");
		map.put("safetype", "");
		map.put("saleendtime", "");
		return map;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			// The back button and both add icons call the same close(17, 7).
			close(17, 7);
			break;
		case R.id.priducts_left_delete_image:// 删除左边项
			priducts_left_add_image.setVisibility(View.VISIBLE);
			priducts_left_delete_image.setVisibility(View.GONE);
			priducts_left_name_te.setVisibility(View.GONE);
			// Slot 1 is the left column; replacing it blanks every left cell, and a new adapter is
			// set so the list redraws from List.
			List.set(1, getListData());
			product_apapter = new ProductsAdapter(activity, List);
			priducts_listView.setAdapter(product_apapter);
			break;
		case R.id.priducts_left_add_image:
			close(17, 7);
			break;
		case R.id.priducts_right_delete_image:// 删除右边项
			priducts_right_add_image.setVisibility(View.VISIBLE);
			priducts_right_delete_image.setVisibility(View.GONE);
			priducts_right_name_te.setVisibility(View.GONE);
			// Slot 0 is the right column, handled the same way as the left delete.
			List.set(0, getListData());
			product_apapter = new ProductsAdapter(activity, List);
			priducts_listView.setAdapter(product_apapter);
			break;
		case R.id.priducts_right_add_image:
			close(17, 7);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// 本地存储
		ByteArrayOutputStream baos = new ByteArrayOutputStream(3 * 1000);
		// Every value in the maps must be Serializable. On IOException the trace is printed and
		// whatever bytes reached baos are still encoded below.
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(List);// 将ArrayList对象转换成byte
			oos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String newWord = new String(Base64.encodeBase64(baos.toByteArray()));
		// The old "collect3" entry is removed and committed before the new encoded string is
		// stored.
		mEditor.remove("collect3").commit();
		Preferences.storeCollect3(mEditor, newWord);
	}

	/**
	 * Caches the three text views of a row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView products_name;
		TextView products_left_valuse;
		TextView products_right_valuse;
	}

	/**
	 * Adapter for the fixed comparison grid: each position is one attribute, with list.get(1)
	 * shown on the left and list.get(0) on the right.
	 */
	public class ProductsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always six rows, matching positions 0 to 5 handled in getView.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater inflater;
		private Context context;
		private List<Map<String, Object>> list;

		public ProductsAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A null convertView means a new row must be inflated and its holder attached as the
			// tag; otherwise the tagged holder is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.collect_products_listview_item, parent, false);
				viewHolder.products_name = (TextView) convertView
						.findViewById(R.id.products_name);
				viewHolder.products_left_valuse = (TextView) convertView
						.findViewById(R.id.products_left_valuse);
				viewHolder.products_right_valuse = (TextView) convertView
						.findViewById(R.id.products_right_valuse);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Bank name is shown as is; a null value would throw on toString().
			if (position == 0) {
				viewHolder.products_name.setText("发行银行");
				viewHolder.products_left_valuse.setText(list.get(1).get("bankname").toString());// 左侧数据
				viewHolder.products_right_valuse.setText(list.get(0)
						.get("bankname").toString());// 右侧数据
			} else if (position == 1) {
				viewHolder.products_name.setText("预期收益");
				// An empty yield stays empty so a lone "%" is not shown; for example "4.5" becomes
				// "4.5%".
				if (list.get(1).get("get").toString().equals("")) {
					viewHolder.products_left_valuse.setText("");// 左侧数据
				} else {
					viewHolder.products_left_valuse.setText(list.get(1)
							.get("get").toString() + "%");// 左侧数据
				}
				if (list.get(0).get("get").toString().equals("")) {
					viewHolder.products_right_valuse.setText("");// 右侧数据
				} else {
					viewHolder.products_right_valuse.setText(list.get(0)
							.get("get").toString() + "%");// 右侧数据
				}
			} else if (position == 2) {
				viewHolder.products_name.setText("封闭期限");
				// Same pattern for the closed period with a day suffix, e.g. "90" becomes "90天".
				if (list.get(1).get("closetime").toString().equals("")) {
					viewHolder.products_left_valuse.setText("");// 左侧数据
				} else {
					viewHolder.products_left_valuse.setText(list.get(1)
							.get("closetime").toString() + "天");// 左侧数据
				}
				if (list.get(0).get("closetime").toString().equals("")) {
					viewHolder.products_right_valuse.setText("");// 右侧数据
				} else {
					viewHolder.products_right_valuse.setText(list.get(0)
							.get("closetime").toString() + "天");// 右侧数据
				}
			} else if (position == 3) {
				viewHolder.products_name.setText("申购截止");
				// "timetoend" must parse as an integer or NumberFormatException is thrown.
				// Mapping: "5" gives "5天", "1" gives the closes-today label, "0" gives an empty
				// cell, and "-2" gives the sold-out label.
				int day_time = Integer.parseInt(list.get(1).get("timetoend")// 左侧数据
						.toString());
				if (day_time > 1) {
					viewHolder.products_left_valuse.setText(list.get(1)
							.get("timetoend").toString() + "天");// 左侧数据
				} else if (day_time == 1) {
					viewHolder.products_left_valuse.setText("今日截止");// 左侧数据
				} else if (day_time == 0) {
					viewHolder.products_left_valuse.setText("");// 左侧数据
				} else {
					viewHolder.products_left_valuse.setText("已售罄");// 左侧数据
				}
				// The same mapping is repeated for the right product, reusing day_time.
				day_time = Integer.parseInt(list.get(0).get("timetoend")// 右侧数据
						.toString());
				if (day_time > 1) {
					viewHolder.products_right_valuse.setText(list.get(0)
							.get("timetoend").toString() + "天");// 右侧数据
				} else if (day_time == 1) {
					viewHolder.products_right_valuse.setText("今日截止");// 右侧数据
				} else if (day_time == 0) {
					viewHolder.products_right_valuse.setText("");// 右侧数据
				} else {
					viewHolder.products_right_valuse.setText("已售罄");// 右侧数据
				}
			} else if (position == 4) {
				viewHolder.products_name.setText("起购金额");
				// Minimum purchase amount gets a yuan suffix, e.g. "50000" becomes "50000元"; empty
				// stays empty.
				if (list.get(1).get("salebegin").toString().equals("")) {
					viewHolder.products_left_valuse.setText("");// 左侧数据
				} else {
					viewHolder.products_left_valuse.setText(list.get(1)
							.get("salebegin").toString() + "元");// 左侧数据
				}
				if (list.get(0).get("salebegin").toString().equals("")) {
					viewHolder.products_right_valuse.setText("");// 右侧数据
				} else {
					viewHolder.products_right_valuse.setText(list.get(0)
							.get("salebegin").toString() + "元");// 右侧数据
				}
			} else if (position == 5) {
				viewHolder.products_name.setText("保本类型");
				// Guarantee type is shown as is on both sides, with no suffix or empty check.
				viewHolder.products_left_valuse.setText(list.get(1)
						.get("safetype").toString());// 左侧数据
				viewHolder.products_right_valuse.setText(list.get(0)
						.get("safetype").toString());
			}
			return convertView;
		}
	}
}
