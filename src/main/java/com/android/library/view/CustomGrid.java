/*
 * Shows adapter items as a vertically scrolling grid of equal-size cells, creating views only for
 * the rows that the current scroll offset exposes. Setters, setAdapter and the adapter observer
 * only set dataChanged and request layout; onMeasure then works out columns, rows and the scroll
 * range, and rebuilds the visible children when dataChanged is set or the column count changed.
 * Touch handling decides between a tap, which fires the item click listener, and a drag. Drags and
 * OverScroller flings both go through onScrollHead or onScrollFoot, which move out-of-range
 * children to recycleList and build the missing ones before calling scrollTo. activesView, keyed
 * by the adapter position as a string, is the shared record of which positions have live views.
 */
package com.android.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.android.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CustomGrid extends AdapterView<ListAdapter>{

	GridDataObserver dataObserver;//data change調聽者
	ListAdapter listAdapter;//listAdapter data provider
	int columnNumber; //displayer grid column number
	int childWidth; //child mesured width
	int childHeight;//child mesured height
	int horizontalSpacing; //child column spacing
	int verticalSpacing;  //child row spacing
	boolean dataChanged;  //listAdapter是否改變過
	int mTouchSlop;//touch運算的基礎距離
	int mScrollSize; //能夠滾動的距離
	int contentSize; //grid整體高度(包含padding)
	final int over_scroll;
	/**
	 * Keys are String.valueOf(adapter position); touch hit-testing and scroll updates parse them
	 * back to int.
	 */
	HashMap<String,View> activesView;  //顯示中的child
    /**
     * Views removed from layout by recycleView; makeChildView hands the first one to the adapter
     * as convertView. setAdapter empties it.
     */
    Vector<View> recycleList; //回收回來的child
    Drawable scrollBar;
    
	/**
	 * True once the current gesture counts as a drag, either past the touch slop or begun by
	 * stopping a running fling; on ACTION_UP it chooses fling over click.
	 */
	boolean mAllowSlop;  //是否有動態中
	float touchFromY;//touch開始時的y
	/**
	 * Scroll baseline for the drag: the new scroll is scrollFrom + (touchFromY - current y), so
	 * both are reset together whenever the baseline moves.
	 */
	int scrollFrom; //touch開始時grid已經滾動過的距離
	int pointer_id;  //類似touch id
	OverScroller mScroller;//touch停止時滾動的運算者
	VelocityTracker ev_tracker;//用來計算touch的速度
	int maximumFling; //最大的fling速度
	View touchChild;//當按下第一隻手指時，如果有child被按下的話
	/**
	 * Adapter position of the cell under the down event, or -1 when no active child was hit or the
	 * gesture became a drag.
	 */
	int touchIndex;
	
	OverScrollListener mOverScrollListener;
	
	public CustomGrid(Context context) {
		this(context,null);
	}
	
	public CustomGrid(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public CustomGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scrollBar = context.getResources().getDrawable(R.drawable.ui_scrollbar);
		
		// Attributes are read by index in the order width, height, horizontal spacing, vertical
		// spacing, defaulting to 100, 100, 10 and 10 pixels.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGrid);
        childWidth = a.getDimensionPixelSize(0, 100);
        childHeight = a.getDimensionPixelSize(1, 100);
        horizontalSpacing = a.getDimensionPixelSize(2, 10);
        verticalSpacing = a.getDimensionPixelSize(3, 10);
        a.recycle();
        
        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();
        maximumFling = conf.getScaledMaximumFlingVelocity();
        maximumFling = Math.min(maximumFling, 6400);
        dataChanged = false;
        float density = context.getResources().getDisplayMetrics().density;
        over_scroll = (int)(100.0f * density);
        dataObserver = new GridDataObserver();
        mScroller = new OverScroller(context);  
        activesView = new HashMap<String, View>();
        recycleList = new Vector<View>();
	}
	
	/**
	 * 設定行跟列之間的距離
	 */
	public void setBothSpacing(int spacing){
		horizontalSpacing = spacing;
		verticalSpacing = spacing;
		// Changing spacing moves every cell, so dataChanged makes the next onMeasure drop and
		// rebuild all children.
		dataChanged = true;
		requestLayout();
	}
	
	public void setOverScrollListener(OverScrollListener listener){
		mOverScrollListener = listener;
	}
	
	/**
	 * 設定child的尺寸
	 */
	public void setChildDimen(int width, int height){
		childWidth = width;
		childHeight = height;
		dataChanged = true;
		requestLayout();
	}
	
	public int getChildWith(){
		return childWidth;
	}
	
	public int getChildHeight(){
		return childHeight;
	}
	
	public int getHorizontalSpacing(){
		return horizontalSpacing;
	}
	
	public int getVerticalSpacing(){
		return verticalSpacing;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int measuredWidth = 0;
		int measuredHeight = 0;
		int numColumn = 1;
		if(widthMode == MeasureSpec.EXACTLY){
			measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			// The last column has no trailing gap, so one spacing is added before dividing: width
			// 340, padding 10+10, child 100, spacing 10 gives (340+10-20)/110 = 3 columns.
			numColumn = (measuredWidth + horizontalSpacing - paddingLeft - paddingRight) / (childWidth + horizontalSpacing);
		}else{
			// Without an exact width every item goes in a single row; an empty adapter gives 0
			// columns, which the next line raises to 1 so the divisions below never divide by
			// zero.
			numColumn = getCount();
			measuredWidth = paddingLeft + paddingRight + Math.max(0, childWidth * numColumn + (numColumn - 1) * horizontalSpacing); 
		}
		numColumn = Math.max(1, numColumn);
		
		int count = getCount();
		int numRows;
		// Ceiling division: 7 items in 3 columns give 3 rows.
		if(count % numColumn == 0)
			numRows = count / numColumn;
		else
			numRows = (count / numColumn) + 1;
		if(heightMode == MeasureSpec.EXACTLY){
			measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		}else{
			// Rows times pitch, minus the spacing after the last row; max(0, …) keeps an empty
			// grid at just its padding.
			measuredHeight = paddingTop + paddingBottom + Math.max(0, ( childHeight + verticalSpacing ) * numRows - verticalSpacing);
			if(heightMode == MeasureSpec.AT_MOST)
				measuredHeight = Math.min(measuredHeight, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
		// 3 rows of 100 with spacing 10 and padding 10+10 give 340; at measured height 200 the
		// scroll range is 140. With zero rows contentSize drops below the padding, and the next
		// line's clamp keeps mScrollSize at 0.
		contentSize = numRows * childHeight + (numRows - 1) * verticalSpacing + paddingTop + paddingBottom;
		mScrollSize = Math.max(0, contentSize - measuredHeight);
		
		// Every cell's position depends on the column count, so a change forces the same full
		// rebuild as new data.
		if(columnNumber != numColumn){
			columnNumber = numColumn;
			dataChanged = true;
		}
		
		// Children are rebuilt during measure, not in onLayout, because layoutChild places each
		// one as it is added. recycleViews does not move the removed views into recycleList, so
		// the rebuild reuses only whatever recycleList already holds.
		if(dataChanged){
			dataChanged = false;
			recycleViews();
			installViews();
		}
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		int cnt = getChildCount();
		long drawTime = getDrawingTime();
		for(int c = 0; c < cnt; c ++){
			View child = getChildAt(c);
			drawChild(canvas, child, drawTime);
		}
		
		int scrollY = getScrollY();
		if(mScrollSize > 0){
			float percent = (float)scrollY / mScrollSize;
			int bar_w = 8;
			int bar_h = 32;
			int grid_h = getMeasuredHeight();
			int scrollbar_L = getMeasuredWidth() - bar_w;
			
			int scroll_h = grid_h - bar_h;
			// The canvas is already shifted by scrollY, so adding scrollY keeps the 8x32 bar fixed
			// in the view: height 200, scroll 70 of 140 gives percent 0.5 and a top 84 pixels down
			// the visible area.
			int scrollbar_T = (int)(scroll_h * percent) + scrollY;
			Rect r = new Rect(scrollbar_L, scrollbar_T, scrollbar_L + bar_w, scrollbar_T + bar_h);
			scrollBar.setBounds(r);
			scrollBar.draw(canvas);
		}
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children get their positions in layoutChild when they are created, so this only marks
		// them for relayout.
		int cnt = getChildCount();
		for(int i = 0; i < cnt; i ++){
			getChildAt(i).forceLayout();
		}
	}
	
	@Override
	public int getCount() {
		return (listAdapter != null) ? listAdapter.getCount() : 0;
	}

	@Override
	public ListAdapter getAdapter() {
		return listAdapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The running fling is stopped and the scroll reset to the top so that new data starts at
		// row 0.
		if(!mScroller.isFinished())
			mScroller.abortAnimation();
		scrollTo(0, 0);
		if(listAdapter != null){
			listAdapter.unregisterDataSetObserver(dataObserver);
		}
		if(adapter != null){
			adapter.registerDataSetObserver(dataObserver);
		}
		listAdapter = adapter;
		// Views from the previous adapter are dropped so they are never passed as convertView to
		// the new one.
		recycleList.clear();
		dataChanged = true;
		requestLayout();
		
	}
	
	@Override
	public void setSelection(int position) {
		
		
	}
	
	View obtainRecycle(){
		View v = null;
		if(recycleList.size() > 0)
			v = recycleList.remove(0);
		return v;
	}
	
	int suggestFrom(int scroll){
		// Padding top is subtracted; with padding top 10 and a row pitch of 110, scroll 230 gives
		// row 2 and, with 3 columns, index 6. A negative scroll is clamped to 0 below.
		int startRow = (scroll - getPaddingTop()) / (childHeight + verticalSpacing);
		int from = startRow * columnNumber;
		from = Math.max(0, from);
		return from;
	}
	
	int suggestStop(int scroll){
		int h = getMeasuredHeight();
		int top = getPaddingTop();
		// Last visible row, counted from 1: height 200, scroll 230, child 100, padding 10, pitch
		// 110 gives 320/110 + 1 = 3, and with 3 columns finish = 11, the last cell of that row.
		int finishRow = ( h + scroll - childHeight - top ) / (childHeight + verticalSpacing) + 1;
		int finish = finishRow * columnNumber + columnNumber - 1;
		// With an empty adapter this gives -1, so the callers' loops from 0 to finish do not run.
		finish = Math.min(finish, getCount() - 1);
		return finish;
	}
	
	void installViews(){
		int startY = 0;
		// When idle, a scroll left past a smaller range (for example after data shrinks) steps
		// back one row pitch at a time and is clamped at 0: scroll 300, range 140, pitch 110 gives
		// 190, then 80.
		if(mScroller.isFinished()){
			startY = getScrollY();
			int finalY = getScrollY();
			while(finalY > mScrollSize){
				finalY -= (childHeight + verticalSpacing);
			}
			finalY = Math.max(0, finalY);
			if(finalY != startY){
				scrollTo(0, finalY);
			}
		}else{
			// During a fling whose end lies past the new range, it is restarted as a scroll to
			// mScrollSize lasting the distance in milliseconds, at most 200.
			int finalY = mScroller.getFinalY();
			if(finalY > mScrollSize){
				startY = getScrollY();
				int diff = Math.abs(mScrollSize - startY);
				mScroller.startScroll(0, startY, 0, mScrollSize - startY, Math.min(diff, 200));
			}
		}
		
		int scroll = getScrollY();
		int from = suggestFrom(scroll);
		int info = suggestStop(scroll);
		for(int c = from; c <= info; c ++)
			makeChildView(c, true);
	}
	
	synchronized void makeChildView(int index, boolean addLast){
		View recycle = null;
		// The first recycled view is reused as convertView; with an empty list the adapter
		// receives null.
		if(recycleList.size() > 0)
			recycle = recycleList.remove(0);
		View child = listAdapter.getView(index, recycle, this);
		child.setDrawingCacheEnabled(false);
		ViewGroup.LayoutParams params = 
				new ViewGroup.LayoutParams(childWidth, childHeight);

		int newChild = 0;
		if(addLast)
			newChild = getChildCount();
		
		// addViewInLayout adds without requesting another layout, which matters because this runs
		// inside measure and scroll updates. addLast appends; otherwise the view goes to index 0,
		// in front of the existing children in drawing order.
		addViewInLayout(child, newChild, params);
		layoutChild(child, index);
		String key = String.valueOf(index);
		// A position already in the map has its entry replaced; callers check containsKey first,
		// except during a full rebuild, where the map was just cleared.
		activesView.put(key, child);
	}
	
	void layoutChild(View child, int index){
		// Rows are counted from 1 here and the top uses row - 1: index 7 in 3 columns gives row 3,
		// top = padding + 2*110 and left = padding + 1*110.
		int row = (index / columnNumber) + 1;
		row = Math.max(1, row);
		int paddingTop = getPaddingTop();
		int paddingLeft = getPaddingLeft();
		int top = paddingTop + (row - 1) * (childHeight + verticalSpacing);
		int left = paddingLeft + (index % columnNumber) * (childWidth + horizontalSpacing);
		int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
		child.measure(widthSpec, heightSpec);
		child.layout(left, top, left + childWidth, top + childHeight);
	}
	
	void recycleViews(){
		Iterator<Map.Entry<String, View>> iter = activesView.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry<String, View> entry = iter.next(); 
			View child = entry.getValue(); 
			// The map is cleared afterwards in one step rather than removing entries during the
			// iteration.
			removeViewInLayout(child);
		}
		activesView.clear();
	}
	
	void recycleView(String key){
		// Moves one position's view from the active map to the recycle list so a newly exposed
		// cell can reuse it.
		View v = activesView.remove(key);
		removeViewInLayout(v);
		recycleList.add(v);
	}	
	
	void onScrollHead(int newScroll){
		int from = suggestFrom(newScroll);
		int finish = suggestStop(newScroll);
		// Keys to drop are collected first because recycleView removes from activesView, and doing
		// that inside this iteration would break the iterator.
		Iterator<Map.Entry<String, View>> iter = activesView.entrySet().iterator();
		List<String> removeList = new ArrayList<String>();
		while (iter.hasNext()) {
			String key = iter.next().getKey();
			int num = Integer.valueOf(key);
			if(num < from || num > finish)
				removeList.add(key);
		}
		
		for(String key : removeList)
			recycleView(key);
		
		// Missing cells are inserted at the front of the child list, as new content appears above
		// when scrolling toward the head.
		for(int c = from; c <= finish; c ++){
			String key = String.valueOf(c);
			if(!activesView.containsKey(key))
				makeChildView(c, false);
		}
		scrollTo(0, newScroll);
	}
	
	void onScrollFoot(int newScroll){
		int from = suggestFrom(newScroll);
		int finish = suggestStop(newScroll);
		Iterator<Map.Entry<String, View>> iter = activesView.entrySet().iterator();
		List<String> removeList = new ArrayList<String>();
		while (iter.hasNext()) {
			String key = iter.next().getKey();
			int num = Integer.valueOf(key);
			if(num < from || num > finish)
				removeList.add(key);
		}
		
		for(String key : removeList)
			recycleView(key);
		
		// Same pass as onScrollHead, except that missing cells are appended, since new content
		// appears below.
		for(int c = from; c <= finish; c ++){
			String key = String.valueOf(c);
			if(!activesView.containsKey(key))
				makeChildView(c, true);
		}
		scrollTo(0, newScroll);
	}
	
	View childIndexOf(int index){
		String key = String.valueOf(index);
		return activesView.get(key);
	}
	
	void iniTouchChild(MotionEvent ev){
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		
		int cx = getMeasuredWidth();
		int cy = getMeasuredHeight();
		
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		// Touches in the padding area never select a cell.
		if(x < paddingLeft || x > cx - paddingRight || y < paddingTop || y > cy - paddingBottom){
			touchIndex = -1;
			touchChild = null;
			return;
		}
		
		// Converts the touch point to content coordinates relative to the first cell's corner.
		int f_x = getScrollX() + x - paddingLeft;
		int f_y = getScrollY() + y - paddingTop;
		
		// A point exactly on a multiple of the pitch is counted in the previous column, where it
		// falls in the gap and is rejected below: pitch 110 and child 100 give f_x 330 column 2,
		// from_x 220, and 330 > 320 means no hit.
		int col = f_x / (childWidth + horizontalSpacing);
		if(f_x % (childWidth + horizontalSpacing) == 0)
			col --;
		int row = f_y / (childHeight + verticalSpacing);
		if(f_y % (childHeight + verticalSpacing) == 0)
			row --;
		
		int from_x = col * (childWidth + horizontalSpacing);
		int from_y = row * (childHeight + verticalSpacing);
		int viewIndex = row * columnNumber + col;
		
		// Points inside spacing gaps, or on positions without a live view, leave no touch target.
		if(f_x < from_x || f_x > from_x + childWidth || f_y < from_y || f_y > from_y + childHeight
				|| !activesView.containsKey(String.valueOf(viewIndex))){
			touchIndex = -1;
			touchChild = null;
			return;
		}
		
		touchIndex = viewIndex;
		touchChild = childIndexOf(viewIndex);
	}
	
	void onSecondaryPointerUp(MotionEvent ev) {
		// Extracts the index of the pointer that went up from the packed action value.
		final int pointerIndex = (ev.getAction() &
                MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == pointer_id) {
            //當第一隻手指離開，計算隨便choose第二隻手指去跟踪
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            if(ev_tracker != null)
            	ev_tracker.clear();
            // Rebasing touchFromY and scrollFrom on the new pointer keeps the scroll from jumping
            // by the distance between the two fingers.
            pointer_id = ev.getPointerId(newPointerIndex);
            touchFromY = ev.getY(newPointerIndex);
            scrollFrom = getScrollY();
        }
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean intercept = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
            	// A down during a fling is intercepted so this view gets the gesture and
            	// onTouchEvent stops the fling.
            	if(!mScroller.isFinished())
            		intercept = true;
            	
            	pointer_id = ev.getPointerId(0);
            	touchFromY = ev.getY();
            	scrollFrom = getScrollY();
            	touchChild = null;
            	touchIndex = -1;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once vertical movement passes the slop, the baseline is reset, the gesture
                // becomes a drag taken from the children, and the parent is asked not to intercept
                // it.
                final int yMove = (int) (touchFromY - ev.getY(ev.findPointerIndex(pointer_id)));
                if(Math.abs(yMove) > mTouchSlop){
                	scrollFrom = getScrollY();
                	touchFromY = ev.getY(ev.findPointerIndex(pointer_id));
                	mAllowSlop = true;
                	intercept = true;
                	ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_POINTER_UP: {
            	onSecondaryPointerUp(ev);
                break;
            }
        }
        return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A tracker is obtained for each gesture and recycled on ACTION_UP or ACTION_CANCEL.
		if(ev_tracker == null)
			ev_tracker = VelocityTracker.obtain();
		switch (action) {
			case MotionEvent.ACTION_DOWN:{
				// Touching during a fling stops it and turns the gesture into a drag at once, so
				// that touch cannot click a cell.
				if(!mScroller.isFinished()){
					mScroller.abortAnimation();
					mAllowSlop = true;
				}else{
					mAllowSlop = false;
				}
				if(mAllowSlop){
					ViewParent parent = getParent();
		            if (parent != null) {
		                parent.requestDisallowInterceptTouchEvent(true);
		            }
		            touchChild = null;
	            	touchIndex = -1;
				}else{
					//只有當child存在，並且，沒有被滑動的時候，才允許touch
					iniTouchChild(ev);
				}
				// Baseline for the drag offset used by scrollByTouch and onDetectTouch.
				pointer_id = ev.getPointerId(0);
	        	touchFromY = ev.getY();
	        	scrollFrom = getScrollY();
				break;
			}
		    case MotionEvent.ACTION_MOVE:{
		    	ev_tracker.addMovement(ev);
		    	if(mAllowSlop){
		    		scrollByTouch(ev);
		    	}else{
		    		onDetectTouch(ev);
		    	}
		    	break;
		    }
			case MotionEvent.ACTION_UP:{
				// Velocity in pixels per second, capped at maximumFling (at most 6400).
				ev_tracker.computeCurrentVelocity(1000, maximumFling);
				int velocityY = (int) ev_tracker.getYVelocity();
				ev_tracker.recycle();
				ev_tracker = null;
				if(!mAllowSlop){
					//touch沒有滑動，是單純點擊
					OnItemClickListener clickListener = getOnItemClickListener();
					if(clickListener != null){
						// touchIndex is 0 or more only when iniTouchChild found a live cell and
						// the gesture never became a drag.
						if(touchIndex >= 0){
							long id = listAdapter.getItemId(touchIndex);
							clickListener.onItemClick(this, touchChild, touchIndex, id);
						}
					}
				}else{
					//touch有滑動
					onTouchFinish(velocityY);
				}
			    break;
			}
			case MotionEvent.ACTION_CANCEL:{
				ev_tracker.computeCurrentVelocity(1000, maximumFling);
				int velocityY = (int) ev_tracker.getYVelocity();
				ev_tracker.recycle();
				ev_tracker = null;
				//cancel時若已超出可滾動範圍，則交給scroller處理
				int currentScroll = getScrollY();
				if(mAllowSlop && (currentScroll < 0 || currentScroll > mScrollSize))
					onTouchFinish(velocityY);
			    break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
		}
		return true;
	}
	
	void scrollByTouch(MotionEvent ev){
		// The offset is absolute from the baseline, not from the previous event, and is not
		// clamped, so a drag can move the scroll below 0 or past mScrollSize.
		int diffY = (int)(touchFromY - ev.getY(ev.findPointerIndex(pointer_id)));
		int newScroll = scrollFrom + diffY;
		
		int oldScroll = getScrollY();
		// Head and foot differ only in where new children go in the child list.
		if(newScroll > oldScroll){
			//滑動至尾部
			onScrollFoot(newScroll);
		}else{
			//滑動至頭部
			onScrollHead(newScroll);
		}
	}
	
	void onDetectTouch(MotionEvent ev){
		int diffY = (int)(touchFromY - ev.getY(ev.findPointerIndex(pointer_id)));
		// Past the slop the pending tap is cancelled and the baseline moved to the current point,
		// so scrolling starts from here rather than jumping by the slop distance.
		mAllowSlop = (Math.abs(diffY) > mTouchSlop);
		if(Math.abs(diffY) > mTouchSlop){
        	//一旦slop就認定為有滑動
        	mAllowSlop = true;
        	scrollFrom = getScrollY();
        	touchFromY = ev.getY(ev.findPointerIndex(pointer_id));
        	touchChild = null;
        	touchIndex = -1;
        	ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
	}
	
	void onTouchFinish(int velocityY){
		// Velocity is negated because a finger moving down, with positive velocity, should lower
		// scrollY; the fling is bounded by 0 and mScrollSize, and invalidate makes computeScroll
		// run.
		mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mScrollSize);
		invalidate();
	}
	
	@Override
	public void computeScroll() {
		// Each frame the scroller position goes through the same head/foot path as a drag, so
		// children are recycled while flinging; invalidate asks for another frame until the
		// scroller finishes.
		if(mScroller.computeScrollOffset()){
			int newScroll = mScroller.getCurrY();
			int oldScroll = getScrollY();
			if(newScroll > oldScroll){
				onScrollFoot(newScroll);
			}else{
				onScrollHead(newScroll);
			}
			invalidate();
		}
	}
	
	class GridDataObserver extends DataSetObserver{
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}
		
		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
		}
	}
	
	public interface OverScrollListener{
		public void onOverScroll();
	}
}
