/*
 * Page that shows an address in a WebView under a title bar. An optional share button sends the
 * title and address through openShare, inherited from PageUMSingle. The first load and every link
 * tapped inside go through HttpSubtask.serverUrl. The spinner follows page start and finish, and
 * the back key walks back through web history before closing the page.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.object.HttpSubtask;

/**
 * 网页页面：标题栏 + WebView。
 * extras："title"(有的调用方用 "name")标题，"url" 网址，"isShare" 为 true 时标题栏显示分享按钮，分享这个网页。
 */
public class WebViewPage extends PageUMSingle {

	WebView webView;
	ImageView loadImage;
	/**
	 * Read from "title", falling back to "name"; stays "" when there are no extras.
	 */
	String title = "";
	String url = "";

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.webview_page);

		boolean isShare = false;
		Bundle extras = getExtras();
		if (extras != null) {
			// getString without a default returns null for an absent key, which is what triggers
			// the "name" fallback.
			title = extras.getString("title");
			if (title == null) {
				title = extras.getString("name", "");
			}
			url = extras.getString("url", "");
			isShare = extras.getBoolean("isShare", false);
		}

		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		appTitle.setText(title);

		TextView appBttn = (TextView) findViewById(R.id.appBttn);
		appBttn.setVisibility(isShare ? View.VISIBLE : View.GONE);
		appBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike UMSharedInterface, nothing is reported to the server here; a share with
				// code 200 only shows a toast.
				openShare(title + " " + url, new SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
						if (eCode == UM_SHARED_OK) {
							doToast("分享成功");
						}
					}
				});
			}
		});

		loadImage = (ImageView) findViewById(R.id.loadImage);

		webView = (WebView) findViewById(R.id.webWebview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面里的链接也在本页打开
				view.loadUrl(HttpSubtask.serverUrl(url));
				// Returning true after loading the URL here keeps every tapped link inside this
				// WebView, routed through serverUrl.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				showLoading(false);
			}
		});
		// With an empty url, nothing is loaded.
		if (url.length() > 0) {
			showLoading(true);
			webView.loadUrl(HttpSubtask.serverUrl(url));
		}
	}

	private void showLoading(boolean show) {
		if (show) {
			AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
			loadImage.setImageDrawable(animation);
			loadImage.setVisibility(View.VISIBLE);
			animation.start();
		} else {
			loadImage.setImageDrawable(null);
			loadImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回键先在网页里后退，退到头再关闭本页。
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// webView is null only before onBuild has run. Once web history is exhausted, the key
		// falls through to the base page's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClose() {
		super.onClose();
		// Any load still in progress is stopped when the page closes, after the base close
		// handling.
		webView.stopLoading();
	}
}
