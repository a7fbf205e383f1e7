package kjkj.zhaocai.wealth.widget.refreshAndload;

/**
 * Views implement this to report whether a pull-up or pull-down gesture may begin.
 */
public interface Pullable {
	/**
	 * 判断是否可以上拉加载
	 * @return true可以实现上拉加载 否则false
	 */
	public boolean canPullUp();
	/**
	 * 判断是否可以下拉刷新
	 * @return true可以实现下拉刷新 否则false
	 */
	public boolean canPullDown();
}
