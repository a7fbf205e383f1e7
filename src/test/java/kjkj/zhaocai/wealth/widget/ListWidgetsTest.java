package kjkj.zhaocai.wealth.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Pull-to-refresh, picker, pager and list widgets, driven by touch as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListWidgetsTest {

	private Activity activity;
	/** Every callback in order, e.g. "refresh", "more", "pick:2", "page:1", "click:3". */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Rows of TextViews, each rowHeight px tall. */
	static class Rows extends BaseAdapter {
		int count;
		final int rowHeight;

		Rows(int count, int rowHeight) {
			this.count = count;
			this.rowHeight = rowHeight;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
			row.setText("row " + position);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			return row;
		}
	}

	private void show(View view, int width, int height) {
		FrameLayout root = new FrameLayout(activity);
		root.addView(view, new FrameLayout.LayoutParams(width, height));
		activity.setContentView(root);
		ShadowLooper.idleMainLooper();
	}

	/** Presses at the first point, moves through the others (steps ms apart) and lifts at the last. */
	private static void touch(View view, long stepMs, float... xy) {
		long down = SystemClock.uptimeMillis();
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * stepMs, action, xy[2 * i], xy[2 * i + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private FreshLayout freshList(ListView list) {
		FreshLayout fresh = new FreshLayout(activity, null);
		list.setAdapter(new Rows(30, 40));
		fresh.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		fresh.setRefreshOrLoadListener(new FreshLayout.RefreshOrLoadListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onGetmore() {
				calls.add("more");
			}
		});
		show(fresh, 300, 400);
		return fresh;
	}

	@Test
	public void freshLayoutRefreshesOnlyOnAFullPullAtTheTop() {
		ListView list = new ListView(activity);
		FreshLayout fresh = freshList(list);
		// half the finger travel is pulled out: 35 px is short of the 60 px head
		touch(fresh, 20, 100, 100, 100, 130, 100, 200, 100, 200);
		assertEquals(0, calls.size());
		touch(fresh, 20, 100, 100, 100, 130, 100, 300, 100, 300);
		assertEquals("[refresh]", calls.toString());
		// no second refresh while one runs
		touch(fresh, 20, 100, 100, 100, 130, 100, 300, 100, 300);
		assertEquals("[refresh]", calls.toString());
		fresh.noticeRefreshDone(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, fresh.getScrollY());
		// a list scrolled down takes the pull itself
		list.setSelection(10);
		ShadowLooper.idleMainLooper();
		touch(fresh, 20, 100, 100, 100, 130, 100, 300, 100, 300);
		assertEquals("[refresh]", calls.toString());
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		touch(fresh, 20, 100, 100, 100, 130, 100, 300, 100, 300);
		assertEquals("[refresh, refresh]", calls.toString());
	}

	@Test
	public void freshLayoutGetsMoreAtTheEndUntilAllIsLoaded() {
		ListView list = new ListView(activity);
		FreshLayout fresh = freshList(list);
		// at the top, pulling up scrolls the list instead
		touch(fresh, 20, 100, 300, 100, 270, 100, 100, 100, 100);
		assertEquals(0, calls.size());
		list.setSelection(29);
		ShadowLooper.idleMainLooper();
		touch(fresh, 20, 100, 300, 100, 270, 100, 100, 100, 100);
		assertEquals("[more]", calls.toString());
		fresh.noticeGetmoreDone(true);
		fresh.noticeDataAllLoad(true);
		touch(fresh, 20, 100, 300, 100, 270, 100, 100, 100, 100);
		assertEquals("[more]", calls.toString());
		fresh.noticeDataAllLoad(false);
		touch(fresh, 20, 100, 300, 100, 270, 100, 100, 100, 100);
		assertEquals("[more, more]", calls.toString());
	}

	@Test
	public void pickListViewReportsThePickedRow() {
		PickListView pick = new PickListView(activity, null);
		pick.setOnPickChangeListener(new PickListView.OnPickChangeListener() {
			public void onPickChange(int position) {
				calls.add("pick:" + position);
			}
		});
		Rows rows = new Rows(10, 40);
		// 5 rows of 40 px: row 0 is centred at y 80..120 to start with
		show(pick, 200, 200);
		pick.setAdapter(rows);
		ShadowLooper.idleMainLooper();
		assertEquals("[pick:0]", calls.toString());
		// a slow drag up by 2.6 rows settles on the nearest row, 3
		touch(pick, 300, 100, 150, 100, 130, 100, 90, 100, 46, 100, 46);
		assertEquals("[pick:0, pick:3]", calls.toString());
		// tapping the row below the centre picks it
		touch(pick, 20, 100, 140, 100, 140);
		assertEquals("[pick:0, pick:3, pick:4]", calls.toString());
		// fewer rows: the pick moves to the last one left
		rows.count = 2;
		rows.notifyDataSetChanged();
		assertEquals("[pick:0, pick:3, pick:4, pick:1]", calls.toString());
	}

	@Test
	public void uiPagerViewTurnsPagesByDragAndByItself() {
		UiPagerView pager = new UiPagerView(activity, null);
		pager.setPositionListener(new UiPagerView.PositionListener() {
			public void onPositionChange(int position) {
				calls.add("page:" + position);
			}
		});
		pager.setAdapter(new Rows(3, 100));
		show(pager, 300, 100);
		assertEquals("[page:0]", calls.toString());
		// a slow drag of less than half a page springs back
		touch(pager, 400, 250, 50, 230, 50, 150, 50, 150, 50);
		assertEquals("[page:0]", calls.toString());
		assertEquals(0, pager.getScrollX());
		// more than half a page turns it
		touch(pager, 400, 250, 50, 230, 50, 50, 50, 50, 50);
		assertEquals("[page:0, page:1]", calls.toString());
		assertEquals(300, pager.getScrollX());
		// auto turn goes to the last page, then back to the first
		pager.startAutoTurn();
		ShadowLooper.idleMainLooper(UiPagerView.TURN_DELAY, TimeUnit.MILLISECONDS);
		ShadowLooper.idleMainLooper(UiPagerView.TURN_DELAY, TimeUnit.MILLISECONDS);
		assertEquals("[page:0, page:1, page:2, page:0]", calls.toString());
		// a tap while a page is still sliding catches it, and the lift settles on the page it reports
		pager.moveToPage(1);
		pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom()); // the frame's layout
		touch(pager, 10, 150, 50, 150, 50);
		assertEquals(calls.get(calls.size() - 1), "page:" + pager.getScrollX() / 300);
		assertEquals(0, pager.getScrollX() % 300);
	}

	@Test
	public void fastListViewClicksTheRowUnderTheFinger() {
		FastListView list = new FastListView(activity, null);
		list.setItemHeight(100);
		list.setAdapter(new Rows(10, 100));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				calls.add("click:" + position);
			}
		});
		show(list, 300, 400);
		// rows are 100 px apart plus the divider, so y 250 is on row 2
		touch(list, 20, 100, 250, 100, 250);
		assertEquals("[click:2]", calls.toString());
	}

	@Test
	public void swipeListViewOpensARowPastHalfItsMenu() {
		SwipeListView list = new SwipeListView(activity);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 5;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(parent.getContext());
				row.addView(new TextView(parent.getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
				Button delete = new Button(parent.getContext());
				delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						calls.add("delete:" + position);
					}
				});
				row.addView(delete, new LinearLayout.LayoutParams(80, 50));
				return row;
			}
		});
		show(list, 300, 400);
		View row = list.getChildAt(1);
		// the swipe counts from where it passed the touch slop: 30 px of an 80 px menu springs back
		touch(list, 20, 250, 75, 230, 75, 200, 75, 200, 75);
		assertEquals(0, row.getScrollX());
		touch(list, 20, 250, 75, 230, 75, 170, 75, 170, 75);
		assertEquals(80, row.getScrollX());
		// the revealed button now sits at x 220..300 and takes the tap
		touch(list, 20, 260, 75, 260, 75);
		assertEquals("[delete:1]", calls.toString());
		// touching another row closes the open one
		touch(list, 20, 100, 175, 100, 175);
		assertEquals(0, row.getScrollX());
	}

	@Test
	public void fixedListViewRefreshesAndLoadsMoreByPull() {
		FixedListView list = new FixedListView(activity, null);
		list.setPullLoadEnable(true);
		list.setAdapter(new Rows(3, 40));
		list.setXListViewListener(new FixedListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		show(list, 300, 400);
		// the head shows 1/1.8 of the pull and needs 60 px
		touch(list, 20, 100, 100, 100, 150, 100, 250, 100, 250);
		assertEquals("[refresh]", calls.toString());
		list.stopRefresh();
		ShadowLooper.idleMainLooper();
		touch(list, 20, 100, 300, 100, 250, 100, 100, 100, 100);
		assertEquals("[refresh, more]", calls.toString());
		// no second load before stopLoadMore
		touch(list, 20, 100, 300, 100, 250, 100, 100, 100, 100);
		assertEquals("[refresh, more]", calls.toString());
	}

	@Test
	public void fixedListViewHidesItsHeadUntilPulled() {
		FixedListView list = new FixedListView(activity, null);
		list.setAdapter(new Rows(3, 40));
		show(list, 300, 400);
		// the first row sits at the top, with no "下拉刷新" above it
		assertEquals(0, list.getChildAt(0).getHeight());
	}

	@Test
	public void wrapListViewShowsEveryRowWhenUnbounded() {
		WrapListView list = new WrapListView(activity);
		list.setAdapter(new Rows(6, 40));
		list.setDividerHeight(0);
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(240, list.getMeasuredHeight());
	}
}
