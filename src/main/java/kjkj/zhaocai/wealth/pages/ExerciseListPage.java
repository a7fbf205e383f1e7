/*
 * Shows a list of events fetched from the server and opens the chosen event's detail link in
 * WebViewPage. onBuild wires the back button, sizes the list rows and sets the click handler, then
 * calls HuoDongInterface. HuoDongInterface starts a loading animation and posts the request. Every
 * outcome is routed to onHuoDongResult, which parses three JSON groups into HuoDong objects and
 * concatenates them into the shared list field. ExerciseAdapter and the click handler both read
 * that list by position. StatService is told when the page gains focus and when it pauses.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.utils.ImagePool;
import kjkj.zhaocai.wealth.widget.FastListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表页
 */
public class ExerciseListPage extends PageSingle {
	/** 显示{@link HuoDong}的活动列表 */
	FastListView huodong_listview = null;

	/** 保存{@link HuoDong}的模型 */
	List<HuoDong> list = null;
	/**
	 * Shows the animated loading drawable while the request is pending. onHuoDongResult clears and
	 * hides it.
	 */
	ImageView loadImage = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.exercise_list_page);

		// 返回
		ImageView top_layout_back = (ImageView) findViewById(R.id.appBack);
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		huodong_listview = (FastListView) findViewById(R.id.huodong_listview);

		// 刷新加载图
		loadImage = (ImageView) findViewById(R.id.loadImage);

		// 需要根据图片大小来设置fastlistview的ItemHeight
		// 首选拿到layout_listview的设置跟屏幕的distance值
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) huodong_listview
				.getLayoutParams();
		// 通过DisplayMetrics来获取屏幕的宽度，减去左右边距
		int widthpixel = getResources().getDisplayMetrics().widthPixels
				- lp.leftMargin - lp.rightMargin;
		// 设置的高度为宽度的1/2
		int heightpixel = widthpixel / 2;
		// The row height is half the list's usable width. For example, a 1080 px wide screen with
		// 20 px left and right margins gives 1040 px of width and 520 px of height.
		huodong_listview.setItemHeight(heightpixel);

		huodong_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position indexes the page's list field in its combined order: underway,
						// then begin, then overdue. The adapter was given this same list. Rows
						// whose linkurl is null or empty do nothing when tapped.
						HuoDong data = list.get(position);
						if (data.linkurl == null || data.linkurl.equals("")) {
							return;
						}

						PageIntent intent = new PageIntent(
								ExerciseListPage.this, WebViewPage.class);
						Bundle extras = new Bundle();
						// WebViewPage receives the event title and link, with sharing turned off.
						extras.putBoolean("isShare", false);
						extras.putString("title", data.title);
						extras.putString("url", data.linkurl);
						intent.setExtras(extras);
						startPagement(intent);

					}

				});

		// The request is sent last, so the loader view and the list listeners already exist when
		// the response arrives.
		HuoDongInterface();
	}

	/** 活动接口 */
	private void HuoDongInterface() {
		// The ui_loading resource must be an AnimationDrawable or this cast fails. start() is
		// called after the drawable is attached so its frames run inside loadImage.
		AnimationDrawable drawable = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();

		// The POST carries no parameters. Both the success and error callbacks end in
		// onHuoDongResult, and the error path passes null to signal a network failure.
		HttpRequest.getInstance().executePost(false,
				"http://api.example//index.php?m=Event&a=eventList", null,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onHuoDongResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onHuoDongResult(null);
					}
				});
	}

	/** 处理活动接口的返回结果，response为null表示网络失败 */
	private void onHuoDongResult(String response) {
		// The loader is hidden first, so it goes away on success, on a parse error and on a
		// network failure alike.
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);

		if (response != null) {

			// statu starts at -1 so that a parse failure before "statu" is read falls into the
			// reason toast, which then shows an empty reason. Groups are added to list only after
			// all parsing succeeds. If "statu" is 0 but a later field throws, list stays empty and
			// the "暂无数据" toast appears.
			int statu = -1;
			String reason = "";

			list = new ArrayList<HuoDong>();

			try {
				List<HuoDong> underway = new ArrayList<HuoDong>();
				List<HuoDong> begin = new ArrayList<HuoDong>();
				List<HuoDong> overdue = new ArrayList<HuoDong>();
				JSONObject json = new JSONObject(response);
				statu = json.getInt("statu");
				reason = json.getString("reason");
				// An empty string under "data" or under any group key means that group has no
				// events. A missing key throws and is caught below.
				if (!json.getString("data").equals("")) {
					JSONObject jsonData = json.getJSONObject("data");

					if (!jsonData.getString("underway").equals("")) {
						JSONArray underarray = jsonData
								.getJSONArray("underway");
						int under = underarray.length();
						for (int i = 0; i < under; i++) {
							JSONObject underobj = underarray.getJSONObject(i);
							// The group number (1 underway, 2 begin, 3 overdue) is kept so the
							// adapter can choose the status badge.
							HuoDong mHuoDong = new HuoDong(1,
									underobj.getString("id"),
									underobj.getString("title"),
									underobj.getString("image"),
									underobj.getString("linkurl"));
							underway.add(mHuoDong);
						}
					}

					if (!jsonData.getString("begin").equals("")) {
						JSONArray beginarray = jsonData.getJSONArray("begin");
						int beginL = beginarray.length();
						for (int i = 0; i < beginL; i++) {
							JSONObject beginobj = beginarray.getJSONObject(i);
							HuoDong mHuoDong = new HuoDong(2,
									beginobj.getString("id"),
									beginobj.getString("title"),
									beginobj.getString("image"),
									beginobj.getString("linkurl"));
							begin.add(mHuoDong);
						}
					}

					if (!jsonData.getString("overdue").equals("")) {
						JSONArray overduearray = jsonData
								.getJSONArray("overdue");
						int overdueL = overduearray.length();
						for (int i = 0; i < overdueL; i++) {
							JSONObject overdueobj = overduearray.getJSONObject(i);
							HuoDong mHuoDong = new HuoDong(3,
									overdueobj.getString("id"),
									overdueobj.getString("title"),
									overdueobj.getString("image"),
									overdueobj.getString("linkurl"));
							overdue.add(mHuoDong);
						}
					}

				}
				// 打包到list中，保证顺序
				list.addAll(underway);
				list.addAll(begin);
				list.addAll(overdue);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only a statu of 0 shows the list. Any other value shows the server's reason text.
			if (statu == 0) {
				if (list.size() > 0) {
					huodong_listview.setAdapter(new ExerciseAdapter(
							getLayoutInflater(), list));
				} else {
					doToast("暂无数据");
				}
			} else {
				doToast(reason);
			}
		} else {
			doToast(getResources().getString(R.string.network_falied));
		}
	}

	/**
	 * Binds HuoDong rows by position. getItem returns null and getItemId returns 0, which is why
	 * the click handler reads the page's list directly.
	 */
	class ExerciseAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<HuoDong> list;

		public ExerciseAdapter(LayoutInflater inflater, List<HuoDong> list) {
			this.inflater = inflater;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			// A new row is inflated only when no recycled view is supplied. Recycled rows have
			// their image, title and badge set again below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_exercise_list,
						null);
			}
			HuoDong data = list.get(position);
			// 进行中、已开启、已过期的活动名称
			TextView huodong_title = (TextView) convertView
					.findViewById(R.id.huodong_title);
			// 活动图片
			ImageView huodong_image = (ImageView) convertView
					.findViewById(R.id.huodong_image);
			// 活动状态
			ImageView huodong_type = (ImageView) convertView
					.findViewById(R.id.huodong_type);

			ImagePool.getInstance().displayCloudImage(huodong_image,
					data.image);

			huodong_title.setText(data.title);

			// The group values set during parsing pick the badge. Any other value leaves the badge
			// as it was.
			if (data.group == 1) {
				huodong_type.setBackgroundResource(R.drawable.huodong_jinxingzhong);
			} else if (data.group == 2) {
				huodong_type.setBackgroundResource(R.drawable.huodong_kaiqi);
			} else if (data.group == 3) {
				huodong_type.setBackgroundResource(R.drawable.huodong_guoqi);
			}
			return convertView;
		}
	}

	/** 接口活动，保存活动信息 */
	class HuoDong {
		/** 保存界面的分类 */
		int group;
		/** 活动的ID */
		String id;
		/** 活动的Title */
		String title;
		/** 活动图片的地址 */
		String image;
		/** 活动详情的地址 */
		String linkurl;

		public HuoDong(int group, String id, String title, String image,
				String linkurl) {
			this.group = group;
			this.id = id;
			this.title = title;
			this.image = image;
			this.linkurl = linkurl;
		}

	}

	@Override
	public void onFocus() {
		super.onFocus();
		// This StatService.onResume call is paired with the StatService.onPause call in onPause,
		// so the stats service records how long the page is visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
