/*
 * Checks the region pickers' data and wheel. DqxxUtils.copyDB copies the region database into the
 * files directory, and the copy is opened from there; provinces are listed, then cities under a
 * province's code, then counties under a city's code. A second copy is checked to keep a copy
 * already changed. A WheelView over the province names is driven with synthetic drags, and the
 * scrolling listener's calls and the row it stops on are checked.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai.wheelview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import kjkj.zhaocai.wealth.bean.SQLiteBean;

/**
 * The province / city / county pickers: DqxxUtils copies the bundled region database and lists
 * each level under the code chosen one level up; the wheel settles on the nearest row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegionPickerTest {

	/**
	 * The name given to copyDB and also used for the copy's path in the files directory.
	 */
	private static final String DBNAME = "china_province_city_zone.zone";
	private SQLiteDatabase db;

	/** As BankMessageWriteActivity does it: copy, then open the copy in the files directory. */
	private SQLiteDatabase open(Context context) throws Exception {
		DqxxUtils.copyDB(context, DBNAME);
		return context.openOrCreateDatabase(context.getFilesDir().getAbsolutePath() + "/" + DBNAME,
				SQLiteDatabase.OPEN_READWRITE, null);
	}

	@After
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	private static List<String> names(List<SQLiteBean> list) {
		List<String> names = new ArrayList<String>();
		for (SQLiteBean bean : list) {
			names.add(bean.getName());
		}
		return names;
	}

	/**
	 * Returns getNumber2 of the first row with that name, the code the next level's query takes as
	 * its parent; a missing name fails the test and lists the names that were there.
	 */
	private static int code(List<SQLiteBean> list, String name) {
		for (SQLiteBean bean : list) {
			if (bean.getName().equals(name)) {
				return bean.getNumber2();
			}
		}
		throw new AssertionError(name + " not in " + names(list));
	}

	@Test
	public void eachLevelListsTheChildrenOfTheCodeChosenAbove() throws Exception {
		db = open(RuntimeEnvironment.getApplication());
		// Six provinces, in the order the table gives them.
		List<SQLiteBean> provinces = DqxxUtils.getProvinceIn(db, "T_Province");
		assertEquals(Arrays.asList("北京市", "内蒙古自治区", "上海市", "江苏省", "浙江省", "广东省"), names(provinces));

		List<SQLiteBean> cities = DqxxUtils.getCityIn(db, "T_City", code(provinces, "广东省"));
		assertEquals(Arrays.asList("广州市", "深圳市", "东莞市"), names(cities));
		// Counties are looked up by the city's code, not the province's.
		assertEquals(Arrays.asList("罗湖区", "福田区", "南山区"),
				names(DqxxUtils.getAreaIn(db, "T_Zone", code(cities, "深圳市"))));
		// a city without counties gives an empty list (the form then clears the county label)
		assertEquals(0, DqxxUtils.getAreaIn(db, "T_Zone", code(cities, "东莞市")).size());

		List<SQLiteBean> nm = DqxxUtils.getCityIn(db, "T_City", code(provinces, "内蒙古自治区"));
		assertEquals(Arrays.asList("阿荣旗", "牙克石市"), names(DqxxUtils.getAreaIn(db, "T_Zone", code(nm, "呼伦贝尔市"))));
		// 0 is "no province chosen yet"
		assertEquals(0, DqxxUtils.getCityIn(db, "T_City", 0).size());
	}

	@Test
	public void copyKeepsAnExistingCopy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		db = open(app);
		// Adds a seventh province to the copy, so a fresh copy laid over it would show six again.
		db.execSQL("INSERT INTO T_Province VALUES (460000, '海南省', 0)");
		db.close();
		db = open(app);
		// Six rows from the database plus the inserted one make 7, showing the second open kept
		// the changed file.
		assertEquals(7, DqxxUtils.getProvinceIn(db, "T_Province").size());
	}

	@Test
	public void wheelSettlesOnTheNearestRow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		db = open(app);
		final List<SQLiteBean> provinces = DqxxUtils.getProvinceIn(db, "T_Province");
		// Built in code with no attributes and three visible rows, so its height comes from its
		// items.
		WheelView wheel = new WheelView(app, null);
		wheel.setVisibleItems(3);
		wheel.setViewAdapter(new AbstractWheelTextAdapter(app, android.R.layout.simple_list_item_1, 0) {
			{
				setItemTextResource(android.R.id.text1);
			}

			@Override
			public int getItemsCount() {
				return provinces.size();
			}

			@Override
			protected CharSequence getItemText(int index) {
				return provinces.get(index).getName();
			}
		});
		// Records the listener calls in order, with the row the wheel stopped on.
		final List<String> calls = new ArrayList<String>();
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				calls.add("started");
			}

			public void onScrollingFinished(WheelView w) {
				calls.add("finished " + w.getCurrentItem());
			}
		});
		// Width is fixed at 300 and height left for the wheel to choose; itemHeight is a third of
		// it, e.g. 300 px tall gives 100 px rows, so the first drag runs from 400 to 240.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		int itemHeight = wheel.getMeasuredHeight() / 3;

		// drag up by 1.6 rows and hold still before lifting: no fling, settles on row 2
		drag(wheel, 400, 400 - 1.6f * itemHeight);
		settle(wheel);
		assertEquals(Arrays.asList("started", "finished 2"), calls);
		assertEquals("上海市", provinces.get(wheel.getCurrentItem()).getName());

		// dragging far past the end stops on the last row
		calls.clear();
		// Dragging down from row 0 can only stay at 0; the following 20-row drag up overshoots the
		// six rows and stops on index 5.
		drag(wheel, 10, 10 + 20f * itemHeight);
		drag(wheel, 400, 400 - 20f * itemHeight);
		settle(wheel);
		assertEquals(Arrays.asList("started", "finished 0", "started", "finished 5"), calls);
	}

	/**
	 * Three events 10 ms apart make the drag, then a move on the same spot at 900 ms and the lift
	 * at 1000 ms, so the last stretch carries no speed to fling with.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { fromY, fromY + (toY - fromY) / 2, toY };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					150, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		// held still for a moment before lifting
		MotionEvent hold = MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 150, toY, 0);
		view.dispatchTouchEvent(hold);
		hold.recycle();
		MotionEvent up = MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 150, toY, 0);
		view.dispatchTouchEvent(up);
		up.recycle();
		// Lets each drag's snap finish before the next one, so the listener reports every drag as
		// its own started and finished pair.
		settle(view);
	}

	/** Lets the snap animation run out (the test has no drawing pass to call computeScroll). */
	private static void settle(View view) {
		// Five rounds of 300 ms give 1.5 s of looper time, with the wheel's scroll stepped after
		// each.
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			view.computeScroll();
		}
	}
}
