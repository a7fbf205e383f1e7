/*
 * Shows a survey page inside a WebView under a titled top bar whose back icon closes the page; all
 * setup happens once in onBuild through initView.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;

/**
 * 问卷调查,显示1个webveiw 和 webview相关设置
 *
 */

public class QuestionActivity extends PageSingle {
	private WebView webview;
	private TextView top_layout_title;
	private ImageView top_layout_back;
	
	@Override
	public void onBuild(Bundle arg0) {
		setContentView(R.layout.quest_activity);
		initView();
	}
	
	private void initView() {
		top_layout_title=(TextView)findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.wenjuan_diaocha);
		top_layout_back=(ImageView)findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close(17, 7);
			}
		});
		webview=(WebView)findViewById(R.id.webView1);
		WebSettings webSettings = webview.getSettings();
		// JavaScript is turned on so scripts in the loaded survey page can run, and zoom support
		// lets the user scale the page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webview.loadUrl("http://www.example/survey.php");
	}

}
