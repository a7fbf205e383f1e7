/*
 * A horizontally scrolling list that keeps attached only the adapter children for the cells in
 * view, placing each at a fixed slot of itemWidth plus dividerSize. The adapter's data-set
 * observer and onMeasure both set dataChanged, and onMeasure then detaches every active child and
 * rebuilds the visible range through installViews. During a drag, touch events move the scroll
 * offset; an OverScroller fling runs afterwards, and computeScroll passes each frame's offset to
 * onScrollRight or onScrollLeft. Those two methods recycle children outside the new range and
 * create missing ones through the adapter. Active children are keyed by their position as a
 * string, and detached ones are pooled for reuse as convertView.
 */
package com.android.library.view;

import android.content.Context;
import android.database.DataSetObserver;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class HorizonList extends UIListView {

	/**
	 * maxVelocity caps the tracked fling speed in pixels per second; mTouchSlop is the horizontal
	 * distance a finger must travel before a touch counts as a drag.
	 */
	final int maxVelocity;
	final int mTouchSlop;
	
	OverScroller  mScroller;
	ListAdapter   listAdapter;
	/**
	 * recycleList pools detached children for getView; destroyList collects keys to recycle so
	 * activesList is not modified while it is being iterated; activesList maps a position string
	 * to its attached child.
	 */
	LinkedList<View>    recycleList;
	LinkedList<String>    destroyList;
	HashMap<String,View>   activesList;
	
	/**
	 * contentSize is the width of all items and dividers, and mScrollSize is the largest scrollX a
	 * drag may reach.
	 */
	int    contentSize;
	int    mScrollSize;
	int    overLength;
	/**
	 * True once the gesture is a drag, or a touch caught a fling past an edge; it turns
	 * ACTION_MOVE into scrolling and ACTION_UP into a fling instead of a click.
	 */
	boolean mAllowSlop;
	boolean dataChanged;
	
	/**
	 * The scroll target during a drag is scrollFrom + (touchFromX - current x) for the pointer
	 * pointer_id.
	 */
	int    pointer_id;
	int    scrollFrom;
	float  touchFromX;
	int    clickIndex;
	View   clickChild;
	VelocityTracker ev_tracker;
	
	ListDataSetObserver dataObserver;
	
	/**
	 * Both callbacks stop any running fling, whose positions may no longer exist, and flag a
	 * rebuild that the next onMeasure performs.
	 */
	class ListDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			if( !mScroller.isFinished() )mScroller.abortAnimation();
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			if( !mScroller.isFinished() )mScroller.abortAnimation();
			dataChanged = true;
			requestLayout();
		}
	}
	
	public HorizonList(Context context) {
		this(context, null);
	}

	public HorizonList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HorizonList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller     = new OverScroller(context);
		recycleList   = new LinkedList<View>();
		destroyList   = new LinkedList<String>();
		activesList   = new HashMap<String, View>();
		dataObserver  = new ListDataSetObserver();
		
		ViewConfiguration conf = ViewConfiguration.get(context);
		maxVelocity = conf.getScaledMaximumFlingVelocity();
		mTouchSlop  = conf.getScaledTouchSlop();
		
		float   density= context.getResources().getDisplayMetrics().density;
		// Overscroll distance for flings; at density 2 this is 160 px.
		overLength = (int)(80*density);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int padding_top = this.getPaddingTop();
		int padding_left = this.getPaddingLeft();
		int padding_right = this.getPaddingRight();
		int padding_bottom = this.getPaddingBottom();
		int measure_width, measure_height;
		
		if( View.MeasureSpec.getMode(widthMeasureSpec)== View.MeasureSpec.EXACTLY){
			measure_width = View.MeasureSpec.getSize(widthMeasureSpec);
		}else{
			// Width when not exact, e.g. 5 items of 100 with divider 10 and no padding gives
			// 500+40=540; Math.max stops an empty adapter from yielding minus one divider.
			int count = this.getCount();
			measure_width = padding_left + padding_right + 
					Math.max(0, this.itemWidth*count + this.dividerSize*(count-1));
			if( View.MeasureSpec.getMode(widthMeasureSpec)== View.MeasureSpec.AT_MOST){
				measure_width = Math.min(measure_width, View.MeasureSpec.getSize(widthMeasureSpec));
			}
		}
		
		if( View.MeasureSpec.getMode(heightMeasureSpec)== View.MeasureSpec.EXACTLY){
			measure_height = View.MeasureSpec.getSize(heightMeasureSpec);
		}else{
			measure_height= padding_top + padding_bottom + itemHeight;
		}

		setMeasuredDimension(measure_width, measure_height);

		int count = this.getCount();
		int content = this.itemWidth*count+this.dividerSize*(count-1);
		// Maximum scroll, e.g. content 540 in a 300 px view without padding gives 240; clamped at
		// 0 when everything fits.
		int mScroll = content - measure_width + padding_left + padding_right;
		mScroll = Math.max(0, mScroll);
		
		// A change in content or scroll range forces the same rebuild as a data change.
		if( contentSize != content || mScrollSize != mScroll ){
			dataChanged = true;
			contentSize = content;
			mScrollSize = mScroll;
		}
		if(dataChanged){
			dataChanged = false;
			// Children are detached without entering the pool, so the rebuilt range gets views
			// from getView with whatever the pool already holds.
			recycleViews();
			installViews();
		}
	}
	
	@Override
	public ListAdapter getAdapter() {
		return null;
	}
	
	@Override
	public int getCount() {
		return (listAdapter!=null)? listAdapter.getCount(): 0;
	}
	
	@Override
	public View getSelectedView() {
		return null;
	}

	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Swapping observers means only the current adapter's changes trigger relayout.
		if( !mScroller.isFinished() )mScroller.abortAnimation();
		if( listAdapter!=null ){
			listAdapter.unregisterDataSetObserver(dataObserver);
		}
		if( adapter != null ){
			adapter.registerDataSetObserver(dataObserver);
		}
		listAdapter = adapter;
		dataChanged = true;
		requestLayout();
	}
	
	@Override
	public void setSelection(int position) {
	}
	
	/**
	 * Returns the oldest pooled view, or null so the adapter creates a new one.
	 */
	View obtainRecycle(){
		View   recycle = null;
		if(recycleList.size()>0){
			recycle = recycleList.remove(0);
		}
		return recycle;
	}
	
	//计算需要开始显示的位置
	int suggestFrom(int scrollX){
		// E.g. scrollX 250 with stride 110 gives first visible position 2.
		int from = scrollX / (itemWidth+dividerSize);
		return Math.max(0, from);
	}
	
	//计算需要结束显示的位置
	int suggestStop(int scrollX){
		int width = getMeasuredWidth();
		// E.g. scrollX 250 and width 300 give 550/110+1=6, capped at count-1; an empty adapter
		// gives -1, so no child is made.
		int stop  = (scrollX + width) / (itemWidth+dividerSize) + 1;
		return Math.min(stop,this.getCount()-1);
	}
	
	//移除所有正在显示的View
	void recycleViews(){
		// removeViewInLayout avoids requesting another layout while running inside onMeasure.
		Iterator<Map.Entry<String,View>> it = activesList.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, View> entry = it.next();
			View   child = entry.getValue();
			removeViewInLayout(child);
		}
		activesList.clear();
	}
	
	//回收特定的View到缓冲池内
	void recycleView(String key){
		View   child = activesList.remove(key);
		removeViewInLayout(child);
		recycleList.add(child);
	}
	
	void installViews(){
		int scrollX = this.getScrollX();
		// Pulls scrollX back by whole strides until it fits the new range, e.g. 500 with
		// mScrollSize 240 and stride 110 becomes 170, then populates from there.
		while( scrollX>mScrollSize ){
			scrollX -= this.itemWidth+this.dividerSize;
		}
		scrollX = Math.max(0, scrollX);
		scrollTo(scrollX, 0);
		onScrollRight(scrollX);
		invalidate();
	}
	
	/**
	 * Children are laid out at absolute content coordinates (padding plus position times stride),
	 * so scrolling only changes scrollX and never relays them out.
	 */
	void makeChildView(int position, boolean appendFoot){
		View   child = null;
		child = this.obtainRecycle();
		child = this.listAdapter.getView(position, child, this);
			
		int measure_width = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
		int measure_height= MeasureSpec.makeMeasureSpec(itemHeight,MeasureSpec.EXACTLY);
		child.measure(measure_width, measure_height);
			
		int pos_top = this.getPaddingTop();
		int pos_left = this.getPaddingLeft();
		pos_left += (itemWidth+dividerSize) * position;
		child.layout(pos_left, pos_top, pos_left+itemWidth, pos_top+itemHeight);

		ViewGroup.LayoutParams  generate = new ViewGroup.LayoutParams(
				itemWidth, itemHeight);

		if( appendFoot ){
			// appendFoot keeps child order matching position: rightward fills append, leftward
			// fills prepend.
			this.addViewInLayout(child, this.getChildCount(), generate);
		}else{
			this.addViewInLayout(child, 0, generate);
		}
		this.activesList.put(String.valueOf(position), child);
	}
	
	//用户往左侧拖动视图时的动画加载
	void onScrollLeft(int scrollX){
		// Same as onScrollRight, except missing cells are created from stop down to from and
		// inserted at the front.
		int from = this.suggestFrom(scrollX);
		int stop = this.suggestStop(scrollX);

		Iterator<Map.Entry<String, View>> it = activesList.entrySet().iterator();
		while( it.hasNext() ){
			Map.Entry<String, View> entry = it.next();
			String text = entry.getKey();
			int index = Integer.valueOf(text);
			// Only keys are gathered here; recycling happens after the loop so the map is not
			// changed mid-iteration.
			if( index < from || index > stop ){
				destroyList.add(text);
			}
		}
		
		for(String text : destroyList){
			this.recycleView(text);
		}
		destroyList.clear();
		
		for(int i=stop; i>=from; --i){
			if( !activesList.containsKey(String.valueOf(i)) ){
				makeChildView(i, false);
			}
		}
		this.scrollTo(scrollX, 0);
	}
	
	//用户往右侧拖动视图时的动画加载
	void onScrollRight(int scrollX){
		int from = this.suggestFrom(scrollX);
		int stop = this.suggestStop(scrollX);

		Iterator<Map.Entry<String, View>> it = activesList.entrySet().iterator();
		while( it.hasNext() ){
			Map.Entry<String, View> entry = it.next();
			String text = entry.getKey();
			int index = Integer.valueOf(text);
			if( index < from || index > stop ){
				destroyList.add(text);
			}
		}
		
		for(String text : destroyList){
			this.recycleView(text);
		}
		destroyList.clear();
		
		for(int i=from; i<=stop; ++i){
			if( !activesList.containsKey(String.valueOf(i)) ){
				makeChildView(i, true);
			}
		}
		this.scrollTo(scrollX, 0);
	}
	
	//处理非首指抬起时切换跟踪的触摸点
	void onSecondaryPointerUp(MotionEvent ev){
		// Extracts which pointer went up from the packed action value.
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if( pointerId==pointer_id ){
			// Samples from the lifted finger would skew the fling velocity.
			if( ev_tracker!=null) ev_tracker.clear();
			
			// The other of the first two pointers takes over, and the baseline is reset to it so
			// the drag continues without a jump.
			int secondId = (pointerIndex == 0)? 1: 0;
			pointer_id = ev.getPointerId(secondId);
			touchFromX = ev.getX(secondId);
			scrollFrom = this.getScrollX();
		}
	}
	
	//计算触摸点下是否存在某项ListItem
	void setupClickView( MotionEvent ev ){
		int index = ev.findPointerIndex(pointer_id);
		int ev_x = (int)ev.getX(index);
		int ev_y = (int)ev.getY(index);
		
		int pos_top = this.getPaddingTop();
		int pos_left = this.getPaddingLeft();
		// Converts the touch to content coordinates, e.g. scrollX 250, x 30, no padding gives 280,
		// position 2, slot 220–320, a hit; x 325 falls in the divider and misses.
		int full_x = this.getScrollX()+ev_x-pos_left;
		int full_y = this.getScrollY()+ev_y-pos_top;
		
		int position = full_x/(itemWidth+dividerSize);
		int from_x = position*(itemWidth+dividerSize);
		int from_y = 0;
		
		String key = String.valueOf(position);
		if( activesList.containsKey(key) && 
			full_x >= from_x && full_x <= from_x+itemWidth &&
			full_y >= from_y && full_y <= from_y+itemHeight){
			clickIndex = position;
			clickChild = activesList.get(key);
		}else{
			clickIndex= -1;
			clickChild= null;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		int action = ev.getActionMasked();
		switch( action ){
		case MotionEvent.ACTION_DOWN:
			// A down during a fling is stolen so onTouchEvent can stop the fling.
			if( !mScroller.isFinished() )intercept = true;
			pointer_id = ev.getPointerId(0);
			scrollFrom = this.getScrollX();
			touchFromX = ev.getX();
			clickIndex = -1;
			clickChild = null;
			break;
			
		case MotionEvent.ACTION_MOVE:
		{
			int index = ev.findPointerIndex(pointer_id);
			int diffX = (int)(touchFromX - ev.getX(index));
			if( Math.abs(diffX) > mTouchSlop ){
				ViewParent parent = this.getParent();
				// Keeps ancestors from taking the gesture once it is a horizontal drag.
				if( parent!=null )parent.requestDisallowInterceptTouchEvent(true);
				intercept = true;
			}
		}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			this.onSecondaryPointerUp(ev);
			break;
		}
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if( ev_tracker==null )ev_tracker= VelocityTracker.obtain();
		ev_tracker.addMovement(ev);
		int action = ev.getActionMasked();
		switch( action ){
		case MotionEvent.ACTION_DOWN:
			if( !mScroller.isFinished() ){
				mScroller.abortAnimation();
				int scrollX = this.getScrollX();
				// Catching a fling past an edge starts a drag at once so the list can be pulled
				// back; otherwise the down becomes a click candidate.
				mAllowSlop = (scrollX<0 ||scrollX>mScrollSize)? true: false;
			}else{
				mAllowSlop = false;
			}
			
			if( mAllowSlop ){
				clickIndex = -1;
				clickChild = null;
				ViewParent parent = this.getParent();
				if( parent!=null )parent.requestDisallowInterceptTouchEvent(true);
			}else{
				this.setupClickView(ev);
			}

			pointer_id = ev.getPointerId(0);
			scrollFrom = this.getScrollX();
			touchFromX = ev.getX();
			break;
			
		case MotionEvent.ACTION_UP:
		{
			// Velocity in pixels per second; the tracker is released after every gesture and
			// obtained again on the next event.
			ev_tracker.computeCurrentVelocity(1000, maxVelocity);
			int velocityX = (int)ev_tracker.getXVelocity();
			ev_tracker.recycle(); ev_tracker = null;
			// A drag ends in a fling; a touch that never passed the slop fires the item click
			// recorded at down.
			if( mAllowSlop ){
				onTouchFinish(velocityX);
			}else{
				AdapterView.OnItemClickListener listener = this.getOnItemClickListener();
				if( this.clickIndex>=0 && listener!= null ){
					listener.onItemClick(this, clickChild, clickIndex, 
							listAdapter.getItemId(clickIndex));
				}
			}
		}
			break;
			
		case MotionEvent.ACTION_MOVE:
		{
			int index = ev.findPointerIndex(pointer_id);
			int diffX = (int)(touchFromX - ev.getX(index));
			if( mAllowSlop ){
				int oldX = this.getScrollX();
				// Drags are clamped to [0, mScrollSize]; only flings overscroll.
				int newX = scrollFrom+diffX;
				newX = Math.max(0, newX);
				newX = Math.min(newX, mScrollSize);
				if( newX>oldX ){
					onScrollRight(newX);
				}else{
					onScrollLeft(newX);
				}
			}else{
				if( Math.abs(diffX) > mTouchSlop ){
					ViewParent parent = this.getParent();
					if( parent!=null )parent.requestDisallowInterceptTouchEvent(true);
					// Scrolling begins with the next move, measured from the down position, so the
					// slop distance is not lost.
					mAllowSlop = true;
				}
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:{
			ev_tracker.computeCurrentVelocity(1000, maxVelocity);
			int velocityX = (int)ev_tracker.getXVelocity();
			ev_tracker.recycle(); ev_tracker = null;
			if( mAllowSlop )onTouchFinish(velocityX);
		}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			this.onSecondaryPointerUp(ev);
			break;
		}
		return true;
	}

	//松开手指的响应
	void onTouchFinish(int velocityX){
		int scrollX = this.getScrollX();
		// Velocity is negated because a leftward finger motion raises scrollX; the fling is
		// bounded by 0..mScrollSize and may overshoot by overLength before settling back.
		mScroller.fling(scrollX, 0, -velocityX, 0, 
				0, mScrollSize, 0, 0, 
				overLength, 0);
		invalidate();
	}
	
	@Override
	public void computeScroll() {
		// Called each frame while the scroller runs; the direction picks which side new children
		// are filled from.
		if( this.mScroller.computeScrollOffset() ){
			int newX = mScroller.getCurrX();
			int oldX = this.getScrollX();
			if( newX> oldX ){
				onScrollRight(newX);
			}else{
				onScrollLeft(newX);
			}
			invalidate();
		}
	}
}
