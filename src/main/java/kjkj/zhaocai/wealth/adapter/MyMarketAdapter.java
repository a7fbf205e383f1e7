/*
 * Feeds a ListView of FinancingProduct entries, grouped under bank headers. Each row's header
 * (market_r1 with the bank icon and name) is shown only when its bank differs from the previous
 * row's bank, so the group must already be ordered by bank for each bank to get a single header.
 * Below the header it shows the close time, a product name cut to 20 characters, the sale-start
 * amount in units of ten thousand, the rate and a sale state. The icon loader and fallback
 * drawable come from the caller, so several adapters can share them.
 */
package kjkj.zhaocai.wealth.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

@SuppressLint("InflateParams")
public class MyMarketAdapter extends BaseAdapter {
	private Context context;
	private Group<FinancingProduct> group;
	private ImageDownLoader mImageDownLoader;
	private int res_id;
	private LayoutInflater mInflater;

	public Group<FinancingProduct> getGroup() {
		return group;
	}

	public void setGroup(Group<FinancingProduct> group) {
		this.group = group;
	}

	public MyMarketAdapter(Context context, Group<FinancingProduct> group,
			ImageDownLoader mImageDownLoader, int res_id) {
		this.context = context;
		this.group = group;
		this.mImageDownLoader = mImageDownLoader;
		this.res_id = res_id;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so getItemAtPosition on the list gives null; read entries through
		// getGroup() instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_item_market, null);
			holder = new ViewHolder();

			holder.bank_view = (ImageView) convertView
					.findViewById(R.id.bank_view);
			holder.bank_name = (TextView) convertView
					.findViewById(R.id.bank_name);
			holder.closetime = (TextView) convertView
					.findViewById(R.id.closetime);
			holder.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.salebegin = (TextView) convertView
					.findViewById(R.id.salebegin);
			holder.saletoend = (TextView) convertView
					.findViewById(R.id.saletoend);
			holder.shouyilv = (TextView) convertView
					.findViewById(R.id.shouyilv);

			holder.today_end = (TextView) convertView
					.findViewById(R.id.today_end);

			holder.market_r1 = (RelativeLayout) convertView
					.findViewById(R.id.market_r1);
			holder.jiezhi = (LinearLayout) convertView
					.findViewById(R.id.jiezhi);
			holder.end = (LinearLayout) convertView.findViewById(R.id.end);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row has no predecessor, so it always shows its bank header.
		if (position == 0) {
			String imgUrl = group.get(position).getBankpic();
			if (imgUrl.equals("")) {
				holder.bank_view.setImageBitmap(null);
				holder.bank_view.setBackgroundResource(res_id);
			} else {
				mImageDownLoader.downloadImage(0, context.getResources(),
						res_id, imgUrl, holder.bank_view, 1);

			}
			holder.market_r1.setVisibility(View.VISIBLE);
			holder.bank_name.setVisibility(View.VISIBLE);
			holder.bank_name.setText(group.get(position).getFrombank());
		} else {
			// Example: banks A, A, B give headers on rows 0 and 2 only. The visibility is set in
			// both branches because a recycled row may carry the opposite state from its last
			// position.
			if (group.get(position).getFrombank().toString()
					.equals(group.get(position - 1).getFrombank().toString())) {
				holder.market_r1.setVisibility(View.GONE);
			} else {
				String imgUrl = group.get(position).getBankpic();

				holder.market_r1.setVisibility(View.VISIBLE);
				if (imgUrl.equals("")) {
					holder.bank_view.setImageBitmap(null);
					holder.bank_view.setBackgroundResource(res_id);
				} else {
					mImageDownLoader.downloadImage(0, context.getResources(),
							res_id, imgUrl, holder.bank_view, 1);

				}
				holder.bank_name.setVisibility(View.VISIBLE);
				holder.bank_name.setText(group.get(position).getFrombank());
			}
		}

		holder.closetime.setText(group.get(position).getClosetime());
		String strname = group.get(position).getProductname();
		// Names longer than 20 characters keep their first 20 followed by "...", so a 25-character
		// name shows as 23.
		if (strname.length() > 20) {
			strname = new StringBuilder(String.valueOf(strname.substring(0, 20)))
					.append("...").toString();
		}
		holder.product_name.setText(strname);
		String beginJine = group.get(position).getSalebegin();
		// "5万" becomes "5" and "50000" becomes "5", but "5万元" is left as is because it does not
		// end in 万. Values such as "1000" also pass through unchanged.
		if (beginJine.endsWith("万")) {
			beginJine = beginJine.substring(0, beginJine.indexOf("万"));
		} else if (beginJine.endsWith("0000")) {
			beginJine = beginJine.substring(0, beginJine.length() - 4);
		}
		holder.salebegin.setText(beginJine);
		holder.shouyilv.setText(group.get(position).getGetin());

		// A sale state of "1" shows the end panel; any other value shows the jiezhi panel with
		// that value as its text. Both panels are set each time because rows are recycled.
		if ("1".equals(group.get(position).getSaletoend())) {
			holder.jiezhi.setVisibility(View.GONE);
			holder.end.setVisibility(View.VISIBLE);

		} else {

			holder.end.setVisibility(View.GONE);
			holder.jiezhi.setVisibility(View.VISIBLE);
			holder.saletoend.setText(group.get(position).getSaletoend());
		}
		return convertView;

	}
}
