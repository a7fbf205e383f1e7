/*
 * Draws a 3x3 grid of nodes and records the order in which a finger passes over them as a digit
 * string, which goes to GestureCallBack on ACTION_UP. Node positions are computed from the current
 * view size each time, so nothing is cached per layout. lineList holds the chosen nodes and drives
 * both the drawing and the code. isWrong recolours everything, and clearDrawlineState can hold
 * that colour for a delay while isDrawEnable blocks touches until clearRunnable resets the state.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的绘制层：3x3 九个点，编号 1-9（从左上角起逐行），手指连过的点按顺序组成密码，如 "1236"。
 * 抬起手指时，验证模式（isVerify）把密码与 passWord 比较，回调 checkedSuccess/checkedFail，不足 4 个点的
 * 输入交给 onGestureCodeInput 提示；设置模式把密码交给 onGestureCodeInput。
 */
public class GestureDrawline extends View {

	public interface GestureCallBack {
		/** 设置模式下画完一次（验证模式下为不足 4 个点的输入） */
		public void onGestureCodeInput(String inputCode);

		/** 验证模式下与密码一致 */
		public void checkedSuccess();

		/** 验证模式下与密码不一致 */
		public void checkedFail();
	}

	/** 验证模式下少于这个点数的输入不算一次错误，只提示 */
	private static final int MIN_POINTS = 4;

	private boolean isVerify;
	/**
	 * Never null; a null from the constructor becomes an empty string.
	 */
	private String passWord;
	private GestureCallBack callBack;

	/** 已连的点，按连接顺序 */
	private List<Integer> lineList = new ArrayList<Integer>();
	/** 手指是否按着，按着时画最后一个点到手指的线 */
	private boolean isTouching = false;
	/**
	 * Last finger position, used for the trailing line while touching.
	 */
	private float moveX, moveY;
	/** 画错时点和线显示为红色 */
	private boolean isWrong = false;
	/** clearDrawlineState 延时清除期间不接受输入 */
	private boolean isDrawEnable = true;

	private int colorNormal = Color.parseColor("#d8d8d8");
	private int colorSelected = Color.parseColor("#e84641");
	private int colorWrong = Color.parseColor("#c70c1e");
	private Paint nodePaint;
	private Paint linePaint;

