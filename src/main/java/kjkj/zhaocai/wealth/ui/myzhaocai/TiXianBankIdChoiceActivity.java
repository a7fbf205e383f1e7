/*
 * Shows the logged-in user's bank cards in a list and hands the tapped card back to the page that
 * opened this one. Each time the page gains focus it builds a fresh ListTask. That task's
 * getDataFromTask fetches the cards with the user's member id and token, and its resetData stores
 * the group in listitem and binds it through TiXianBankIdChoiceAdapter. A tap reads the same
 * listitem by position, so it matches the rows on screen. The top-right image opens
 * TianjiaBankNumberActivity to add a card, and the next onFocus reloads the list.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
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

public class TiXianBankIdChoiceActivity extends PageSingle implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private ImageView top_layout_other_im;
	private ListView bank_listview;
	private Context context;
	private AppApplication mAppApplication;
	private SharedPreferences mPrefs;
	private ImageDownLoader mImageDownLoader;
	private ListTask<MyBankCard> bankcardTask;
	private Group<MyBankCard> listitem;
	/**
	 * Passed unchanged as the last argument of getMyBankCard on every fetch.
	 */
	private int SafeType = 1;
	public static final int REQUSETCODE = 1;

	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.myzhaocai_bankchoice_activity);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mAppApplication = (AppApplication) getApplication();
		// init must run before setListener, because setListener uses the views and the context
		// that init sets; in the other order those fields would still be null.
		init();
		setListener();
	}

	private void init() {
		context = activity;
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_other_im = (ImageView) findViewById(R.id.top_layout_other_im);
		bank_listview = (ListView) findViewById(R.id.bankidchoice_listView);
	}

	private void setListener() {
		top_layout_title.setText(R.string.my_bankcard);
		// The image loader is created once per page and shared with every adapter built in
		// resetData.
		mImageDownLoader = new ImageDownLoader(context);
		top_layout_other_im.setVisibility(View.VISIBLE);
		top_layout_other_im
		.setBackgroundResource(R.drawable.my_addbankcard_choice);
		top_layout_back.setOnClickListener(this);
		bank_listview.setOnItemClickListener(this);
		top_layout_other_im.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			// Leaves without setting a result, using the same animation pair as a card tap.
			close(17, 7);
			break;

		case R.id.top_layout_other_im:
			PageIntent pageintent = new PageIntent(this,TianjiaBankNumberActivity.class);
			pageintent.setAnim(7, 17);
			start(pageintent);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Bundle bundle = new Bundle();
		// listitem is the group the current adapter was built from, so position picks the card
		// shown in that row. The keys pic, bank and bankId are what the caller reads back after
		// close.
		bundle.putString("pic", listitem.get(position).getPic());
		bundle.putString("bank", listitem.get(position).getBankname());
		bundle.putString("bankId", listitem.get(position).getCardno());
		setResult(bundle);
		close(17, 7);

	}

	@Override
	public void onFocus() {
		// A new task is built on every focus, and reloadList then starts a fetch whose result
		// replaces the whole list.
		initMyBankCard();
		bankcardTask.reloadList();
	}
	private void initMyBankCard() {
		bankcardTask = new ListTask<MyBankCard>(activity) {

			@Override
			protected MyBankCard getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.wealth.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					return wealth.getMyBankCard(mAppApplication.getLoginUser()
							.getMemberid(), mAppApplication.getLoginUser()
							.getToken(), SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Network and JSON failures are only printed, and null is returned in place of a
				// card result.
				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(MyBankCard result) {

			}

			@Override
			protected void resetData(MyBankCard result) {
				// On a null result the previous adapter and listitem are kept and only a short
				// toast is shown.
				if (result != null) {
					listitem = result.getResultData();
					bank_listview.setAdapter(new TiXianBankIdChoiceAdapter(
							context, listitem, mImageDownLoader));
				} else {
					Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void beforeReloadBegine(int method) {
				// The loading indicator shown here is hidden in beforeReloadEnd, so the two calls
				// bracket each reload.
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}
		};
	}

}
