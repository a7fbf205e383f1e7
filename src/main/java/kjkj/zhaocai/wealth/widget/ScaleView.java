/*
 * Draws a horizontal ruler of integer ticks around a fixed centre pointer and lets the user drag
 * or fling it to pick a value. setData supplies the range and the labels. onDraw paints the
 * baseline, then ticks placed from start and the pixel offset mMove, then the pointer and the unit
 * text. Touch moves add up in mMove; changeMoveAndValue turns each whole 10dp of it into a step of
 * start, and countMoveEnd rounds off the rest when the finger lifts or a fling settles. Flings run
 * on a Scroller and come back through computeScroll into the same mMove path, and the listener
 * hears each new start.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.List;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.tools.ScaleObject;

/**
 * 直线标尺
 * 
 */
public class ScaleView extends View {

	// 布尔表示TOP为true；FALSE为BOTTOM
	boolean topOrBottom = true;
	/**
	 * Currently selected value; the touch code keeps it between 0 and end, and ticks are drawn
	 * outward from it.
	 */
	int start = 0;
	/**
	 * Last selectable value, inclusive; setData stores one less than the value passed.
	 */
	int end = 0;
	String scale = "天";
	float mDensity = 0;
	private static final int ITEM_MAX_HEIGHT = 25;// view的上线
	private static final int ITEM_MIN_HEIGHT = 15;// view的下线
	/**
	 * Every tick whose value is a multiple of this is drawn long and labelled; it is also the
	 * number of dp one value step spans in the move math.
	 */
	private static final int mModType = 10;// 恒10为基准
	/**
	 * Gap between adjacent ticks in dp; it equals mModType, so a 10dp drag moves the drawn ruler
	 * by exactly one tick and one value.
	 */
	private static final int mLineDivider = 10;// 刻度的宽 用宽的影响后续的大小文本宽边的判断 、均以10为基准

	private static final int pointerColor = Color.parseColor("#ec6965");
	private static final int pointerWidth = 2;
	private static final int lineColor = Color.parseColor("#c3c3c3");
	private static final int lineWidth = 2;
	private static final int textColor = Color.parseColor("#c3c3c3");
	private static final int textSize = 18;
	private static final int bgColor = Color.parseColor("#c3c3c3");
	private static final int bgWidth = 4;
	/**
	 * Width of the glyph "0", used as the width of one character to centre labels and to offset
	 * text vertically.
	 */
	float textWidth = 0;

	Paint paint = new Paint();
	TextPaint textPaint = new TextPaint();
	
	Scroller mScroller;
	VelocityTracker mVolTracker;
	/**
	 * Speeds below this scaled system minimum do not start a fling.
	 */
	int minumFling;
	/**
	 * 选择值改变监听器
	 */
	OnScaleChangeListener mListener;

