/*
 * Feeds a ListView with one row per TotalInvest entry, using the invest_list_item layout. Rows are
 * recycled through a ViewHolder kept in the view tag. Each bind sets the product name, the
 * invested amount in whole units with a 元 suffix, the invest time, and either the bundled bank
 * icon or one loaded by ImageDownLoader. Replacing the data with setGroup needs a
 * notifyDataSetChanged call before the list shows it.
 */
package kjkj.zhaocai.wealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TotalInvest;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

public class InvestAdapter extends BaseAdapter {
	private Context context;
	private int res_id;
	private Group<TotalInvest> group;
	private ImageDownLoader mImageDownLoader;
	private LayoutInflater mInflater;

	public Group<TotalInvest> getGroup() {
		return group;
	}

	public void setGroup(Group<TotalInvest> group) {
		this.group = group;
	}

	public InvestAdapter(Context context, Group<TotalInvest> group) {
		this.context = context;
		this.group = group;
		mImageDownLoader = new ImageDownLoader(context);
		res_id = R.drawable.bank_icon;
		mInflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		// Only a brand-new row is inflated and has its children looked up; a recycled row brings
		// its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.invest_list_item, null);
			holder.productname = (TextView) convertView
					.findViewById(R.id.invest_product_name_tv);
			holder.invest_money = (TextView) convertView
					.findViewById(R.id.invest_product_money_num_tv);

			holder.invest_time = (TextView) convertView
					.findViewById(R.id.invest_back_time_num_tv);
			holder.bankPic = (ImageView) convertView.findViewById(R.id.invest_product_bank_icon_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.productname.setText(group.get(position)
				.getProductname());
		// The amount is cut at its last dot, not rounded: "5000.99" shows "5000元", "5000" shows
		// "5000元" unchanged. A null amount throws.
		if (group.get(position).getInvestMoney().lastIndexOf(".") == -1) {
			holder.invest_money.setText(new StringBuilder(String.valueOf(group.get(position).getInvestMoney())).append("元").toString());
		} else {
			holder.invest_money.setText(new StringBuilder(String.valueOf(group.get(position).getInvestMoney()
					.substring(0, group.get(position).getInvestMoney().lastIndexOf(".")))).append("元").toString());
		}
		holder.invest_time.setText(group.get(position).getInvesttime());
		String imgUrl = group.get(position).getBankUrl();
		// An empty URL clears any bitmap left by a recycled row before the fallback icon is set as
		// background.
		if (imgUrl.equals("")) {
			holder.bankPic.setImageBitmap(null);
			holder.bankPic.setBackgroundResource(res_id);
		} else {
			mImageDownLoader.downloadImage(0, context.getResources(), res_id,
					imgUrl, holder.bankPic, 1);
		}
		return convertView;
	}

	final class ViewHolder {
		public TextView invest_money;
		public TextView productname;
		public TextView invest_time;
		public ImageView bankPic;
	}
}
