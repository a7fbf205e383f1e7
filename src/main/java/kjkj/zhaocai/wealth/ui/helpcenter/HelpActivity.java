/*
 * Shows one help section as an expandable list of question-and-answer entries. onBuild inflates
 * the layout, binds the views in init and then runs setListener, which reads the "titles" and
 * "position" extras sent by HelpCenterActivity. setListener uses the position to pick one pair of
 * string arrays and turns them into maps under "title" and "values" for HelpExpandAdapter. A
 * group-expand listener remembers the last opened group in lastPoint and collapses it when a
 * different group opens. The back arrow closes the page.
 */
package kjkj.zhaocai.wealth.ui.helpcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kjkj.zhaocai.wealth.R;

public class HelpActivity extends PageSingle implements View.OnClickListener {

	private ImageView top_layout_back;
	private TextView top_layout_title;
	private ExpandableListView listView;
	public HelpExpandAdapter adapter;
	/**
	 * Index of the group most recently expanded; it starts at 0, so group 0 is treated as the
	 * previous group until another one opens.
	 */
	private int lastPoint;

	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.help_activity);
		// init must run before setListener, because setListener uses the views that init finds.
		init();
		setListener();

	}

	private void init() {
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		listView = (ExpandableListView) findViewById(R.id.help_expandableListView);

	}

	private void setListener() {
		// Both keys are put by HelpCenterActivity.onItemClick, which sends the tapped row's title
		// and its row index plus one.
		Bundle extras = getExtras();
		top_layout_title.setText(extras.getString("titles"));
		top_layout_back.setOnClickListener(this);
		// The position is 1-based, so the first row of the help-center menu arrives as 1 and
		// selects getDateDZ, the second as 2, and so on up to 5.
		int i = extras.getInt("position");
		// For any position outside 1 to 5 no branch matches and the adapter is built with null.
		List<Map<String, Object>> list = null;
		if (i == 1) {
			list = getDateDZ();
		} else if (i == 2) {
			list = getDateCT();
		} else if (i == 3) {
			list = getDateTS();
		} else if (i == 4) {
			list = getDateZG();
		} else if (i == 5) {
			list = getDateJG();
		}
		adapter = new HelpExpandAdapter(activity, list);
		listView.setAdapter(adapter);
		// Only the expand listener does any work; the collapse and child-click listeners are
		// empty.
		listView.setOnGroupExpandListener(new ExpandableListViewListenerC());
		listView.setOnGroupCollapseListener(new ExpandableListViewListenerB());
		listView.setOnChildClickListener(new ExpandableListViewListenerA());

	}

	/**
	 * Pairs the two arrays by index, one map per entry; title[0] and values[0] become the first
	 * group and its answer. The loop runs over the title array, so the values array needs at least
	 * as many items, and extra values are ignored.
	 */
	private List<Map<String, Object>> getDateDZ() {
		String[] title = getResources().getStringArray(
				R.array.help_denglu_zhuce_title);
		String[] values = getResources().getStringArray(
				R.array.help_denglu_zhuce_values);
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < title.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title[i]);
			map.put("values", values[i]);
			listItem.add(map);
		}
		return listItem;
	}

	/**
	 * Same index pairing as getDateDZ over another pair of string arrays; chosen when position is
	 * 2.
	 */
	private List<Map<String, Object>> getDateCT() {
		String[] title = getResources().getStringArray(
				R.array.help_chongzhi_tixian_title);
		String[] values = getResources().getStringArray(
				R.array.help_chongzhi_tixian_values);
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < title.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title[i]);
			map.put("values", values[i]);
			listItem.add(map);
		}
		return listItem;
	}

	/**
	 * Same index pairing as getDateDZ; chosen when position is 3.
	 */
	private List<Map<String, Object>> getDateTS() {
		String[] title = getResources().getStringArray(
				R.array.help_touzi_shuhui_title);
		String[] values = getResources().getStringArray(
				R.array.help_touzi_shuhui_values);
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < title.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title[i]);
			map.put("values", values[i]);
			listItem.add(map);
		}
		return listItem;
	}

	/**
	 * Same index pairing as getDateDZ; chosen when position is 4.
	 */
	private List<Map<String, Object>> getDateZG() {
		String[] title = getResources().getStringArray(
				R.array.help_zhanghu_guanli_title);
		String[] values = getResources().getStringArray(
				R.array.help_zhanghu_guanli_values);
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < title.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title[i]);
			map.put("values", values[i]);
			listItem.add(map);
		}
		return listItem;
	}

	/**
	 * Same index pairing as getDateDZ; chosen when position is 5.
	 */
	private List<Map<String, Object>> getDateJG() {
		String[] title = getResources().getStringArray(
				R.array.help_jiaoyi_guanli_title);
		String[] values = getResources().getStringArray(
				R.array.help_jiaoyi_guanli_values);
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < title.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title[i]);
			map.put("values", values[i]);
			listItem.add(map);
		}
		return listItem;
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener; close receives the same arguments
		// that HelpCenterActivity passes when it closes.
		switch (v.getId()) {
		case R.id.top_layout_back:
			HelpActivity.this.close(17, 7);
			break;
		}

	}

	public class ExpandableListViewListenerA implements
			ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Returning false leaves the child click unconsumed, so the list's default handling
			// still runs.
			return false;
		}
	}

	public class ExpandableListViewListenerB implements ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {

		}
	}

	public class ExpandableListViewListenerC implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			// Example: with lastPoint 0, expanding group 2 collapses group 0 and stores 2. If
			// group 2 is later collapsed and expanded again, the indices match and nothing is
			// collapsed.
			if (lastPoint != groupPosition) {
				listView.collapseGroup(lastPoint);
				lastPoint = groupPosition;
			}
		}
	}

}
