/*
 * Drives a share prompt through four background ListTask requests that are chained by callbacks.
 * onBuild starts the prompt-text request and the share-content request side by side. The share
 * button stays disabled until the content request stores sharedUM. A successful share hands the
 * platform's ordinal to reportShared, whose resetData then starts checkSuccess. Only checkSuccess
 * switches the page to its finished state, and both of those requests read the logged-in user from
 * AppApplication.
 */
package kjkj.zhaocai.wealth.ui.umshared;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.MyTiXianZhuiHou;
import kjkj.zhaocai.wealth.bean.NewYear;
import kjkj.zhaocai.wealth.bean.SharedUM;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ClickTools;
import kjkj.zhaocai.wealth.widget.commons.Constants;

import org.json.JSONException;

/**
 * 首次登录后的分享提示：显示分享活动的文字（getFenxiangDialog），
 * 把邀请好友的分享内容（getFenXiang）交给友盟分享面板，
 * 分享成功后报告分享的平台（getSharedUM），再查询是否已得到奖励（isShareSuccess）。
 */
public class SingleShareActivity extends PageSingle implements View.OnClickListener {

	/** 友盟回调里表示分享成功的状态码 */
	static final int UM_SHARED_OK = 200;

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private TextView share_maintitle;
	private TextView share_smalltitle;
	private TextView share_content;
	private Button share_btn;
	private Button share_cancel_btn;

	private AppApplication mAppApplication;
	/**
	 * Set only by the content task's resetData and null until then; onClick ignores the share
	 * button while it is null.
	 */
	private SharedUM sharedUM;
	/**
	 * Each load method replaces its own field with a new task, so every field holds the latest
	 * request of its kind.
	 */
	private ListTask<NewYear> dialogTask;
	private ListTask<SharedUM> contentTask;
	private ListTask<MyTiXianZhuiHou> sharedTask;
	private ListTask<NewYear> successTask;

	/**
	 * 分享的文字：描述（没有描述时用标题）加链接。
	 */
	public static String shareText(SharedUM um) {
		// The description wins over the title, and the web URL is appended after one space:
		// description D and URL W give "D W"; no description with title T gives "T W"; only W
		// gives "W"; all empty or null gives "".
		String text = um.getDescription();
		if (text == null || text.isEmpty()) {
			text = um.getTitle() == null ? "" : um.getTitle();
		}
		if (um.getWeburl() != null && !um.getWeburl().isEmpty()) {
			text = text.isEmpty() ? um.getWeburl() : text + " " + um.getWeburl();
		}
		return text;
	}

