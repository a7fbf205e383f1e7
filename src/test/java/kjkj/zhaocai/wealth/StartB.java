package kjkj.zhaocai.wealth;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.library.page.PageAgent;
import com.android.library.page.PageSingle;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.GuideActivity;
import kjkj.zhaocai.wealth.ui.PagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		ActivityController<PagesActivity> controller = null;
		try {
			AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
			if ("passed".equals(System.getProperty("guide"))) {
				app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false)
						.commit();
			}
			System.out.println("launch " + PagesActivity.class.getName() + " (server " + server.url() + ")");
			controller = Robolectric.buildActivity(PagesActivity.class).setup().visible();
			PagesActivity activity = controller.get();
			// 2 s fade-in of the splash, 3 s delay, then the next page; the home tab waits for its data
			Host.settle(5500);
			for (int i = 0; i < 300 && !(top(activity) instanceof GuideActivity) && !homeLoaded(activity); i++) {
				Host.settle(100);
			}
			Host.settle(500);
			View root = activity.getWindow().getDecorView();
			System.out.println("=== screen of " + top(activity).getClass().getName() + " (app " + app.getClass().getName()
					+ ")");
			for (String line : Host.texts(root)) {
				System.out.println("  " + line);
			}
			File png = Host.png(root, System.getProperty("start.png", "target/startB.png"));
			System.out.println("=== wrote " + png.getAbsolutePath());
		} finally {
			// 停下首页的动画计时器（HomeFragment.onPause），以免留给同一进程里后面的测试
			if (controller != null)
				controller.pause().stop().destroy();
			System.clearProperty("zhaocai.server");
			server.stop();
		}
	}

	/** The home tab's pager has its cards (HomeFragment got the server's data). */
	static boolean homeLoaded(PagesActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.home_viewpager);
		return pager != null && pager.getChildCount() > 0;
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
