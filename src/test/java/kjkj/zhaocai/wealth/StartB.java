package kjkj.zhaocai.wealth;

import android.content.Context;
import android.view.View;

import com.android.library.page.PageAgent;
import com.android.library.page.PageSingle;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.PagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts Program B (the older version) as the host does.
 *   mvn -q test -Dtest=StartB [-Dguide=passed] [-Dstart.png=target/startB.png]
 * Starts the server replacement, points the app at it (zhaocai.server), launches ui/PagesActivity
 * under AppApplication, lets LoadingActivity end, prints the texts shown and writes a PNG of the
 * screen: GuideActivity on a first start; with -Dguide=passed (LoadingActivity's own first-run flag,
 * "first_pref" isFirstIn=false, as GuideActivity writes it) MainActivity's home tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartB {
	@Test
	public void start() throws Exception {
		WealthServer server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		try {
			AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
			if ("passed".equals(System.getProperty("guide"))) {
				app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false)
						.commit();
			}
			System.out.println("launch " + PagesActivity.class.getName() + " (server " + server.url() + ")");
			PagesActivity activity = Robolectric.buildActivity(PagesActivity.class).setup().visible().get();
			// 2 s fade-in of the splash, 3 s delay, then the next page and its requests
			Host.settle(9000);
			View root = activity.getWindow().getDecorView();
			System.out.println("=== screen of " + top(activity).getClass().getName() + " (app " + app.getClass().getName()
					+ ")");
			for (String line : Host.texts(root)) {
				System.out.println("  " + line);
			}
			File png = Host.png(root, System.getProperty("start.png", "target/startB.png"));
			System.out.println("=== wrote " + png.getAbsolutePath());
		} finally {
			System.clearProperty("zhaocai.server");
			server.stop();
		}
	}

	/** The page on top of Program B's page stack. */
	@SuppressWarnings("unchecked")
	static PageSingle top(PageAgent agent) throws Exception {
		Field f = PageAgent.class.getDeclaredField("pageList");
		f.setAccessible(true);
		Vector<PageSingle> list = (Vector<PageSingle>) f.get(agent);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
