package kjkj.zhaocai.wealth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for runs and tests: lets time pass on the main looper while requests run, reads and draws the screen. */
public final class Host {
	private Host() {
	}

	/**
	 * Starts Program A as the host does (the manifest's launcher activity under App), past the guide
	 * when {@code guidePassed} (App's own first-start flag), and lets the splash end. The caller has
	 * pointed zhaocai.server at its server replacement.
	 */
	public static PageAgent launchA(boolean guidePassed) throws InterruptedException {
		App app = (App) RuntimeEnvironment.getApplication();
		if (guidePassed) {
			app.setFirstStart(false);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		PageAgent agent = Robolectric.buildActivity(PageAgent.class, launch).setup().visible().get();
		settle(4000);
		return agent;
	}

	/** The page on top of Program A's page stack. */
	public static PageSingle top(PageAgent agent) {
		return agent.getTopInstance();
	}

	/** The first shown view under root whose text is {@code text}, or null. */
	public static View withText(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger's tap on the window where the view is drawn (the middle of its part not clipped by its parents), then 1.5 s pass. */
	public static void tap(View v) throws InterruptedException {
		Rect r = new Rect();
		if (v == null || !v.isShown() || !v.getGlobalVisibleRect(r)) {
			throw new AssertionError("not drawn: " + v);
		}
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t + 50 * action, action, r.exactCenterX(), r.exactCenterY(), 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
		}
		settle(1500);
	}

	/** A finger's drag from the middle of the view's drawn part, {@code dy} pixels down (negative: up), then 1.5 s pass. */
	public static void drag(View v, float dy) throws InterruptedException {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, r.exactCenterX(), r.exactCenterY() + dy * i / 10, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
		}
		settle(1500);
	}

	/** Lets about {@code millis} of the app's time pass, giving background requests real time to answer. */
	public static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews under root, in drawing order, as "Type#id: text". */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				String id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
				out.add(v.getClass().getSimpleName() + id + ": " + t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws root into a PNG file. */
	public static File png(View root, String path) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File(path);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
			fos.close();
		}
		return out;
	}
}
