/*
 * Feeds a ListView with one row per TotalIncome entry, using the total_income_list_item layout.
 * getView inflates a row only when no recycled view is offered, keeps its child views in a
 * ViewHolder stored as the view's tag, then rebinds every field for the current position. Income
 * is printed with two decimals and a 元 suffix, the rate with a % suffix. The bank icon is either
 * the bundled drawable or fetched through ImageDownLoader. After setGroup the list redraws only
 * once the caller calls notifyDataSetChanged.
 */
package kjkj.zhaocai.wealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TotalIncome;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

public class IncomeAdapter extends BaseAdapter {
	private Context context;
	private Group<TotalIncome> group;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Bundled bank icon, shown when an entry has no picture URL and also handed to the downloader.
	 */
	private int res_id;
	private LayoutInflater mInflater;

	public Group<TotalIncome> getGroup() {
		return group;
	}

	public void setGroup(Group<TotalIncome> group) {
		this.group = group;
	}

	public IncomeAdapter(Context context, Group<TotalIncome> group) {
		this.context = context;
		this.group = group;
		mImageDownLoader = new ImageDownLoader(context);
		res_id = R.drawable.bank_icon;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Throws if group is null; an empty group yields no rows.
		return group.size();
	}

	@Override
	public TotalIncome getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// findViewById runs only for freshly inflated rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.total_income_list_item,
					null);

			holder.productname = (TextView) convertView
					.findViewById(R.id.income_product_name_tv);
			holder.income_money = (TextView) convertView
					.findViewById(R.id.product_income_money_tv);
			holder.income_rate = (TextView) convertView
					.findViewById(R.id.product_income_rate_num_tv);
			holder.income_backtime = (TextView) convertView
					.findViewById(R.id.income_back_time_tv);
			holder.bankPic = (ImageView) convertView
					.findViewById(R.id.product_bank_icon_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.productname
				.setText(getItem(position).getProductname());

		// The pattern always gives two decimals and at least one integer digit: "1234.5" becomes
		// "1234.50元", ".5" becomes "0.50元". A non-numeric amount makes parseDouble throw
		// NumberFormatException.
		DecimalFormat fnum = new DecimalFormat("##0.00");
		double fmone = Double.parseDouble(getItem(position).getIncomeMoney());
		holder.income_money.setText(new StringBuilder(String.valueOf(fnum
				.format(fmone))).append("元").toString());
		holder.income_rate.setText(new StringBuilder(String.valueOf(getItem(
				position).getIncomeRate())).append("%").toString());
		holder.income_backtime.setText(getItem(position).getBackMoneyTime());
		String imgUrl = getItem(position).getPicUrl();
		// The bitmap is cleared first so a recycled row does not keep the previous entry's
		// downloaded image behind the fallback background.
		if (imgUrl.equals("")) {
			holder.bankPic.setImageBitmap(null);
			holder.bankPic.setBackgroundResource(res_id);
		} else {
			mImageDownLoader.downloadImage(0, context.getResources(), res_id,
					imgUrl, holder.bankPic, 1);

		}
		return convertView;
	}

	/**
	 * Child views of one inflated row, looked up once and reused whenever the row is recycled.
	 */
	final class ViewHolder {
		public TextView income_money;
		public ImageView bankPic;
		public TextView productname;
		public TextView income_rate;
		public TextView income_backtime;
	}
}
