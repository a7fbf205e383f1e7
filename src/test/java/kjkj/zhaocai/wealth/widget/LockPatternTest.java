/*
 * `LockPatternView` is laid out at 300x300 and driven by synthetic touch strokes. Its listener
 * logs each callback name in order and keeps the detected cells, and the tests compare both with
 * the expected cells. `LockPatternUtils` is checked across separate instances: save a pattern,
 * check candidates against it, replace it and clear it.
 */
package kjkj.zhaocai.wealth.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pattern view turns a stroke into cells; LockPatternUtils keeps one saved pattern and checks others against it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockPatternTest {

	/**
	 * The order matters: the tests expect "cleared" and the first "added1" before "start".
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Stays null until a stroke ends and `onPatternDetected` runs, so a test that asserts on it
	 * needs a completed stroke.
	 */
	private List<LockPatternView.Cell> detected;

	/**
	 * Values are read in pairs (row, column): `cells(0, 0, 0, 1)` is the top-left cell, then the
	 * one to its right.
	 */
	private static List<LockPatternView.Cell> cells(int... rowColumn) {
		List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
		for (int i = 0; i < rowColumn.length; i += 2) {
			list.add(LockPatternView.Cell.of(rowColumn[i], rowColumn[i + 1]));
		}
		return list;
	}

	/** A 300x300 view: cell centres at 50, 150, 250. */
	private LockPatternView view() {
		LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		view.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
				calls.add("start");
			}

			public void onPatternCleared() {
				calls.add("cleared");
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
				calls.add("added" + pattern.size());
			}

			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				calls.add("detected");
				detected = pattern;
			}
		});
		return view;
	}

	/** Touches down on the first point, moves through the rest and lifts on the last. */
	private static void stroke(View view, float... xy) {
		// Every event shares this down time, and moves follow 10 ms apart.
		long down = SystemClock.uptimeMillis();
		int last = xy.length / 2 - 1;
		for (int i = 0; i <= last; i++) {
			// The last point is also sent as a move, so the view reaches the final cell before the
			// separate lift at the same spot.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, xy[2 * i], xy[2 * i + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// The lift time, `xy.length` * 10, is always later than the last move. For three points
		// the moves fall at 0, 10 and 20 ms and the lift at 60 ms.
		MotionEvent up = MotionEvent.obtain(down, down + xy.length * 10, MotionEvent.ACTION_UP, xy[2 * last],
				xy[2 * last + 1], 0);
		view.dispatchTouchEvent(up);
		up.recycle();
	}

	@Test
	public void strokeBecomesCellsAndJumpedMiddleCellIsAdded() {
		LockPatternView view = view();
		// (0,0) -> (0,2) passes over (0,1); then down to (2,2) over (1,2); the gaps between cells hit nothing
		stroke(view, 50, 50, 100, 50, 250, 50, 250, 100, 250, 250);
		assertEquals(cells(0, 0, 0, 1, 0, 2, 1, 2, 2, 2), detected);
		assertEquals(Arrays.asList("cleared", "added1", "start", "added2", "added3", "added4", "added5", "detected"),
				calls);
	}

	@Test
	public void strokeStartingBetweenCellsStartsAtFirstCellHit() {
		LockPatternView view = view();
		// The down at (100, 100) lies between four cells and adds nothing. The first cell is (1,
		// 1), reached at its centre (150, 150).
		stroke(view, 100, 100, 150, 150, 250, 150);
		assertEquals(cells(1, 1, 1, 2), detected);
		assertEquals(Arrays.asList("cleared", "added1", "start", "added2", "detected"), calls);
	}

	@Test
	public void disabledInputIgnoresStroke() {
		LockPatternView view = view();
		// While disabled the stroke produces no callback at all, not even "cleared".
		view.disableInput();
		stroke(view, 50, 50, 150, 50, 250, 50);
		assertTrue(calls.isEmpty());
		view.enableInput();
		stroke(view, 50, 50, 150, 50, 250, 50);
		assertEquals(cells(0, 0, 0, 1, 0, 2), detected);
	}

	@Test
	public void savedPatternChecksOnlyTheSameCellsInTheSameOrder() {
		Application app = RuntimeEnvironment.getApplication();
		List<LockPatternView.Cell> saved = cells(0, 0, 1, 1, 2, 2, 2, 1);
		// With nothing saved yet, even the pattern about to be saved is rejected.
		assertFalse("nothing saved yet", new LockPatternUtils(app).checkPattern(saved));

		new LockPatternUtils(app).saveLockPattern(saved);
		// a new instance (AppApplication makes one per call) reads the same saved pattern
		LockPatternUtils utils = new LockPatternUtils(app);
		assertTrue(utils.checkPattern(cells(0, 0, 1, 1, 2, 2, 2, 1)));
		assertFalse("wrong order", utils.checkPattern(cells(2, 1, 2, 2, 1, 1, 0, 0)));
		assertFalse("too short: only the start of the pattern", utils.checkPattern(cells(0, 0, 1, 1)));
		assertFalse("longer", utils.checkPattern(cells(0, 0, 1, 1, 2, 2, 2, 1, 2, 0)));

		new LockPatternUtils(app).saveLockPattern(cells(0, 2, 1, 2, 2, 2));
		// `utils` was built before this save, yet it rejects the old pattern and accepts the new
		// one, so it does not keep its own copy of the saved cells.
		assertFalse("replaced", utils.checkPattern(saved));
		assertTrue(utils.checkPattern(cells(0, 2, 1, 2, 2, 2)));

		utils.clearLock();
		// After `clearLock`, a fresh instance rejects the pattern, just as when nothing was ever
		// saved.
		assertFalse(new LockPatternUtils(app).checkPattern(cells(0, 2, 1, 2, 2, 2)));
	}
}
