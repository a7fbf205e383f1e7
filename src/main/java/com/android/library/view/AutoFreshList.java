/*
 * A vertical list that adds a pull-down refresh header above its rows and a pull-up load-more
 * footer below them, both driven by the scroll offset. The header sits at negative scroll values
 * and the footer past the end of the content. Until noticeDataSetup is called, touches are ignored
 * and onMeasure keeps scrolling the header into view with a loading indicator. While dragging,
 * scrollByTouch switches the header and footer prompts at half their height. On release,
 * onTouchFinish predicts where the fling will stop to decide whether to ask the listener for a
 * refresh or the next page. The notice methods set the freshData and fetchData flags, which decide
 * whether the fling may rest over the header or footer.
 */
package com.android.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.library.R;

import kjkj.zhaocai.wealth.widget.VerticalList;

/**
 * List whose scroll offset runs from -headerSize to mScrollSize + footerSize, with the outer bands
 * showing the refresh and load-more views.
 */
@TargetApi(9)
public class AutoFreshList extends VerticalList
{
	/**
	 * Receives the user's requests: onNeedFresh after a release past half the header, onNeedFetch
	 * when the predicted fling end lies past half the footer.
	 */
	public interface OnFreshListener
	{
		public void onNeedFresh();

		public void onNeedFetch();
	}

	/**
	 * Indicator states compared against headerImage and footerImage, so an indicator is only
	 * redrawn when its state changes.
	 */
	final int IMAGE_NONE = 1;
	final int IMAGE_HEAD = 2;
	final int IMAGE_FOOT = 3;
	final int IMAGE_LOAD = 4;

	/**
	 * Damping for drags while scrolled above the top: a 100 px finger move shifts the list by 30
	 * px.
	 */
	final float overPercent = 0.3f;

	/**
	 * Each flag is true from its noticeStart call until the matching finish or abort; while set,
	 * the fling bounds include the header or footer band so it stays visible.
	 */
	boolean freshData;
	boolean fetchData;

	/**
	 * datasetup stays false until noticeDataSetup, and until then every touch is ignored;
	 * allLoaded suppresses footer prompts and fetch requests.
	 */
	boolean allLoaded;
	boolean datasetup;
	boolean allowFresh = true;
	OnFreshListener mListener;

	int headerImage = IMAGE_NONE;
	int footerImage = IMAGE_NONE;

	/**
	 * Overscroll distance passed to each fling, 80 dp; at density 2 this is 160 px.
	 */
	final int overLength;
	Scroller iScroller;
	View headerView;
	View footerView;

	ImageView headArrow;
	TextView headerText;

	ImageView footArrow;
	TextView footerText;

	int headerSize;
	int footerSize;
	Animation arrowHead;
	Animation arrowFoot;

	public AutoFreshList(Context context)
	{
		this(context, null);
	}

	public AutoFreshList(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AutoFreshList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Sizes are given in dp and converted to pixels, e.g. a 160 dp header is 480 px at density
		// 3.
		float density = context.getResources().getDisplayMetrics().density;
		overLength = (int) (80 * density);
		iScroller = new Scroller(context);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.fresh_header, null);
		footerView = inflater.inflate(R.layout.fresh_footer, null);

		headArrow = (ImageView) headerView.findViewById(R.id.headArrow);
		headerText = (TextView) headerView.findViewById(R.id.headerText);

		footArrow = (ImageView) footerView.findViewById(R.id.footArrow);
		footerText = (TextView) footerView.findViewById(R.id.footerText);

