/*
 * Single-method callback that receives a SwipeMenu to set up.
 */
package kjkj.zhaocai.wealth.widget.swipeUtils;

public interface SwipeMenuCreator {



    void create(SwipeMenu menu);
}
