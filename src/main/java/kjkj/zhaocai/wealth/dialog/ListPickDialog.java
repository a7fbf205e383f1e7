/*
 * bottom-anchored pick list of code/name pairs. show builds the adapter on the first show once a
 * list has been set. A pick reported by the list widget is mapped by position to the matching
 * Pickdata in datalist and passed to the listener. A tap on the root view hides the dialog.
 */
package kjkj.zhaocai.wealth.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.widget.PickListView;

public class ListPickDialog extends PageDialog
{
	private OnItemChangeListener mListener;
	
	private PickListView pickList;
	private PickAdapter mAdapter;	
	/**
	 * shared with the adapter; positions reported by pickList index into this list, so it must
	 * match what the adapter shows
	 */
	private List<Pickdata> datalist;
	
	public ListPickDialog(PageSingle pageToken)
	{
		super(pageToken);
		
		
		
		setContentView(R.layout.dialog_listpick);
		setCloseTouchOutSide(true);
		
		FrameLayout rootView = (FrameLayout) findViewById(R.id.rootView);		
		rootView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				// a tap on the root view that no child consumes hides the dialog
				hide();
			}
		});
		
		
		pickList = (PickListView)findViewById(R.id.pickList);
		pickList.setOnPickChangeListener(new PickListView.OnPickChangeListener()
		{	
			@Override
			public void onPickChange(int position)
			{
				// with no listener set, a pick is dropped without touching datalist
				if(mListener != null)
				{
					Pickdata data = datalist.get(position);
					mListener.onPickChange(data);
				}
			}
		});		
	}
	
	public void setOnItemChangeListener(OnItemChangeListener listener)
	{
		mListener = listener;
	}
	
	public void setDatalist(List<Pickdata> list)
	{
		datalist = list;
	
		// before the first show there is no adapter yet, so the list is only stored and show binds
		// it later
		if(mAdapter != null)
		{
			mAdapter.update(datalist);
		}
	}
	
	
	@Override
	public void show()
	{		
		// only the first show with a list binds the adapter and later shows reuse it; a show
		// before any list is set leaves pickList without an adapter
		if(mAdapter == null && datalist != null)
		{
			mAdapter = new PickAdapter(getLayoutInflater(),datalist);
			pickList.setAdapter(mAdapter);
		}
		
		
		super.show();
	}
	
	@Override
	public int getDefaultLayoutGravity()
	{
		return Gravity.BOTTOM;
	}

	class PickAdapter extends BaseAdapter
	{
		LayoutInflater inflater;	

		List<Pickdata> datalist;
		
		public PickAdapter(LayoutInflater inflater,List<Pickdata> datalist)
		{			
			this.inflater = inflater;
			this.datalist = datalist;
		}
		
		public void update(List<Pickdata> datalist)
		{
			this.datalist = datalist;
			notifyDataSetChanged();
		}
		

		@Override
		public int getCount()
		{
			return datalist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_listpick, null);
			}
			
			TextView title = (TextView) convertView.findViewById(R.id.title);			
			// only the name is displayed; code travels with the Pickdata handed to the listener
			title.setText(datalist.get(position).name);
						
			return convertView;
		}
	}
	
	public static interface OnItemChangeListener
	{
		public void onPickChange(Pickdata data);
	}
	
	public static class Pickdata
	{
		public final String code;
		public final String name;
	
		public Pickdata(String code,String name)
		{
			this.code = code;
			this.name = name;
		}
	}
}
