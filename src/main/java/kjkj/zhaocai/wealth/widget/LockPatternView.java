/*
 * Tracks a finger over a 3x3 grid, building an ordered list of Cell objects that is mirrored in a
 * boolean lookup grid used for hit tests and drawing. Touch events go through detectAndAddHit,
 * which also inserts a skipped middle cell. addCellToPattern reports each addition to
 * OnPatternListener with a copy of the list. ACTION_DOWN clears the previous pattern, ACTION_UP
 * reports the finished one, and the pattern stays on screen until the next touch or clearPattern.
 * Cell sizes are cached in onSizeChanged.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势图案：3x3 个点，手指划过的点按顺序连成图案。
 * 抬手时把图案交给 OnPatternListener.onPatternDetected；
 * 从一个点直线划到隔一个点的位置时，中间没选过的点也算进图案。
 */
public class LockPatternView extends View {

	/**
	 * 图案中的一个点（行、列都是 0..2）。每个位置只有一个实例，所以图案可以直接用 List.equals 比较。
	 */
	public static class Cell {
		final int row;
		final int column;

		/**
		 * Filled by the static block below; of() only ever returns these nine objects.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			if (row < 0 || row > 2 || column < 0 || column > 2) {
				// Out-of-range indices throw rather than returning null.
				throw new IllegalArgumentException("row and column must be in range 0-2");
			}
			return sCells[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** 图案的显示方式：正确（正常颜色）或错误（红色）。 */
	public enum DisplayMode {
		Correct, Wrong
	}

	/** 绘制过程的回调。 */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/** 手指离点中心多近（占半个格子的比例）算选中该点。 */
	private static final float HIT_FACTOR = 0.6f;

	private OnPatternListener mOnPatternListener;
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * True for a cell exactly when it is in mPattern; addCellToPattern and clearPattern keep the
	 * two in step.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	/**
	 * True while a pattern is being drawn; onDraw then extends the path to the finger.
	 */
	private boolean mPatternInProgress = false;
	private boolean mEnableHapticFeedback = false;
	/**
	 * Last finger position, the end of that trailing segment.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	/**
	 * Cell size in pixels, derived from the padded area in onSizeChanged.
	 */
	private float mSquareWidth;
	private float mSquareHeight;

	private final Paint mCirclePaint = new Paint();
	private final Paint mDotPaint = new Paint();
	private final Paint mPathPaint = new Paint();
	private final Path mCurrentPath = new Path();

	private static final int COLOR_NORMAL = Color.WHITE;
	private static final int COLOR_CORRECT = Color.parseColor("#ffb400");
	private static final int COLOR_WRONG = Color.RED;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		float density = context.getResources().getDisplayMetrics().density;
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * density);
		mDotPaint.setAntiAlias(true);
		mDotPaint.setStyle(Paint.Style.FILL);
		mPathPaint.setAntiAlias(true);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeWidth(4 * density);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
		// Also resets the display to Correct, so a Wrong colour never carries into the next
		// attempt.
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	public void disableInput() {
		// While disabled, onTouchEvent returns false for every event, so the pattern on screen
		// stays as it is.
		mInputEnabled = false;
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// 九宫格保持正方形
		int side = Math.min(width, height);
		// If one side resolved to 0, the other is used: 600x0 becomes 600x600.
		if (side == 0) {
			side = Math.max(width, height);
		}
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A 600px width with 30px padding on each side gives 180px cells.
		mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
		mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
	}

	private float getCenterXForColumn(int column) {
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	/** 手指位置命中的点；不在任何点的命中范围内返回 null。 */
	private Cell checkForNewHit(float x, float y) {
		int row = getRowHit(y);
		if (row < 0) {
			return null;
		}
		int column = getColumnHit(x);
		if (column < 0) {
			return null;
		}
		// Chosen cells are not hits again, so each cell joins the pattern at most once.
		if (mPatternDrawLookup[row][column]) {
			return null;
		}
		return Cell.of(row, column);
	}

	private int getRowHit(float y) {
		// The hit band is the central 60% of each row: with 180px cells it is 108px wide, from
		// 36px to 144px within the cell. Touches between bands hit nothing.
		float hitSize = mSquareHeight * HIT_FACTOR;
		float offset = getPaddingTop() + (mSquareHeight - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			float hitTop = offset + mSquareHeight * i;
			if (y >= hitTop && y <= hitTop + hitSize) {
				return i;
			}
		}
		return -1;
	}

	private int getColumnHit(float x) {
		float hitSize = mSquareWidth * HIT_FACTOR;
		float offset = getPaddingLeft() + (mSquareWidth - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			float hitLeft = offset + mSquareWidth * i;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				return i;
			}
		}
		return -1;
	}

