/*
 * Fills an ExpandableListView from a list of maps. Each map is one group: its "title" is the
 * header text and its "values" is the text of the group's only child. Header rows and child rows
 * are plain TextViews built in code by makeTextView. When the list hands back a TextView it is
 * reused, so no layout file is needed.
 */
package kjkj.zhaocai.wealth.ui.helpcenter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 帮助中心的问答列表：每组是一个问题（map 的 "title"），展开后是它的回答（map 的 "values"）。
 */
public class HelpExpandAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<Map<String, Object>> list;

	public HelpExpandAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		// A null list shows no groups, but the other getters read the list without this check.
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 每个问题只有一条回答
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Values are returned as they are stored; the row views turn them into text with toString,
		// and a missing key shows as empty text.
		return list.get(groupPosition).get("title");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).get("values");
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions serve as ids, and hasStableIds reports them as stable; since each group has
		// one child, the child id is always 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Question rows use 16sp black text with 36dp left padding and 14dp top and bottom
		// padding, while answer rows below use 14sp dark gray text with 16dp and 10dp.
		TextView title = convertView instanceof TextView ? (TextView) convertView : makeTextView(16, Color.BLACK, 36, 14);
		Object text = getGroup(groupPosition);
		title.setText(text == null ? "" : text.toString());
		return title;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView values = convertView instanceof TextView ? (TextView) convertView : makeTextView(14, Color.DKGRAY, 16, 10);
		Object text = getChild(groupPosition, childPosition);
		values.setText(text == null ? "" : text.toString());
		return values;
	}

	/** leftDp 给组标题留出展开箭头的位置 */
	private TextView makeTextView(int sp, int color, int leftDp, int verticalDp) {
		TextView view = new TextView(context);
		// Each dp value is multiplied by the screen density and cut to an int to give pixels; at a
		// density of 2.0, 36dp gives 72px. The right padding is always 16dp.
		float density = context.getResources().getDisplayMetrics().density;
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(color);
		view.setPadding((int) (leftDp * density), (int) (verticalDp * density), (int) (16 * density),
				(int) (verticalDp * density));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answer rows can be selected, so a tap on one reaches any child click listener.
		return true;
	}
}
