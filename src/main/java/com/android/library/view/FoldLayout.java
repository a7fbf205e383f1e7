/*
 * Hosts a middle child plus optional left and right panels placed just outside its bounds, and
 * reveals a panel by scrolling the whole layout horizontally. While a panel is only partly shown,
 * dispatchDraw copies it into a cached bitmap and drawChildUI warps that bitmap through a bitmap
 * mesh into a pinched fold with a fading shadow. Touch handling in onInterceptTouchEvent and
 * onTouchEvent drags the scroll between the limits from getMinScroll and getMaxScroll. On release,
 * onTouchFinish and scrollToDestination animate a Scroller that computeScroll steps frame by
 * frame. When the scroll reaches the destination, requestLayout shrinks and shifts the middle
 * child so it fills the area the open panel leaves visible.
 */
package com.android.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.android.library.R;

import java.io.InputStream;

public class FoldLayout extends FrameLayout {

	/**
	 * Values of LayoutParams.display_type; since 0 is also the default, a child with no attribute
	 * is treated as the middle child.
	 */
	public static final int DISPLAY_MIDD = 0;

	public static final int DISPLAY_LEFT = 1;

	public static final int DISPLAY_RIGHT = 2;

	Scroller mScroller;

	VelocityTracker veltracker;

	/**
	 * Cap in pixels per second passed to VelocityTracker.computeCurrentVelocity when a drag ends.
	 */
	final int maxVelocity;

	final int mTouchSlop;

	/**
	 * Distance past 0 beyond which onTouchFinish treats a released panel as having been pulled
	 * open.
	 */
	final int pagingSlop;

	boolean freshImg; // Judge if need to refresh imgView

	/**
	 * touchFromX and scrollFrom form the drag anchor: the scroll target is scrollFrom plus
	 * (touchFromX minus the current x), and both are reset together wherever the anchor moves.
	 */
	float touchFromX;

	int scrollFrom;

	/**
	 * Scroll target of the latest settle; onMeasure and onLayout size and place the middle child
	 * from it, and computeScroll compares against it to detect the end of the animation.
	 */
	int destination;

	int actives_id;

	/**
	 * True once a drag has passed the touch slop, or when a touch caught a running animation, so
	 * ACTION_MOVE scrolls directly.
	 */
	boolean slopHappen;

	int shadow_size;

	Drawable left_shadow, rightShadow;

	Bitmap main_shadow; // Image of leftView or rightView's shadow

	Paint meshPaint; // Draw bitmap mesh

	Bitmap uiImageL;

	Bitmap uiImageR;

	/**
	 * min_scroll starts at the sentinel 1 and max_scroll at -1, which mean "not yet computed" to
	 * getMinScroll and getMaxScroll.
	 */
	int min_scroll;

	int max_scroll;

	int meshWidth;

	int meshHeight;

	/**
	 * Largest vertical pinch, in pixels, that drawChildUI applies at the fold's centre column.
	 */
	int waveHeight;

	float[] meshArray;

	public FoldLayout(Context context) {
		this(context, null);
	}

