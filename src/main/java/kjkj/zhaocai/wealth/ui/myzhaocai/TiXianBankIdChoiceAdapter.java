/*
 * Binds a group of bank cards to list rows, each showing a bank logo, the bank name and a masked
 * card number. Rows are recycled through ViewHolder tags, so findViewById runs only when a row is
 * first inflated. The group is set only in the constructor, and the activity builds a new adapter
 * for each reload.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyBankCard;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

public class TiXianBankIdChoiceAdapter extends BaseAdapter {
	private Context mContext;
	private Group<MyBankCard> listview;
	private ImageDownLoader mImageDownLoaders;

	public TiXianBankIdChoiceAdapter(Context context,
			Group<MyBankCard> listview, ImageDownLoader mImageDownLoader) {
		this.mContext = context;
		this.listview = listview;
		this.mImageDownLoaders = mImageDownLoader;
	}

	@Override
	public int getCount() {
		// Needs a non-null group, since its size is read directly.
		return listview.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means a fresh row; otherwise the holder saved in its tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myzhaocai_bankid_choice_item, null);
			viewHolder = new ViewHolder();
			viewHolder.myzhaocai_bankchoice_logo = (ImageView) convertView
					.findViewById(R.id.myzhaocai_bankchoice_logo);
			viewHolder.myzhaocai_bankchoice_yinhang = (TextView) convertView
					.findViewById(R.id.myzhaocai_bankchoice_yinhang);
			viewHolder.myzhaocai_bankchoice_banweihao = (TextView) convertView
					.findViewById(R.id.myzhaocai_bankchoice_banweihao);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The logo is the drawable resource id that ZhaoCaiTools.BankImage picks from the bank
		// name, set as the background.
		viewHolder.myzhaocai_bankchoice_logo.setBackgroundResource(ZhaoCaiTools
				.BankImage(mContext, listview.get(position).getBankname()));
		// The card number must have at least four characters, or subSequence throws. For example,
		// 6222021234567890 becomes 622***********7890: always eleven stars, whatever the real
		// length.
		viewHolder.myzhaocai_bankchoice_yinhang
				.setText(listview.get(position).getBankname());
		// Masked card number: first three digits and last four digits
		viewHolder.myzhaocai_bankchoice_banweihao.setText(listview
				.get(position)
				.getCardno()
				.subSequence(0, 3)
				+ "***********"
				+ listview
						.get(position)
						.getCardno()
						.subSequence(
								listview.get(position).getCardno().length() - 4,
								listview.get(position).getCardno().length()));
		return convertView;
	}

	/**
	 * Holds the three child views of one row and is stored as that row's tag.
	 */
	static class ViewHolder {
		ImageView myzhaocai_bankchoice_logo;
		TextView myzhaocai_bankchoice_yinhang;
		TextView myzhaocai_bankchoice_banweihao;
	}
}
