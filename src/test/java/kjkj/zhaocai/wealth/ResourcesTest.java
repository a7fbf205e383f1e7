/*
 * Inflates every R.layout field, then scans the Java sources under src/main/java with regular
 * expressions and checks each findViewById against the layout its receiver was bound to. Only
 * layouts that inflated are put in the map, and checkFile only checks lookups whose layout is in
 * that map. The two instance fields collect results across the recursive source walk. Anything in
 * problems fails the test, entries in waiting are only printed, and the test also needs more than
 * 500 checked lookups.
 */
package kjkj.zhaocai.wealth;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout of res/layout inflates, and every view a class looks up in the layout it
 * inflated (setContentView, or a variable assigned from inflate) is there, with the type it is cast to.
 * Layouts or casts that need a custom view class not on the class path yet are listed, not failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

	/**
	 * Group 1 is the optional receiver and group 2 the layout name:
	 * "dialog.setContentView(R.layout.pay)" gives "dialog" and "pay", while a bare call gives no
	 * receiver.
	 */
	private static final Pattern CONTENT = Pattern.compile("(?:(\\w+)\\s*\\.\\s*)?setContentView\\s*\\(\\s*R\\.layout\\.(\\w+)");
	/**
	 * Binds the assigned variable to any R.layout reference in the rest of the statement, not only
	 * an inflate call: "v = inflater.inflate(R.layout.item, null)" binds "v" to "item".
	 */
	private static final Pattern ASSIGN = Pattern.compile("(\\w+)\\s*=\\s*[^;=]*?R\\.layout\\.(\\w+)");
	/**
	 * Group 1 is an optional capitalised cast, group 2 the receiver and group 3 the id:
	 * "(TextView) v.findViewById(R.id.title)" gives TextView, v and title.
	 */
	private static final Pattern FIND = Pattern.compile(
			"(?:\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*)?(?:(\\w+)\\s*\\.\\s*)?findViewById\\s*\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
	/**
	 * Static imports and wildcard imports do not match, so they never reach the imports map.
	 */
	private static final Pattern IMPORT = Pattern.compile("import\\s+([\\w.]+)\\s*;");

	/**
	 * Sorted and free of duplicates, so the printed list is stable however often a class is
	 * needed.
	 */
	private final Set<String> waiting = new TreeSet<String>();
	private final List<String> problems = new ArrayList<String>();

	@Test
	public void layoutsInflateWithTheViewsTheirClassesLookUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(context);
		Map<String, View> layouts = new HashMap<String, View>();
		for (Field field : R.layout.class.getFields()) {
			try {
				// The throwaway parent lets the root's layout params resolve, and with
				// attachToRoot false the returned view is the layout's own root.
				layouts.put(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(context), false));
			} catch (RuntimeException | LinkageError e) {
				String missing = missingClass(e);
				if (missing != null) {
					waiting.add(field.getName() + " needs " + missing);
				} else {
					problems.add(field.getName() + ": " + e);
				}
			}
		}
		int checked = checkSources(new File("src/main/java"), layouts);
		System.out.println("ResourcesTest: " + layouts.size() + " of " + R.layout.class.getFields().length
				+ " layouts inflated, " + checked + " lookups checked; waiting for classes: " + waiting);
		// Without this floor, a scan that matched no lookups at all would pass.
		assertTrue(checked > 500);
		assertTrue(problems.toString(), problems.isEmpty());
	}

	private int checkSources(File dir, Map<String, View> layouts) throws Exception {
		int checked = 0;
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				checked += checkSources(file, layouts);
			} else if (file.getName().endsWith(".java")) {
				checked += checkFile(file, layouts);
			}
		}
		return checked;
	}

	/** Looks up each cast findViewById of the file in the layout its receiver was inflated from. */
	private int checkFile(File file, Map<String, View> layouts) throws Exception {
		// Block comments and lines that are only a // comment are removed, so commented-out calls
		// are not matched; a // comment that follows code on the same line stays.
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*//.*$", "");
		// For example, src/main/java/kjkj/zhaocai/wealth/ui becomes kjkj.zhaocai.wealth.ui.
		String pkg = file.getParentFile().getPath().replace("src/main/java/", "").replace('/', '.');
		Map<String, String> imports = new HashMap<String, String>();
		for (Matcher m = IMPORT.matcher(text); m.find();) {
			imports.put(m.group(1).substring(m.group(1).lastIndexOf('.') + 1), m.group(1));
		}
		List<Object[]> binds = new ArrayList<Object[]>(); // {position, receiver or "", layout}
		for (Matcher m = CONTENT.matcher(text); m.find();) {
			// No receiver and "this" both stand for the class's own content view, so they share
			// the "" key with matching lookups.
			String recv = m.group(1) == null || m.group(1).equals("this") ? "" : m.group(1);
			binds.add(new Object[] { m.start(), recv, m.group(2) });
		}
		for (Matcher m = ASSIGN.matcher(text); m.find();) {
			binds.add(new Object[] { m.start(), m.group(1), m.group(2) });
		}
		// Positions are non-negative string offsets, so the subtraction cannot overflow.
		Collections.sort(binds, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return (Integer) a[0] - (Integer) b[0];
			}
		});
		int checked = 0;
		for (Matcher m = FIND.matcher(text); m.find();) {
			String recv = m.group(2) == null || m.group(2).equals("this") ? "" : m.group(2);
			String layout = null;
			for (Object[] b : binds) {
				// Takes the last binding before the lookup, or the file's first binding when none
				// precede it. With "" bound to a at 100 and to b at 500, a lookup at 300 or at 50
				// gets a, and one at 600 gets b.
				if (b[1].equals(recv) && (layout == null || (Integer) b[0] < m.start())) {
					layout = (String) b[2];
				}
			}
			// Lookups on receivers with no binding, or on layouts that failed to inflate, are
			// skipped and not counted.
			if (layout == null || !layouts.containsKey(layout)) {
				continue;
			}
			Class<?> type = m.group(1) == null ? View.class : viewClass(m.group(1), imports, pkg);
			String where = file.getName() + ": " + layout + "/" + m.group(3);
			if (type == null) {
				waiting.add(where + " needs " + m.group(1));
				continue;
			}
			// An id name with no R.id field throws here and ends the test with an error, not a
			// listed problem.
			View view = layouts.get(layout).findViewById(R.id.class.getField(m.group(3)).getInt(null));
			if (view == null || !type.isInstance(view)) {
				problems.add(where + " is " + (view == null ? "missing" : view.getClass().getName()) + ", cast to " + type.getName());
			}
			checked++;
		}
		return checked;
	}

	/**
	 * Candidates in order: the qualified name as written, or else the explicit import, the same
	 * package, then android.widget, android.view and android.webkit. The first class that loads
	 * decides. If it is not a View, the result is null and no later candidate is tried.
	 */
	private static Class<?> viewClass(String name, Map<String, String> imports, String pkg) {
		List<String> names = new ArrayList<String>();
		if (name.contains(".")) {
			names.add(name);
		} else {
			if (imports.containsKey(name)) {
				names.add(imports.get(name));
			}
			names.add(pkg + "." + name);
			names.add("android.widget." + name);
			names.add("android.view." + name);
			names.add("android.webkit." + name);
		}
		for (String n : names) {
			try {
				Class<?> c = Class.forName(n);
				return View.class.isAssignableFrom(c) ? c : null;
			} catch (ClassNotFoundException | LinkageError e) {
				// next candidate
			}
		}
		return null;
	}

	/**
	 * Returns the message of the first ClassNotFoundException or NoClassDefFoundError in the cause
	 * chain. A null message sends the failure to problems instead of waiting.
	 */
	private static String missingClass(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
				return t.getMessage();
			}
		}
		return null;
	}
}
