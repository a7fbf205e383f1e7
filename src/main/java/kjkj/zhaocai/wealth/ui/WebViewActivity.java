/*
 * Shows a web page inside the app under a title bar. onBuild reads the title and the address from
 * the bundle, turns on JavaScript and keeps every link inside the same WebView. Because links stay
 * in the WebView, the back key can step back through the WebView history before it closes the
 * page.
 */
package kjkj.zhaocai.wealth.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;

/**
 * 应用内网页：标题取 extras 的 "name"，打开 "url"。
 */
public class WebViewActivity extends PageSingle implements View.OnClickListener {

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.webview_activity);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		webview = (WebView) findViewById(R.id.webview);
		top_layout_back.setOnClickListener(this);

		// Either extra may be missing: with no name the layout's own title stays, and with no url
		// or an empty one the WebView stays blank.
		String name = bundle == null ? null : bundle.getString("name");
		String url = bundle == null ? null : bundle.getString("url");
		if (name != null) {
			top_layout_title.setText(name);
		}
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The link is loaded here and true is returned, so the system does not hand the
				// link to an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		if (url != null && !url.isEmpty()) {
			webview.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 返回键先在网页里后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		// Once the WebView has no history left, the back key falls through to the page's normal
		// handling.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			// The back button in the title bar closes the page at once and does not step back
			// through the WebView history as the back key does.
			close(17, 7);
			break;
		}
	}
}
