/*
 * Opens PayPswdSetActivity on a bare Agent, logged in as user 42, against a local server that
 * records each request's URI and always answers "{}". The commit button's enabled state is checked
 * across filled-in cases, a bad ID card is checked to be refused on the page with no request, and,
 * with the server's answer held back, the loading spinner is checked to sit in the middle of its
 * frame. Holding uses the volatile flag and the one-shot latch, released at the end of that test.
 */
package kjkj.zhaocai.wealth.ui.more;

import static kjkj.zhaocai.wealth.ui.ProgramBJobs.answer;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.loginUser;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.real;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.serve;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.stop;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.ProgramBJobs.Agent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting the pay password with real name and ID card: what the page refuses before asking the server
 * (the accepted set-up is AccountBJobsTest's register job).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PayPswdSetActivityTest {

	/**
	 * An ID card number the page accepts; the bad one below is the same digits ending in 1 instead
	 * of X.
	 */
	private static final String ID = "11010519491231002X";

	private HttpServer server;
	/**
	 * Filled on the handler threads, read on the test thread.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private Agent agent;
	/**
	 * Counted down once, at the end of the loading test; the handler waits at most 5 s, then
	 * answers anyway.
	 */
	private final CountDownLatch reply = new CountDownLatch(1);
	/**
	 * Only the loading test sets it, before its tap, so in the other tests every request is
	 * answered at once.
	 */
	private volatile boolean hold;

	@Before
	public void setUp() throws Exception {
		server = serve(exchange -> {
			requests.add(exchange.getRequestURI().toString());
			if (hold) {
				try {
					reply.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			answer(exchange, 200, "{}");
		});
		loginUser();
		agent = Robolectric.buildActivity(Agent.class).setup().get();
		// Started here so every test finds PayPswdSetActivity already on top.
		agent.start(new PageIntent(agent, PayPswdSetActivity.class));
	}

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	/**
	 * Each call sets all four fields, so no earlier value carries into the next case; an empty
	 * string clears a field.
	 */
	private void fill(PageSingle page, String name, String id, String pswd, String again) {
		((EditText) page.findViewById(R.id.real_name_edit)).setText(name);
		((EditText) page.findViewById(R.id.idcard_edit)).setText(id);
		((EditText) page.findViewById(R.id.pay_pswd_edit)).setText(pswd);
		((EditText) page.findViewById(R.id.pay_pswd_agin_edit)).setText(again);
	}

	/**
	 * The cases in turn: passwords differing in the last digit, five-digit passwords, an empty
	 * name, and finally everything valid, the only case that enables the button.
	 */
	@Test
	public void commitNeedsAllFieldsAndTwoEqualSixDigitPasswords() throws Exception {
		PageSingle page = top(agent);
		assertFalse(page.findViewById(R.id.commit_set_btn).isEnabled());
		fill(page, "张三", ID, "123456", "123457");
		assertFalse(page.findViewById(R.id.commit_set_btn).isEnabled());
		fill(page, "张三", ID, "12345", "12345");
		assertFalse(page.findViewById(R.id.commit_set_btn).isEnabled());
		fill(page, "", ID, "123456", "123456");
		assertFalse(page.findViewById(R.id.commit_set_btn).isEnabled());
		fill(page, "张三", ID, "123456", "123456");
		assertTrue(page.findViewById(R.id.commit_set_btn).isEnabled());
	}

	@Test
	public void badIdCardIsRefusedWithoutARequest() throws Exception {
		PageSingle page = top(agent);
		fill(page, "张三", "110105194912310021", "123456", "123456");
		Thread.sleep(1600); // ClickTools drops a tap within 1.5 s of the last one
		page.findViewById(R.id.commit_set_btn).performClick();
		// Real time in which a request would have reached the server had one been sent; the empty
		// list then shows the refusal came from the page itself.
		real(800);
		assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());
		assertTrue(top(agent) instanceof PayPswdSetActivity);
	}

	@Test
	public void loadingShowsInTheMiddleOfThePageWhileTheServerAnswers() throws Exception {
		PageSingle page = top(agent);
		fill(page, "张三", ID, "123456", "123456");
		// Set before the tap so the handler blocks and the page stays in its loading state while
		// the spinner is measured.
		hold = true;
		Thread.sleep(1600); // ClickTools drops a tap within 1.5 s of the last one
		page.findViewById(R.id.commit_set_btn).performClick();
		// Looper time only; the held reply keeps the spinner up however long this takes.
		Host.settle(200);
		View spinner = page.findViewById(R.id.loading);
		assertTrue(spinner.isShown());
		// The spinner sits in a box with the message, and the box in the frame it should be
		// centred in.
		View box = (View) spinner.getParent();
		View frame = (View) box.getParent();
		int[] at = new int[2], in = new int[2];
		spinner.getLocationInWindow(at);
		frame.getLocationInWindow(in);
		// Centres are compared within 1 px: for a frame at x 0 and 480 wide, the spinner's centre
		// must fall at 240.
		assertEquals(in[0] + frame.getWidth() / 2, at[0] + spinner.getWidth() / 2, 1);
		// the spinner heads the box of spinner and message
		assertEquals(in[1] + frame.getHeight() / 2, at[1] + box.getHeight() / 2, 1);
		// Frees the blocked handler so the request ends before tearDown stops the server.
		reply.countDown();
	}
}
