package kjkj.zhaocai.wealth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;

import kjkj.zhaocai.stub.WealthServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts Program A as the host does.
 *   mvn -q test -Dtest=StartA [-Dguide=passed] [-Dstart.png=target/startA.png]
 * Starts the server replacement, points the app at it (zhaocai.server), launches the manifest's
 * MAIN/LAUNCHER activity under the manifest's application, lets the splash end, prints the texts
 * shown and writes a PNG of the screen. With -Dguide=passed the app's own first-start flag is
 * cleared first, as the guide page does when it is passed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartA {
	@Test
	public void start() throws Exception {
		WealthServer server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		try {
			App app = (App) RuntimeEnvironment.getApplication();
			if ("passed".equals(System.getProperty("guide"))) {
				app.setFirstStart(false);
			}
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			System.out.println("launch intent: " + launch + " (server " + server.url() + ")");
			Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
			Host.settle(8000);
			View root = activity.getWindow().getDecorView();
			System.out.println("=== screen of " + cls.getName() + " (app " + app.getClass().getName() + ")");
			for (String line : Host.texts(root)) {
				System.out.println("  " + line);
			}
			File png = Host.png(root, System.getProperty("start.png", "target/startA.png"));
			System.out.println("=== wrote " + png.getAbsolutePath());
		} finally {
			System.clearProperty("zhaocai.server");
			server.stop();
		}
	}
}
