/*
 * Runs a horizontal pager that shows one full-width page at a time and keeps only the current page
 * and its two neighbours as children, each obtained from a PageAdapter. The map indexs ties each
 * attached view to its page number, current holds the page shown, and mCache holds the last
 * removed view so the adapter can reuse it. onMeasure first rebuilds or clears the children when
 * current no longer fits the adapter size, then measures and starts a Scroller animation toward
 * current times the width. Horizontal drags are claimed in onInterceptTouchEvent, followed with
 * scrollTo in onTouchEvent, and on release onFlingMovement picks the next page, which
 * freshViewOnTouch loads before requesting a new layout.
 */
package com.android.library.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PagerView extends ViewGroup {

	public PagerView(Context context) {
		super(context);
		intialize(context);
	}

	public PagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intialize(context);
	}

	public PagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intialize(context);
	}
	
	Scroller scroller;
	/**
	 * Values are page numbers as decimal strings. onLayout reads them to place each child, and the
	 * rebuild code reads them to decide which views stay.
	 */
	HashMap<View, String> indexs;
	/**
	 * Holds -1 while no pages are built. Otherwise it is the page index shown.
	 */
	int current;
	int extraLength;
	float fling_speed;
	/**
	 * Holds the last view removed from the window. It is passed as convertView to the next getPage
	 * call and then cleared.
	 */
	View mCache;
	PageAdapter adapter;
	float motionStartX, motionStartY;
	OnPositionListener listener;
	boolean allowRebound;
	int sloupLength;
	
	private void intialize(Context mContext){
		current = -1;
		scroller = new Scroller(mContext);
		indexs = new HashMap<View, String>();
		DisplayMetrics d =mContext.getResources().getDisplayMetrics();
		// Sets a 20dp tolerance that onFlingMovement uses when comparing scrollX with the current
		// page edge.
		extraLength = (int) (20*d.density);
		ViewConfiguration conf = ViewConfiguration.get(mContext);
		fling_speed = conf.getScaledMinimumFlingVelocity();
		sloupLength = conf.getScaledTouchSlop();
	}

	public void setOnPositionListener(OnPositionListener onPositionListener){
		this.listener = onPositionListener;
	}
	
	public void setAdapter(PageAdapter pageAdapter){
		// Clearing runs before the swap, so old pages are recycled through the old adapter.
		destroyPagerView();
		adapter = pageAdapter;
		if(adapter != null){
			requestLayout();
		}
	}
	
	void invokeScrollFunction(){
		if(!scroller.isFinished()){
			scroller.abortAnimation();
		}
		int FullLength = getMeasuredWidth();
		int currentX = getScrollX();
		int finalX = getMeasuredWidth() * Math.max(0, current);
		int RangeX = Math.abs(finalX - currentX);
		// Duration is the distance in pixels, capped at 300 ms, or 10 ms when more than one page
		// away. With width 1080, scrollX 500 and current 1: dx is 580 and the duration is 300.
		// With scrollX 0 and current 2 the range is 2160, so the duration is 10.
		int duration = Math.min(( RangeX <= FullLength)? RangeX:10, 300),dx = finalX - currentX;
		scroller.startScroll(currentX, 0, dx, 0, duration);
		invalidate();
	}
	
	boolean ifScrollable;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if(action == MotionEvent.ACTION_DOWN){
			// Resets the drag flag on each new gesture before the intercept and touch handlers see
			// the DOWN event.
			ifScrollable = false;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns true when scrollX differs from the left edge of the current page. With current -1
	 * that edge is 0.
	 */
	boolean ifScrollOnMeaure(){
		int dx = 0;
		if(current == -1){
			dx = 0;
		}
		else{
			dx = getMeasuredWidth() * current;
		}
		if(scroller.isFinished()){
			scroller.abortAnimation();
		}
		int x = getScrollX();
		if(x!=dx){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Decides whether the children must be rebuilt or cleared. That happens when pages exist but
	 * current is -1 or past the end, or when there are no pages but current still points at one.
	 * Example: current 4 with pageSize 3 gives true.
	 */
	boolean ifFreshOnMeasure(){
		boolean ifFresh = false;
		if(this.adapter != null){//adapter!=null
			if(adapter.pageSize() > 0){//pagesize >0
				if(current==-1){//初始current
					ifFresh = true;
				}
				else{//current有值
					if(current < adapter.pageSize()){
						ifFresh = false;
					}
					else{
						ifFresh = true;
					}
				}
			}
			else{//pagesize==0
				if(current >= 0){
					ifFresh = true;
				}
				else{
					ifFresh = false;
				}
			}
		}
		else{
			if(current >= 0){
				ifFresh = true;
			}
			else{
				ifFresh = false;
			}
		}
		return ifFresh;
	}
	
	void freshViewOnMeasure(){
		if(adapter !=null){
			int pagesize = adapter.pageSize();
			if(pagesize <= 0){
				destroyPagerView();
			}
			else{
				rebuildPagerView();
			}
		}
		else{
			destroyPagerView();
		}
	}
	
	/**
	 * Clamps current into 0..size-1 and drops views outside position±1, recycling them. It then
	 * asks the adapter for each missing page in that window. Example: with current -1 and size 5,
	 * position becomes 0 and pages 0 and 1 are built.
	 */
	void rebuildPagerView(){
		int size = adapter.pageSize();
		int position = current;
		if(current == -1){
			position = 0;
		}
		if(current >= size){
			position = size-1;
		}
		if(current!=position){
			ArrayList<View> remove_view = new ArrayList<View>();
			for(Map.Entry<View, String> en:indexs.entrySet()){
				View v = en.getKey();
				String indx = en.getValue();
				int i = Integer.valueOf(indx).intValue();
				if(i>=position-1&&i<=position+1){
					
				}
				else{
					remove_view.add(v);
				}
			}
			int len = remove_view.size();
			for(int i=0;i<len;i++){
				View v = remove_view.get(i);
				// Removes without requesting layout, because this runs from inside onMeasure.
				removeViewInLayout(v);
				if(adapter!=null){
					String indx = indexs.get(v);
					int indx_int = Integer.valueOf(indx);
					adapter.recycle(indx_int,v);
				}
				indexs.remove(v);
				mCache = v;
			}
			int from = 0,to = 0;
			from = ((position-1)>=0)?(position-1):0;
			to = ((position+1)<(size))?(position+1):(size-1);
			for(int i=from;i<=to;i++){
				String indx = String.valueOf(i);
				// Skips pages that are already attached, so surviving neighbours are not rebuilt.
				if(!indexs.containsValue(indx)){
					int child_count = getChildCount();
					View v = adapter.getPage(i, mCache);
					LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					indexs.put(v, String.valueOf(i));
					// Appends the page at the end. Child order does not matter because onLayout
					// positions children by their page number.
					addViewInLayout(v, child_count, param);
					mCache = null;
				}
			}
			current = position;
		}
	}
	
	/**
	 * Recycles every page with its stored index, empties the map and resets current to -1. The
	 * next measure with pages then builds from page 0.
	 */
	void destroyPagerView(){
		removeAllViews();
		for(Map.Entry<View, String> en:indexs.entrySet()){
			View v = en.getKey();
			int indx =  Integer.valueOf(en.getValue());
			this.removeViewInLayout(v);
			if(adapter!=null){
				adapter.recycle(indx,v);
			}
		}
		indexs.clear();
		mCache = null;
		current = -1;
	}

	/**
	 * getPage may receive a previously removed view or null. recycle is called whenever a page
	 * leaves the three-page window or the pager is cleared.
	 */
	public interface PageAdapter{
		View getPage(int position, View convertView);
		void recycle(int position,View view);
		int pageSize();
	}
	
	public interface OnPositionListener{
		void onPositionChange(int position);
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs){
		return new LayoutParams(getContext(), attrs);
	}
	
	public static class LayoutParams extends MarginLayoutParams {
		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
	
	/**
	 * Accepts only this class's LayoutParams, so other params are regenerated through
	 * generateLayoutParams.
	 */
	protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
		return lp instanceof LayoutParams;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are rebuilt before measuring, so new pages are measured in this same pass.
		if(ifFreshOnMeasure()){
			freshViewOnMeasure();
		}
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0, count = getChildCount(); i < count; ++i) {
			View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0,heightMeasureSpec, 0);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int mPaddingLeft = getPaddingLeft();
		int mPaddingRight = getPaddingRight();
		int mPaddingTop = getPaddingTop();
		int mPaddingBottom = getPaddingBottom();
		maxWidth += mPaddingLeft + mPaddingRight;
		maxHeight += mPaddingTop + mPaddingBottom;
		Drawable drawable = this.getBackground();
		if(drawable !=null){
			maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
			maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
		}
		// Size is the largest child plus padding, at least the background's minimum, resolved
		// against the parent's specs.
		int useWidth = resolveSize(maxWidth, widthMeasureSpec);
		int useHeight = resolveSize(maxHeight, heightMeasureSpec);
		setMeasuredDimension(useWidth, useHeight);
		// Runs after setMeasuredDimension because the scroll target is derived from the new
		// measured width.
		if(ifScrollOnMeaure()){
			invokeScrollFunction();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0, count = getChildCount(); i < count; ++i) {
			View child = getChildAt(i);
			if(indexs.containsKey(child)){
				int indx = Integer.valueOf(indexs.get(child));
				child.layout(indx*width, 0, (indx + 1)*width, height);
			}
		}
	}
	
	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()){
			int x = scroller.getCurrX();
			scrollTo(x, 0);
			// Keeps requesting frames until the Scroller reports the animation finished.
			postInvalidate();
		}
	}
	
	int startScrollX;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean r = false;
		if(adapter!=null&&adapter.pageSize()!=0){
			int action = e.getAction();
			ViewParent p = getParent();
			switch(action&MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				if(p!=null) p.requestDisallowInterceptTouchEvent(true);
				//判断是处于滚动动画
				if(!scroller.isFinished()){
					r = true;
				}
				else{
					r = false;
				}
				startScrollX = getScrollX();
				//记录相关数据
				motionStartX = e.getX();
				motionStartY = e.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float slx = Math.abs(e.getX()-motionStartX);
				float sly = Math.abs(e.getY()-motionStartY);
				slx=(int)slx;sly=(int)sly;
				if(slx > sloupLength){
					r = true;
				}
				else{
					r = false;
				}
				//粗略判断是否为水平方向滑动
				if(r){
					tracker = VelocityTracker.obtain();
					tracker.addMovement(e);
					// Restarts the drag origin at the interception point, so the page does not
					// jump by the slop distance.
					motionStartX = e.getX();//已经拦住滑动，移动事件起点从头开始
					ifScrollable = true;
				}
				else{
					if(sly > sloupLength){
						if(p!=null)p.requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
			}
		}
		else{
			r = false;
		}
		return r;
	}
	
	VelocityTracker tracker;
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean r = false;
		if(adapter!=null&&adapter.pageSize() > 0){
			int action = e.getAction();
			ViewParent p = getParent();
			switch(action&MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				//流畅连续滑动
				if(scroller.isFinished()){
					ifScrollable = false;
				}
				else{
					ifScrollable = true;
				}
				if(ifScrollable){
					scroller.abortAnimation();
					startScrollX = getScrollX();
				}
				//记录相关变量
				motionStartX = e.getX();
				motionStartY = e.getY();
				tracker = VelocityTracker.obtain();
				tracker.addMovement(e);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = motionStartX - e.getX();
				float dy = motionStartY - e.getY();
				if(ifScrollable){//滑动事件已经开始，移动到子控件
					int currentX = getScrollX();
					// Finger moving left makes dx positive and increases scrollX. The offset is
					// measured from the scroll position at the start of the gesture.
					int sx = startScrollX + (int) dx;
					scrollTo(sx, 0);
				}
				else{
					//检测滑动
					if(Math.abs(dx)>sloupLength){
						ifScrollable = true;
						motionStartX = e.getX();
					}
					else if(Math.abs(dy)>sloupLength){
						p.requestDisallowInterceptTouchEvent(false);
					}
				}
				tracker.addMovement(e);
				break;
			case MotionEvent.ACTION_UP:
				if(!ifScrollable){
				}
				else{
					//计算此刻速度
					tracker.computeCurrentVelocity(1000);
					float speed = tracker.getXVelocity();
					if(Math.abs(speed) >= fling_speed){
						onFlingMovement(speed);//频繁快速甩拽
					}
					else{
						onFlingMovement(speed);//滑动
					}
				}
				tracker.recycle();
				break;
			case MotionEvent.ACTION_CANCEL:
				tracker.recycle();
				break;
			}
			r = true;
		}
		else{
			r = false;
		}
		return r;
	}
	
	/**
	 * Positive velocity (finger moving right) goes back one page unless scrollX is more than
	 * extraLength past the current page's left edge. Negative velocity goes forward unless scrollX
	 * is more than extraLength before that edge. The result is clamped to the valid pages.
	 * Example: width 1080, current 1, extraLength 40, scrollX 1200. Velocity -500 gives page 2,
	 * while velocity 500 stays on page 1.
	 */
	void onFlingMovement(float velocity){
		int newIndex = current;
		int oldIndex = current;
		int width = getMeasuredWidth();
		int current_x = oldIndex*width;
		int currentx = getScrollX();
		if(velocity > 0 && (currentx-extraLength) <= current_x){
			newIndex = oldIndex-1;
		}
		if(velocity < 0 && (currentx+extraLength) >= current_x){
			newIndex = oldIndex+1;
		}
		int MAX = adapter.pageSize()-1;
		newIndex = Math.min(MAX,newIndex);newIndex = Math.max(0, newIndex);
		freshViewOnTouch(newIndex);
	}
	
	/**
	 * Only positive velocity can change the page here. It goes back one page when scrollX plus
	 * extraLength is at or before the current edge, or when scrollX minus extraLength is at or
	 * after it.
	 */
	void onSloupMovement(float velocity){
		int newIndex = current;
		int oldIndex = current;
		int width = getMeasuredWidth();
		int current_x = oldIndex*width;
		int currentx = getScrollX();
		//幅度不大时
		if(velocity>0 && (currentx+extraLength) <= current_x){
			newIndex = oldIndex-1;
		}
		//幅度较大时
		if(velocity>0 && (currentx-extraLength) >= current_x){
			newIndex = oldIndex-1;
		}
		int max_size = adapter.pageSize()-1;
		newIndex = Math.min(max_size, newIndex);newIndex = Math.max(0,newIndex);
		freshViewOnTouch(newIndex);
	}
	
	/**
	 * Uses the same three-page window logic as rebuildPagerView, but notifies the listener first.
	 * requestLayout runs even when the page is unchanged, so onMeasure always animates scrollX
	 * back onto the page edge.
	 */
	void freshViewOnTouch(int position){
		if(current!=position){
			if(listener!=null){
				listener.onPositionChange(position);
			}
			int size = adapter.pageSize();
			ArrayList<View> remove_view = new ArrayList<View>();
			for(Map.Entry<View, String> en:indexs.entrySet()){
				View v = en.getKey();
				String indx = en.getValue();
				int i = Integer.valueOf(indx).intValue();
				if(i>=position-1&&i<=position+1){
					
				}
				else{
					remove_view.add(v);
				}
			}
			int len = remove_view.size();
			for(int i=0;i<len;i++){
				View v = remove_view.get(i);
				this.removeViewInLayout(v);
				if(adapter!=null){
					String indx = indexs.get(v);
					int indx_int = Integer.valueOf(indx);
					adapter.recycle(indx_int,v);
				}
				indexs.remove(v);
				mCache = v;
			}
			int from = 0,to = 0;
			from = ((position-1)>=0)?(position-1):0;
			to = ((position+1)<(size))?(position+1):(size-1);
			for(int i=from;i<=to;i++){
				String indx = String.valueOf(i);
				if(!indexs.containsValue(indx)){
					int child_count = getChildCount();
					View v = adapter.getPage(i, mCache);
					LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					indexs.put(v, String.valueOf(i));
					addViewInLayout(v, child_count, param);
					mCache = null;
				}
			}
			current = position;
		}
		requestLayout();
	}

}
