/*
 * Shows a logged-in user's account-change messages in a swipeable list, lets each one be deleted
 * by swiping, and keeps the unread badges on the parent TodayFragment1 in step. onBuild picks
 * either the list layout or a login prompt. Every onFocus calls initTask, which builds a fresh
 * todayTask: its getDataFromTask fetches a TodayInfo, and its resetData updates the badges and
 * replaces the static group that the adapter reads. A swipe delete removes the row locally and
 * starts deleteTask; on success, its resetData lowers the counters and calls initTask again. The
 * counters accountNum, licaiNum and totalNum are shared by the fetch, item-click and delete paths.
 */
package kjkj.zhaocai.wealth.fragment;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TodayInfo;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.myzhaocai.HuiZiDanActivity;
import kjkj.zhaocai.wealth.widget.swipeUtils.SwipeMenu;
import kjkj.zhaocai.wealth.widget.swipeUtils.SwipeMenuCreator;
import kjkj.zhaocai.wealth.widget.swipeUtils.SwipeMenuItem;
import kjkj.zhaocai.wealth.widget.swipeUtils.SwipeMenuListView;

import org.json.JSONException;

public class InfoTransferFragment1 extends PageSingle implements
		AdapterView.OnItemClickListener {

	private TextView notice_tv;
	private SwipeMenuListView listview_myinfo;
	private AppApplication mApplication;
	private SharedPreferences sp;
	/**
	 * Static list shared by the adapter, the item-click handler and the swipe-menu callback.
	 * resetData replaces it with each fetched account list, so list positions index whatever list
	 * was stored last.
	 */
	private static Group<TodayInfo> group;
	private InfoAdapter adapter;

	private ListTask<kjkj.zhaocai.wealth.bean.Result> deleteTask;

	private TodayInfo item;
	/**
	 * Counters mirrored into the parent's badges. accountNum and licaiNum come from the server and
	 * totalNum is their sum. Clicking or deleting an unread (status 0) item lowers accountNum and
	 * totalNum by one.
	 */
	private int totalNum;
	private ListTask<TodayInfo> todayTask;
	/**
	 * Scratch fields overwritten by getView for each row it binds, so they hold only the last
	 * bound row's values.
	 */
	private int status;
	private String title;
	private int licaiNum;
	private int accountNum;
	private String dealconunt;
	private String dealdate;
	/**
	 * Parent page that owns the badge views. It is cast from getParent in onBuild, so this
	 * fragment must be hosted by a TodayFragment1 or the cast throws.
	 */
	private TodayFragment1 todayFragment1;
	private int typeid;
	private LinearLayout include_listview;
	private LinearLayout nullstr;
	/**
	 * Set to 3 just before each delete request and sent as its kind argument.
	 */
	private int kindid;

	@Override
	public void onBuild(Bundle bundle) {
		mApplication = AppApplication.getInstance();
		todayFragment1 = (TodayFragment1) getParent();
		AppApplication autlogin = (AppApplication) getApplication();
		// Logged-in users get the swipe list. Everyone else gets a login-prompt layout, in which
		// only nullstr and notice_tv are bound.
		if (autlogin.getLoginUser() != null) {

			setContentView(R.layout.frgmt_info_transfer);
			notice_tv = (TextView) findViewById(R.id.nullproduct);
			listview_myinfo = (SwipeMenuListView) findViewById(R.id.listview_transfer);
			sp = PreferenceManager.getDefaultSharedPreferences(activity);
			// Starts empty so the list exists before the first fetch replaces it in resetData.
			group = new Group<TodayInfo>();
			include_listview = (LinearLayout) findViewById(R.id.include_listview);
			nullstr = (LinearLayout) findViewById(R.id.nullstr);
			listview_myinfo.setOnItemClickListener(this);
			// Each row's swipe menu holds a single delete item, 90dp wide, which sits at menu
			// index 0; the menu click listener below matches that index.
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem;
					// create "delete" item
					deleteItem = new SwipeMenuItem(activity);
					deleteItem.setBackground(new ColorDrawable(getResources()
							.getColor(R.color.bg_delete)));
					deleteItem.setWidth(dp2px(90));
					// set item icon
					deleteItem.setIcon(R.drawable.today_symbol_delete);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};

			listview_myinfo.setMenuCreator(creator);

			listview_myinfo
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(int position,
								SwipeMenu menu, int index) {
							// The item is read before the row is removed, so the delete request
							// still has its id and status after the row is gone.
							item = group.get(position);
							switch (index) {
							case 0:
								// delete
								delete(item);
								// The row is removed locally at once, without waiting for the
								// server. The counters are adjusted only when the delete task
								// reports success.
								group.remove(position);
								adapter.notifyDataSetChanged();

								break;

							}
							return false;
						}
					});

			listview_myinfo.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

				@Override
				public void onSwipeStart(int position) {
				}

				@Override
				public void onSwipeEnd(int position) {
				}
			});
		} else {

			setContentView(R.layout.infomyaccount_unlogin_frag);
			nullstr = (LinearLayout) findViewById(R.id.nullstr);
			notice_tv = (TextView) findViewById(R.id.user_name_tv);
			notice_tv.setText("亲，还没有登录哦!");
		}
	}

	/**
	 * Converts density-independent pixels to whole pixels for this screen, truncating; for
	 * example, 90 on a display with density 2.0 gives 180.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void delete(final TodayInfo item) {
		requestDeleteToday(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail page for the tapped item, passing its detailid as caozuoid. An item
		// with status 0 counts as unread, so the account and total counters drop by one and the
		// parent's badges are redrawn before navigating.
		PageIntent pi = new PageIntent(InfoTransferFragment1.this,
				HuiZiDanActivity.class);
		pi.putExtra("caozuoid", group.get(position).getDetailid());
		int status = group.get(position).getStatus();
		if (status == 0) {
			accountNum = accountNum - 1;
			totalNum = totalNum - 1;
			if (totalNum > 0) {
				// Badges cap their text at 99+: for example, accountNum 120 shows "99+" and 0
				// hides the badge. licaiNum is not changed here; its badge is only redrawn from
				// the current value.
				if (accountNum > 0 && accountNum <= 99) {
					todayFragment1.getToday_info_count_account().setText(
							accountNum + "");
				} else if (accountNum == 0) {
					todayFragment1.getToday_info_count_account().setVisibility(
							View.INVISIBLE);
				} else if (accountNum > 99) {
					todayFragment1.getToday_info_count_account().setText("99+");
				}
				if (licaiNum > 0 && licaiNum <= 99) {
					todayFragment1.getToday_info_count_licai().setText(
							licaiNum + "");
				} else if (licaiNum == 0) {
					todayFragment1.getToday_info_count_licai().setVisibility(
							View.INVISIBLE);
				} else if (licaiNum > 99) {
					todayFragment1.getToday_info_count_licai().setText("99+");
				}
				todayFragment1.getMsg_count_tv().setText(totalNum + "");
			} else if (totalNum == 0) {
				// With nothing unread left, all three badges are hidden.
				todayFragment1.getToday_info_count_account().setVisibility(
						View.INVISIBLE);
				todayFragment1.getToday_info_count_licai().setVisibility(
						View.INVISIBLE);
				todayFragment1.getMsg_count_tv().setVisibility(View.INVISIBLE);
			}
		}
		pi.setAnim(5, 17);
		start(pi);
	}

	/**
	 * Refetches every time the page gains focus, so the list and badges follow the server after
	 * returning from a detail page.
	 */
	@Override
	public void onFocus() {

		initTask();
	}

	/**
	 * Without a network, only the notice is shown. With one, a new todayTask is built and
	 * reloaded, so each call issues a fresh fetch.
	 */
	private void initTask() {
		if (mApplication.isNetworkConnected(activity)) {
			initTodayTask();
			todayTask.reloadList();
		} else {
			notice_tv.setText("请检查网络设置");
			nullstr.setVisibility(View.VISIBLE);
		}
	}

	private void initTodayTask() {
		this.todayTask = new ListTask<TodayInfo>(activity) {

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void beforeReloadBegine(int type) {
			}

			@Override
			protected void resetData(TodayInfo result) {
				// A null result, which getDataFromTask returns when I/O or JSON parsing fails,
				// leaves the list and badges unchanged.
				if (result != null) {
					accountNum = result.getAccountchangeshu();
					licaiNum = result.getLicainewsshu();
					// For example, 3 account changes and 2 news items give totalNum 5: both badges
					// show their own numbers and the message count shows 5. Unlike onItemClick,
					// this path does not cap the numbers at 99+.
					totalNum = licaiNum + accountNum;
					if (totalNum > 0) {
						if (accountNum > 0) {
							todayFragment1.getToday_info_count_account()
									.setText(accountNum + "");
							todayFragment1.getToday_info_count_account()
									.setVisibility(View.VISIBLE);
						} else if (accountNum == 0) {
							todayFragment1.getToday_info_count_account()
									.setVisibility(View.INVISIBLE);
						}
						if (licaiNum > 0) {
							todayFragment1.getToday_info_count_licai()
									.setText(licaiNum + "");
							todayFragment1.getToday_info_count_licai()
									.setVisibility(View.VISIBLE);
						} else if (licaiNum == 0) {
							todayFragment1.getToday_info_count_licai()
									.setVisibility(View.INVISIBLE);
						}
						todayFragment1.getMsg_count_tv().setText(totalNum + "");
						todayFragment1.getMsg_count_tv().setVisibility(View.VISIBLE);
					} else if (totalNum == 0) {
						todayFragment1.getToday_info_count_account()
								.setVisibility(View.INVISIBLE);
						todayFragment1.getToday_info_count_licai()
								.setVisibility(View.INVISIBLE);
						todayFragment1.getMsg_count_tv().setVisibility(
								View.INVISIBLE);
					}

					// Replaces the static list. A new adapter is attached only when the list is
					// non-empty; otherwise the list area is hidden and the empty notice is shown.
					InfoTransferFragment1.group = result.getAccount_list();
					if (group.size() == 0) {
						include_listview.setVisibility(View.GONE);
						notice_tv.setText("亲，暂无账户变动哦！");
						nullstr.setVisibility(View.VISIBLE);
					} else if (group.size() > 0) {
						include_listview.setVisibility(View.VISIBLE);
						nullstr.setVisibility(View.GONE);
						adapter = new InfoAdapter();
						listview_myinfo.setAdapter(adapter);
					}
				}
			}

			@Override
			protected TodayInfo getDataFromTask(int page)
					throws WealthException, WealthParseException {

				// Each fetch builds its own API client. The page argument is not used, and the
				// last argument passed to getTodayInfo is always 0.
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {

					AppApplication autlogin = (AppApplication) getApplication();
					TodayInfo todayInfo = wealth.getTodayInfo(autlogin
							.getLoginUser().getMemberid(), autlogin
							.getLoginUser().getToken(), 0);

					return todayInfo;
				} catch (IOException e) {

					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// IOException and JSONException are printed and turned into a null result, while
				// WealthException and WealthParseException propagate to the caller.
				return null;
			}

			@Override
			protected void combineData(TodayInfo result) {

			}

			@Override
			protected void beforeReloadEnd(int type) {

			}

		};
	}

	/**
	 * Builds a new delete task that captures this item, then starts it.
	 */
	private void requestDeleteToday(TodayInfo item) {
		initDeleteTask(item);
		this.deleteTask.reloadList();
	}

	private void initDeleteTask(final TodayInfo item) {
		this.deleteTask = new ListTask<kjkj.zhaocai.wealth.bean.Result>(activity) {
			@Override
			protected String getSharedPreferencesName() {

				return null;
			}

			@Override
			protected void beforeReloadBegine(int type) {

			}

			@Override
			protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
				// success 1 shows a no-permission toast, and 0 shows a success toast and updates
				// the counters. Any other value, or a null result, does nothing, and the row
				// already removed by the swipe menu stays removed.
				if (result != null) {
					int success = result.getSuccess();
					if (success == 1) {
						Toast.makeText(activity, "您没有权限进行删除", Toast.LENGTH_SHORT)
								.show();
					} else if (success == 0) {
						Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT)
								.show();

						// Only unread (status 0) items lower the counters, mirroring onItemClick.
						// Unlike there, the badges are not capped at 99+.
						int status = item.getStatus();
						if (status == 0) {
							accountNum = accountNum - 1;
							totalNum = totalNum - 1;
							if (totalNum > 0) {
								if (accountNum > 0) {
									todayFragment1
											.getToday_info_count_account()
											.setText(accountNum + "");
								} else if (accountNum == 0) {
									todayFragment1
											.getToday_info_count_account()
											.setVisibility(View.INVISIBLE);
								}
								if (licaiNum > 0) {
									todayFragment1.getToday_info_count_licai()
											.setText(licaiNum + "");
								} else if (licaiNum == 0) {
									todayFragment1.getToday_info_count_licai()
											.setVisibility(View.INVISIBLE);
								}
								todayFragment1.getMsg_count_tv().setText(
										totalNum + "");
							} else if (totalNum == 0) {
								todayFragment1.getToday_info_count_account()
										.setVisibility(View.INVISIBLE);
								todayFragment1.getToday_info_count_licai()
										.setVisibility(View.INVISIBLE);
								todayFragment1.getMsg_count_tv().setVisibility(
										View.INVISIBLE);
							}
						}
						// Refetches after a successful delete so the list and counters match the
						// server.
						initTask();
					}
				}
			}

			@Override
			protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {

					AppApplication autlogin = (AppApplication) getApplication();
					kindid = 3;
					String itemID = item.getId();
					kjkj.zhaocai.wealth.bean.Result deleteTodayInfo = wealth
							.getDeleteTodayInfo(autlogin.getLoginUser()
									.getMemberid(), autlogin.getLoginUser()
									.getToken(), itemID, kindid, 0);
					return deleteTodayInfo;
				} catch (IOException e) {

					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void combineData(kjkj.zhaocai.wealth.bean.Result result) {

			}

			@Override
			protected void beforeReloadEnd(int type) {

			}
		};
	}

	/**
	 * Reads rows straight from the static group. Any change to group therefore needs
	 * notifyDataSetChanged or a new adapter, as the swipe menu and resetData provide.
	 */
	class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return InfoTransferFragment1.group.size();
		}

		@Override
		public TodayInfo getItem(int position) {

			return group.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderTransfer viewholder;
			// Rows are inflated once and reused. The ViewHolderTransfer constructor stores itself
			// as the view's tag, which is how the holder is read back below for both new and
			// recycled views.
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.layout_today_item_myinfo2, null);
				viewholder = new ViewHolderTransfer(convertView);
			}
			viewholder = (ViewHolderTransfer) convertView.getTag();

			status = group.get(position).getStatus();
			title = group.get(position).getTitle();
			typeid = group.get(position).getTypeid();

			dealconunt = group.get(position).getDealcount();
			dealdate = group.get(position).getDealdate();

			// Status 1 hides the unread marker and 0 shows it. Any other value leaves a recycled
			// view's previous marker state.
			if (status == 1) {
				viewholder.status.setVisibility(View.INVISIBLE);
			} else if (status == 0) {
				viewholder.status.setVisibility(View.VISIBLE);
			}

			viewholder.title.setText(title);

			int smallIcon = group.get(position).getSmallicon();
			// smallicon picks one of three drawables. Any other value keeps whatever background
			// the reused view already had.
			switch (smallIcon) {
			case 0:
				viewholder.bank_img
						.setBackgroundResource(R.drawable.today_info_success);
				break;
			case 1:
				viewholder.bank_img
						.setBackgroundResource(R.drawable.today_info_dongjie);
				break;
			case 2:
				viewholder.bank_img
						.setBackgroundResource(R.drawable.today_info_failure);
				break;
			}

			viewholder.logotitle.setText(group.get(position).getLogotitle());
			viewholder.buytime.setText(dealdate);
			// The amount text is the deal count followed by the yuan sign; a null count prints as
			// "null元".
			viewholder.amout_jine.setText(new StringBuilder(String.valueOf(dealconunt))
					.append("元").toString());
			return convertView;
		}

		/**
		 * Looks up the row's child views once and attaches itself to the row view as its tag.
		 */
		class ViewHolderTransfer {
			ImageView bank_img;
			TextView logotitle;
			TextView title;
			TextView buytime;
			TextView amout_jine;
			ImageView status;
			LinearLayout l2;
			LinearLayout l3;

			public ViewHolderTransfer(View view) {

				bank_img = (ImageView) view.findViewById(R.id.bank_img);
				logotitle = (TextView) view.findViewById(R.id.logotitle);
				title = (TextView) view.findViewById(R.id.title);
				buytime = (TextView) view.findViewById(R.id.buytime);
				amout_jine = (TextView) view.findViewById(R.id.amout_jine);
				status = (ImageView) view.findViewById(R.id.status);

				view.setTag(this);
			}

		}

	}
}