	/**
	 * 打开友盟分享面板；分享成功时把平台（theway，即 SHARE_MEDIA 的序号）交给 onShared。
	 */
	public static void openShare(Activity activity, SharedUM um, final OnShared onShared) {
		// Content is set on the controller before the panel opens, so the panel shares shareText's
		// result.
		UMSocialService controller = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);
		controller.setShareContent(shareText(um));
		controller.openShare(activity, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only status 200 with a known platform counts as shared; any other code, or a
				// null platform, is dropped without a message.
				if (eCode == UM_SHARED_OK && platform != null) {
					// theway is the constant's position in SHARE_MEDIA, so its value follows the
					// declaration order of that enum.
					onShared.onShared(platform.ordinal());
				}
			}
		});
	}

	public interface OnShared {
		void onShared(int theway);
	}

	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.single_share_activity);
		mAppApplication = (AppApplication) getApplication();
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("分享");
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		share_maintitle = (TextView) findViewById(R.id.share_maintitle);
		share_smalltitle = (TextView) findViewById(R.id.share_smalltitle);
		share_content = (TextView) findViewById(R.id.share_content);
		share_btn = (Button) findViewById(R.id.share_btn);
		share_cancel_btn = (Button) findViewById(R.id.share_cancel_btn);
		top_layout_back.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		share_cancel_btn.setOnClickListener(this);
		// Re-enabled by the content task's resetData, so the user cannot tap share before the
		// content request has answered.
		share_btn.setEnabled(false);
		// The two requests are independent, and either may finish first: the prompt text and the
		// button state never depend on each other.
		loadDialog();
		loadContent();
	}

	private void loadDialog() {
		dialogTask = new ListTask<NewYear>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
			}

			@Override
			protected void beforeReloadEnd(int method) {
			}

			@Override
			protected NewYear getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				try {
					// IOException and JSONException are logged and turned into a null result;
					// WealthException and WealthParseException are declared, so they pass on to
					// ListTask.
					return wealth.getFenxiangDialog(0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(NewYear result) {
				// A null result leaves whatever texts the layout already shows.
				if (result != null) {
					share_maintitle.setText(result.getMainTitle());
					share_smalltitle.setText(result.getSmalltitle());
					share_content.setText(result.getContent());
				}
			}

			@Override
			protected void combineData(NewYear extraData) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
		dialogTask.reloadList();
	}

	private void loadContent() {
		contentTask = new ListTask<SharedUM>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				// Only this request shows the loading indicator, because the share button waits on
				// it.
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
				// 请求失败时不会调用 resetData
				if (sharedUM == null) {
					Toast.makeText(activity, "请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected SharedUM getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				try {
					return wealth.getFenXiang(0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(SharedUM result) {
				sharedUM = result;
				// The button is enabled even for a null result; onClick's null check then keeps a
				// tap from opening the panel.
				share_btn.setEnabled(true);
			}

			@Override
			protected void combineData(SharedUM extraData) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
		contentTask.reloadList();
	}

	/**
	 * 分享成功：报告分享的平台，再查询奖励。
	 */
	private void reportShared(final int theway) {
		// With no logged-in user nothing is reported and checkSuccess never runs, so the page
		// keeps its prompt.
		if (mAppApplication.getLoginUser() == null) {
			return;
		}
		sharedTask = new ListTask<MyTiXianZhuiHou>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
			}

			@Override
			protected void beforeReloadEnd(int method) {
			}

			@Override
			protected MyTiXianZhuiHou getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				// The user is read again on the worker thread; the login check above ran before
				// the task was built.
				User user = mAppApplication.getLoginUser();
				try {
					return wealth.getSharedUM(user.getMemberid(), user.getToken(), theway, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(MyTiXianZhuiHou result) {
				// The report's result is not inspected: checkSuccess runs with the same theway
				// whenever this is called.
				checkSuccess(theway);
			}

			@Override
			protected void combineData(MyTiXianZhuiHou extraData) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
		sharedTask.reloadList();
	}

	/**
	 * 分享活动是否已成功：成功(statu 0)时显示奖励文字。
	 */
	private void checkSuccess(final int theway) {
		successTask = new ListTask<NewYear>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
			}

			@Override
			protected void beforeReloadEnd(int method) {
			}

			@Override
			protected NewYear getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				User user = mAppApplication.getLoginUser();
				try {
					return wealth.isShareSuccess(user.getMemberid(), user.getToken(), theway, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(NewYear result) {
				if (result == null) {
					return;
				}
				// On success the prompt texts become the reward texts, the share button
				// disappears, and the cancel button, relabelled, still closes the page through
				// onClick.
				if (result.getStatu() == 0) {
					share_maintitle.setText(result.getTitle());
					share_smalltitle.setText(result.getGetAccount());
					share_content.setText(result.getWords());
					share_btn.setVisibility(View.GONE);
					share_cancel_btn.setText("完成");
				} else if (result.getReason() != null && !result.getReason().isEmpty()) {
					Toast.makeText(activity, result.getReason(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void combineData(NewYear extraData) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
		successTask.reloadList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and cancel share one branch and close the page the same way.
		case R.id.top_layout_back:
		case R.id.share_cancel_btn:
			close(17, 7);
			break;
		case R.id.share_btn:
			// Needs loaded content and a tap that is not a fast double click, so a quick second
			// tap does not open a second panel.
			if (sharedUM != null && !ClickTools.isFastDoubleClick()) {
				openShare(activity, sharedUM, new OnShared() {
					@Override
					public void onShared(int theway) {
						reportShared(theway);
					}
				});
			}
			break;
		}
	}
}