	/** 选中 (x, y) 处的点，若跨过了中间一个未选的点，先把中间的点加进去。 */
	private Cell detectAndAddHit(float x, float y) {
		Cell cell = checkForNewHit(x, y);
		if (cell == null) {
			return null;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// Each offset being 0 or ±2 means the new cell is two steps away along a row, column
			// or diagonal; both 0 cannot occur, because the new cell is unchosen. From (0,0) to
			// (2,2) the middle is (1,1); from (0,0) to (1,2), dRow is 1 and nothing is added.
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
				int middleRow = last.row + dRow / 2;
				int middleColumn = last.column + dColumn / 2;
				if (!mPatternDrawLookup[middleRow][middleColumn]) {
					// The middle cell is added first, so the order follows the finger's path.
					addCellToPattern(Cell.of(middleRow, middleColumn));
				}
			}
		}
		addCellToPattern(cell);
		// These flags make the feedback play regardless of the view and system haptic settings.
		if (mEnableHapticFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		return cell;
	}

	private void addCellToPattern(Cell newCell) {
		mPatternDrawLookup[newCell.row][newCell.column] = true;
		mPattern.add(newCell);
		if (mOnPatternListener != null) {
			// Listeners get a copy, so later changes to mPattern leave any list they kept
			// unchanged.
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on ACTION_DOWN means this view gets no further events from that gesture.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch discards the previous pattern and its Wrong colour.
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			Cell hit = detectAndAddHit(x, y);
			if (hit != null) {
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
			} else {
				mPatternInProgress = false;
			}
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Batched historical points are checked in order, so a fast swipe does not skip cells.
			for (int i = 0; i < event.getHistorySize(); i++) {
				handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			handleMove(x, y);
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A release that hit no cell reports nothing.
			if (!mPattern.isEmpty()) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPatternInProgress = false;
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		// Other actions, such as a second pointer, are not handled.
		return false;
	}

	private void handleMove(float x, float y) {
		// onPatternStart fires only for the first cell hit during a move, which covers touches
		// that began outside any cell.
		boolean wasEmpty = mPattern.isEmpty();
		Cell hit = detectAndAddHit(x, y);
		if (hit != null && wasEmpty) {
			mPatternInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		// The circle radius is 35% of the smaller cell side.
		float radius = Math.min(mSquareWidth, mSquareHeight) * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = getCenterXForColumn(j);
				float cy = getCenterYForRow(i);
				boolean selected = mPatternDrawLookup[i][j];
				mCirclePaint.setColor(selected ? color : COLOR_NORMAL);
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
				if (selected) {
					mDotPaint.setColor(color);
					canvas.drawCircle(cx, cy, radius / 3f, mDotPaint);
				}
			}
		}
		if (mPattern.isEmpty()) {
			return;
		}
		mPathPaint.setColor(color);
		// rewind clears the path but keeps its storage for reuse on each frame.
		mCurrentPath.rewind();
		for (int i = 0; i < mPattern.size(); i++) {
			Cell cell = mPattern.get(i);
			float cx = getCenterXForColumn(cell.column);
			float cy = getCenterYForRow(cell.row);
			if (i == 0) {
				mCurrentPath.moveTo(cx, cy);
			} else {
				mCurrentPath.lineTo(cx, cy);
			}
		}
		// 绘制中还要连到手指当前位置
		if (mPatternInProgress) {
			// After ACTION_UP this is false, so the trailing segment is no longer drawn.
			mCurrentPath.lineTo(mInProgressX, mInProgressY);
		}
		canvas.drawPath(mCurrentPath, mPathPaint);
	}
}
