/*
 * Shows a top-anchored list of ItemObject entries. Tapping a row records that entry and hides the
 * dialog. Every hide() call passes the recorded entry to the listener, or null when no row was
 * tapped since the last setDataList. setDataList is expected before show, because the adapter show
 * builds reads the list's size.
 */
package kjkj.zhaocai.wealth.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.tools.ItemObject;
import kjkj.zhaocai.wealth.widget.WrapListView;

public class VerListDialog extends PageDialog {
	VerAdapter adapter = null;
	List<ItemObject> datalist = null;
	WrapListView verList = null;

	public VerListDialog(PageSingle pageToken) {
		super(pageToken);
		this.setContentView(R.layout.dialog_verlist);
		this.setCloseTouchOutSide(true);
		verList = (WrapListView) this.findViewById(R.id.verList);
		verList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entry is stored before hide() so that hide's callback reports it.
				item = datalist.get(position);
				hide();
			}
		});
	}

	@Override
	public int getDefaultLayoutGravity() {
		return Gravity.TOP;
	}

	public void setDataList(List<ItemObject> list) {
		this.datalist = list;
		// Clears the previous pick so a stale entry from an earlier list is not reported.
		item = null;
		if (datalist != null) {
			adapter = new VerAdapter(getLayoutInflater(), datalist);
			verList.setAdapter(adapter);
		}
	}

	public interface OnItemClickListeners {
		public void onItemListener(ItemObject item);
	}
	ItemObject item = null;

	OnItemClickListeners mListener = null;

	public void setOnItemClickListeners(OnItemClickListeners mListener) {
		this.mListener = mListener;
	}

	@Override
	public void show() {
		// An adapter is built here only if setDataList has not already made one.
		if (adapter == null) {
			adapter = new VerAdapter(getLayoutInflater(), datalist);
			verList.setAdapter(adapter);
		}
		super.show();
	}

	@Override
	public void hide() {
		// Whatever the cause of the hide, item is reported, including null.
		if (mListener != null) {
			mListener.onItemListener(item);
		}
		super.hide();
	}

	class VerAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<ItemObject> datalist;
		public VerAdapter(LayoutInflater inflater, List<ItemObject> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}

		/**
		 * Replaces the list and redraws the rows.
		 */
		public void updateVerList(List<ItemObject> datalist) {
			this.datalist = datalist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_verlist, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			ItemObject data = datalist.get(position);
			// Entries with isSelect true keep their row but have the title hidden.
			title.setVisibility(data.isSelect ? View.GONE : View.VISIBLE);
			title.setText(data.typeName);
			return convertView;
		}
	}
}
