/*
 * Shows one help-center category's questions and answers in an expandable list, using the title
 * and category id passed in the page extras. onBuild wires the list listeners and starts the
 * request while a loading animation plays. The reply handler stops the animation, parses the
 * "data" array into CPAswer records and hands them to CPAswerAdapter, which makes each question a
 * group with its answer as the single child. The expand listener and lastPoint together collapse
 * the previously opened group whenever another one opens.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCPAnswser extends PageSingle {
	/**
	 * Position of the group opened last; it starts at 0, so the first expansion of any other group
	 * collapses group 0.
	 */
	private int lastPoint = 0;
	private ExpandableListView cp_answer;
	ImageView loadImage = null;
	String catid;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.more_cpanswer);
		// back
		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});

		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		// The extras must carry "title" here and "id" below for the header and the request.
		appTitle.setText(getExtras().getString("title"));

		cp_answer = (ExpandableListView) findViewById(R.id.cp_answer);

		loadImage = (ImageView) findViewById(R.id.loadImage);

		cp_answer.setOnGroupExpandListener(new ExpandableListViewListenerC());
		cp_answer.setOnGroupCollapseListener(new ExpandableListViewListenerB());
		cp_answer.setOnChildClickListener(new ExpandableListViewListenerA());
		// 帮助中心id
		catid = getExtras().getString("id");
		CPAswerInterface();

	}

	/**
	 * 帮助中心问题列表接口
	 */
	private void CPAswerInterface() {
		// The drawable is cast to AnimationDrawable, so the ic_loading resource must be an
		// animation list or the cast throws.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_loading);
		loadImage.setVisibility(View.VISIBLE);
		loadImage.setImageDrawable(drawable);
		AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
		animationDrawable.start();
		String url = "http://app.vendor.example//index.php?m=helpcenter&a=helplist";
		JSONObject obj = new JSONObject();
		try {
			obj.put("catid", catid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest req = HttpRequest.getInstance();
		// Both outcomes go to onCPAswerResult, and an error passes null, which is reported as a
		// network failure.
		req.executePost(false, url, obj, new HttpRequest.ResultListener() {
			public void onRightResult(String datainfo) {
				onCPAswerResult(datainfo);
			}

			public void onErrorResult(String error) {
				onCPAswerResult(null);
			}
		});
	}

	/**
	 * 
	 * 帮助中心问题返回
	 * 
	 * @param data
	 */
	private void onCPAswerResult(String data) {
		loadImage.setVisibility(View.GONE);
		// Clearing the drawable removes the running animation along with hiding the view.
		loadImage.setImageDrawable(null);
		if (data != null) {
			List<CPAswer> cplist = null;
			try {
				cplist = new ArrayList<CPAswer>();
				JSONObject json = new JSONObject(JSONUtils.removeBOM(data));
				// An empty string under "data" means no entries, which leaves the list empty and
				// shows the no-data toast; an array reads here as its non-empty JSON text, so
				// parsing continues. A missing key or a malformed item throws JSONException, which
				// is reported as a network failure and returns before any adapter is set.
				if (!json.getString("data").equals("")) {
					JSONArray jsonarray = json.getJSONArray("data");
					int count = jsonarray.length();
					for (int i = 0; i < count; i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						CPAswer cp = new CPAswer(jsonobj.getString("id"), jsonobj.getString("catid"),
								jsonobj.getString("question"), jsonobj.getString("answer"));
						cplist.add(cp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				doToast(this.getResources().getString(R.string.network_falied));
				return;
			}
			// The adapter is replaced only when at least one entry was parsed.
			if (cplist.size() > 0) {
				cp_answer.setAdapter(new CPAswerAdapter(getLayoutInflater(), cplist));
			} else {
				doToast("暂无数据");
			}
		} else {
			doToast(this.getResources().getString(R.string.network_falied));
		}
	}

	/**
	 * 帮助中心ViewList
	 */
	class CPAswerAdapter extends BaseExpandableListAdapter {
		/**
		 * group and child are parallel lists indexed by group position.
		 */
		public List<String> group;
		public List<List<String>> child;
		LayoutInflater mInflater;
		List<CPAswer> list;

		public CPAswerAdapter(LayoutInflater inflater, List<CPAswer> list) {
			this.list = list;
			mInflater = inflater;
			this.group = new ArrayList<String>();
			this.child = new ArrayList<List<String>>();
			int length = list.size();
			for (int i = 0; i < length; i++) {
				this.group.add(list.get(i).question);
				// Each answer is wrapped in a one-element list, so getChildrenCount returns 1 for
				// every group built here.
				List<String> item = new ArrayList<String>();
				item.add(list.get(i).answer);
				this.child.add(item);
			}

		}

		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Positions serve as ids, which is why hasStableIds returns false.
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return this.child.get(groupPosition).size();
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return this.getView(groupPosition, childPosition, convertView, parent);
		}

		public View getView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one and inflates a new row only
			// otherwise.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_morecpa_child, null);
			}
			TextView list_child_values = (TextView) convertView.findViewById(R.id.list_child_values);
			String name = this.child.get(groupPosition).get(childPosition);
			list_child_values.setText(name);
			return convertView;
		}
		public Object getGroup(int groupPosition) {
			return this.group.get(groupPosition);
		}

		public int getGroupCount() {
			return this.group.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_morecpa_group, null);
			}
			TextView list_group_item = (TextView) convertView.findViewById(R.id.list_group_item);
			list_group_item.setText(this.getGroup(groupPosition).toString());
			ImageView list_group_sanjiao = (ImageView) convertView.findViewById(R.id.list_group_sanjiao);
			// The arrow image switches between the two triangle drawables with the group's
			// expanded state.
			list_group_sanjiao.setBackgroundResource(isExpanded ? R.drawable.ic_bottom_sanjiao : R.drawable.ic_top_sanjiao);
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * 帮助中心问题
	 */
	class CPAswer {
		String id;
		String catid;
		String question;
		String answer;

		public CPAswer(String id, String catid, String question, String answer) {
			this.id = id;
			this.catid = catid;
			this.question = question;
			this.answer = answer;
		}
	}

	/**
	 * 展开其他关闭
	 * 
	 */
	public class ExpandableListViewListenerC implements ExpandableListView.OnGroupExpandListener {
		public void onGroupExpand(int groupPosition) {
			// For example, with group 0 open, expanding group 3 collapses 0 and records 3.
			// Re-expanding the recorded group changes nothing.
			if (lastPoint != groupPosition) {
				cp_answer.collapseGroup(lastPoint);
				lastPoint = groupPosition;
			}
		}
	}

	public class ExpandableListViewListenerB implements ExpandableListView.OnGroupCollapseListener {
		/**
		 * Left empty, so collapsing does not update lastPoint.
		 */
		public void onGroupCollapse(int groupPosition) {
			// 关闭
		}
	}

	public class ExpandableListViewListenerA implements ExpandableListView.OnChildClickListener {
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Returning false leaves the child click unconsumed.
			return false;
		}
	}
}
