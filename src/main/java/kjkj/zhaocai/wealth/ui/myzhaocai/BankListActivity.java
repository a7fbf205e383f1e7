/*
 * Shows the logged-in user's bound bank cards and lets the user unbind one. On each focus, a
 * ListTask fetches the card group from the server and either binds it to BankIdListAdapter or
 * shows an empty-state text. Tapping a row opens a confirmation dialog whose confirm button builds
 * and runs a second ListTask that deletes the chosen card. The chosen card number and row index
 * wait in fields between the dialog and the delete task's callbacks. A successful delete removes
 * that row from the same Group the adapter reads, then refreshes the list.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyBankCard;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

import org.json.JSONException;

public class BankListActivity extends PageSingle implements OnClickListener,
		OnItemClickListener {

	// 定义控件
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private Button bank_list_tianjiayinhangka;
	private ListView bank_list_listView;
	private TextView bank_list_zongzichan, bank_list_zongzichan_decimal,
			bank_list_textview;

	private AppApplication mAppApplication;
	private Context context;

	/**
	 * Card group from the latest list fetch; the adapter stores this same reference, so removing
	 * an entry here changes what the list shows once notifyDataSetChanged runs.
	 */
	private Group<MyBankCard> banklist;
	private BankIdListAdapter adapter;

	private ImageDownLoader mImageDownLoader;

	private SharedPreferences mPrefs;

	private ListTask<MyBankCard> banklistTask;
	private ListTask<MyBankCard> bankDeleteTask;

	/**
	 * Card number of the tapped row, set in onItemClick and read later by the delete request
	 * inside bankDeleteTask.
	 */
	private String CardNo;
	/**
	 * Row index removed after a successful delete; it is written only when the user confirms, so a
	 * cancelled dialog leaves it unchanged.
	 */
	private int item_position;

	/**
	 * Sent unchanged with both the list request and the delete request; nothing in this class
	 * reassigns it.
	 */
	private int SafeType = 1;

	@Override
	public void onBuild(Bundle savedInstanceState) {
		setContentView(R.layout.myzhaocai_bank_list);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// init must run before setListener, because setListener writes to the views found in init
		// and builds ImageDownLoader from the context that init assigns.
		init();
		setListener();
	}

	@Override
	public void onFocus() {
		// A fresh list task is built and reloaded on every focus; mAppApplication used here is
		// assigned in setListener during onBuild.
		if (mAppApplication.isNetworkConnected(activity)) {
			initBankList();
			banklistTask.reloadList();
		} else {
			ZhaoCaiTools.ToastShow(context, "无网络连接，请设置网络");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.bank_list_tianjiayinhangka:
			// The add-card page opens only with a network connection; otherwise a toast is shown
			// and nothing starts.
			if (mAppApplication.isNetworkConnected(activity)) {
				PageIntent intent = new PageIntent(BankListActivity.this,
						TianjiaBankNumberActivity.class);
				intent.setAnim(5, 17);
				start(intent);
			} else {
				ZhaoCaiTools.ToastShow(context, "无网络连接，请设置网络");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		context = activity;
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		bank_list_tianjiayinhangka = (Button) findViewById(R.id.bank_list_tianjiayinhangka);
		bank_list_listView = (ListView) findViewById(R.id.bank_list_listView);
		bank_list_zongzichan = (TextView) findViewById(R.id.bank_list_zongzichan);
		bank_list_zongzichan_decimal = (TextView) findViewById(R.id.bank_list_zongzichan_decimal);
		bank_list_textview = (TextView) findViewById(R.id.bank_list_textview);
	}

	private void setListener() {
		top_layout_title.setText(R.string.my_bankid);
		mAppApplication = (AppApplication) getApplication();
		mImageDownLoader = new ImageDownLoader(context);

		// Fills the two total-asset text views from the "zican" string extra supplied by whoever
		// started this page.
		ZhaoCaiTools.ZhaoCaiSetText(bank_list_zongzichan,
				bank_list_zongzichan_decimal, getExtras().getString("zican"),
				context);

		top_layout_back.setOnClickListener(this);
		bank_list_tianjiayinhangka.setOnClickListener(this);
		bank_list_listView.setOnItemClickListener(this);
	}

	/**
	 * item click 解绑银行卡
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The card number is captured as soon as the row is tapped, while the row index is stored
		// only when the user confirms.
		CardNo = banklist.get(position).getCardno();

		final Dialog gprsDialog = new Dialog(context, R.style.app_Dialog);
		gprsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gprsDialog.setContentView(R.layout.app_update_message_dialog);
		gprsDialog.setCanceledOnTouchOutside(false);
		gprsDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		((TextView) gprsDialog.findViewById(R.id.dialog_title)).setText("提示");
		((TextView) gprsDialog.findViewById(R.id.dialog_message))
				.setText("亲，您是否需要解绑该银行卡");
		((Button) gprsDialog.findViewById(R.id.ok)).setText("解绑");
		((Button) gprsDialog.findViewById(R.id.cancel)).setText("不解绑");
		((Button) gprsDialog.findViewById(R.id.cancel))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						gprsDialog.dismiss();
					}
				});

		((Button) gprsDialog.findViewById(R.id.ok))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Must be stored before reloadList, since resetData of the delete task
						// reads it to know which row to drop.
						item_position = position;
						initBankdelete();
						// The dialog closes right away; the server's answer arrives later in
						// resetData of bankDeleteTask.
						bankDeleteTask.reloadList();
						gprsDialog.dismiss();
					}
				});
		gprsDialog.show();
	}

	private void initBankdelete() {
		bankDeleteTask = new ListTask<MyBankCard>(activity) {

			@Override
			protected void beforeReloadBegine(int arg0) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int arg0) {
				hideLoading();
			}

			@SuppressWarnings("null")
			@Override
			protected MyBankCard getDataFromTask(int arg0) throws WealthException,
					WealthParseException {

				String stringurl = "wealth.example/";
				String adds = "";
				WealthHttpApi wealthHttpApi = new WealthHttpApi(stringurl, adds);
				Wealth wealthapi = new Wealth(wealthHttpApi);
				try {
					// An IOException or JSONException is printed and null is returned, which
					// resetData treats the same as a missing result; WealthException and
					// WealthParseException propagate to ListTask.
					return wealthapi.getMyBankCardDelete(
							mAppApplication.getLoginUser().getMemberid(),
							mAppApplication.getLoginUser().getToken(), CardNo,
							SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(MyBankCard arg0) {
			}

			@Override
			protected void resetData(MyBankCard myBankCard) {
				if (myBankCard != null) {
					// Status 0 removes the stored row and shows the server's reason, status 1 only
					// shows the reason, and any other status shows nothing and keeps the row.
					if (myBankCard.getStatu() == 0) {
						banklist.remove(item_position);
						adapter.notifyDataSetChanged();
						Toast.makeText(context, myBankCard.getReason(),
								Toast.LENGTH_SHORT).show();
					} else if (myBankCard.getStatu() == 1) {
						Toast.makeText(context, myBankCard.getReason(),
								Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, "没有权限",
							Toast.LENGTH_SHORT).show();
				}
				
			}
		};
	}

	private void initBankList() {
		banklistTask = new ListTask<MyBankCard>(activity) {

			@Override
			protected void beforeReloadBegine(int arg0) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int arg0) {
				hideLoading();
			}

			@SuppressWarnings("null")
			@Override
			protected MyBankCard getDataFromTask(int arg0) throws WealthException,
					WealthParseException {

				String stringurl = "wealth.example/";
				String adds = "";
				WealthHttpApi wealthHttpApi = new WealthHttpApi(stringurl, adds);
				Wealth wealthapi = new Wealth(wealthHttpApi);
				try {
					// Errors are handled as in the delete task: caught IO and JSON failures yield
					// null and reach the message in resetData.
					return wealthapi.getMyBankCard(
							mAppApplication.getLoginUser().getMemberid(),
							mAppApplication.getLoginUser().getToken(), SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(MyBankCard arg0) {
			}

			@Override
			protected void resetData(MyBankCard myBankCard) {
				boolean tempBool = false;
				if (myBankCard != null) {
					tempBool = true;
					// banklist is replaced on each load and a new adapter is made around it, so
					// later deletes and taps index into the current data.
					banklist = myBankCard.getResultData();
					if (banklist.size() > 0) {
						bank_list_textview.setVisibility(View.GONE);
						bank_list_listView.setVisibility(View.VISIBLE);
						adapter = new BankIdListAdapter(mContext, banklist,
								mImageDownLoader);
						bank_list_listView.setAdapter(adapter);
					} else {
						bank_list_textview.setVisibility(View.VISIBLE);
						bank_list_listView.setVisibility(View.GONE);
						bank_list_textview.setText("尚未添加银行卡，请添加");
					}
				} 
				// tempBool turns true only for a non-null result, so the message appears just when
				// the fetch produced nothing.
				if (!tempBool) {
					ZhaoCaiTools.ToastShow(context, "没有权限");
				}
			}
		};
	}

	/**
	 * List adapter that renders one row per MyBankCard from the Group it was built with, reusing
	 * row views through a ViewHolder.
	 */
	public class BankIdListAdapter extends BaseAdapter {
		private Context mContext;
		private Group<MyBankCard> listview;
		private ImageDownLoader mImageDownLoaders;

		public BankIdListAdapter(Context mContext,
				Group<MyBankCard> listview, ImageDownLoader mImageDownLoaders) {
			this.mContext = mContext;
			this.listview = listview;
			this.mImageDownLoaders = mImageDownLoaders;
		}

		@Override
		public int getCount() {
			// Reads size from the shared Group each time, so entries removed from banklist shrink
			// the list after notifyDataSetChanged.
			return listview.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up through banklist in onItemClick, not through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its child views cached in the tag only when there is no
			// recycled view; recycled rows just read the tag back.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.my_banklist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.bank_list_logo = (ImageView) convertView
						.findViewById(R.id.bank_list_logo);
				viewHolder.bank_list_name = (TextView) convertView
						.findViewById(R.id.bank_list_name);
				viewHolder.bank_list_number = (TextView) convertView
						.findViewById(R.id.bank_list_number);
				viewHolder.bank_list_type = (TextView) convertView
						.findViewById(R.id.bank_list_type);
				viewHolder.bank_list_sheng = (TextView) convertView
						.findViewById(R.id.bank_list_sheng);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String bankname = listview.get(position).getBankname();
			// The logo resource is chosen by ZhaoCaiTools.BankImage from the bank name.
			viewHolder.bank_list_logo.setBackgroundResource(ZhaoCaiTools
					.BankImage(mContext, bankname));
			viewHolder.bank_list_name.setText(listview.get(position)
					.getBankname());
			// Masks the card number as its first three characters, eleven asterisks and its last
			// four; for example "6222021234567890" becomes "622***********7890". Both slices need
			// cardno to hold at least four characters.
			viewHolder.bank_list_number.setText((listview.get(position)
					.getCardno().subSequence(0, 3))
					+ "***********"
					+ (listview.get(position)
							.getCardno()
							.subSequence(
									listview.get(position).getCardno().length()
											- 4,
									listview.get(position).getCardno().length())));
			viewHolder.bank_list_type.setText(listview.get(position).getType());
			viewHolder.bank_list_sheng
					.setText(listview.get(position).getSheng());
			return convertView;
		}

		/**
		 * Holds the five child views of one row so getView can fill a recycled row without calling
		 * findViewById again.
		 */
		class ViewHolder {
			ImageView bank_list_logo;
			TextView bank_list_name;
			TextView bank_list_number;
			TextView bank_list_type;
			TextView bank_list_sheng;
		}
	}
}
