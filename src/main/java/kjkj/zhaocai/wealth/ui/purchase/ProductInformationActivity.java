/*
 * Shows a product's details in a WebView: onBuild reads a URL from the Bundle it receives under
 * the key webviewpicUrl, looks up the views, wires the back button and loads that URL with
 * JavaScript on.
 */
package kjkj.zhaocai.wealth.ui.purchase;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProductInformationActivity extends PageSingle implements OnClickListener{

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private String webviewpicUrl ;
	private WebView pro_info_webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onBuild(Bundle savedInstanceState) {
		setContentView(R.layout.activity_product_information);
		webviewpicUrl = savedInstanceState
				.getString("webviewpicUrl");
		
		// initView must run before setListener and the WebView calls, since it assigns the fields
		// they use.
		initView();
		setListener();
		pro_info_webview.getSettings().setJavaScriptEnabled(true);
		pro_info_webview.loadUrl(webviewpicUrl);
	}

	private void setListener() {
		top_layout_back.setOnClickListener(this);
		
	}

	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("\u4EA7\u54C1\u8BE6\u60C5");
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		pro_info_webview = (WebView) findViewById(R.id.product_info_webview);
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button is the only view handled here; it closes the page through PageSingle's
		// close.
		case R.id.top_layout_back:
			close(17, 7);
			break;
		
		
		default:
			break;
		}
		
	}
	
}