	/**
	 * Resets to an empty, normal-colour grid that accepts touches; clearDrawlineState runs it
	 * directly or after a delay.
	 */
	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			lineList.clear();
			isWrong = false;
			isDrawEnable = true;
			invalidate();
		}
	};

	public GestureDrawline(Context context, AttributeSet attrs) {
		// Starts in setting mode with no callback, so handleCode drops every finished input.
		this(context, false, "", null);
	}

	public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord == null ? "" : passWord;
		this.callBack = callBack;
		nodePaint = new Paint();
		nodePaint.setAntiAlias(true);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	private float cellWidth() {
		return getWidth() / 3f;
	}

	private float cellHeight() {
		return getHeight() / 3f;
	}

	/** 点 num（1-9）的圆心 x */
	private float centerX(int num) {
		// For node 5, (5 - 1) % 3 = 1, so x = 1.5 * cellWidth, the middle of the view.
		return ((num - 1) % 3 + 0.5f) * cellWidth();
	}

	/** 点 num（1-9）的圆心 y */
	private float centerY(int num) {
		return ((num - 1) / 3 + 0.5f) * cellHeight();
	}

	private float nodeRadius() {
		// The circle radius is 30% of the smaller cell side.
		return Math.min(cellWidth(), cellHeight()) * 0.3f;
	}

	/** (x, y) 落在哪个点的触摸范围内，不在任何点上返回 0 */
	private int pointAt(float x, float y) {
		// The touch radius is 40% of the smaller cell side, so a touch must land near a node, not
		// just anywhere in its cell.
		float touchRadius = Math.min(cellWidth(), cellHeight()) * 0.4f;
		for (int num = 1; num <= 9; num++) {
			float dx = x - centerX(num);
			float dy = y - centerY(num);
			if (dx * dx + dy * dy <= touchRadius * touchRadius)
				return num;
		}
		return 0;
	}

	/**
	 * 连上 (x, y) 处的点。从上一个点直线跨过的中间点（如 1 到 3 经过 2）未连过时先连上它。
	 */
	private void addPointAt(float x, float y) {
		int num = pointAt(x, y);
		// Empty space and already chosen nodes are ignored, so each node appears at most once.
		if (num == 0 || lineList.contains(num))
			return;
		if (!lineList.isEmpty()) {
			int last = lineList.get(lineList.size() - 1);
			// row and col are the sums of the two nodes' row and column indices. Both even means
			// the nodes lie on one row, column or diagonal with a node midway, and half of each
			// sum locates it. From 1 to 9: row 2, col 2, middle 2/2*3 + 2/2 + 1 = 5. From 1 to 2:
			// col 1, so nothing is inserted.
			int row = (last - 1) / 3 + (num - 1) / 3;
			int col = (last - 1) % 3 + (num - 1) % 3;
			if (row % 2 == 0 && col % 2 == 0) {
				int middle = row / 2 * 3 + col / 2 + 1;
				if (!lineList.contains(middle))
					lineList.add(middle);
			}
		}
		lineList.add(num);
	}

	private String getCode() {
		StringBuilder builder = new StringBuilder();
		for (Integer num : lineList) {
			builder.append(num);
		}
		return builder.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a delayed clear is pending, every touch is swallowed.
		if (!isDrawEnable)
			return true;
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels any pending clear and starts a fresh pattern.
			removeCallbacks(clearRunnable);
			lineList.clear();
			isWrong = false;
			isTouching = true;
			addPointAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			addPointAt(x, y);
			break;
		case MotionEvent.ACTION_UP:
			addPointAt(x, y);
			isTouching = false;
			invalidate();
			// A release that touched no node produces no callback.
			if (!lineList.isEmpty())
				handleCode(getCode());
			// Returns early, so moveX and moveY keep the last move position; isTouching is already
			// false, so the trailing line is not drawn.
			return true;
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			// A cancelled gesture is discarded without a callback.
			lineList.clear();
			break;
		default:
			// Other actions, such as extra pointers, change nothing.
			return true;
		}
		moveX = x;
		moveY = y;
		invalidate();
		return true;
	}

	private void handleCode(String code) {
		// Without a callback, the finished pattern is dropped and stays on screen until the next
		// touch.
		if (callBack == null)
			return;
		if (!isVerify) {
			callBack.onGestureCodeInput(code);
		} else if (code.length() < MIN_POINTS) {
			callBack.onGestureCodeInput(code);
		} else if (code.equals(passWord)) {
			callBack.checkedSuccess();
		} else {
			callBack.checkedFail();
		}
	}

	/**
	 * 清除已画的线。delayTime 大于 0 时先把这次的线标成红色，delayTime 毫秒后再清除，期间不接受输入。
	 */
	public void clearDrawlineState(long delayTime) {
		removeCallbacks(clearRunnable);
		// A positive delay shows the lines as wrong and blocks input; zero or a negative delay
		// clears at once.
		if (delayTime > 0) {
			isWrong = true;
			isDrawEnable = false;
			invalidate();
			postDelayed(clearRunnable, delayTime);
		} else {
			clearRunnable.run();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = nodeRadius();
		int activeColor = isWrong ? colorWrong : colorSelected;
		// 连线
		if (!lineList.isEmpty()) {
			linePaint.setColor(activeColor);
			// Line width is a sixth of the node radius: a 60px radius gives 10px lines.
			linePaint.setStrokeWidth(radius / 6);
			for (int i = 1; i < lineList.size(); i++) {
				int from = lineList.get(i - 1);
				int to = lineList.get(i);
				canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
			}
			// While the finger is down, one more segment runs from the last node to the finger.
			if (isTouching) {
				int last = lineList.get(lineList.size() - 1);
				canvas.drawLine(centerX(last), centerY(last), moveX, moveY, linePaint);
			}
		}
		// 九个点：外圈 + 选中时的实心圆心
		nodePaint.setStrokeWidth(radius / 12);
		for (int num = 1; num <= 9; num++) {
			boolean selected = lineList.contains(num);
			nodePaint.setStyle(Paint.Style.STROKE);
			nodePaint.setColor(selected ? activeColor : colorNormal);
			canvas.drawCircle(centerX(num), centerY(num), radius, nodePaint);
			if (selected) {
				nodePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(num), centerY(num), radius / 3, nodePaint);
			}
		}
	}
}