		headerSize = (int) (160 * density);
		footerSize = (int) (120 * density);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerSize);
		// Both views are given the header height here, but onMeasure later measures each with its
		// own exact size.
		addViewInLayout(headerView, 0, params);
		addViewInLayout(footerView, 1, params);

		arrowHead = AnimationUtils.loadAnimation(getContext(),
				R.anim.ui_arrow_up);
		arrowHead.setFillAfter(true);
		arrowHead.setFillBefore(true);

		arrowFoot = AnimationUtils.loadAnimation(getContext(),
				R.anim.ui_arrow_down);
		arrowFoot.setFillAfter(true);
		arrowFoot.setFillBefore(true);

	}

	/**
	 * Hides both bands and, through allowFresh, stops the drag prompts and the listener calls in
	 * onTouchFinish.
	 */
	public void forbiddenFresh()
	{
		allowFresh = false;
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Updates the header only on a state change, so the many calls made during a drag cost
	 * nothing; a new text with an unchanged status is not shown.
	 */
	private void setHeaderStatus(int status, String info)
	{
		if (headerImage != status)
		{
			headerText.setText(info);
			headerImage = status;

			switch (status)
			{
			case IMAGE_NONE:
			{
				headArrow.setImageDrawable(null);
			}
				break;

			case IMAGE_HEAD:
			{
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.ui_head_arrow);
				headArrow.setImageDrawable(drawable);
				Animation anim = AnimationUtils.loadAnimation(getContext(),
						R.anim.ui_arrow_up);
				// Filling after the end keeps the arrow in its rotated pose once the animation
				// stops.
				anim.setFillBefore(false);
				anim.setFillAfter(true);
				headArrow.startAnimation(anim);
			}
				break;

			case IMAGE_FOOT:
			{
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.ui_head_arrow);
				headArrow.setImageDrawable(drawable);
				Animation anim = AnimationUtils.loadAnimation(getContext(),
						R.anim.ui_arrow_down);
				anim.setFillBefore(false);
				anim.setFillAfter(true);
				headArrow.startAnimation(anim);
			}
				break;

			case IMAGE_LOAD:
			{
				AnimationDrawable drawable = (AnimationDrawable) getContext()
						.getResources().getDrawable(R.drawable.ui_loading);
				headArrow.setImageDrawable(drawable);
				drawable.start();
			}
				break;
			}
		}
	}

	/**
	 * Footer counterpart of setHeaderStatus using the footer arrow; IMAGE_HEAD plays the upward
	 * animation.
	 */
	private void setFooterStatus(int status, String info)
	{
		if (footerImage != status)
		{
			footerText.setText(info);
			footerImage = status;

			switch (status)
			{
			case IMAGE_NONE:
			{
				footArrow.setImageDrawable(null);
			}
				break;

			case IMAGE_HEAD:
			{
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.ui_foot_arrow);
				footArrow.setImageDrawable(drawable);
				Animation anim = AnimationUtils.loadAnimation(getContext(),
						R.anim.ui_arrow_up);
				anim.setFillBefore(false);
				anim.setFillAfter(true);
				footArrow.startAnimation(anim);
			}
				break;

			case IMAGE_FOOT:
			{
				Drawable drawable = getContext().getResources().getDrawable(
						R.drawable.ui_foot_arrow);
				footArrow.setImageDrawable(drawable);
				Animation anim = AnimationUtils.loadAnimation(getContext(),
						R.anim.ui_arrow_down);
				anim.setFillBefore(false);
				anim.setFillAfter(true);
				footArrow.startAnimation(anim);
			}
				break;

			case IMAGE_LOAD:
			{
				AnimationDrawable drawable = (AnimationDrawable) getContext()
						.getResources().getDrawable(R.drawable.ui_loading);
				footArrow.setImageDrawable(drawable);
				drawable.start();
			}
				break;
			}
		}
	}

	/**
	 * Scrolls the header fully into view over 1200 ms with a loading indicator. It is skipped when
	 * the view is already there or a scroll toward that target is running, so repeated measures do
	 * not restart it.
	 */
	private void setupAnimation()
	{
		int startY = -headerSize;
		int curr_y = getScrollY();

		if (curr_y != startY)
		{
			if (mScroller.isFinished() || mScroller.getFinalY() != startY)
			{
				AnimationDrawable drawable = (AnimationDrawable) getContext()
						.getResources().getDrawable(R.drawable.ui_loading);
				headArrow.setImageDrawable(drawable);
				drawable.start();
				headerText.setText("正在加载数据...");
				mScroller.startScroll(0, curr_y, 0, startY - curr_y, 1200);
				invalidate();
			}
		}
	}

	/**
	 * Besides measuring, lays out the header from -headerSize to 0 and the footer from the larger
	 * of the view height and contentSize. For example, with height 800 and contentSize 500 the
	 * footer starts at 800, so short lists still hide it.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int paddingl = getPaddingLeft();

		int headSpec = MeasureSpec.makeMeasureSpec(headerSize,
				MeasureSpec.EXACTLY);
		headerView.measure(widthMeasureSpec, headSpec);
		headerView.layout(paddingl, -headerSize, width - paddingl, 0);

		int footSpec = MeasureSpec.makeMeasureSpec(footerSize,
				MeasureSpec.EXACTLY);
		footerView.measure(widthMeasureSpec, footSpec);
		int fromY = Math.max(height, contentSize);
		footerView.layout(paddingl, fromY, width - paddingl, fromY + footerSize);

		// Runs on every measure until data is set up, keeping the loading header shown.
		if (!datasetup)
		{
			setupAnimation();
		}
	}

	public boolean isSetup()
	{
		return datasetup;
	}

	public boolean isFresh()
	{
		return freshData;
	}

	public boolean isFetch()
	{
		return fetchData;
	}

	/**
	 * Draws only the dividers in the visible range; row i's divider is the dividerSize band ending
	 * at i*(itemHeight+dividerSize)+paddingTop. With itemHeight 100, divider 2, scrollY 250 and
	 * height 500, rows 3 through 8 are drawn, clamped to getCount().
	 */
	@Override
	public void drawDividerLine(Canvas canvas)
	{
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		int fromX = getPaddingLeft();
		int stopX = width - getPaddingRight();
		int paddingtop = getPaddingTop();
		int from = getScrollY() / (itemHeight + dividerSize) + 1;
		int stop = (getScrollY() + height) / (itemHeight + dividerSize) + 1;
		from = Math.max(from, 1);
		stop = Math.min(stop, getCount());
		int stopY, fromY;

		for (int i = from; i <= stop; i++)
		{
			stopY = i * (itemHeight + dividerSize) + paddingtop;
			fromY = stopY - dividerSize;
			bounds.left = fromX;
			bounds.right = stopX;
			bounds.top = fromY;
			bounds.bottom = stopY;
			dividerLine.setBounds(bounds);
			int saved = canvas.save();
			dividerLine.draw(canvas);
			canvas.restoreToCount(saved);
		}

	}

	public void setOnFreshListener(OnFreshListener listener)
	{
		mListener = listener;
	}

	/**
	 * Scrolls to reveal the whole header; the duration in ms equals the distance in pixels, capped
	 * at 360.
	 */
	public void displayListHeader()
	{
		int curr_y = getScrollY();
		int startY = -headerSize;

		int distance = Math.abs(startY - curr_y);
		mScroller.startScroll(0, curr_y, 0, startY - curr_y,
				Math.min(distance, 360));
		invalidate();
	}

	/**
	 * Enables touch handling, scrolls back to offset 0 over 1200 ms and clears the header
	 * indicator with a result message.
	 */
	public void noticeDataSetup(boolean success)
	{
		datasetup = true;

		int curr_y = getScrollY();

		int distance = Math.abs(curr_y);
		distance = Math.min(distance * 2, 800);
		mScroller.startScroll(0, curr_y, 0, -curr_y, 1200);
		invalidate();

		setHeaderStatus(IMAGE_NONE, success ? "数据加载成功" : "数据加载失败");
	}

	public void noticeAllLoaded(boolean allLoad)
	{
		if (allLoaded != allLoad)
		{
			allLoaded = allLoad;
			if (allLoad)
				footerText.setText("已经全部加载");
		}
	}

	/**
	 * Callers should pair each start with a finish or abort so the flag, and with it the wider
	 * fling bound, is cleared.
	 */
	public void noticeStartFresh()
	{
		freshData = true;
		setHeaderStatus(IMAGE_LOAD, "正在刷新数据");
	}

	public void noticeStartFetch()
	{
		fetchData = true;
		setFooterStatus(IMAGE_LOAD, "正在加载下页");
	}

	public void noticeFreshFinish(boolean success)
	{
		freshData = false;
		setHeaderStatus(IMAGE_NONE, success ? "刷新成功" : "刷新失败");
	}

	public void noticeFetchFinish(boolean success)
	{
		fetchData = false;
		// On success the footer text is set to null, leaving it empty.
		setFooterStatus(IMAGE_NONE, success ? null : "加载失败");
	}

	public void noticeAbortFresh()
	{
		freshData = false;
		setHeaderStatus(IMAGE_NONE, null);
	}

	public void noticeAbortFetch()
	{
		fetchData = false;
		setFooterStatus(IMAGE_NONE, null);
	}

	/**
	 * Before setup no gesture is intercepted from the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean intercept = false;
		if (datasetup)
			intercept = super.onInterceptTouchEvent(ev);

		return intercept;
	}

	/**
	 * After setup every event is consumed; before it, false is returned and the gesture is left
	 * unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean consume = false;

		if (datasetup)
		{
			if (ev_tracker == null)
				ev_tracker = VelocityTracker.obtain();
			ev_tracker.addMovement(ev);

			int action = ev.getActionMasked();
			consume = true;

			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
				// A touch that stops a running scroll becomes a drag at once, with no click
				// candidate; otherwise a click is tracked until the finger passes the touch slop.
				if (!mScroller.isFinished())
				{
					mScroller.abortAnimation();
					clickIndex = AdapterView.INVALID_POSITION;
					clickChild = null;
					mAllowSlop = true;
				}
				else
				{
					mAllowSlop = false;
					setupClickView(ev);
				}

				if (mAllowSlop)
				{
					clickIndex = AdapterView.INVALID_POSITION;
					clickChild = null;
					ViewParent parent = getParent();
					if (parent != null)
						parent.requestDisallowInterceptTouchEvent(true);
				}
				else
				{
					setupClickView(ev);
				}

				// Anchor for the drag: later offsets are computed from scrollFrom plus finger
				// travel from touchFromY.
				pointer_id = ev.getPointerId(0);
				scrollFrom = getScrollY();
				touchFromY = ev.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				if (mAllowSlop)
				{
					scrollByTouch(ev);
				}
				else
				{
					findTouchSlop(ev);
				}
				break;

			case MotionEvent.ACTION_UP:
				recycleTracker();
				if (mAllowSlop)
				{
					onTouchFinish(ev);
				}
				else
				{
					onViewClicked(ev);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				recycleTracker();
				if (mAllowSlop)
				{
					// Same bounds rule as onTouchFinish, but without requesting a refresh or
					// fetch.
					mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0,
							freshData ? -headerSize : 0, fetchData ? mScrollSize + footerSize : mScrollSize, 0,
							overLength);
					invalidate();
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
			}
		}

		return consume;
	}

	/**
	 * Reads the velocity in px/s, capped at maxVelocity; it is negated when flinging because the
	 * content scrolls opposite to the finger.
	 */
	public void recycleTracker()
	{
		ev_tracker.computeCurrentVelocity(1000, maxVelocity);
		velocityY = (int) ev_tracker.getYVelocity();
		ev_tracker.recycle();
		ev_tracker = null;
	}

	int velocityY;

	/**
	 * Computes the new offset from the anchor, damped by overPercent while above the top.
	 */
	void scrollByTouch(MotionEvent ev)
	{
		int old_y = getScrollY();
		int index = ev.findPointerIndex(pointer_id);
		int diffY = (int) (touchFromY - ev.getY(index));

		int new_y;
		if (old_y < 0)
		{
			new_y = scrollFrom + (int) (diffY * overPercent);
		}
		else
		{
			new_y = scrollFrom + diffY;
		}

		// When the offset crosses zero the anchor moves to the crossing point, so the switch
		// between damped and full scaling does not make the list jump.
		if (old_y * new_y < 0)
		{
			touchFromY = ev.getY(index);
			scrollFrom = new_y;
		}

		// Direction picks the superclass scroll hook: downward content movement goes to
		// onScrollFoot.
		if (new_y > old_y)
		{
			onScrollFoot(new_y);
		}
		else
		{
			onScrollHead(new_y);
		}

		if (allowFresh)
		{
			if (!freshData)
			{
				// With headerSize 320 px, offsets below -160 show the release prompt and offsets
				// from -160 to -1 the pull prompt.
				if (new_y < -headerSize / 2)
				{
					setHeaderStatus(IMAGE_HEAD, "松开立即刷新");
				}
				else if (new_y < 0)
				{
					setHeaderStatus(IMAGE_FOOT, "下拉开始刷新");
				}
				else
				{
					setHeaderStatus(IMAGE_NONE, null);
				}
			}

			if (!allLoaded && !fetchData)
			{
				// Mirror rule for the footer: past half its height beyond mScrollSize shows the
				// release prompt.
				if (new_y > mScrollSize + footerSize / 2)
				{
					setFooterStatus(IMAGE_FOOT, "松开立即加载");
				}
				else if (new_y > mScrollSize)
				{
					setFooterStatus(IMAGE_HEAD, "上拉开始加载");
				}
				else
				{
					setFooterStatus(IMAGE_NONE, null);
				}
			}
		}
	}

	/**
	 * Turns a pending click into a drag once vertical travel exceeds mTouchSlop, takes the gesture
	 * from the parent and re-anchors touchFromY so the slop distance is not applied.
	 */
	void findTouchSlop(MotionEvent ev)
	{
		int index = ev.findPointerIndex(pointer_id);
		int diffY = (int) (touchFromY - ev.getY(index));

		if (Math.abs(diffY) > mTouchSlop)
		{
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			mAllowSlop = true;
			touchFromY = ev.getY(index);
		}
	}

	/**
	 * Simulates the fling on iScroller to learn where it would stop. A refresh needs both the
	 * current and the predicted offsets past half the header; a fetch needs only the predicted end
	 * past half the footer.
	 */
	void onTouchFinish(MotionEvent ev)
	{
		int minY = -headerSize;
		int maxY = mScrollSize + footerSize;
		int fetchY = mScrollSize + footerSize / 2;
		int freshY = -headerSize / 2;
		int scroll_y = getScrollY();

		// simulate the fling to find where it would end up
		iScroller.fling(0, scroll_y, 0, -velocityY, 0, 0, minY, maxY);
		int finaly = iScroller.getFinalY();

		if (scroll_y < freshY && finaly < freshY && !freshData
				&& mListener != null && allowFresh)
		{
			mListener.onNeedFresh();
		}

		if (finaly > fetchY && !allLoaded && !fetchData && mListener != null
				&& allowFresh)
		{
			mListener.onNeedFetch();
		}

		// Read after the listener calls, so a noticeStartFresh or noticeStartFetch made inside
		// them already lets this fling rest over the band.
		minY = freshData ? minY : 0;
		maxY = fetchData ? maxY : mScrollSize;

		mScroller
				.fling(0, scroll_y, 0, -velocityY, 0, 0, minY, maxY, 0,
						overLength);
		invalidate();
	}

	/**
	 * Reports the click only when a valid row was recorded on touch down and a listener is set.
	 */
	void onViewClicked(MotionEvent ev)
	{
		AdapterView.OnItemClickListener listener = getOnItemClickListener();
		if (clickIndex >= 0 && listener != null)
		{
			listener.onItemClick(this, clickChild, clickIndex,
					listAdapter.getItemId(clickIndex));
		}
	}

	/**
	 * Advances mScroller animations, routes each step to the head or foot hook by direction and
	 * invalidates until the scroll finishes.
	 */
	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			int newY = mScroller.getCurrY();
			int oldY = getScrollY();

			if (newY > oldY)
			{
				onScrollFoot(newY);
			}
			else
			{
				onScrollHead(newY);
			}

			invalidate();
		}
	}
}