	public FoldLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FoldLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			InputStream is = context.getResources().openRawResource(
					R.drawable.mid_shadow);
			main_shadow = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FoldLayout);
		// Styleable indexes 1 to 3 hold the shadow size (default 10 px) and the two shadow
		// drawables; index 0 is read by LayoutParams.
		shadow_size = a.getDimensionPixelSize(1, 10);
		left_shadow = a.getDrawable(2);
		rightShadow = a.getDrawable(3);
		a.recycle();

		ViewConfiguration configuration = ViewConfiguration.get(context);
		maxVelocity = configuration.getScaledMaximumFlingVelocity();
		mTouchSlop = configuration.getScaledTouchSlop();
		pagingSlop = configuration.getScaledPagingTouchSlop();
		mScroller = new Scroller(context);

		// Resetting the sentinels makes the first getMinScroll or getMaxScroll after measuring
		// scan the children.
		min_scroll = 1;
		max_scroll = -1;

		// Initializing variables about drawing image
		meshWidth = 20;
		meshHeight = 40;
		// One x,y pair per mesh vertex: (20 + 1) * (40 + 1) * 2 = 1722 floats.
		int meshCount = ((meshWidth + 1) * (meshHeight + 1)) * 2;
		meshArray = new float[meshCount];
		float density = context.getResources().getDisplayMetrics().density;
		// 80 dp in pixels, e.g. 160 px at density 2.
		waveHeight = (int) (80.0f * density);
		meshPaint = new Paint();
		meshPaint.setAntiAlias(true);
		meshPaint.setStyle(Paint.Style.FILL);
		meshPaint.setFilterBitmap(true);
	}

	public void hideFolder(int duration) {
		freshImg = true;
		scrollToDestination(0, duration);
	}

	public void displayLeft(int duration) {
		final int sx = getMinScroll();
		freshImg = true;
		scrollToDestination(sx, duration);
	}

	// MUST after onMeasure()
	int getMinScroll() {
		// Scans only while the sentinel is positive; the first child marked DISPLAY_LEFT gives the
		// limit as minus its measured width.
		if (min_scroll > 0) {
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.display_type == DISPLAY_LEFT) {
					min_scroll = -child.getMeasuredWidth();
					break;
				}
			}
			// With no left child the sentinel 1 clamps to 0, which stays cached because 0 fails
			// the "> 0" test.
			min_scroll = Math.min(0, min_scroll);
		}
		return min_scroll;
	}

	// MUST after onMeasure()
	int getMaxScroll() {
		// Mirror of getMinScroll: the first DISPLAY_RIGHT child's width, or 0 when there is none.
		if (max_scroll < 0) {
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.display_type == DISPLAY_RIGHT) {
					max_scroll = child.getMeasuredWidth();
					break;
				}
			}
			max_scroll = Math.max(max_scroll, 0);
		}
		return max_scroll;
	}

	// draw bitmap mesh on canvas
	void drawChildUI(Canvas canvas, Bitmap image, final int width,
			final int meshScrollX) {
		// k is how far the fold's centre is pinched; e.g. width 300, meshScrollX 150, waveHeight
		// 80 gives k = 40, shrinking to 0 when the panel is fully shown.
		float k = ((float) ((width - meshScrollX) * waveHeight)) / width;
		k = Math.max(k, 0.0f);

		final int height = getMeasuredHeight();
		final int meshW = meshWidth;
		final int meshH = meshHeight;
		final float meshScrollH = height;
		// Only the top-left quarter of the vertices is computed; each is mirrored across the
		// vertical and horizontal centre lines, and meshW and meshH being even makes the centre
		// row and column land exactly.
		for (int x = 0; x <= meshW / 2; x++) {
			// Columns are squeezed evenly so the bitmap's full width fits into meshScrollX pixels.
			float px = (meshScrollX * x) / (float) meshW;
			for (int y = 0; y <= meshH / 2; y++) {
				float py1 = (((meshScrollH - 2 * k) * y) / meshH) + k;
				float py2 = (float) (height * y) / meshH;
				// Blends from the unpinched row (py2) at the outer column to the pinched row (py1)
				// at the centre; with k = 40 the centre top vertex lands at y = 0 + 40 * 10 * 2 /
				// 20 = 40.
				float py = py2 + (py1 - py2) * x * 2 / meshW;

				int index = (meshW + 1) * y + x;
				meshArray[index * 2] = px;
				meshArray[(index * 2) + 1] = py;

				index = (meshW + 1) * y + meshW - x;
				meshArray[index * 2] = meshScrollX - px;
				meshArray[(index * 2) + 1] = py;

				index = (meshW + 1) * (meshH - y) + x;
				meshArray[index * 2] = px;
				meshArray[(index * 2) + 1] = height - py;

				index = (meshW + 1) * (meshH - y) + (meshW - x);
				meshArray[index * 2] = meshScrollX - px;
				meshArray[(index * 2) + 1] = height - py;
			}
		}

		meshPaint.setAlpha(255);
		meshPaint.setColor(Color.BLACK);
		// Fills the child-width rectangle in black first, so the areas the pinch leaves uncovered
		// show black.
		canvas.drawRect(0, 0, width, height, meshPaint); // Clear bg on canvas
		canvas.drawBitmapMesh(image, meshWidth, meshHeight, meshArray, 0, null,
				0, meshPaint); // draw fold surface

		// Draw the Left/Right Shadow
		int parent_scrollX = getScrollX();
		if ((parent_scrollX > 0 && parent_scrollX < getMaxScroll())
				|| (parent_scrollX < 0 && parent_scrollX > getMinScroll())) {
			// Shadow fades as the panel opens: width 300 and meshScrollX 150 give alpha 127, and
			// meshScrollX equal to width gives 0.
			int alpha = (int) (((float) (255 * (width - meshScrollX))) / width);
			meshPaint.setAlpha(alpha);
			// The shadow bitmap goes through the same mesh, so it follows the fold's shape.
			canvas.drawBitmapMesh(main_shadow, meshWidth, meshHeight,
					meshArray, 0, null, 0, meshPaint);
		}
	}

	@Override
	public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	public LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Throws only when neither dimension is EXACTLY; one exact side is accepted.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new RuntimeException(getClass().getName()
					+ " width and height must be exactly");
		}
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int widthChildSpec, heightChildSpec;
			switch (lp.display_type) {
			// The middle child is narrowed by the open panel's width, e.g. 1080 - |-300| = 780,
			// and is never below 0.
			case DISPLAY_MIDD:
				widthChildSpec = MeasureSpec.makeMeasureSpec(
						Math.max(0, widthSpecSize - Math.abs(destination)),
						MeasureSpec.EXACTLY);
				heightChildSpec = MeasureSpec.makeMeasureSpec(heightSpecSize,
						MeasureSpec.EXACTLY);
				break;
			default:
				if (lp.width >= 0) {
					widthChildSpec = MeasureSpec.makeMeasureSpec(lp.width,
							MeasureSpec.EXACTLY);
				} else if (lp.width == LayoutParams.MATCH_PARENT) {
					widthChildSpec = MeasureSpec.makeMeasureSpec(widthSpecSize,
							MeasureSpec.EXACTLY);
				} else {
					widthChildSpec = MeasureSpec.makeMeasureSpec(widthSpecSize,
							MeasureSpec.UNSPECIFIED);
				}
				if (lp.height >= 0) {
					heightChildSpec = MeasureSpec.makeMeasureSpec(lp.height,
							MeasureSpec.EXACTLY);
				} else if (lp.height == LayoutParams.MATCH_PARENT) {
					heightChildSpec = MeasureSpec.makeMeasureSpec(
							heightSpecSize, MeasureSpec.EXACTLY);
				} else {
					heightChildSpec = MeasureSpec.makeMeasureSpec(
							heightSpecSize, MeasureSpec.UNSPECIFIED);
				}
				break;
			}
			child.measure(widthChildSpec, heightChildSpec);
		}
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int widthSpecSize = getMeasuredWidth();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childW = child.getMeasuredWidth();
			int childH = child.getMeasuredHeight();
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			switch (lp.display_type) {
			case DISPLAY_MIDD:
				// A right panel opens at a positive destination, pushing the middle child right by
				// that amount; a left panel leaves it at 0.
				int left = Math.max(0, destination);
				child.layout(left, 0, left + childW, childH);
				break;
			case DISPLAY_LEFT:
				child.layout(-childW, 0, 0, childH);
				break;
			case DISPLAY_RIGHT:
				child.layout(widthSpecSize, 0, widthSpecSize + childW, childH);
				break;
			default:
				break;
			}
		}
		// Child sizes may have changed, so the cached scroll limits are invalidated.
		if (changed) {
			min_scroll = 1;
			max_scroll = -1;
		}
	}

	public void dispatchDraw(final Canvas canvas) {
		final int moved = getScrollX();
		final int count = getChildCount();
		// Snapshot of the refresh flag taken before drawing, so each request redraws each cached
		// panel bitmap at most once.
		final boolean invalidate = freshImg;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.display_type == DISPLAY_MIDD) {
				// View.draw does not apply the child's position, so the canvas is translated to
				// the child's left edge by hand.
				int saved = canvas.save();
				canvas.translate(child.getLeft(), 0);
				child.draw(canvas);
				canvas.restoreToCount(saved);
			} else if (lp.display_type == DISPLAY_LEFT) {
				if (moved < 0) {
					int w = child.getMeasuredWidth();
					int h = child.getMeasuredHeight();
					// Only a partly opened panel is folded; at the limit the live child is drawn
					// unwarped.
					if (moved != getMinScroll()) {
						if (uiImageL == null) {
							uiImageL = Bitmap.createBitmap(w, h,
									Bitmap.Config.ARGB_8888);
							Canvas c = new Canvas(uiImageL);
							child.draw(c);
						} else if (invalidate) {
							Canvas c = new Canvas(uiImageL);
							child.draw(c);
						}
						int meshScrollX = Math.abs(moved);
						int saved = canvas.save();
						// Moves the mesh origin to the visible left edge, so the fold spans from
						// there to x = 0 where the middle content begins.
						canvas.translate(moved, 0);
						drawChildUI(canvas, uiImageL, w, meshScrollX);
						canvas.restoreToCount(saved);
					} else {
						int saved = canvas.save();
						canvas.translate(-w, 0);
						child.draw(canvas);
						canvas.restoreToCount(saved);
					}
				}
			} else {
				if (moved > 0) {
					int w = child.getMeasuredWidth();
					int h = child.getMeasuredHeight();
					if (moved != getMaxScroll()) {
						if (uiImageR == null) {
							uiImageR = Bitmap.createBitmap(w, h,
									Bitmap.Config.ARGB_8888);
							Canvas c = new Canvas(uiImageR);
							child.draw(c);
						} else if (invalidate) {
							Canvas c = new Canvas(uiImageR);
							child.draw(c);
						}
						int meshScrollX = Math.abs(moved);
						int saved = canvas.save();
						// The right fold starts at the layout's right edge and spans the
						// scrolled-in width.
						canvas.translate(getMeasuredWidth(), 0);
						drawChildUI(canvas, uiImageR, w, meshScrollX);
						canvas.restoreToCount(saved);
					} else {
						int saved = canvas.save();
						canvas.translate(getMeasuredWidth(), 0);
						child.draw(canvas);
						canvas.restoreToCount(saved);
					}
				}
			}
		}
		// Cleared only after both panels had a chance to re-snapshot.
		if (invalidate) {
			freshImg = false;
		}
	}

	void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == actives_id) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			if (veltracker != null) {
				veltracker.clear();
			}
			// Supports two pointers: the remaining one is index 1 if index 0 lifted, else index 0.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			actives_id = ev.getPointerId(newPointerIndex);
			touchFromX = ev.getX(newPointerIndex);
			// Re-anchoring to the current scroll keeps the content from jumping to the new
			// finger's position.
			scrollFrom = getScrollX();
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		final int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a settle animation is taken over at once so the user can catch the
			// panel.
			if (!mScroller.isFinished()) {
				// Happen clicking quickly or double tapping
				intercepted = true;
			}
			actives_id = ev.getPointerId(0);
			scrollFrom = getScrollX();
			touchFromX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(actives_id);
			float x = ev.getX(index);
			int dx = (int) (touchFromX - x);
			if (Math.abs(dx) > mTouchSlop) {
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// The anchor is reset at the slop point so scrolling starts from zero offset
				// instead of jumping by the slop distance.
				scrollFrom = getScrollX();
				touchFromX = x;
				slopHappen = true;
				intercepted = true;
				freshImg = true;
			}
		}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		return intercepted;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Tracker is obtained lazily and recycled on ACTION_UP or ACTION_CANCEL, so each gesture
		// gets a fresh one.
		if (veltracker == null) {
			veltracker = VelocityTracker.obtain();
		}
		veltracker.addMovement(ev);

		final int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Catching the animation stops it and counts as dragging already; otherwise the panel
			// snapshot is marked for refresh.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				slopHappen = true;
			} else {
				slopHappen = false;
				freshImg = true;
			}
			actives_id = ev.getPointerId(0);
			scrollFrom = getScrollX();
			touchFromX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(actives_id);
			int dx = (int) (touchFromX - ev.getX(index));
			if (slopHappen) {// Scrolled?
				// The local variable shadows the field, so the drag does not change the layout's
				// destination. Example: anchor x 200 with the finger at 260 gives dx -60,
				// scrolling to -60 to pull the left panel in, clamped to, say, -250 for a 250 px
				// panel.
				int destination = scrollFrom + dx;
				final int minX = getMinScroll();
				final int maxX = getMaxScroll();
				destination = Math.min(Math.max(destination, minX), maxX);
				scrollTo(destination, 0); // cause onScrollChanged called
			} else if (Math.abs(dx) > mTouchSlop) {
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				touchFromX = ev.getX(index);
				scrollFrom = getScrollX();
				slopHappen = true;
				// Motion recorded before the slop was crossed is dropped so it does not skew the
				// release velocity.
				veltracker.clear();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Velocity in pixels per second; its sign picks the settle direction in onTouchFinish.
			veltracker.computeCurrentVelocity(1000, maxVelocity);
			float velocity_x = veltracker.getXVelocity();
			onTouchFinish(velocity_x);
			veltracker.recycle();
			veltracker = null;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		return true;
	}

	void onTouchFinish(float vel_x) {
		int destination;
		final int currX = getScrollX();
		// Negative velocity means the finger moved left. This opens the right panel unless a left
		// panel was more than pagingSlop open, in which case it closes. E.g. with pagingSlop 16,
		// scroll -40 and velocity -500 go to 0.
		if (vel_x < 0) {
			if (currX > -pagingSlop) {
				destination = getMaxScroll();
			} else {
				destination = 0;
			}
		} else if (vel_x > 0) {
			if (currX < pagingSlop) {
				destination = getMinScroll();
			} else {
				destination = 0;
			}
		} else {
			// With no velocity the position alone decides; scroll -40 with pagingSlop 16 opens the
			// left panel.
			if (currX < -pagingSlop) {
				destination = getMinScroll();
			} else if (currX > pagingSlop) {
				destination = getMaxScroll();
			} else {
				destination = 0;
			}
		}
		scrollToDestination(destination, 0);
	}

	void scrollToDestination(final int destination, int duration) {
		this.destination = destination;
		final int currX = getScrollX();
		final int dx = Math.abs(destination - currX);
		// A non-positive duration is derived from the distance as 2 ms per pixel, capped at 480
		// ms: 100 px takes 200 ms and 300 px takes 480 ms.
		if (duration <= 0) {
			duration = Math.min(dx * 2, 480);
		}
		mScroller.startScroll(currX, 0, destination - currX, 0, duration);
		// The invalidate call starts the computeScroll loop that drives the Scroller.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			final int sx = mScroller.getCurrX();
			scrollTo(sx, 0);
			invalidate();
			// On arrival, relayout resizes the middle child for the new destination, and onLayout
			// resets the scroll limits if sizes changed.
			if (sx == destination) {
				requestLayout();
			}
		}
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public final int display_type;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs,
					R.styleable.FoldLayout);
			// Index 0 of the FoldLayout styleable picks the display type, defaulting to 0
			// (DISPLAY_MIDD); the programmatic constructors always give 0.
			display_type = a.getInt(0, 0);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
			display_type = 0;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			display_type = 0;
		}
	}
}
