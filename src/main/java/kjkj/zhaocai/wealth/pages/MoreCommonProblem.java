/*
 * Shows the help center's question categories. On build it starts a loading animation and posts to
 * the category-list endpoint, and the reply, or null on error, goes to onCommonProblemResult. That
 * method hides the animation, parses each entry of the JSON "data" array into a CommonProblem, and
 * binds the list to the ListView through CommonProblemAdapter. cplist is shared by the adapter and
 * the click handler, so a tapped row's position picks the same entry. That entry's name and id are
 * passed to MoreCPAnswser as "title" and "id".
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreCommonProblem extends PageSingle implements
		AdapterView.OnItemClickListener {
	ListView cp_listview;
	/**
	 * Filled only when a reply arrives. Rows exist only after the adapter built from this list is
	 * bound, so onItemClick never sees it unset.
	 */
	List<CommonProblem> cplist;
	ImageView loadImage = null;

	@Override
	public void onBuild() {
		super.onBuild();
		this.setContentView(R.layout.more_commonproblem);

		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		cp_listview = (ListView) this.findViewById(R.id.cp_listview);
		cp_listview.setOnItemClickListener(this);
		loadImage = (ImageView) this.findViewById(R.id.loadImage);
		CommonProblemInterface();
	}

	/**
	 * The loading image is shown before the post so it covers the wait. onCommonProblemResult
	 * hides it and drops the drawable on either outcome.
	 */
	private void CommonProblemInterface() {
		AnimationDrawable anim = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.ic_loading);
		loadImage.setVisibility(View.VISIBLE);
		loadImage.setImageDrawable(anim);
		anim.start();
		// An error reply is mapped to null so the handler can tell a network failure apart from an
		// empty category list.
		HttpRequest.getInstance().executePost(false,
				"http://xinban.app.example//index.php?m=helpcenter&a=catlist",
				null, new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String result) {
						onCommonProblemResult(result);
					}

					@Override
					public void onErrorResult(String error) {
						onCommonProblemResult(null);
					}
				});
	}

	private void onCommonProblemResult(String result) {
		loadImage.setVisibility(View.GONE);
		loadImage.setImageDrawable(null);
		if (result != null) {
			try {
				// A fresh list is made before parsing. If parsing throws on, say, the third entry,
				// the first two are still bound and shown.
				cplist = new ArrayList<CommonProblem>();
				JSONObject json = new JSONObject(
						JSONUtils.removeBOM(result));
				// An empty string under "data" means no categories. The array is then skipped, and
				// the empty list leads to the no-data toast below.
				if (!json.getString("data").equals("")) {
					JSONArray jsonarray = json.getJSONArray("data");
					int count = jsonarray.length();
					for (int i = 0; i < count; i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						CommonProblem cp = new CommonProblem(jsonobj
								.getString("id"), jsonobj.getString("name"),
								jsonobj.getString("img"));
						cplist.add(cp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(cplist.size() > 0){
				cp_listview.setAdapter(new CommonProblemAdapter(
						getLayoutInflater(), cplist));
			}else{
				doToast("暂无数据");
			}
		} else {
			doToast(getResources().getString(R.string.network_falied));
		}
	}

	class CommonProblemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<CommonProblem> listItems;

		public CommonProblemAdapter(LayoutInflater mInflater,
				List<CommonProblem> listItems) {
			this.mInflater = mInflater;
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();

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
			// Rows handed back by the ListView are reused, and only the title text is rebound for
			// the new position.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_more_commonproblem, null);

			CommonProblem data = listItems.get(position);
			TextView help_listx_title = (TextView) convertView
					.findViewById(R.id.cpitem_title);
			help_listx_title.setText(data.name);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes cplist directly, which is the same list the adapter counts.
		CommonProblem data = cplist.get(position);
		PageIntent intent = new PageIntent(this, MoreCPAnswser.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", data.name);
		bundle.putString("id", data.id);
		intent.setExtras(bundle);
		startPagement(intent);

	}

	/**
	 * One category as parsed from the reply; id and name travel to the answer page.
	 */
	class CommonProblem {
		String id, name, img;

		public CommonProblem(String id, String name, String img) {
			this.id = id;
			this.name = name;
			this.img = img;
		}
	}
}
