/*
 * Binds a Group of FinancingProduct to list rows inflated from layout_item_team, and reuses each
 * row's views through a ViewHolder2 kept as the row's tag. For each row it picks a status badge
 * and background from getBiaoshi and getSaletoend. It loads the bank logo through ImageDownLoader,
 * or uses res_id when there is no URL. It shows the schedule as a whole percentage clamped to
 * 0..100. Each getView call starts a MyThread that fills the HomeProgressWheel. The shared
 * wheelRunnings array holds one flag per position, and the constructor and setGroup reset every
 * flag to true, so positions animate from zero again after a new group.
 */
package kjkj.zhaocai.wealth.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.view.HomeProgressWheel;

@SuppressLint("InflateParams")
public class MyTeamAdapter extends BaseAdapter {

	private Context context;

	private Group<FinancingProduct> group;
	private ImageDownLoader mImageDownLoader;

	private int res_id;

	private LayoutInflater mInflater;

	private MyThread thread;
	/**
	 * One flag per position, shared with every MyThread: true means the next thread for that
	 * position animates from zero, and the thread clears it after finishing, so later binds draw
	 * the final value at once.
	 */
	boolean[] wheelRunnings;

	public Group<FinancingProduct> getGroup() {
		return group;
	}

	public void setGroup(Group<FinancingProduct> group) {
		// The flags are rebuilt to the new group's size, so every position animates again; group
		// must not be null here.
		wheelRunnings = new boolean[group.size()];
		for (int i = 0; i < group.size(); i++) {
			wheelRunnings[i] = true;
		}
		this.group = group;
	}

	public MyTeamAdapter(Context context, Group<FinancingProduct> group,
			ImageDownLoader mImageDownLoader, int res_id) {
		this.context = context;
		this.group = group;
		this.mImageDownLoader = mImageDownLoader;
		this.res_id = res_id;

		mInflater = LayoutInflater.from(context);

		wheelRunnings = new boolean[group.size()];
		for (int i = 0; i < group.size(); i++) {
			wheelRunnings[i] = true;
		}
	}

	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public FinancingProduct getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		String jindustr;
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = mInflater.inflate(R.layout.layout_item_team, null);
			holder.market_r11 = (RelativeLayout) convertView
					.findViewById(R.id.market_r11);
			holder.bank_view = (ImageView) convertView
					.findViewById(R.id.bank_view);
			holder.bank_name = (TextView) convertView
					.findViewById(R.id.bank_name);
			holder.product_name = (TextView) convertView
					.findViewById(R.id.pro_name);
			holder.img = (RelativeLayout) convertView.findViewById(R.id.img);
			holder.img_today = (ImageView) convertView
					.findViewById(R.id.img_today);
			holder.closetime = (TextView) convertView
					.findViewById(R.id.closetime);
			holder.getin = (TextView) convertView.findViewById(R.id.getin);
			holder.jindu_view = (HomeProgressWheel) convertView
					.findViewById(R.id.jindu_view);
			holder.jindu_data = (TextView) convertView
					.findViewById(R.id.jindu_data);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		// Status codes: 1 picks a badge from saletoend, 2 and 3 share the sold-out badge, and 4
		// uses the over badge with the item_team_bg background.
		if (group.get(position).getBiaoshi() == 1) {

			// saletoend must parse as an integer or NumberFormatException is thrown; 1 shows the
			// today-end badge, above 1 the selling badge, and 0 or below clears the badge with
			// resource 0.
			if (Integer.parseInt(group.get(position).getSaletoend()) == 1) {
				holder.img_today.setBackgroundResource(R.drawable.team_today_end);
			} else if (Integer.parseInt(group.get(position).getSaletoend()) > 1) {
				holder.img_today.setBackgroundResource(R.drawable.team_selling);
			} else {
				holder.img_today.setBackgroundResource(0);
			}
			holder.market_r11.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else if (group.get(position).getBiaoshi() == 2) {
			holder.img_today.setBackgroundResource(R.drawable.team_sell_out);
			holder.market_r11.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else if (group.get(position).getBiaoshi() == 3) {
			holder.img_today.setBackgroundResource(R.drawable.team_sell_out);
			holder.market_r11.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else if (group.get(position).getBiaoshi() == 4) {
			holder.img_today.setBackgroundResource(R.drawable.team_over);
			holder.market_r11.setBackgroundColor(context.getResources().getColor(R.color.item_team_bg));
		}
		holder.closetime.setText(getItem(position).getClosetime() + "天");

		holder.bank_name.setText(group.get(position).getFrombank());
		String imgUrl = group.get(position).getBankpic();
		// An empty bankpic shows res_id directly; otherwise the URL and res_id are both handed to
		// the downloader for this ImageView.
		if (imgUrl.equals("")) {
			holder.bank_view.setBackgroundResource(res_id);
		} else {
			mImageDownLoader.downloadImage(0, context.getResources(), res_id,
					imgUrl, holder.bank_view, 1);
		}

		String proname = group.get(position).getProductname();
		holder.product_name.setText(proname);

		holder.getin.setText(group.get(position).getGetin());

		jindustr = group.get(position).getGroupproductschedule();
		// The schedule string is a fraction, so times 100 gives a percent; for example "0.004"
		// gives 0.4 and shows 1, "0.456" gives 45.6 and rounds to 46, "0.995" gives 99.5 and shows
		// 99, and exactly 0 matches no branch and stays 0.
		float jindufloat = Float.parseFloat(jindustr) * 100;
		int jinduint = 0;
		if (jindufloat < 0) {
			jinduint = 0;
		} else if (jindufloat > 0 && jindufloat < 1) {
			jinduint = 1;
		} else if (jindufloat >= 1 && jindufloat < 99) {
			jinduint = Math.round(jindufloat);
		} else if (jindufloat >= 99 && jindufloat < 100) {
			jinduint = 99;
		} else if (jindufloat == 100) {
			jinduint = (int) jindufloat;
		} else if (jindufloat > 100) {
			jinduint = 100;
		}
		holder.jindu_data.setText(jinduint + "");
		// The wheel works in degrees, so the fraction is scaled to 360; 0.25 gives 90 increment
		// steps in MyThread.
		int data = (int) (Float.parseFloat(group.get(position)
				.getGroupproductschedule()) * 360);
		if (convertView != null) {
			ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
			// A new thread is started on every bind and is given this position's slot in the
			// shared flags.
			MyThread thread = new MyThread(holder2, data, 0, wheelRunnings, position);
			thread.start();
		}
		return convertView;
	}

}
