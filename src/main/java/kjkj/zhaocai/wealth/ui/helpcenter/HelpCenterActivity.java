/*
 * Shows the help-center menu as a list of section rows, each pairing an icon from help_logo with a
 * title from the help_center string array. onBuild inflates the layout, binds the views and then
 * sets the header text, the listeners and a HelpAdapter filled by getDate. Tapping a row opens
 * HelpActivity with the row's title and its index plus one. HelpActivity uses that number to
 * choose which section's entries to load. HelpAdapter reuses recycled row views through a
 * ViewHolder stored in each view's tag.
 */
package kjkj.zhaocai.wealth.ui.helpcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kjkj.zhaocai.wealth.R;

public class HelpCenterActivity extends PageSingle implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView top_layout_back;
	private TextView top_layout_title;
	private ListView help_listview;
	/**
	 * The order matters: icon i is shown beside the i-th help_center title, and i plus one is the
	 * position HelpActivity maps to a section. There are five icons, so there are five rows.
	 */
	private int[] help_logo = { R.drawable.help_center_dengluzhuce,
			R.drawable.help_center_chongzhitixian,
			R.drawable.help_center_touzishuhui,
			R.drawable.help_center_zhanghuguanli,
			R.drawable.help_center_jiaoyiguanli };

	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.help_center_activity);
		init();
		setListener();
	}

	private void init() {
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		help_listview = (ListView) findViewById(R.id.help_listview);
	}

	private void setListener() {
		top_layout_title.setText(R.string.my_zhelp);
		top_layout_back.setOnClickListener(this);
		help_listview.setOnItemClickListener(this);
		help_listview.setAdapter(new HelpAdapter(activity, getDate()));
	}

	 @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_layout_back:
				 HelpCenterActivity.this.close(17, 7);
					break;
			}
		}

	/**
	 * 填充数据To Adapter
	 */
	private List<Map<String, Object>> getDate() {
		String[] help_center = getResources().getStringArray(R.array.help_center);
		// 生成动态数组，加入数据
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		// The loop is bounded by the icon count, so help_center needs at least five entries; any
		// further titles are not shown.
		for (int i = 0; i < help_logo.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The resource id is stored boxed as an Integer and cast back in getView.
			map.put("image", help_logo[i]);// 添加对应资源的ID
			map.put("title", help_center[i]);
			listItem.add(map);
		}
		return listItem;
	}

	class HelpAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> listItems;

		public HelpAdapter(Context context, List<Map<String, Object>> listItems) {
			mInflater = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		public int getCount() {
			// The row count comes straight from the list that getDate built.
			return listItems.size();

		}

		public Object getItem(int position) {
			// getView reads listItems directly instead of going through getItem.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. Its holder is attached with
			// setTag, so later reuse skips the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.help_center_item, null);
				holder.help_listx_logo = (ImageView) convertView.findViewById(R.id.help_listx_logo);
				holder.help_listx_title = (TextView) convertView.findViewById(R.id.help_listx_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// Both fields are set on every call, because a recycled view still shows the data of
			// the row it last held.
			holder.help_listx_logo.setBackgroundResource((Integer) listItems.get(position).get("image"));
			holder.help_listx_title.setText((String) listItems.get(position).get("title"));
			return convertView;
		}
	}

	class ViewHolder {
		private ImageView help_listx_logo;
		private TextView help_listx_title;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle data = new Bundle();
		// Adds one so that HelpActivity's numbering starts at 1; tapping row 0 sends position 1.
		data.putInt("position", position + 1);
		// Reads the same array that getDate used, so the header of the opened page matches the
		// tapped row's label.
		data.putString("titles", getResources().getStringArray(R.array.help_center)[position]);
		PageIntent intent = new PageIntent(HelpCenterActivity.this, HelpActivity.class);
		intent.setAnim(5, 17);
		intent.setData(data);
		start(intent);
	}

}