	/**
	 * Label source, indexed by tick value; only multiples of mModType read it.
	 */
	List<ScaleObject> datalist;

	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getContext().getResources().getDisplayMetrics().density;
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(mDensity * textSize);
		// Must follow setTextSize so the measured width matches the drawn text.
		textWidth = Layout.getDesiredWidth("0", textPaint);
		mScroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context); 
		minumFling=configuration.getScaledMinimumFlingVelocity();
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ScaleView);
		// Index 0 of the ScaleView styleable: true puts the baseline at the bottom with ticks
		// rising from it, false hangs them from the top.
		topOrBottom = typedArray.getBoolean(0, topOrBottom);
	}

	public ScaleView(Context context) {
		this(context, null);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Because end is stored minus one, setData(0, 100, ...) allows values 0 to 99; start is not
	 * clamped here, only while dragging.
	 */
	public void setData(int start, int end, List<ScaleObject> datalist,
			String scale) {
		this.start = start;
		this.end = end - 1;
		this.datalist = datalist;
		this.scale = scale;
		this.invalidate();
	}

	public void setValueChangeListener(OnScaleChangeListener mOnScleChangeListener) {
		this.mListener=mOnScleChangeListener;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackground(canvas);
		drawScaleLine(canvas);
		drawMiddleLine(canvas);
	}

	/**
	 * Thick baseline along the bottom edge when topOrBottom is true, otherwise along the top edge.
	 */
	private void drawBackground(Canvas canvas) {
		paint.setStrokeWidth(bgWidth * mDensity);
		paint.setColor(bgColor);
		if (topOrBottom) {
			canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(),
					getMeasuredHeight(), paint);
		} else {
			canvas.drawLine(0, 0, getMeasuredWidth(),
					0, paint);
		}
	}

	private void drawScaleLine(Canvas canvas) {
		canvas.save();
		float startLine = 0; // 顶部刻精度线的准备起始位置
		float endLine = 0; // 底部刻精度线的准备结束位置 默认为0,在dpi和计算过程中去赋值
		float startText = 0;// 顶部文本的起始Y
		int count = 0;
		float startX = 0;// 起始X
		float posXL = 0;// 画点对于刻的位置，在循环内不断的往左或右偏移一个LINE_DIVIDER
		float posXR = 0;// 画点对于刻的位置，在循环内不断的往左或右偏移一个LINE_DIVIDER
		paint.setStrokeWidth(lineWidth);
		paint.setColor(lineColor);
		// 已绘制的宽度累计
		int left = 0;
		// 相对当前值的刻度偏移
		int i = 0;
		// Each pass adds 20dp to left, so there are about 4 * width / (20 * density) + 1 passes;
		// each draws tick start+i right of centre and start-i left of it, skipping any off-screen
		// or outside 0..end.
		while (left <= getMeasuredWidth() * 4) {
			// 数字位数
			count = String.valueOf(start + i).length();
			// Centre, shifted back by the drag offset, plus i ticks. Example at density 2, width
			// 400, mMove 6, i 3: 200 - 6 + 60 = 254.
			startX = getMeasuredWidth() / 2 - mMove + i * mLineDivider
					* mDensity;
			if (getPaddingRight() + startX < getMeasuredWidth()
					&& start + i <= end) {
				posXL = startX;
				// Multiples of 10 get a 25dp tick and a label, the rest a 15dp tick.
				if ((start + i) % mModType == 0) {
					if (topOrBottom) {
						startLine = getMeasuredHeight() - getPaddingBottom()
								- ITEM_MAX_HEIGHT * mDensity;
					} else {
						startLine = getPaddingTop();
					}
					if (topOrBottom) {
						endLine = getMeasuredHeight() - getPaddingBottom();
					} else {
						endLine = getPaddingTop() + ITEM_MAX_HEIGHT
								* mDensity;
					}
					canvas.drawLine(startX, startLine, posXL, endLine, paint);

					if (topOrBottom) {
						startText = getMeasuredHeight()
								- getPaddingBottom() - ITEM_MAX_HEIGHT
								* mDensity - textWidth;
					} else {
						startText = getPaddingTop() + ITEM_MAX_HEIGHT
								* mDensity + 2 * textWidth;
					}
					if (datalist != null) {
						int index = start + i;
						// Values past the end of the list reuse its last entry.
						if(index >= datalist.size())
							index = datalist.size() - 1;
						int tex = String.valueOf(datalist.get(index).scaleId).length();
						// Shifts the label left by half of digit count times textWidth; a 3-digit
						// label with textWidth 10 starts 15px left of the tick.
						canvas.drawText(String.valueOf(datalist.get(index).scaleId), startX
								- (textWidth * tex)/2, startText, textPaint);
					}
				} else {
					if (topOrBottom) {
						startLine = getMeasuredHeight() - getPaddingBottom()
								- ITEM_MIN_HEIGHT * mDensity;
					} else {
						startLine = getPaddingTop();
					}
					if (topOrBottom) {
						endLine = getMeasuredHeight() - getPaddingBottom();
					} else {
						endLine = ITEM_MIN_HEIGHT * mDensity + getPaddingTop();
					}
					canvas.drawLine(startX, startLine, posXL, endLine, paint);
				}
			}
			// Mirror position for tick start-i on the left side.
			startX = getMeasuredWidth() / 2 - mMove - i * mLineDivider
					* mDensity;
			posXR = startX;
			if (posXR > getPaddingLeft() && start - i >= 0) {
				if ((start - i) % mModType == 0) {
					if (topOrBottom) {
						startLine = getMeasuredHeight() - getPaddingBottom()
								- ITEM_MAX_HEIGHT * mDensity;
					} else {
						startLine = getPaddingTop();
					}
					if (topOrBottom) {
						endLine = getMeasuredHeight() - getPaddingBottom();
					} else {
						endLine = getPaddingTop() + ITEM_MAX_HEIGHT
								* mDensity;
					}
					if (topOrBottom) {
						startText = getMeasuredHeight()
								- getPaddingBottom() - ITEM_MAX_HEIGHT
								* mDensity - textWidth;
					} else {
						startText = getPaddingTop() + ITEM_MAX_HEIGHT
								* mDensity + 2 * textWidth;
					}
					canvas.drawLine(startX, startLine, posXR, endLine, paint);
					
					if (datalist != null) {
						int index = start - i;
						if(index >= datalist.size())
							index = datalist.size() - 1;
						int tex = String.valueOf(datalist.get(index).scaleId).length();
						canvas.drawText(String.valueOf(datalist.get(index).scaleId), startX
								- (textWidth * tex)/2, startText, textPaint);
					}
					
				} else {
					if (topOrBottom) {
						startLine = getMeasuredHeight() - getPaddingBottom()
								- ITEM_MIN_HEIGHT * mDensity;
					} else {
						startLine = getPaddingTop();
					}
					canvas.drawLine(startX, startLine, posXR, topOrBottom ? getMeasuredHeight()
							- getPaddingBottom() : ITEM_MIN_HEIGHT * mDensity + getPaddingTop(), paint);
				}
			}
			left += mLineDivider * 2 * mDensity;
			i++;
		}
		canvas.restore();
	}

	/** 画选择线 */
	private void drawMiddleLine(Canvas canvas) {
		canvas.save();
		float startY = 0;// 起始Y
		float endY = 0;// 终点Y
		float textX = 0;

		// The centre line marks where the tick for start sits when mMove is 0.
		paint.setStrokeWidth(pointerWidth);
		paint.setColor(pointerColor);
		// 绘制选择线
		canvas.drawLine(getMeasuredWidth() / 2, 0, getMeasuredWidth() / 2,
				getMeasuredHeight(), paint);

		// 绘制刻度
		paint.setStrokeWidth(mDensity * lineWidth);
		paint.setColor(textColor);
		if (topOrBottom) {
			startY = getPaddingTop();
		} else {
			startY = getMeasuredHeight() - getPaddingBottom();
		}
		if (topOrBottom) {
			endY = getPaddingTop();
		} else {
			endY = getMeasuredHeight() - getPaddingBottom();
		}
		
		if (topOrBottom) {
			// textX is the Y baseline of the unit text: 2 * textWidth below the top padding, or
			// textWidth above the bottom padding.
			textX = getPaddingTop() + 2 * textWidth;
		} else {
			textX = getMeasuredHeight() - getPaddingBottom() - textWidth;
		}
		int tex = String.valueOf(scale).length();
		canvas.drawText(String.valueOf(scale), getMeasuredWidth()
				/ 2 + textWidth * tex /2, textX, textPaint);//文字向右偏移半个文字串的宽度
		// Odd i from 1 to 9 give five dashes on each side along one edge; startY equals endY, so
		// each is horizontal. For i = 1 they span centre-40 to centre-20 and centre+20 to
		// centre+40, in raw pixels, not dp.
		for (int i = 0; i <= 10; i++) {
			if (i % 2 == 1) {
				canvas.drawLine(getMeasuredWidth() / 2 - i * 20
						- mLineDivider * 2, startY, getMeasuredWidth() / 2
						- i * 20, endY, paint);
				canvas.drawLine(getMeasuredWidth() / 2 + i * 20,
						startY, getMeasuredWidth() / 2 + i * 20
								+ mLineDivider * 2, endY, paint);
			}
		}
		canvas.restore();
	}

	/**
	 * Receives start after each step change and when the ruler comes to rest.
	 */
	public interface OnScaleChangeListener {
		public void onScaleChange(int value);
	}

	/**
	 * Last touch or scroller X, used to turn positions into deltas.
	 */
	int mLastX;
	/**
	 * Pixel drag not yet turned into value steps; positive moves toward higher values.
	 */
	int mMove;

	// 点击滑动

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// UP and CANCEL return false; every other action returns true so the rest of the gesture
		// keeps arriving.
		boolean isEvnet = false;
		int action = event.getAction();
		int x = (int) event.getX();
		if(mVolTracker == null)
		{
			mVolTracker = VelocityTracker.obtain(); // 加入速度检测
		}
		mVolTracker.addMovement(event); 
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);// 强制直接停止滚动
			mLastX = x;
			// Any offset left by an interrupted fling is dropped, so the new drag starts from the
			// ticks as drawn.
			mMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left makes mMove grow, which raises start.
			mMove += mLastX - x;
			// 同步
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// 同步
			countMoveEnd();
            // Runs after countMoveEnd has set mLastX and mMove to 0, so a fling starting at X 0
            // gives deltas from the same origin.
            countVelocityTracker(event);
			return isEvnet;
		}
		mLastX = x;
		return true;
	}

	private void countVelocityTracker(MotionEvent event) {
		mVolTracker.computeCurrentVelocity(1000);  // 初始化速度单位  
        float xVelocity = mVolTracker.getXVelocity();  
        // Velocity is in px per second; the fling has no X bounds and no Y motion.
        if(Math.abs(xVelocity) > minumFling) {
        	mScroller.fling(0, 0, (int)xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
	}

	/**
	 * 改变滚动 与 对应的值
	 */
	private void changeMoveAndValue() {
		// Whole steps in mMove, truncated toward zero by the cast. At density 2, mMove 45 gives 2
		// steps: start rises by 2 and 5px stays in mMove.
		int tValue = (int) (mMove / (mModType * mDensity));
		if (Math.abs(tValue) > 0) {
			start += tValue;
			mMove -= tValue * mModType * mDensity;
			// A start of 0 or below, or past end, pins the value, drops the leftover offset and
			// halts any fling.
			if (start <= 0 || start > end) {
				start = start<=0?0:end;
				mMove=0;
				mScroller.forceFinished(true);// 强制直接停止滚动
			}
			notifyValueChange();
		}
		// Redraws even without a step, since the leftover mMove still shifts the ticks.
		postInvalidate();
	}

	/**
	 * 滚动完成时 校正数据 根据mMove 计算 start
	 */
	private void countMoveEnd() {
		// Rounds the leftover to the nearest step: at density 2, mMove 12 is 0.6 steps and adds 1,
		// while mMove 9 adds 0.
		int roundMove = Math.round(mMove / (mModType * mDensity));
		start = start + roundMove;
		start = start <= 0 ? 0 : start;
		start = start > end ? end : start;
		// mLastX 0 matches the X origin of any fling started next.
		mLastX = 0;
		mMove = 0;
		notifyValueChange();
		postInvalidate();
	}
	private void notifyValueChange(){
		if(mListener!=null){
			mListener.onScaleChange(start);
		}
	}

	@Override
    public void computeScroll() {  
        super.computeScroll();  
        // Each frame applies the change in scroller X like a finger move; once it reaches the
        // final X, countMoveEnd snaps the value.
        if (mScroller.computeScrollOffset()) {  
                int x = mScroller.getCurrX(); //返回当前滑动的x坐标
                if(x == mScroller.getFinalX()) {
                	countMoveEnd();
                } else {
               	 	mMove += mLastX - x;
               	 	changeMoveAndValue();
               	 	mLastX = x;
                }
        } 
    }
}
