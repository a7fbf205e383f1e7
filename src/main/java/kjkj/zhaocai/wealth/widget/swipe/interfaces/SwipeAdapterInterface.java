/*
 * Lets a swipe adapter give the swipe layout resource id for each list position.
 */
package kjkj.zhaocai.wealth.widget.swipe.interfaces;

public interface SwipeAdapterInterface
{
	public int getSwipeLayoutResourceId(int position);
}
