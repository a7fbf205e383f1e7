/*
 * Base page for screens that share through the social share SDK. Subclasses call openShare with
 * their own text and listener, or call UMSharedInterface. For a red-envelope share, a successful
 * post is reported to the server. The reply's safejson is decoded and shown as a toast, and
 * error_code 0 also reaches App.setUMShared with the platform ordinal. onBuild must run before any
 * envelope share, because sharedTask and its result handler both use loadDialog.
 */
package kjkj.zhaocai.wealth.pages;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.commons.Constants;

import org.json.JSONObject;

/**
 * 带友盟分享的页面基类：onBuild 时建好 loadDialog(加载中对话框)，
 * UMSharedInterface 打开友盟分享面板。
 */
public class PageUMSingle extends PageSingle {
	/** 友盟回调里表示分享成功的状态码 */
	static final int UM_SHARED_OK = 200;

	/**
	 * Created in onBuild. It is shown when the report starts, and onSharedTaskResult hides it on
	 * every outcome, including transport errors.
	 */
	LoadingDialog loadDialog;

	@Override
	public void onBuild() {
		super.onBuild();
		loadDialog = new LoadingDialog(this);
	}

	/**
	 * 分享。sharetype/shareid 是要分享的东西(200 邀请好友，4 产品，红包由服务器给出类型和编号)；
	 * isEnvelope 为 true 时分享的是红包：分享成功后报给服务器，服务器记下后
	 * App.setUMShared 通知各页面(App.MESSAGE_UM_SHARED)，如刷新待分享红包数。
	 */
	public void UMSharedInterface(final int sharetype, final int shareid, final boolean isEnvelope) {
		// The shared text is the same for every call; sharetype and shareid reach only the server,
		// and only through sharedTask.
		openShare(Constants.CONTENT_TITLE + "，" + Constants.KEJIAKEJI_URL_UM, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Any other code, such as a cancelled or failed share, ends here with neither a
				// toast nor a server report.
				if (eCode != UM_SHARED_OK) {
					return;
				}
				if (isEnvelope) {
					sharedTask(sharetype, shareid, platform);
				} else {
					doToast("分享成功");
				}
			}
		});
	}

	/**
	 * 打开友盟分享面板分享 content，结果交给 listener。
	 */
	void openShare(String content, SnsPostListener listener) {
		// The content is set on the controller before the panel opens, so the panel offers exactly
		// this text.
		UMSocialService controller = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);
		controller.setShareContent(content);
		controller.openShare(getActivity(), listener);
	}

	/** 红包分享成功，报给服务器 */
	private void sharedTask(int sharetype, int shareid, final SHARE_MEDIA platform) {
		loadDialog.show();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		JSONObject obj = new JSONObject();
		try {
			// Without a logged-in user, userid and token are sent as empty strings rather than the
			// request being skipped.
			obj.put("userid", user == null ? "" : user.getUserId());
			obj.put("token", user == null ? "" : user.getUserToken());
			obj.put("type", sharetype);
			obj.put("id", shareid);
			// The platform is sent as its SHARE_MEDIA ordinal, the same number later handed to
			// App.setUMShared.
			obj.put("theway", platform.ordinal());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://api.example//index.php?m=newmain&a=fenxiang", obj,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onSharedTaskResult(response, platform);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						// A transport error is routed into the same handler with a null response,
						// so the dialog is still hidden and the network-failure text is chosen.
						onSharedTaskResult(null, platform);
					}
				});
	}

	private void onSharedTaskResult(String response, SHARE_MEDIA platform) {
		loadDialog.hide();
		int error_code = -1;
		String message;
		try {
			// The reply is a JSON wrapper whose safejson string holds the real result; that string
			// is decoded by SafeEncode.decodeZhaocai and parsed a second time.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json2 = new JSONObject(safejson);
			error_code = json2.getInt("error_code");
			message = json2.getString("message");
		} catch (Exception e) {
			// A null response selects network_falied; a reply that fails to parse or decode
			// selects json_falied. error_code keeps -1 unless parsing got as far as reading it.
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		doToast(message);
		// Only error_code 0 notifies the app; every other code just shows the server's message.
		if (error_code == 0) {
			((App) getApplication()).setUMShared(platform.ordinal());
		}
	}
}
