/*
 * Drives the page framework with three small page classes defined at the end. FirstPage records
 * each onPagementResult call, SecondPage records activity results and messages, and TestGroup
 * shows a SecondPage child inside its own FrameLayout. Each test builds a fresh PageAgent against
 * a WealthServer and lets the main looper run through idle(). back() sends a BACK key down and up
 * pair.
 */
package kjkj.zhaocai.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.time.Duration;

import kjkj.zhaocai.stub.WealthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Program A's page framework as PageAgent drives it: pages stacked in one Activity, results between
 * pages, BACK routed to the top dialog before the top page, and activity results routed by page
 * index, also into a PageGroup's child. Runs with the app's own App against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class PageFrameworkTest {

	WealthServer server;
	PageAgent agent;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		// The address is published before PageAgent is built, so anything the activity starts
		// during setup uses the server.
		agent = Robolectric.buildActivity(PageAgent.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void resultOfAPageOpenedForResultComesBackWhenItCloses() {
		FirstPage first = open(FirstPage.class);
		// Request code 7 is the value later expected in first.requestCode.
		first.startPagementForResult(new PageIntent(first, SecondPage.class), 7);
		SecondPage second = (SecondPage) agent.getTopInstance();
		assertEquals(second.STATE_FOCUS, second.ui_state);
		assertEquals(first.STATE_PAUSE, first.ui_state);

		Bundle data = new Bundle();
		data.putString("answer", "yes");
		// The result is set before close() because close() is the step that hands it to the page
		// below.
		second.setResult(PageSingle.RESULT_OK, data);
		second.close();

		assertSame(first, agent.getTopInstance());
		assertEquals(first.STATE_FOCUS, first.ui_state);
		assertEquals(1, first.results);
		assertEquals(7, first.requestCode);
		assertEquals(Activity.RESULT_OK, first.resultCode);
		assertEquals("yes", first.data.getString("answer"));
		// The decor view is only checked after idle() has let queued main-looper work run.
		idle();
		assertNull(second.decorView.getParent());

		// closing twice delivers nothing more
		second.close();
		assertEquals(1, first.results);
	}

	@Test
	public void backHidesTheTopDialogFirstThenClosesThePageAsCanceled() {
		FirstPage first = open(FirstPage.class);
		first.startPagementForResult(new PageIntent(first, SecondPage.class), 3);
		SecondPage second = (SecondPage) agent.getTopInstance();
		PageDialog dialog = new PageDialog(second);
		// show() is called twice; the page must still report this one dialog on top, held in the
		// agent's container.
		dialog.show();
		dialog.show();
		assertSame(dialog, second.getTopDialog());
		assertSame(agent.container, dialog.container.getParent());

		// The first BACK only hides the dialog; the page stays on top and no result is sent.
		back();
		assertNull(second.getTopDialog());
		assertNull(dialog.container.getParent());
		assertSame(second, agent.getTopInstance());
		assertEquals(0, first.results);

		// The second BACK closes SecondPage without setResult, so FirstPage gets RESULT_CANCELED,
		// null data and request code 3.
		back();
		assertSame(first, agent.getTopInstance());
		assertEquals(1, first.results);
		assertEquals(3, first.requestCode);
		assertEquals(Activity.RESULT_CANCELED, first.resultCode);
		assertNull(first.data);
	}

	@Test
	public void activityResultsReachThePageAndTheGroupChildThatAskedForThem() {
		TestGroup group = open(TestGroup.class);
		SecondPage child = (SecondPage) group.mCurrent;
		assertEquals(child.STATE_FOCUS, child.ui_state);
		assertEquals("tab", child.getExtras().getString("name"));
		assertEquals(child.pageIndex, group.findMaxIndex());

		// receiveResult feeds the recorded ACTION_VIEW intent back with RESULT_OK, and the group
		// passes it on to the child that asked.
		child.startActivityForResult(new Intent(Intent.ACTION_VIEW), 5);
		Intent answer = new Intent().putExtra("picked", 1);
		shadowOf(agent).receiveResult(shadowOf(agent).getNextStartedActivity(), Activity.RESULT_OK, answer);
		assertEquals(5, child.activityRequest);
		assertEquals(1, child.activityData.getIntExtra("picked", 0));

		// PageAgent.sendMessage reaches the child through the group
		agent.sendMessage(App.MESSAGE_HOME_CHANGED);
		assertEquals(App.MESSAGE_HOME_CHANGED, child.message);

		// a new child replaces the old one, which is paused and closed
		group.displayChild(FirstPage.class, null);
		// The replaced child ends in STATE_CLOSE, is detached, and can no longer be found by its
		// page index.
		assertEquals(child.STATE_CLOSE, child.ui_state);
		assertNull(child.decorView.getParent());
		assertNull(group.findPageByIndex(child.pageIndex));
	}

	/**
	 * The cast is unchecked, so a wrong type argument fails only where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	<T extends PageSingle> T open(Class<T> page) {
		agent.startPagement(new PageIntent(agent, page));
		idle();
		return (T) agent.getTopInstance();
	}

	void back() {
		// Both key events are sent, because the framework's BACK handling may act on either the
		// down or the up event.
		agent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		agent.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static void idle() {
		// Runs every main-looper task due within 3 s of simulated time; unlike Host.settle it
		// gives no real time to background threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	public static class FirstPage extends PageSingle {
		int results;
		int requestCode;
		int resultCode;
		Bundle data;

		@Override
		public void onPagementResult(int requestCode, int resultCode, Bundle data) {
			results++;
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	public static class SecondPage extends PageSingle {
		/**
		 * Stays at -1 until an activity result reaches this page.
		 */
		int activityRequest = -1;
		Intent activityData;
		int message;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			activityRequest = requestCode;
			activityData = data;
		}

		@Override
		public void onMessage(int message) {
			this.message = message;
		}
	}

	public static class TestGroup extends PageGroup {
		@Override
		public void onBuild() {
			FrameLayout tabs = new FrameLayout(getActivity());
			decorView.addView(tabs);
			// The container must be set before displayChild, so the child's views go into the
			// FrameLayout.
			setContainer(tabs);
			Bundle extras = new Bundle();
			extras.putString("name", "tab");
			displayChild(SecondPage.class, extras);
		}
	}
}
