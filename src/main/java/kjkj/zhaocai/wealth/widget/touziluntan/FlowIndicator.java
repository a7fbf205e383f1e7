/*
 * Indicator bound to a ViewFlow that is told about view switches and scroll positions.
 */
package kjkj.zhaocai.wealth.widget.touziluntan;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int oldh, int oldv);
}
