/*
 * Opens WebViewActivity on a bare ProgramBJobs.Agent with a url and a name extra, then reads back
 * the title view and the address the Robolectric shadow of the WebView last loaded.
 */
package kjkj.zhaocai.wealth.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The in-app web page takes its title from "name" and opens "url", as all its openers pass them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewActivityTest {

	@Test
	public void showsNameAndLoadsUrl() throws Exception {
		// The bare Agent only gives the page a container; the page is on top straight after start,
		// so it is read with no looper time let pass.
		ProgramBJobs.Agent agent = Robolectric.buildActivity(ProgramBJobs.Agent.class).setup().get();
		PageIntent intent = new PageIntent(agent, WebViewActivity.class);
		// Nothing needs to listen on port 1: the shadow WebView only records the address given to
		// loadUrl, and the test compares that text.
		intent.putExtra("url", "http://127.0.0.1:1/xieyi.html");
		intent.putExtra("name", "招财服务协议");
		agent.start(intent);
		PageSingle page = ProgramBJobs.top(agent);

		assertEquals("招财服务协议", ((TextView) page.findViewById(R.id.top_layout_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:1/xieyi.html", shadowOf(web).getLastLoadedUrl());
	}
}
