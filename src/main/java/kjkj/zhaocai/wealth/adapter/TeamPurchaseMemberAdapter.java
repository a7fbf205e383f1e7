/*
 * Binds a Group of TeamMember to rows from layout_item_member, keeping each row's views in a
 * ViewHolderDetail stored as its tag. Each row shows a masked username, the amount with a 元 suffix
 * and the buy time. The row background is memberbg when getRedornot returns 1 and white otherwise.
 * setGroup only replaces the reference that getCount and getView read.
 */
package kjkj.zhaocai.wealth.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TeamMember;

@SuppressLint("InflateParams")
public class TeamPurchaseMemberAdapter extends BaseAdapter {
	private Context context;
	private Group<TeamMember> group;

	private LayoutInflater mInflater;

	public TeamPurchaseMemberAdapter(Context context, Group<TeamMember> group) {
		this.context = context;
		this.group = group;
		mInflater = LayoutInflater.from(context);
	}

	public Group<TeamMember> getGroup() {
		return group;
	}

	/**
	 * Only the reference is swapped; getCount and getView read the new group on their next call.
	 */
	public void setGroup(Group<TeamMember> group) {
		this.group = group;
	}

	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public Object getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderDetail viewHolderDetail = null;
		if (convertView == null) {
			viewHolderDetail = new ViewHolderDetail();
			convertView = mInflater.inflate(R.layout.layout_item_member, null);
			viewHolderDetail.username = (TextView) convertView
					.findViewById(R.id.username);
			viewHolderDetail.amount_jine = (TextView) convertView
					.findViewById(R.id.amount_jine);
			viewHolderDetail.buy_time = (TextView) convertView
					.findViewById(R.id.buy_time);
			viewHolderDetail.bg_color_detail = (RelativeLayout) convertView
					.findViewById(R.id.bg_color);
			convertView.setTag(viewHolderDetail);
		} else {
			viewHolderDetail = (ViewHolderDetail) convertView.getTag();
		}

		String username = group.get(position).getUsername();

		// Only the first character is kept: "ab" becomes "a*", and any longer name such as "abcd"
		// becomes "a**"; names of one character or empty are shown unchanged.
		if (username.length() == 2) {
			username = username.substring(0, 1) + "*";
		} else if (username.length() > 2) {
			username = username.substring(0, 1) + "**";
		}

		viewHolderDetail.username.setText(username);
		viewHolderDetail.amount_jine.setText(group.get(position)
				.getAmount_jine() + "元");
		viewHolderDetail.buy_time.setText(group.get(position).getBuy_time());
		int redornot = group.get(position).getRedornot();
		// A redornot of 1 highlights the row; every other value resets it to white, so recycled
		// rows don't keep an old highlight.
		if (redornot == 1) {
			viewHolderDetail.bg_color_detail.setBackgroundColor(context
					.getResources().getColor(R.color.memberbg));
		} else {
			viewHolderDetail.bg_color_detail.setBackgroundColor(context
					.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	/**
	 * View references for one member row, created once per inflated row and read back from the tag
	 * when the row is recycled.
	 */
	class ViewHolderDetail {
		public TextView username;
		public TextView amount_jine;
		public TextView buy_time;

		public RelativeLayout bg_color_detail;
	}

	class ViewHolderBiaoti {
		public RelativeLayout pro_name_rr;
		public TextView pro_name;
	}

	class ViewHolderInfo {
		public LinearLayout info;

	}
}
