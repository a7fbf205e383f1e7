/*
 * Displays adapter rows of one fixed height, stacked vertically with a gap of dividerSize between
 * them, and scrolls them by touch drag and fling. Measuring works out the full content height and
 * the scrollable range, and when data, size or extent changes, all children are dropped and the
 * rows for the current scroll position are built again. Only rows overlapping the visible window
 * stay attached, keyed by their position as a string, and rows that leave the window go to a pool
 * that feeds the adapter's convertView. Drags, fling frames from the OverScroller and relayout all
 * end in onScrollHead or onScrollFoot, which rebind rows and then call scrollTo.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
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

import com.android.library.view.UIListView;

public class VerticalList extends UIListView{
	/**
	 * Set by adapter changes and by size changes, and cleared in onMeasure once the children have
	 * been rebuilt.
	 */
	boolean dataChanged;
	protected OverScroller mScroller;
	/**
	 * Attached row views keyed by String.valueOf(position), so a lookup needs the same string form
	 * of the index.
	 */
	HashMap<String,View> activesView;
	LinkedList<View> recycleList;
	/**
	 * Scratch list of keys to detach, filled and emptied within one onScrollHead or onScrollFoot
	 * call.
	 */
	LinkedList<String> destroyList;
	ListDataSetObserver dataObserver;
	
	/**
	 * Full content height including padding, never less than the view's own height.
	 */
	protected int contentSize;
	/**
	 * Largest allowed scrollY, equal to contentSize minus the measured height; 0 when every row
	 * fits.
	 */
	protected int mScrollSize;
	protected int maxVelocity;
	protected int mTouchSlop;
	int overLength;
	/**
	 * True while the touch is treated as a drag, so moves scroll the list and lifting the finger
	 * flings instead of clicking.
	 */
	protected boolean mAllowSlop;
	
	protected VelocityTracker ev_tracker;
	protected int pointer_id;
	/**
	 * Together with touchFromY, the anchor for a drag: the target scroll is scrollFrom plus how
	 * far the finger has moved up since touchFromY.
	 */
	protected int scrollFrom;
	protected float touchFromY;
	protected ListAdapter listAdapter;	
	/**
	 * Row under the finger at touch down, or -1 when there is none.
	 */
	protected int clickIndex;
	protected View clickChild;
	
	class ListDataSetObserver extends DataSetObserver{

		@Override
		public void onChanged() {
			if(!mScroller.isFinished())
				mScroller.abortAnimation();
				
			dataChanged = true;
			requestLayout();
		}
		@Override
		public void onInvalidated() {
			if(!mScroller.isFinished())
				mScroller.abortAnimation();
			
			dataChanged = true;
			requestLayout();
		}
	}
	
	public VerticalList(Context context) {
		super(context);
		intialize(context);
	}

	public VerticalList(Context context, AttributeSet attrs) {
		super(context, attrs);
		intialize(context);
	}	
	
	public VerticalList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intialize(context);
	}
	
	private void intialize(Context context){
		mScroller = new OverScroller(context) ;
		recycleList = new LinkedList<View>();
		destroyList = new LinkedList<String>();
		activesView = new HashMap<String,View>();
		dataObserver = new ListDataSetObserver();
		
		final ViewConfiguration conf = ViewConfiguration. get(context) ;
		maxVelocity = conf.getScaledMaximumFlingVelocity();
		mTouchSlop = conf.getScaledTouchSlop() ;
		
	    float density = context.getResources().getDisplayMetrics().density ;
	    // Fling overscroll limit of 80dp in pixels; at density 2 this is 160px past either end.
	    overLength = ( int) (80.0f * density) ;		
	}
		
	int oldWidth = 0;
	int oldHeight = 0;
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int padTop = getPaddingTop();
		final int padBot = getPaddingBottom();
		
		int calWidth;
		// Width falls back to 100px unless it is exact; height, if not exact, is sized to fit
		// every row.
		int calHeight;
		if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
			calWidth = MeasureSpec.getSize(widthMeasureSpec);
		}else{
			calWidth = 100;
		}
		
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY){
			calHeight = MeasureSpec.getSize(heightMeasureSpec);
		}else{
			final int calCount = getCount();
			if(calCount > 0)
				calHeight = calCount * itemHeight + (calCount-1) * dividerSize + padTop + padBot;
			else
				calHeight = padTop + padBot;
		}
		setMeasuredDimension(calWidth,calHeight);
		
		int maxSize;
		final int calCount = getCount();
		// Example: 10 rows of 100px with 2px dividers and no padding give 1000 + 18 = 1018; with
		// an exact height of 500, mScrollSize becomes 518.
		final int calSize = calCount * itemHeight + (calCount - 1) * dividerSize  + padTop + padBot;
		final int minSize = calHeight;
		maxSize = Math.max(minSize, calSize) ;
		
		int calcScrollSize = maxSize - minSize;
		if(contentSize != maxSize || mScrollSize != calcScrollSize){
			dataChanged = true;
			contentSize = maxSize;
			mScrollSize = calcScrollSize;
		}
		
		if(calWidth != oldWidth || calHeight != oldHeight){
			oldWidth = calWidth;
			oldHeight = calHeight;
			
			dataChanged = true;
		}
		
		// Rebuild drops all attached children without pooling them, then installViews lays out the
		// rows for a scroll position clamped to the new range.
		if(dataChanged){
			dataChanged = false;
			
			recycleViews();
			installViews();
		}
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		if(dividerLine != null)
			drawDividerLine(canvas);
	}
	
	protected Rect bounds = new Rect(0,0,0,0);
	public void drawDividerLine(Canvas canvas){
		int calWidth = getMeasuredWidth();
		int calHeight = getMeasuredHeight();
		int fromX = getPaddingLeft();
		int stopX = calWidth - getPaddingRight();
		
		final int padTop = getPaddingTop();
		// Divider number dev sits between rows dev-1 and dev, so the first visible one is one past
		// the top row; with 100px rows and a 2px divider, dev 1 spans y 100 to 102.
		int from = getScrollY() / (itemHeight + dividerSize) + 1;
		int stop = (getScrollY() + calHeight) / (itemHeight + dividerSize) + 1;
		
		from = Math.max(from, 1);
		// Without match_divider, dividers stop between the last two rows; with it, they carry on
		// past the last row down to the bottom of the window.
		if(!match_divider)
			stop = Math.min(stop, getCount());
		for(int dev = from ; dev < stop ; dev ++){
			final int stopY = (itemHeight + dividerSize) * dev + padTop;
			final int fromY = stopY - dividerSize;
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
	
	@Override
	public int getCount() {
		// No adapter counts as zero rows.
		return listAdapter != null ? listAdapter.getCount() : 0;
	}
	
	@Override
	public ListAdapter getAdapter() {
		return null;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if(!mScroller.isFinished())
			mScroller.abortAnimation();
		
		// The old adapter must be unregistered, or its later changes would still rebuild this
		// list.
		if(listAdapter != null)
			listAdapter.unregisterDataSetObserver(dataObserver);
		
		if(adapter != null)
			adapter.registerDataSetObserver(dataObserver);
		listAdapter = adapter;
		
		dataChanged = true;
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		
	}
	
	View obtainRecycle(){
		View convertView = null;
		if(recycleList.size() > 0)
			convertView = recycleList.removeFirst();
		return convertView;
	}
	
	/**
	 * Index of the row at the top of the window for a scroll offset; with a 102px pitch, scrollY
	 * 250 gives row 2.
	 */
	int suggestFrom(int scrollY){
		final int roundY = scrollY / (itemHeight + dividerSize);
		return Math.max(0, roundY);
	}
	
	int suggestStop(int scrollY){
		final int calHeight = getMeasuredHeight();
		
		// One row past the bottom edge, capped at the last index; with a 500px window, scrollY 250
		// gives 750/102 + 1 = 8.
		final int roundY = (scrollY + calHeight) / (itemHeight + dividerSize) + 1;
		return Math.min(roundY, getCount() - 1);
	}
	
	void recycleViews(){
		Iterator<Map.Entry<String, View>> iter = activesView.entrySet().iterator() ;
		while(iter.hasNext()){
			 Map.Entry<String , View> item = iter.next();
			 View child = item.getValue();
			 removeViewInLayout(child);
		}
		
		activesView.clear();
	}
	
	/**
	 * Detaches one row and puts it in the pool for obtainRecycle to reuse.
	 */
	void recycleView(String onTag){
		View child = activesView.remove(onTag);
		removeViewInLayout(child);
		recycleList.add(child);
	}
	
	void installViews(){
		if(!mScroller.isFinished())
			mScroller.abortAnimation();		
		
		// Step the scroll position back by whole rows until it is within the scroll range.
		final int startY = getScrollY();
		int endY = startY;
		// Example: scrollY 700 with mScrollSize 518 and pitch 102 steps to 598, then to 496.
		while(endY > mScrollSize)
			endY -= (itemHeight + dividerSize);
		
		endY = Math.max(0, endY);
		// Rows are bound for the settled position at once; the scroller then animates from the old
		// offset, taking 3ms per pixel and at most 360ms.
		onScrollFoot(endY) ;
		
		if(startY != endY){			
			final int disY = Math.abs(endY - startY);			
			final int useDuration = Math.min(disY * 3 , 360);
			mScroller .startScroll(0, startY, 0, endY - startY, useDuration);
		}

		invalidate();
	}
	
	void makeChildView(int position, boolean appendFoot){
		final int calWidth = getMeasuredWidth();
		final int padleft = getPaddingLeft();
		final int padTop = getPaddingTop();
		final int padRight = getPaddingRight();
		
		int watchWidth = MeasureSpec.makeMeasureSpec(calWidth - padleft - padRight, MeasureSpec.EXACTLY);
		int watchHeight = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		
		View convertView = obtainRecycle();
		// A non-null result is assumed, since it is measured and laid out at once.
		convertView = listAdapter.getView(position, convertView, this);
		convertView.measure(watchWidth, watchHeight);
			
		// Rows are placed in content coordinates, so scrolling moves them through scrollTo without
		// laying them out again.
		final int posTop = padTop + ( itemHeight + dividerSize) * position;
		convertView.layout(padleft, posTop, padleft + convertView.getMeasuredWidth(), posTop + itemHeight);
		
		ViewGroup.LayoutParams itemLayout = new ViewGroup.LayoutParams(convertView.getMeasuredWidth(), itemHeight);
		// Appending at the foot or inserting at index 0 keeps the child order ascending by
		// position when rows are added above or below.
		addViewInLayout(convertView, appendFoot ? getChildCount() : 0 , itemLayout ) ;
		
		activesView.put( String.valueOf(position), convertView) ;	
	}
	
	protected void onScrollHead(int endY){
		int onFrom = suggestFrom(endY);
		int onStop = suggestStop(endY);
		
		// Keys are collected first and removed afterwards, because removing from the map while its
		// iterator runs would throw ConcurrentModificationException.
		Iterator<Map.Entry<String, View>> iter = activesView.entrySet().iterator() ;
		while(iter.hasNext()){
			Map.Entry<String, View> item = iter.next();
			String onTag = item.getKey();
			int onIndex = Integer.valueOf(onTag);
			if(onIndex >= onFrom && onIndex <= onStop)
				continue;
			
			destroyList.add(onTag);
		}
		
		for(String onTag : destroyList)
			recycleView(onTag);
		destroyList.clear() ;
		
		// Builds from the bottom up and inserts each new row at index 0, so rows added above stay
		// in ascending child order.
		for(int dev = onStop ; dev >= onFrom ; dev --){
			if(activesView.containsKey(String.valueOf(dev))){
				continue;
			}
			
			makeChildView(dev , false);
		}
		
		scrollTo(0, endY);
	}
	
	protected void onScrollFoot(int endY){
		int onFrom = suggestFrom(endY);
		int onStop = suggestStop(endY);
		
		Iterator<Map.Entry<String, View>> iter = activesView.entrySet().iterator() ;
		while(iter.hasNext()){
			Map.Entry<String, View> item = iter.next();
			String onTag = item.getKey();
			int onIndex = Integer.valueOf(onTag);
			if(onIndex >= onFrom && onIndex <= onStop)
				continue;
			
			destroyList.add(onTag);
		}
		
		for(String onTag : destroyList)
			recycleView(onTag);
		destroyList.clear() ;
		
		// Builds from the top down and appends each new row, the mirror of onScrollHead for
		// scrolling towards the end.
		for(int dev = onFrom ; dev <= onStop ; dev ++){
			if(activesView.containsKey(String.valueOf(dev))){
				continue;
			}
			
			makeChildView(dev , true);
		}
		
		scrollTo(0, endY);
	}
	
	protected void onSecondaryPointerUp(MotionEvent ev){
		// The action bits hold the index of the pointer that went up.
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT ;
	
		int pointerId = ev.getPointerId(pointerIndex);
		if(pointerId == pointer_id){
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			if(ev_tracker != null)
				ev_tracker.clear();
			int newPointerIndex = 0;
			if(pointerIndex == 0)
				newPointerIndex = 1;
			
			// Re-anchors the drag on the remaining pointer so the next move does not jump by the
			// gap between the two fingers.
			touchFromY = ev.getY(newPointerIndex);
			pointer_id = ev .getPointerId(newPointerIndex);
			
			scrollFrom = getScrollY();
		}		
	}
	
	protected void setupClickView(MotionEvent ev){
		int pointerIndex = ev.findPointerIndex(pointer_id);
		int eventX = (int)ev.getX(pointerIndex);
		int eventY = (int)ev.getY(pointerIndex);
		
		int fixClickX = eventX;
		// Converts the touch to content coordinates; with a 102px pitch and 100px rows, y 150 at
		// scroll 0 falls in row 1, while y 101 falls in a divider and hits nothing.
		int viewClickY = eventY - getPaddingTop() + getScrollY();
		int nearPos = viewClickY / (itemHeight + dividerSize);
		int leftX = getPaddingLeft();
		int rightX = getMeasuredWidth() - getPaddingRight();
		
		int topY = nearPos * (itemHeight + dividerSize);
		
		String nearTag = String.valueOf(nearPos);
		// A hit also needs the row to be attached and the touch to lie inside the horizontal
		// padding.
		if(activesView.containsKey(nearTag) &&
				fixClickX >= leftX && fixClickX <= rightX && 
				viewClickY >= topY && viewClickY <= (topY + itemHeight) ){
			clickIndex = nearPos;
			clickChild = activesView.get(nearTag);
		}else{
			clickIndex = -1;
			clickChild = null;			
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		final int evAction = ev.getActionMasked();
		boolean flagIntercept = false;
		
		switch (evAction) {
		case MotionEvent.ACTION_DOWN:{
			// A touch during a fling is taken from the children so that it can stop the fling.
			if(!mScroller.isFinished())
				flagIntercept = true;
			
			pointer_id = ev.getPointerId(0);
			scrollFrom = getScrollY();
			touchFromY = ev.getY();
			
			clickIndex = -1;
			clickChild = null;
			break;
		}
		
		case MotionEvent.ACTION_MOVE :{
			int eventFideY = ev.findPointerIndex(pointer_id);
			int calcDiffY = (int)(touchFromY - ev.getY(eventFideY));
			// Past the slop the gesture becomes a scroll: the parent is told not to take it and
			// this view intercepts.
			if (Math.abs(calcDiffY) > mTouchSlop) {
				ViewParent parent = getParent() ;
				if (parent != null )
				      parent.requestDisallowInterceptTouchEvent( true) ;
				flagIntercept = true ;
			}

			break;
		}	
		
		case MotionEvent.ACTION_POINTER_UP :{
		      onSecondaryPointerUp(ev);
		      break;
		}
		
		default:
			break;
		}
		
		return flagIntercept;
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent ev){
		if(ev_tracker == null)
			ev_tracker = VelocityTracker.obtain();
		ev_tracker.addMovement(ev);
		
		final int evAction = ev.getActionMasked();
		
		switch (evAction) {
		case MotionEvent.ACTION_DOWN:{
			// A touch that stops a fling goes straight into drag mode and can never become a
			// click.
			if(!mScroller.isFinished()){
				mScroller.abortAnimation();

				clickIndex = -1;
				clickChild = null;
				
				mAllowSlop = true;
			}else{
				mAllowSlop = false;
				setupClickView(ev);
			}
			
			if(mAllowSlop){
				clickIndex = -1;
				clickChild = null;
				ViewParent parent = getParent() ;
				if (parent != null )
			         parent.requestDisallowInterceptTouchEvent( true) ;
			}else
				setupClickView(ev);
			
			pointer_id = ev.getPointerId(0);
			scrollFrom = getScrollY();
			touchFromY = ev.getY();
			break;
		}
		
		case MotionEvent.ACTION_MOVE:{
			int eventFideY = ev.findPointerIndex(pointer_id);
			// Positive when the finger has moved up, which scrolls towards later rows.
			int calcDiffY = (int)(touchFromY - ev.getY(eventFideY));			
			if(mAllowSlop){
				final int oldScroll = getScrollY();
				final int toScroll = scrollFrom + calcDiffY;				
				// The direction picks which end new rows are built from.
				if(toScroll > oldScroll)
					onScrollFoot(toScroll);
				else
					onScrollHead(toScroll);
			}
			else{
				if (Math.abs(calcDiffY) > mTouchSlop) {
					ViewParent parent = getParent() ;
					if (parent != null )
				         parent.requestDisallowInterceptTouchEvent( true) ;
					
					mAllowSlop = true;
					// Re-anchoring at the point where the slop was crossed keeps the content from
					// jumping by the slop distance.
					touchFromY = ev.getY(eventFideY);
				}
			}
			break;
		}
			
		case MotionEvent.ACTION_UP:{
			// Velocity is in pixels per second, capped at the system's maximum fling speed.
			ev_tracker.computeCurrentVelocity( 1000 , maxVelocity) ;
			final int initialVelocity = (int) ev_tracker.getYVelocity() ;			
			ev_tracker.recycle() ;
			ev_tracker = null ;
			
			if(mAllowSlop)
				onTouchFinish(initialVelocity);
			else{
				AdapterView.OnItemClickListener onclick = getOnItemClickListener();
				// A click fires only if no drag took place and a row was hit at touch down.
				if(clickIndex >= 0 && onclick != null){
					onclick.onItemClick(this, clickChild, clickIndex , 
								listAdapter.getItemId(clickIndex));
				}
			}
			break;
		}
		
		case MotionEvent.ACTION_CANCEL:{
			// A cancel can still end in a fling, but never in a click.
			ev_tracker.computeCurrentVelocity( 1000 , maxVelocity) ;
			final int initialVelocity = (int) ev_tracker.getYVelocity() ;			
			ev_tracker.recycle() ;
			ev_tracker = null ;
			
			if(mAllowSlop)
				onTouchFinish(initialVelocity);			
			break;
		}
		
		case MotionEvent.ACTION_POINTER_UP :{
			onSecondaryPointerUp(ev);
			break;
	    }
		
		default:
			break;
		}
		
		return true;
	}
	
	public void onTouchFinish(int initialVelocity){
		final int wantScrollY = getScrollY();
		
		// A finger moving up gives a negative Y velocity but must raise scrollY, so the sign is
		// flipped; the fling is limited to 0 to mScrollSize, plus overLength of overscroll.
		initialVelocity = -initialVelocity;		
		mScroller.fling(0, wantScrollY , 0 , 
				initialVelocity , 0, 0 , 0, mScrollSize, 0, overLength);
		
		invalidate() ;	
	}
	
	@Override
	public void computeScroll() {
		// Each frame moves the scroll to the scroller's current Y through the same row-binding
		// path a drag uses, and keeps invalidating until the scroller finishes.
		if (mScroller.computeScrollOffset()) {			
			final int currY = mScroller.getCurrY() ;
			final int oldY = getScrollY();
			if(currY > oldY){
				onScrollFoot(currY);
			}else
				onScrollHead(currY);

			invalidate() ;
		}
	}
}
