package kjkj.zhaocai.wealth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.object.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A crash saved the way App's error handler saves it (md5 of the trace + ".txt" in the crash
 * folder) is uploaded to the server and then marked as sent; while the server cannot be reached it
 * stays to be sent on the next run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashReporterTest {

	WealthServer server;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
	}

	@After
	public void tearDown() {
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void uploadsASavedCrashOnceAndKeepsItWhileTheServerIsAway() throws Exception {
		File dir = new File(Constants.CRASH_DIR);
		dir.mkdirs();
		String trace = "java.lang.IllegalStateException: boom\n\tat kjkj.zhaocai.wealth.pages.GroupHomePage.onBuild";
		File saved = new File(dir, "0a1b2c3d.txt");
		FileOutputStream out = new FileOutputStream(saved);
		out.write(trace.getBytes("UTF-8"));
		out.close();
		File sent = new File(dir, "0a1b2c3dupload.txt");

		// no server to take it: the report stays as it is
		WealthServer away = new WealthServer().start(0);
		System.setProperty("zhaocai.server", away.url());
		away.stop();
		report();
		assertTrue(saved.exists());
		assertFalse(sent.exists());

		System.setProperty("zhaocai.server", server.url());
		report();
		assertEquals(1, server.crashLogs().size());
		assertEquals("1.0 " + trace, server.crashLogs().get(0));
		assertFalse(saved.exists());
		assertTrue(sent.exists());

		// already sent: not sent again
		report();
		assertEquals(1, server.crashLogs().size());
	}

	private static void report() throws InterruptedException {
		CrashReporter reporter = new CrashReporter(Constants.CRASH_DIR, "1.0");
		reporter.start();
		reporter.join(20000);
	}
}
