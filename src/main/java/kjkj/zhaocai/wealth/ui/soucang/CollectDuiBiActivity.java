/*
 * Lists product rows passed in under the "collectionList" extra, lets the user tick up to two rows
 * by tapping, delete rows, and start CollectDuiBiShowActivity with the two ticked rows. Four lists
 * are kept index-aligned: CList (the adapter's rows), duibiList (a copy saved on pause),
 * collecBoolList (tick flags) and list_next (a field copy for a ticked row, or a placeholder
 * holding only item1 false). onFocus rebuilds the ticks from a Base64 Java-serialized list read
 * through Preferences.getCollect3, matching rows by productid. onPause writes the rows and the
 * ticked subset back the same way, so ticks survive leaving and returning. The compare button is
 * clickable only while selectedCount equals two.
 */
package kjkj.zhaocai.wealth.ui.soucang;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;

import org.apache.commons.codec.binary.Base64;

public class CollectDuiBiActivity extends PageSingle implements View.OnClickListener{
	
	//收藏的对比
	private ListView duibi_listview;
	private Button duibi_button;
	private CollecDuiBitAdapter duibi_apapter;
	/**
	 * Working copy of the passed-in rows; the adapter holds this same list, so deleting in the
	 * adapter shrinks it.
	 */
	private List<Map<String, Object>> CList;
	private List<Map<String, Object>> collectionList;
	/**
	 * Refilled from CList on each focus and trimmed alongside it on delete; serialized on pause.
	 */
	private List<Map<String, Object>> duibiList;
	/**
	 * One tick flag per CList row, read by getView to choose the check image.
	 */
	private List<Boolean> collecBoolList = new ArrayList<Boolean>();
	/**
	 * Per-row map whose item1 key says whether the row is ticked; ticked entries also carry the
	 * row's product fields.
	 */
	private List<Map<String, Object>> list_next;
	
	private ImageView top_layout_back;
	private TextView top_layout_title;
	
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor; 
	private List<Map<String, Object>> jsonList;
	
	private ArrayList<Map<String,Object>> clear = new ArrayList<Map<String,Object>>();
	
	/**
	 * Scratch list of ticked rows, rebuilt from list_next before starting the comparison and
	 * before saving.
	 */
	private List<Map<String, Object>> list_next2;
	
	/**
	 * Raised and lowered with each tick change; the compare button is enabled only at exactly 2.
	 */
	int selectedCount = 0;
	
	@Override
	public void onBuild(Bundle data) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		setContentView(R.layout.collect_duibi_activity);
		
