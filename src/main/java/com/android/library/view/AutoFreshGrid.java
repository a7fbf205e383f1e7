/*
 * A grid that adds pull-to-refresh above its content and pull-to-load below it: a header view sits
 * at negative scroll offsets above the top and a footer view below the content. Finger moves go
 * through scrollByTouch, which damps dragging above the top and switches the header and footer
 * arrows and texts. When a gesture ends, onTouchFinish or onEventFinish predicts where the fling
 * would stop using a second Scroller and may ask the OnFreshListener to refresh or fetch. The
 * caller reports progress through the notice methods, whose freshData, fetchData and allLoaded
 * flags decide where later flings may rest.
 */
package com.android.library.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.library.R;

/**
 * 实现了自动刷新的GridView
 */
public class AutoFreshGrid extends CustomGrid {
	
	/**
	 * Arrow states for setHeaderStatus and setFooterStatus: no image, the arrow with the up
	 * animation, the arrow with the down animation, or the loading animation.
	 */
	final int IMAGE_NONE = 1;
	final int IMAGE_HEAD = 2;
	final int IMAGE_FOOT = 3;
	final int IMAGE_LOAD = 4;
	
	//拖拽阻力
	final float overPercent = 0.3f;
	//是否允许刷新
	boolean allowFresh = true;
	//是否加载过数据
	boolean datasetup;
	//是否正在刷新
	boolean freshData;
	//是否正在加载
	boolean fetchData;
	//是否已经全部加载
	boolean allLoaded;
	boolean fetchAnim;
	boolean freshAnim;
	int velocityY;
	//越界滑动距离
	final int overLength;
	
	//头箭头动画
	Animation arrowHead;
	//尾箭头动画
	Animation arrowFoot;
	//用于预测滑动终点
	Scroller iScroller;
	
	//回调接口实例
	OnFreshListener mListener;
	
	ImageView headArrow;
	TextView headerText;
	int headerSize;
	/**
	 * Caches the current header state so setHeaderStatus can skip repeated calls; starting at
	 * IMAGE_NONE means a first IMAGE_NONE call changes nothing, text included.
	 */
	int headerImage = IMAGE_NONE;
	View headerView;
	
	ImageView footArrow;
	TextView footerText;
	int footerSize;
	int footerImage = IMAGE_NONE;
	View footerView;
	
	public AutoFreshGrid(Context context) {
		this(context, null);
	}

	public AutoFreshGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AutoFreshGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		//计算越界滑动距离
		float density = context.getResources().getDisplayMetrics().density;
		// 80 dp in pixels, e.g. 160 at density 2; used as the overscroll allowance of the fling in
		// onTouchFinish.
		overLength = (int) (density * 80);
		
		iScroller = new Scroller(context);
		
		LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.fresh_header, null);
		footerView = inflater.inflate(R.layout.fresh_footer, null);
		
		headArrow = (ImageView) headerView.findViewById(R.id.headArrow);
		headerText = (TextView) headerView.findViewById(R.id.headerText);
		footArrow = (ImageView) footerView.findViewById(R.id.footArrow);
		footerText = (TextView) footerView.findViewById(R.id.footerText);
		
		// 160 dp and 120 dp in pixels, e.g. 320 and 240 at density 2; these are also the scroll
		// distances at which the header or footer is fully shown.
		headerSize = (int) (density * 160);
		footerSize = (int) (density * 120);
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerSize);
		// Header and footer are added as children 0 and 1 without requesting a layout; onMeasure
		// later sizes them exactly, whatever these params say.
		addViewInLayout(headerView, 0, lp);
		addViewInLayout(footerView, 1, lp);
		
		arrowHead = AnimationUtils.loadAnimation(getContext(), R.anim.ui_arrow_up);
		arrowHead.setFillAfter(true);
		arrowHead.setFillBefore(true);
		
		arrowFoot = AnimationUtils.loadAnimation(getContext(), R.anim.ui_arrow_down);
		arrowFoot.setFillAfter(true);
		arrowFoot.setFillBefore(true);
	}
	
	/**
	 * Besides measuring, this places the header from -headerSize to 0, so it shows only at
	 * negative scroll offsets. The footer top is the larger of the view height and the padded
	 * content height, so the footer stays below the content even when the content is shorter than
	 * the view.
	 */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		
		int headHeightSpec = MeasureSpec.makeMeasureSpec(headerSize, MeasureSpec.EXACTLY);
		headerView.measure(widthMeasureSpec, headHeightSpec);
		headerView.layout(paddingLeft, -headerSize, width - paddingLeft, 0);
		
		int footHeightSpec = MeasureSpec.makeMeasureSpec(footerSize, MeasureSpec.EXACTLY);
		footerView.measure(widthMeasureSpec, footHeightSpec);
		int footTop = Math.max(height, paddingTop + contentSize + paddingBottom);
		int footBottom = footTop + footerSize;
		footerView.layout(paddingLeft, footTop, width - paddingLeft, footBottom);
	}
	
	/**
	 * 禁止刷新，同时隐藏头和尾
	 */
	public void forbiddenFresh() {
		allowFresh = false;
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}
	
	/**
	 * 设置顶部的图片
	 */
	private void setHeaderStatus(int image, String text) {
		// Text is written only when the image state changes, so a call with the same state but new
		// text keeps the old text.
		if (headerImage != image) {
			headerText.setText(text);
			headerImage = image;
			switch (image) {
			case IMAGE_NONE:
				headArrow.setImageDrawable(null);
				break;
			case IMAGE_HEAD:
				Drawable d1 = getContext().getResources().getDrawable(R.drawable.ui_head_arrow);
				headArrow.setImageDrawable(d1);
				// A fresh animation is loaded for each change; fillAfter keeps the arrow in its
				// end position once the animation stops.
				Animation arrow1 = AnimationUtils.loadAnimation(getContext(), R.anim.ui_arrow_up);
				arrow1.setFillBefore(false);
				arrow1.setFillAfter(true);
				headArrow.startAnimation(arrow1);
				break;
			case IMAGE_FOOT:
				Drawable d2 = getContext().getResources().getDrawable(R.drawable.ui_head_arrow);
				headArrow.setImageDrawable(d2);
				Animation arrow2 = AnimationUtils.loadAnimation(getContext(), R.anim.ui_arrow_down);
				arrow2.setFillBefore(false);
				arrow2.setFillAfter(true);
				headArrow.startAnimation(arrow2);
				break;
			case IMAGE_LOAD:
				// The cast requires ui_loading to be an AnimationDrawable; start() runs its
				// frames.
				AnimationDrawable d3 = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.ui_loading);
				headArrow.setImageDrawable(d3);
				d3.start();
				break;
			}
		}
	}
	/**
	 * 设置底部的图片
	 */
	private void setFooterStatus(int image, String text) {
		if (footerImage != image) {
			footerText.setText(text);
			footerImage = image;
			switch (image) {
			case IMAGE_NONE:
				footArrow.setImageDrawable(null);
				break;
			case IMAGE_HEAD:
				Drawable d1 = getContext().getResources().getDrawable(R.drawable.ui_foot_arrow);
				footArrow.setImageDrawable(d1);
				Animation arrow1 = AnimationUtils.loadAnimation(getContext(), R.anim.ui_arrow_up);
				arrow1.setFillBefore(false);
				arrow1.setFillAfter(true);
				footArrow.startAnimation(arrow1);
				break;
			case IMAGE_FOOT:
				Drawable d2 = getContext().getResources().getDrawable(R.drawable.ui_foot_arrow);
				footArrow.setImageDrawable(d2);
				Animation arrow2 = AnimationUtils.loadAnimation(getContext(), R.anim.ui_arrow_down);
				arrow2.setFillBefore(false);
				arrow2.setFillAfter(true);
				footArrow.startAnimation(arrow2);
				break;
			case IMAGE_LOAD:
				AnimationDrawable d3 = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.ui_loading);
				footArrow.setImageDrawable(d3);
				d3.start();
				break;
			}
		}
	}
	
	/**
	 * 刷新列表，普通的接口，如果需要手动刷新，可以调用此方法
	 */
	public void noticeStartSetup() {
		// Scrolls to show the whole header with the loading animation over 1200 ms; nothing
		// happens if the header is already fully shown or a scroll toward it is running.
		// headerImage is set directly, so a later setHeaderStatus(IMAGE_LOAD) will not restart the
		// animation.
		int endY = -headerSize;
		int currentY = getScrollY();
		if (currentY != endY && (mScroller.isFinished() || 
			mScroller.getFinalY() != endY)) {
			AnimationDrawable anim = (AnimationDrawable)
				getContext().getResources().getDrawable(R.drawable.ui_loading);
			headArrow.setImageDrawable(anim);
			anim.start();
			headerImage = IMAGE_LOAD;
			
			headerText.setText("\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
			mScroller.startScroll(0, currentY, 0, endY - currentY, 1200);
			invalidate();
		}
	}
	
	/**
	 * 通知列表将要开始刷新，通常调用此接口意味着你已经开始了刷新进程
	 */
	public void noticeStartFresh() {
		// With freshData set, scrollByTouch stops changing the header, and the gesture-end code
		// lets the header rest open at -headerSize.
		freshData = true;
		setHeaderStatus(IMAGE_LOAD, "\u6b63\u5728\u5237\u65b0\u6570\u636e");
	}
	
	/**
	 * 通知刷新完成，数据刷新完毕后，你可以通过此接口反映给用户
	 * @param success {boolean} 如果为true，则表示刷新成功，false则表示刷新失败
	 */
	public void noticeFreshFinish(boolean success) {
		freshData = false;
		setHeaderStatus(IMAGE_NONE, success ? "\u5237\u65b0\u6210\u529f" : "\u5237\u65b0\u5931\u8d25");
	}
	
	/**
	 * 通知列表将要开始加载，通常调用此接口意味着你已经开始了加载进程
	 */
	public void noticeStartFetch() {
		fetchData = true;
		setFooterStatus(IMAGE_LOAD, "\u6b63\u5728\u52a0\u8f7d\u4e0b\u9875");
	}
	
	/**
	 * 通知加载完成，数据加载完毕后，你可以通过此接口反映给用户
	 * @param success {boolean} 如果为true，则表示加载成功，false则表示加载失败
	 */
	public void noticeFetchFinish(boolean success) {
		fetchData = false;
		// On success the footer text is set to null.
		setFooterStatus(IMAGE_NONE, success ? null : "\u52a0\u8f7d\u5931\u8d25");
	}

	
	/**
	 * 通知数据已经全部加载
	 * @param allLoad {boolean} 如果为true，则表示已全部加载，不再加载，false表示允许加载
	 */
	public void noticeAllLoaded(boolean allLoad) {
		// Acts only on a change; while allLoaded is true, scrollByTouch leaves the footer alone
		// and no onNeedFetch is sent.
		if (allLoaded != allLoad) {
			allLoaded = allLoad;
			if (allLoad) {
				footerText.setText("\u5df2\u7ecf\u5168\u90e8\u52a0\u8f7d");
			}
			footArrow.setVisibility(allLoad ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * 通知任务取消，任务被取消后，你可以通过此接口重置状态，之后可以继续对列表进行操作
	 */
	public void noticeAbortFresh() {
		freshData = false;
		setHeaderStatus(IMAGE_NONE, null);
	}
	
	/**
	 * 通知过程取消，和上一个方法区别是这个只取消了列表的加载过程，如果在做完此过程后，你再次
	 * 滑动列表，那么列表可能会继续加载
	 */
	public void noticeAbortFetch() {
		fetchData = false;
		setFooterStatus(IMAGE_NONE, null);
	}
	
	/**
	 * 通知列表完成初始化
	 */
	public void noticeDataSetup(boolean success) {
		// Enables touch interception in onInterceptTouchEvent and scrolls back to offset 0 over
		// 1200 ms from wherever the view is.
		datasetup = true;
		int currentY = getScrollY();
		int baseTime = Math.abs(currentY);
		int useTime = Math.min(baseTime * 2, 800);
		mScroller.startScroll(0, currentY, 0, -currentY, 1200);
		invalidate();
		
		setHeaderStatus(IMAGE_NONE, success ? 
			"\u6570\u636e\u52a0\u8f7d\u6210\u529f" : 
			"\u6570\u636e\u52a0\u8f7d\u5931\u8d25"
		);
	}
	
	/**
	 * 设置监听接口
	 */
	public void setOnFreshListener(OnFreshListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * 是否加载过数据
	 */
	public boolean isSetup() {
		return datasetup;
	}
	/**
	 * 是否正在刷新中
	 */
	public boolean isFresh() {
		return freshData;
	}
	/**
	 * 是否正在加载中
	 */
	public boolean isFetch() {
		return fetchData;
	}
	
	/**
	 * 滚动显示头部区域
	 */
	public void displayListHeader() {
		int start = getScrollY();
		int end = -headerSize;
		// The duration in ms equals the distance in pixels, capped at 360: from offset 0 with
		// headerSize 320 it takes 320 ms, with headerSize 480 it takes 360 ms.
		int time = Math.abs(end - start);
		
		mScroller.startScroll(0, start, 0, end - start, Math.min(time, 360));
		invalidate();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean yes = false;
		// Until noticeDataSetup has run, touches are never intercepted.
		if (datasetup) {
			yes = super.onInterceptTouchEvent(ev);
		}
		
		return yes;
	}
	
	/**
	 * The target offset is scrollFrom plus the finger travel since touchFromY; moving the finger
	 * up gives a positive delta and scrolls further down the content.
	 */
	void scrollByTouch(MotionEvent ev) {
		int sy = getScrollY();
		int index = ev.findPointerIndex(pointer_id);
		int deltaY = (int) (touchFromY - ev.getY(index));
		int fromy = 0;
		if (sy < 0) {
			// Above the top, finger travel is damped by overPercent: 100 px of finger movement
			// moves the content 30 px.
			deltaY = (int) (deltaY * overPercent);
			fromy = scrollFrom + deltaY;
		} else {
			fromy = scrollFrom + deltaY;
		}
		
		//如果屏幕移动滚动滚动超过0，那么重新设定目标
		if (sy * fromy < 0) {
			touchFromY = ev.getY(index);
			scrollFrom = fromy;
		}
		
		// The target goes to onScrollFoot when it lies below the current offset and to
		// onScrollHead otherwise.
		if (fromy > sy) onScrollFoot(fromy);
		else onScrollHead(fromy);
		
		//控制图片状态
		if (!freshData) {
			// With headerSize 320: beyond -160 the header shows the release state, from -160 to -1
			// the pull state, and at 0 or more no image.
			if (fromy < -headerSize / 2) {
				setHeaderStatus(IMAGE_HEAD, "\u677e\u5f00\u7acb\u5373\u5237\u65b0");
			} else if (fromy < 0) {
				setHeaderStatus(IMAGE_FOOT, "\u4e0b\u62c9\u5f00\u59cb\u5237\u65b0");
			} else {
				setHeaderStatus(IMAGE_NONE, null);
			}
		}
		if (!allLoaded && !fetchData) {
			// The footer uses the same scheme past mScrollSize: beyond mScrollSize + footerSize /
			// 2 the release state, between that and mScrollSize the pull state.
			if (fromy > mScrollSize + footerSize / 2) {
				setFooterStatus(IMAGE_FOOT, "\u677e\u5f00\u7acb\u5373\u52a0\u8f7d");
			} else if (fromy > mScrollSize) {
				setFooterStatus(IMAGE_HEAD, "\u4e0a\u62c9\u5f00\u59cb\u52a0\u8f7d");
			} else {
				setFooterStatus(IMAGE_NONE, null);
			}
		}
	}
	
	/**
	 * 触屏结束
	 */
	void onTouchFinish(int velocityY) {
		// Predicts the resting point within [-headerSize, mScrollSize + footerSize] with
		// iScroller. A refresh is requested only if both the current and predicted offsets lie
		// above half the header; a fetch is requested if the predicted offset passes half the
		// footer.
		int endY;
		
		//顶部最小停留
		int minY = -headerSize;
		//底部最大停留
		int maxY = mScrollSize + footerSize;
		//底部加载停留
		int deltaY = mScrollSize + footerSize / 2;
		//顶部刷新停留
		int topDeltaY = -headerSize / 2;
		
		int sy = getScrollY();
		//记下触屏滑动结束后停留的终点
		iScroller.fling(0, sy, 0, -velocityY, 0, 0, minY, maxY);
		endY = iScroller.getFinalY();
		
		//触屏结束后是否达到刷新状态
		if (sy < topDeltaY && endY < topDeltaY && !freshData && mListener != null) {
			mListener.onNeedFresh();
		}
		//触屏结束后是否达到加载状态
		if (endY > deltaY && !allLoaded && !fetchData && mListener != null) {
			mListener.onNeedFetch();
		}
		
		// The flags are read again after the listener calls, so a listener that calls
		// noticeStartFresh or noticeStartFetch inside them lets the fling rest with the header or
		// footer open.
		minY = freshData ? -headerSize : 0;
		maxY = fetchData ? mScrollSize + footerSize : mScrollSize;
		//按照当前刷新状态重新计算结束点
		mScroller.fling(0, sy, 0, -velocityY, 0, 0, minY, maxY, 0, overLength);
		invalidate();
	}
	
	/**
	 * Row and column come from the index: with columnNumber 3, index 4 is row 2, column 1, so its
	 * top is paddingTop + childHeight + verticalSpacing and its left is paddingLeft + childWidth +
	 * horizontalSpacing.
	 */
	void layoutChild(View child, int index) {
		int rowNumber = index / columnNumber + 1;
		rowNumber = Math.max(1, rowNumber);
		int paddingTop = getPaddingTop();
		int paddingLeft = getPaddingLeft();
		
		int childTop = paddingTop + (rowNumber - 1) * (childHeight + verticalSpacing);
		int childLeft = paddingLeft + (index % columnNumber) * (childWidth + horizontalSpacing);
		int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
		child.measure(widthSpec, heightSpec);
		child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
	}
	
	/**
	 * Handles a gesture end by region: inside the header, inside the footer, or within the
	 * content, where a plain fling bounded by [0, mScrollSize] is used.
	 */
	void onEventFinish(int velocityY) {
		int sy = getScrollY();
		
		if (sy < 0) {		//如果拉入顶部
			if (freshData) {
				mScroller.fling(0, sy, 0, -velocityY, 0, 0, -headerSize, mScrollSize);
				invalidate();
			} else {
				// Clears any previous prediction before the new fling computes the end point.
				iScroller.abortAnimation();
				iScroller.fling(0, sy, 0, -velocityY, 0, 0, -headerSize, mScrollSize);
				int endY = iScroller.getFinalY();
				
				//达到刷新限定
				if (endY <= -headerSize / 2) {
					//开始刷新，通知监听器
					if (mListener != null) {
						mListener.onNeedFresh();
					}
					// After onNeedFresh, the target is the fully open header if freshData is now
					// true, otherwise 0; the duration in ms equals the pixel distance.
					int targetY = freshData ? -headerSize : 0;
					int timeY = Math.abs(targetY - sy);
					mScroller.startScroll(0, sy, 0, targetY - sy, timeY);
					invalidate();
				} else if (endY < 0) {
					//没有达到刷新限定，返回
					int timeY = Math.abs(sy);
					mScroller.startScroll(0, sy, 0, -sy, timeY);
					invalidate();
				} else {
					//终点不在顶部区域，那么就按原轨迹滑动
					mScroller.fling(0, sy, 0, -velocityY, 0, 0, 0, mScrollSize);
					invalidate();
				}
			}
		} else if (sy > mScrollSize) {
			if (fetchData) {
				mScroller.fling(0, sy, 0, -velocityY, 0, 0, 0, mScrollSize + footerSize);
				invalidate();
			} else {
				iScroller.abortAnimation();
				iScroller.fling(0, sy, 0, -velocityY, 0, 0, mScrollSize, mScrollSize + footerSize);
				int endY = iScroller.getFinalY();
				
				//达到加载限定
				if (endY >= mScrollSize + footerSize / 2 && !allLoaded) {
					//开始加载，通知监听器
					if (mListener != null) {
						mListener.onNeedFetch();
					}
					// After onNeedFetch, the target is the fully open footer if fetchData is now
					// true, otherwise mScrollSize.
					int targetY = fetchData ? mScrollSize + footerSize : mScrollSize;
					int timeY = Math.abs(targetY - sy);
					mScroller.startScroll(0, sy, 0, targetY - sy, timeY);
					invalidate();
				} else {
					//没有达到加载限定，那么就按原轨迹滑动
					mScroller.fling(0, sy, 0, -velocityY, 0, 0, 0, mScrollSize);
					invalidate();
				}
			}
		} else {
			//如果在中间部位，就按原轨迹滑动
			mScroller.fling(0, sy, 0, -velocityY, 0, 0, 0, mScrollSize);
			invalidate();
		}
	}
	
	
	/**
	 * Callbacks sent when a finished gesture passes the footer threshold (onNeedFetch) or the
	 * header threshold (onNeedFresh).
	 */
	public static interface OnFreshListener {
		public void onNeedFetch();
		public void onNeedFresh();
	}
}