		// init must run first because setListener sets the title and listeners on the views it
		// looks up.
		init();
		setListener();
	}

	private void init() {
		top_layout_back = (ImageView)findViewById(R.id.top_layout_back);
		top_layout_title = (TextView)findViewById(R.id.top_layout_title);
		//list
		duibi_listview=(ListView) findViewById(R.id.collect_duibi_listView);
		//button
		duibi_button=(Button) findViewById(R.id.collect_duibi);
	}
	private void setListener() {
		top_layout_title.setText(R.string.collect_duibi_list);
		top_layout_back.setOnClickListener(this);
		 //product
        duibi_button.setOnClickListener(this);
        
        duibiList = new ArrayList<Map<String,Object>>();
        list_next= new ArrayList<Map<String,Object>>();
        list_next2= new ArrayList<Map<String,Object>>();
		CList = new ArrayList<Map<String,Object>>();
		// The extra must hold a serializable list of maps; CList gets its own list object, though
		// the maps inside are shared.
		collectionList = (ArrayList<Map<String, Object>>) this.getExtras().getSerializable("collectionList");
		CList.addAll(collectionList);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
 	     case R.id.collect_duibi:
 	    	// Cleared first so repeated taps do not pile up earlier picks.
 	    	list_next2.clear();
 			for(int i = 0;i<= list_next.size()-1;i++){
 				Map<String, Object> map = new HashMap<String, Object>();
 				// Placeholders carry item1 false, so only ticked rows are copied; the copy stores
 				// the flag under "item", not "item1".
 				if((Boolean) list_next.get(i).get("item1") == true){
 			    	map.put("item", list_next.get(i).get("item1"));
 					map.put("title", list_next.get(i).get("title"));
 					map.put("bankurl", list_next.get(i).get("bankurl"));
 					map.put("bankname", list_next.get(i).get("bankname"));
 					map.put("get", list_next.get(i).get("get"));
 					map.put("productid", list_next.get(i).get("productid"));
 					map.put("closetime", list_next.get(i).get("closetime"));
 					map.put("kindid", list_next.get(i).get("kindid"));
 					map.put("salebegin", list_next.get(i).get("salebegin"));
 					map.put("timetoend", list_next.get(i).get("timetoend"));
 					map.put("safetype", list_next.get(i).get("safetype"));
 					map.put("saleendtime", list_next.get(i).get("saleendtime"));
 					list_next2.add(map);
 					}
 			}
			
 			 // With any other count the tap does nothing here; the button is also not clickable
 			 // then.
 			 if(selectedCount==2){
					duibi_button.setBackgroundResource(R.drawable.collect_button_show);
					duibi_button.setClickable(true);
					// Even with two ticks counted, the comparison starts only if exactly two
					// ticked entries were collected.
					if(list_next2.size()==2){
					   PageIntent intent = new PageIntent(this, CollectDuiBiShowActivity.class);
					   Bundle b=new Bundle();
					   b.putSerializable("collectionList",  (Serializable) list_next2);
	 			    	intent.setData(b);
	 					intent.setAnim(5, 17);
	 					this.start(intent);
					}else{
						Toast.makeText(activity, "请选择两款产品对比", Toast.LENGTH_SHORT).show();
					}
		        }
			
			
   		    break;
		default:
			break;
		}
		
	}

	@Override
	public void onFocus() {
		//对比收藏
		String wordBase64 = Preferences.getCollect3(mPrefs);
		// The stored string is Base64 text of a Java-serialized list of maps, as written by
		// onPause.
		byte[] base64Bytes = Base64.decodeBase64(wordBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			jsonList = (List<Map<String, Object>>) ois.readObject();
			Log.e("SHOW", "1"+jsonList.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// All tick state is rebuilt from storage on each focus rather than kept from earlier taps.
		collecBoolList.clear();
		list_next.clear();
		selectedCount = 0;
		if(jsonList.size()>0){
 		for(int i = 0;i< CList.size();i++){
   			collecBoolList.add(false);
   		}
		// Runs CList.size()+1 times, so list_next ends with one extra placeholder after the last
		// row.
		for(int i = 0;i<= CList.size();i++){
			Map<String, Object> map = new HashMap<String, Object>();
   	    	map.put("item1", false);
  			list_next.add(map);
  		}
		
		for(int i = 0;i< CList.size();i++){
			for(int j = 0;j < jsonList.size();j++){
				// Product ids are compared as ints. Example: rows with ids 101, 102, 103 and
				// stored ids 101 and 103 give flags true, false, true and selectedCount 2. Each
				// matching pair adds one, so an id stored twice counts twice.
				if(Integer.parseInt(CList.get(i).get("productid").toString()) == Integer.parseInt(jsonList.get(j).get("productid").toString())){
					collecBoolList.set(i, true);
					selectedCount++;
					Map<String, Object> map = new HashMap<String, Object>();
		    		map.put("item1", true);
					map.put("title", CList.get(i).get("title"));
					map.put("bankurl", CList.get(i).get("bankurl"));
					map.put("bankname", CList.get(i).get("bankname"));
					map.put("get", CList.get(i).get("get"));
					map.put("productid", CList.get(i).get("productid"));
					map.put("closetime", CList.get(i).get("closetime"));
					map.put("kindid", CList.get(i).get("kindid"));
					map.put("salebegin", CList.get(i).get("salebegin"));
					map.put("timetoend", CList.get(i).get("timetoend"));
					map.put("safetype", CList.get(i).get("safetype"));
					map.put("saleendtime", CList.get(i).get("saleendtime"));
					list_next.set(i, map);
					}
			}
		}
		}else{
			for(int i = 0;i< CList.size();i++){
	   			collecBoolList.add(false);
	   		}
			for(int i = 0;i<= CList.size();i++){
				Map<String, Object> map = new HashMap<String, Object>();
	       	    map.put("item1", false);
	      		list_next.add(map);
			}
		}
		// A restore can leave a count other than two, in which case the button starts disabled.
		if(selectedCount==2){
			 duibi_button.setBackgroundResource(R.drawable.collect_button_show);
			 duibi_button.setClickable(true);
		}else{
			 duibi_button.setBackgroundResource(R.drawable.collect_button_unshow);
			 duibi_button.setClickable(false);
		}
		duibiList.clear();
        duibiList.addAll(CList);
        // A new adapter over CList itself, so row deletions in the adapter act on CList directly.
        duibi_apapter=new CollecDuiBitAdapter(activity,CList);
        duibi_listview.setAdapter(duibi_apapter);		
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("SHOW", "onPause");
		// Collects the ticked rows the same way as the compare button so they can be stored as the
		// tick list.
		list_next2.clear();
		for(int i = 0;i<= list_next.size()-1;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			if((Boolean) list_next.get(i).get("item1") == true){
		    	map.put("item", list_next.get(i).get("item1"));
				map.put("title", list_next.get(i).get("title"));
				map.put("bankurl", list_next.get(i).get("bankurl"));
				map.put("bankname", list_next.get(i).get("bankname"));
				map.put("get", list_next.get(i).get("get"));
				map.put("productid", list_next.get(i).get("productid"));
				map.put("closetime", list_next.get(i).get("closetime"));
				map.put("kindid", list_next.get(i).get("kindid"));
				map.put("salebegin", list_next.get(i).get("salebegin"));
				map.put("timetoend", list_next.get(i).get("timetoend"));
				map.put("safetype", list_next.get(i).get("safetype"));
				map.put("saleendtime", list_next.get(i).get("saleendtime"));
				list_next2.add(map);
				}
		}
		//对比收藏
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream(3000);
  		ObjectOutputStream oos1;
		try {
			oos1 = new ObjectOutputStream(baos1);
			// The current rows, including deletions made on this page, are written as the first
			// stored list.
			oos1.writeObject(this.duibiList);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
  		String newWord1 = new String(Base64.encodeBase64(baos1.toByteArray()));
		//对比收藏修改
  		ByteArrayOutputStream baos3 = new ByteArrayOutputStream(3000);
 		ObjectOutputStream oos3;
		try {
			oos3 = new ObjectOutputStream(baos3);
			oos3.writeObject(this.list_next2);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
 		// Both lists are Base64-encoded so the binary serialized bytes can be kept as preference
 		// strings.
 		String newWord3 = new String(Base64.encodeBase64(baos3.toByteArray()));
 		// The "collect1" and "collect3" entries are removed and committed before the new strings
 		// are stored through Preferences.
 		mEditor.remove("collect1").commit();
 		mEditor.remove("collect3").commit();
 		 Preferences.storeCollect1(mEditor, newWord1);
		 Preferences.storeCollect3(mEditor, newWord3);
		 
		 Log.e("SHOW", "2"+duibiList.toString());
	}	
	
	
	
	/**
	 * Adapter over the passed list; tick state lives in the enclosing page's lists, which it reads
	 * and edits by row position.
	 */
	public class CollecDuiBitAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;
		
	    public CollecDuiBitAdapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			// The inflater is built from the page's activity; the context argument is only stored.
			inflater = LayoutInflater.from(activity);
			}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			//对比收藏
			ViewHolder holder;
			// Rows are recycled, so the holder caches child views and both listeners are
			// reattached on every bind.
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = inflater.inflate(R.layout.collect_listview_duibi_item, parent,false);
				holder.duibi_check_image=(ImageView) convertView.findViewById(R.id.duibi_check_image);
				holder.duibi_name_textView=(TextView) convertView.findViewById(R.id.duibi_name_textView);
				holder.duibi_delete_image=(ImageView) convertView.findViewById(R.id.duibi_delete_image);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// The image is set on every bind because a recycled view may still show another row's
			// state.
			if(collecBoolList.get(position)){
				holder.duibi_check_image.setBackgroundResource(R.drawable.collect_duibi_check_show);
			}else{
				holder.duibi_check_image.setBackgroundResource(R.drawable.collect_duibi_check_unshow);
			}
			holder.duibi_name_textView.setText(list.get(position).get("title").toString());
            
			// Final alias so the click listener can reach this bind's views.
			final ViewHolder holder1 = holder;
			holder.duibi_check_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the index at bind time; notifyDataSetChanged rebinds rows so
					// listeners get current indexes after a delete.
					if(collecBoolList.get(position)){
						selectedCount--;
						collecBoolList.set(position, false);
						Map<String, Object> map = new HashMap<String, Object>();
	       	    		// Unticking swaps in a bare placeholder, dropping the copied fields.
	       	    		map.put("item1", false);
	      				list_next.set(position, map);
						holder1.duibi_check_image.setBackgroundResource(R.drawable.collect_duibi_check_unshow);
		 			    duibi_apapter.notifyDataSetChanged();
					}else{
						
						// A third tick is refused with a toast and nothing changes.
						if(selectedCount>=2){
							Toast.makeText(activity, "请选择两款产品对比", Toast.LENGTH_SHORT).show();
						   }else{
							selectedCount++;
							collecBoolList.set(position, true);
							Map<String, Object> map = new HashMap<String, Object>();
		   	        	    map.put("item1", true);
							// The row's product fields are copied so list_next holds everything
							// the comparison page and storage need.
							map.put("title", list.get(position).get("title"));
							map.put("bankurl", list.get(position).get("bankurl"));
							map.put("bankname", list.get(position).get("bankname"));
							map.put("get", list.get(position).get("get"));
							map.put("productid", list.get(position).get("productid"));
							map.put("closetime", list.get(position).get("closetime"));
							map.put("kindid", list.get(position).get("kindid"));
							map.put("salebegin", list.get(position).get("salebegin"));
							map.put("timetoend", list.get(position).get("timetoend"));
							map.put("safetype", list.get(position).get("safetype"));
							map.put("saleendtime", list.get(position).get("saleendtime"));
		      				list_next.set(position, map);
							holder1.duibi_check_image.setBackgroundResource(R.drawable.collect_duibi_check_show);
			 			    duibi_apapter.notifyDataSetChanged();
						}
						
				       
					}
					
					 // A count above two leaves the button as it was; taps only ever raise the
					 // count to two.
					 if(selectedCount==2){
							duibi_button.setBackgroundResource(R.drawable.collect_button_show);
							duibi_button.setClickable(true);
				        }else if(selectedCount<2){
							duibi_button.setBackgroundResource(R.drawable.collect_button_unshow);
							duibi_button.setClickable(false);
						}
				}
			});
			
			holder.duibi_delete_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These lists are removed at the same index to keep them aligned row for
					// row. The adapter's list is CList, which is separate from duibiList.
					if(collecBoolList.get(position)){
						// Removing a ticked row drops the count below two, so the button is
						// disabled; removing an unticked row leaves the button alone.
						selectedCount--;
						duibi_button.setBackgroundResource(R.drawable.collect_button_unshow);
						duibi_button.setClickable(false);
					}
					list.remove(position);
					duibiList.remove(position);
					collecBoolList.remove(position);
					// list_next keeps its extra trailing placeholder, so it stays one entry longer
					// than the other lists.
					list_next.remove(position);
					duibi_apapter.notifyDataSetChanged();
					}
			});
			
			return convertView;
		}
		
		/**
		 * Caches the check image, delete image and title view of one inflated row.
		 */
		class ViewHolder {
			ImageView duibi_check_image,duibi_delete_image;
			TextView  duibi_name_textView;
		}
	}
	
}
